/*
 * Connects a Flutter method channel to an object storage client handler. Each call is matched by
 * its method name, its arguments are read, and the work is passed to
 * ClientHandlerInterface.getInstance(context). The context and channel are set in
 * onAttachedToEngine and cleared in onDetachedFromEngine, and every handler dereferences mContext
 * with !!, so calls only work while the plugin is attached. init and getFileMD5 run on a new
 * thread, and getFileInfo finishes in an SDK callback; all three send their replies through
 * mHandler. Upload, pause, resume and cancel calls reply null at once, without waiting for the
 * operation to finish.
 */
package com.valdenor.oss_flutter

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.HeadObjectRequest
import com.alibaba.sdk.android.oss.model.HeadObjectResult
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.HashMap
import kotlin.concurrent.thread

class OssFlutterPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private var mContext: Context? = null

    private var mChannel: MethodChannel? = null

    private var messenger: BinaryMessenger? = null

    /**
     * Handler() with no arguments binds to the Looper of the thread that constructs the plugin.
     * Work from background threads and SDK callbacks posts its result.success through it, so
     * replies reach Flutter on that thread.
     */
    var mHandler: Handler = Handler()

    /**
     * Calls that only start an operation return null at once. "init", "getFileMD5" and
     * "getFileInfo" take the result object and answer it later.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "resume" -> {
                resume(call)
                result.success(null)
            }
            "uploadFile" -> {
                upload(call, false)
                result.success(null)
            }
            "resumeableUpload" -> {
                upload(call, true)
                result.success(null)
            }
            "init" -> {
                init(call, result)
            }
            "pause" -> {
                pause(call)
                result.success(null)
            }
            "getFileMD5" -> {
                getFileMD5(call, result)
            }
            "cancelAll" -> {
                cancelAll()
                result.success(null)
            }
            "cancelWithFileId" -> {
                cancelWithFileId(call)
                result.success(null)
            }
            "getFileInfo" -> {
                getFileInfo(call, result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * 取消指定id上传
     *
     * @param call
     */
    private fun cancelWithFileId(call: MethodCall) {
        val id = call.argument<String>("id")
        // If getInstance returns null, the safe call skips the cancel and the caller still gets
        // null.
        ClientHandlerInterface.getInstance(mContext!!)?.cancelWithFileId(id!!)
    }

    /**
     * 取消所有上传
     */
    private fun cancelAll() {
        ClientHandlerInterface.getInstance(mContext!!)?.cancelAll()
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        mContext = binding.applicationContext
        messenger = binding.binaryMessenger
        // This channel name must match the name used on the Dart side, or calls never arrive here.
        mChannel = MethodChannel(messenger!!, "valdenor.com/oss")
        mChannel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        mContext = null
        messenger = null
        // The call handler is detached before the channel is dropped, so no further calls are sent
        // to this instance.
        mChannel?.setMethodCallHandler(null)
        mChannel = null
    }

    private fun init(call: MethodCall, result: MethodChannel.Result) {
        // All seven arguments are copied as they are, including nulls, into the model that init
        // receives.
        val ossModel = OssModel()
        ossModel.id = call.argument("id")
        ossModel.accessKeyId = call.argument("accessKeyId")
        ossModel.accessKeySecret = call.argument("accessKeySecret")
        ossModel.bucketName = call.argument("bucketName")
        ossModel.endPoint = call.argument("endPoint")
        ossModel.uploadPath = call.argument("uploadPath")
        ossModel.securityToken = call.argument("securityToken")
        // Initialisation runs off the calling thread. Its flag may be null when getInstance
        // returns null, and it is posted back through mHandler.
        thread(start = true) {
            val flag = ClientHandlerInterface.getInstance(mContext!!)?.init(ossModel, messenger!!)
            mHandler.post {
                result.success(flag)
            }
        }
    }

    /**
     * 获取oss文件信息
     *
     * @param call
     * @param result
     */
    private fun getFileInfo(call: MethodCall, result: MethodChannel.Result) {
        val id = call.argument<String>("id")
        // oss文件Key
        val objectKey = call.argument<String>("objectKey")
        ClientHandlerInterface.getInstance(mContext!!)?.apply {
            // The SDK calls this callback with the head-object response. Both branches post the
            // reply through mHandler.
            getFileInfo(id!!, objectKey!!, object : OSSCompletedCallback<HeadObjectRequest, HeadObjectResult> {
                override fun onSuccess(request: HeadObjectRequest?, headObjectResult: HeadObjectResult) {
                    val map = mutableMapOf<String, String>()
                    // Metadata values are returned as strings, for example a content length of
                    // 1024 becomes "1024".
                    map["Content-Length"] = headObjectResult.metadata.contentLength.toString()
                    map["ETag"] = headObjectResult.metadata.eTag
                    map["x-oss-object-type"] = headObjectResult.metadata.objectType
                    map["Content-Type"] = headObjectResult.metadata.contentType
                    mHandler.post {
                        result.success(map)
                    }
                }

                override fun onFailure(request: HeadObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    var map = mutableMapOf<String, String>()
                    // Failures are also sent with success, not error, as a map with a single
                    // "errMsg" key. The client exception message is used first, then the service
                    // message, then "unknown error".
                    map["errMsg"] = clientException?.message ?: serviceException?.message ?: "unknown error"
                    mHandler.post {
                        result.success(map)
                    }
                    clientException?.printStackTrace()
                    serviceException?.printStackTrace()
                }
            })
        }

    }

    private fun getFileMD5(call: MethodCall, result: MethodChannel.Result) {
        val filePath = call.argument<String>("filePath")
        thread(start = true) {
            // md5 starts empty. Any exception while hashing leaves it empty, so the caller
            // receives an empty string instead of an error.
            var md5 = ""
            var fis: FileInputStream? = null
            try {
                val buffer = ByteArray(8192)
                var len: Int
                val digest: MessageDigest = MessageDigest.getInstance("MD5")
                // A null path becomes File(""), which fails to open and falls into the catch
                // block.
                fis = FileInputStream(File(filePath ?: ""))
                // The file is read in chunks of 8192 bytes until read returns -1. Only the len
                // bytes actually read are fed to the digest.
                while (fis.read(buffer).also { len = it } != -1) {
                    digest.update(buffer, 0, len)
                }
                val sb = StringBuilder(32)
                val bytes: ByteArray = digest.digest()
                for (b in bytes) {
                    // The byte is masked to an unsigned value, so -1 becomes 255 and prints as
                    // "ff". A value such as 10 prints as "a" and gets a leading '0', giving "0a".
                    // The 16 digest bytes therefore give 32 characters.
                    var i: Int = b.toInt() and 0xff
                    if (i < 0x10) {
                        sb.append('0')
                    }
                    sb.append(Integer.toHexString(i))
                }
                md5 = sb.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    fis?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            mHandler.post {
                // The hex string is uppercased, so "0a" is returned as "0A".
                result.success(md5.uppercase())
            }

        }
    }

    /**
     * 文件上传
     *
     * @param call
     */
    private fun upload(call: MethodCall, isResumeUpload: Boolean = false) {
        val id = call.argument<String>("id")
        val filePath = call.argument<String>("filePath")
        var fileId = call.argument<String>("fileId")
        val ossFileName = call.argument<String>("ossFileName")
        val callbackBody = call.argument<String>("callbackBody")
        val callbackBodyType = call.argument<String>("callbackBodyType")
        val callbackUrl = call.argument<String>("callbackUrl")
        // If id or filePath is null or empty, nothing is uploaded, yet onMethodCall still replies
        // null.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(filePath)) {
            val map = HashMap<String, String>()
            // Missing callback fields are stored as empty strings, so the map holds no nulls.
            map["callbackBody"] = callbackBody ?: ""
            map["callbackBodyType"] = callbackBodyType ?: ""
            map["callbackUrl"] = callbackUrl ?: ""
            if (isResumeUpload) {
                ClientHandlerInterface.getInstance(mContext!!)?.apply {
                    resumeUpload(id!!, ossFileName!!, filePath!!, fileId!!, map)
                }
            } else {
                ClientHandlerInterface.getInstance(mContext!!)?.apply {
                    upload(id!!, ossFileName!!, filePath!!, fileId!!, map)
                }
            }
        }
    }

    /**
     * 暂停上传
     *
     * @param call
     */
    private fun pause(call: MethodCall) {
        val id = call.argument<String>("id")
        // The object key is taken from the "ossFileName" argument.
        val objectKey = call.argument<String>("ossFileName")
        if (!TextUtils.isEmpty(id)) {
            ClientHandlerInterface.getInstance(mContext!!)?.apply {
                pause(id!!, objectKey!!)
            }
        }
    }

    /**
     * Unlike upload, only id is checked before the call. filePath and fileId are passed on as
     * possibly null.
     */
    private fun resume(call: MethodCall) {
        val id = call.argument<String>("id")
        val filePath = call.argument<String>("filePath")
        var fileId = call.argument<String>("fileId")
        val ossFileName = call.argument<String>("ossFileName")
        val callbackBody = call.argument<String>("callbackBody")
        val callbackBodyType = call.argument<String>("callbackBodyType")
        val callbackUrl = call.argument<String>("callbackUrl")
        val map = HashMap<String, String>()
        map["callbackBody"] = callbackBody ?: ""
        map["callbackBodyType"] = callbackBodyType ?: ""
        map["callbackUrl"] = callbackUrl ?: ""
        if (!TextUtils.isEmpty(id)) {
            ClientHandlerInterface.getInstance(mContext!!)?.apply {
                resume(id!!, ossFileName!!, filePath, fileId, map)
            }
        }
    }
}
