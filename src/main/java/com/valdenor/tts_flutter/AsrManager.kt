/*
 * Transcribes local audio files through NativeNui and reports results to an optional
 * AsrCallbackListener. initTranscriber must succeed first: it copies model assets, builds a JSON
 * ticket from credentials and paths, and registers a callback that parses finished results.
 * startTranscriber checks the extension and submits a JSON request; stopTranscriber cancels using
 * the task id buffer from the last start.
 */
package com.valdenor.tts_flutter

import android.content.Context
import android.util.Log

import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.CommonUtils
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeFileTransCallback
import com.alibaba.idst.nui.NativeNui
import com.google.gson.Gson
import com.valdenor.tts_flutter.ui.Auth
import com.valdenor.tts_flutter.ui.Utils

import org.json.JSONException
import org.json.JSONObject

class AsrManager {
    /**
     * Set only after initialize returns zero; once true, initTranscriber skips all setup and
     * returns true.
     */
    private var mInit = false
    /**
     * A fresh 32-byte buffer for each start, passed to the engine and later decoded as UTF-8 to
     * cancel.
     */
    var taskId = ByteArray(32)
    val asrInstance by lazy {
        NativeNui.GetInstance()
    }
    var asrCallbackListener: AsrCallbackListener? = null;
    private val TAG = "AsrManager";
    /**
     * Extensions are compared case-sensitively, so clip.MP3 is rejected.
     */
    private val formatList = listOf("wav", "mp3", "aac")
    fun initTranscriber(
        context: Context,
        appKey: String,
        securityToken: String,
        url: String,
    ): Boolean {
        if (!mInit) {
            val dst = CommonUtils.copyAssetsData(context)
            if (!dst) {
                Log.i(TAG, "copy assets failed")
                return false
            }
            Log.i(TAG, "copy assets data done")
            val modelPath = CommonUtils.getModelPath(context)
            // The timestamp gives each initialization its own debug folder, which genTicket
            // creates.
            val debugPath = context.externalCacheDir?.absolutePath + "/debug_" + System.currentTimeMillis()
            val ret = asrInstance.initialize(
                INativeFileTransCallback { event: Constants.NuiEvent?, code: Int, status: Int, result: AsrResult, task_id: String? ->
                    Log.i(
                        TAG,
                        "event=$event task_id $task_id，asrResult is $result "
                    )
                    when (event) {
                        Constants.NuiEvent.EVENT_FILE_TRANS_UPLOADED -> {
                            Log.i(TAG, "完成上传，正在转写...")
                        }
                        Constants.NuiEvent.EVENT_FILE_TRANS_RESULT -> {
                            // 获取一句话识别结果
                            val sentence=AsrSentence()
                            // The AsrSentence only serves to obtain the class; Gson fills the tree
                            // from result.asrResult, and the sentence texts are joined without
                            // separators.
                            val asrObject=Gson().fromJson(result.asrResult,AsrJsonObject(sentence).javaClass)
                            var content=StringBuilder()
                            asrObject.flash_result.sentences.forEach {
                                content.append(it.text)
                            }
                            // The listener gets the joined text and the raw JSON; with no listener
                            // set, the result is dropped.
                            asrCallbackListener?.onTranscriberSuccess(content.toString(),result.asrResult)
                        }
                        Constants.NuiEvent.EVENT_ASR_ERROR -> {
                            Log.e(TAG, "error happened: $code")
                            // The numeric code becomes the failure message.
                            asrCallbackListener?.onTranscriberFailed(code.toString())
                        }

                        else -> {
                        }
                    }
                }, genTicket(modelPath, debugPath, appKey, securityToken, url), Constants.LogLevel.LOG_LEVEL_VERBOSE
            )
            if (ret == 0) {
                mInit = true
            } else {
                Log.e(TAG, "init failed ret=$ret")
            }
        }
        return mInit
    }

    fun startTranscriber(path:String) {
        taskId = ByteArray(32)
        // With no dot, lastIndexOf returns -1, so the whole path becomes the format and fails the
        // check; for /a/clip.wav the format is wav.
        val format=try{
            path.substring(path.lastIndexOf(".") + 1)
        }catch (e:Exception){
            ""
        }

        // Rejected files never reach the engine; only the listener learns of the rejection.
        if(!formatList.contains(format)){
            asrCallbackListener?.onTranscriberFailed("类型错误")
            return
        }
        asrInstance.startFileTranscriber(genFileParams(path,format), taskId)
    }

    fun stopTranscriber(){
        // Cancels the task named by the buffer from the latest start call.
        asrInstance.cancelFileTranscriber(String(taskId,Charsets.UTF_8));
    }

    /**
     * Any JSONException yields an empty string, which initialize still receives; only its length
     * is logged.
     */
    private fun genTicket(workpath: String, debug_path: String, appKey: String, securityToken: String, url:String): String {
        var result = ""
        try {
            val json = Auth.getAliYunTicket(appKey, securityToken)
            json.put("device_id", Utils.getDeviceId())
            json.put("url", url)
            json.put("workspace", workpath)
            Utils.createDir(debug_path)
            json.put("debug_path", debug_path)
            json.put("service_mode", "1")

            result = json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.i(TAG, "UserContext generated, length=${result.length}")
        return result
    }

    /**
     * Produces {"file_path": path, "nls_config": {"format": format}}, or an empty string if
     * building the JSON throws.
     */
    private fun genFileParams(path: String, format: String): String {
        var result = ""
        try {
            val json = JSONObject()
            json.put("file_path", path)
            val jsonSub = JSONObject()
            jsonSub.put("format", format)
            json.put("nls_config", jsonSub)
            result = json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.i(TAG, " params: $result")
        return result
    }
}
