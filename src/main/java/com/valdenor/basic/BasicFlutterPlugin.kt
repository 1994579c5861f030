/*
 * Exposes native Android helpers to Dart over the valdenor.com/app_basic method channel: reading
 * the install channel string, handing an audio file to AudioMediaStore, and opening a
 * PictureSelector gallery to pick local audio files. onAttachedToEngine creates the channel and
 * registers this object as its handler. onAttachedToActivity stores the Activity that each handled
 * call uses, so calls must arrive after an Activity is attached. Picked audio is reduced to title,
 * path and duration records and returned to Dart as one JSON string, while an empty pick, a cancel
 * or a failure returns null.
 */
package com.valdenor.basic

import android.app.Activity
import android.util.Log
import com.google.gson.Gson
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.tencent.vasdolly.helper.ChannelReaderUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class BasicFlutterPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Set only in onAttachedToActivity; reading it before then throws
     * UninitializedPropertyAccessException, so every channel method depends on an attached
     * Activity.
     */
    lateinit var mAct: Activity

    lateinit var mChannel: MethodChannel

    /**
     * Gson serializes one picked file per record, and the property names title, localUrl and
     * duration become the JSON keys Dart reads.
     */
    data class FileInfo(
        val title: String,
        val localUrl: String,
        val duration: Long
    )


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        printLog(TAG, "onAttachedToEngine")
        mChannel =
            MethodChannel(flutterPluginBinding.binaryMessenger, "valdenor.com/app_basic")
        mChannel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        printLog(TAG, "onDetachedFromEngine")
        // Unregistering the handler stops further calls from reaching this instance.
        mChannel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        printLog(TAG, "onMethodCall>>>method=${call.method}")
        when (call.method) {
            //渠道号
            "getChannel" -> {
                // Whatever ChannelReaderUtil returns, including null, goes straight back to Dart.
                val flavor: String? = ChannelReaderUtil.getChannel(mAct.applicationContext)
                result.success(flavor)
            }
            //插入到系统媒体库
            "insertMediaStore" -> {
                //获取参数
                val path: String = call.argument("filePath") ?: ""
                // Missing arguments become empty strings or 0 rather than failing the call, so
                // saveAudioToMediaStore always runs and Dart receives null once it returns.
                val title: String = call.argument("title") ?: ""
                val extension: String = call.argument("extension") ?: ""
                val duration: Int = call.argument("duration") ?: 0
                val audioMediaHelper = AudioMediaStore()
                audioMediaHelper.saveAudioToMediaStore(mAct, path, title, extension, duration)
                result.success(null)
            }

            "pickLocalAudio" -> {
                //获取参数
                val maxChoice: Int = call.argument("maxChoice") ?: 1

                // The picker answers asynchronously: onMethodCall returns at once and result is
                // answered later from one of the callbacks below; maxChoice is 1 when Dart omits
                // it.
                handlePickLocalAudio(maxChoice, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(list: ArrayList<LocalMedia>) {
                        printLog(TAG, "选择结果：${Gson().toJson(list)}")
                        // An empty selection is answered with null, the same reply as a cancel.
                        if (list.isEmpty()) {
                            result.success(null)
                            return
                        }
                        try {
                            //音频文件信息
                            val audioList = mutableListOf<FileInfo>()
                            list.forEach { file ->
                                audioList.add(
                                    FileInfo(
                                        title = file.fileName,
                                        localUrl = file.realPath,
                                        duration = file.duration
                                    )
                                )
                            }
                            // The records are encoded to a JSON string, so Dart gets a map whose
                            // audioList value is a string it must decode, e.g. two picks give
                            // audioList =
                            // "[{\"title\":\"a.mp3\",\"localUrl\":...,\"duration\":...},{...}]".
                            val jsonList = Gson().toJson(audioList)
                            result.success(mapOf("audioList" to jsonList))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any exception while building the records reaches Dart as null, which
                            // it cannot tell apart from a cancel.
                            result.success(null)
                        }

                    }

                    override fun onCancel() {
                        printLog(TAG, "PictureSelector Cancel")
                        result.success(null)
                    }

                })
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        printLog(TAG, "onAttachedToActivity")
        mAct = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        printLog(TAG, "onReattachedToActivityForConfigChanges")
        // The Activity can be recreated on a configuration change; re-running onAttachedToActivity
        // points mAct at the new one.
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        printLog(TAG, "onDetachedFromActivity")
    }

    ///region 选择本地音频
    private fun handlePickLocalAudio(
        maxChoices: Int,
        callback: OnResultCallbackListener<LocalMedia>
    ) {
        // Builds the gallery query: audio mode per the inline note, multi-select capped at
        // maxChoices with a mask once the cap is reached, no camera entry and no audio preview;
        // the outcome is delivered to callback.
        val selectorStyle = PictureSelectorStyle()
        selectorStyle.selectMainStyle.isDarkStatusBarBlack = true
        PictureSelector.create(mAct)
            .openGallery(3) //音频
            .isPreviewFullScreenMode(true)
            .setLanguage(-1)//语言
            .setSelectionMode(2) // 多选
            .setSelectorUIStyle(selectorStyle) //自定义主题
            .isDisplayTimeAxis(true)//是否显示时间轴
            .isPreviewAudio(false)//是否可预览音频
            .isDisplayCamera(false)//是否显示相机入口
            .setMaxSelectNum(maxChoices)//最大选择数
            .isPreviewZoomEffect(false)//预览图片显示动画效果
            .isMaxSelectEnabledMask(true)//启用选择最大数量时蒙层
            .setQueryFilterListener { localMedia: LocalMedia ->
                //音频文件过滤器
                val fileName = localMedia.fileName
                // The filter returns the inverse of isAudioFile: true for names whose extension is
                // not .mp3, .aac, .wav or .m4a, e.g. song.flac gives true and song.MP3 gives
                // false.
                !isAudioFile(fileName)
            }
            .forResult(callback)
    }
    ///endregion


    ///region 静态方法

    companion object {
        private const val TAG = "BasicFlutterPlugin"

        //判断是否是音频文件
        fun isAudioFile(filePath: String): Boolean {
            // Case-insensitive test of the text from the last dot on: song.M4A matches, while
            // notes.txt or a name with no dot returns false.
            val extension = getFileExtension(filePath) ?: return false
            return extension.equals(".mp3", true) ||
                    extension.equals(".aac", true) ||
                    extension.equals(".wav", true) ||
                    extension.equals(".m4a", true)
        }

        private fun getFileExtension(filePath: String): String? {
            // Searches the whole string and keeps the dot, so /a.b/file gives ".b/file" and a name
            // ending in a dot gives ".".
            val dotIndex = filePath.lastIndexOf(".")
            return if (dotIndex != -1) {
                filePath.substring(dotIndex)
            } else {
                null
            }
        }

        // Logging output is disabled
        fun printLog(TAG: String, msg: String, priority: Int = Log.DEBUG) {
        }
    }
    ///endregion

}
