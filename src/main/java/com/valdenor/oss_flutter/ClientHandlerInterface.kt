/*
 * Defines the upload-handler contract that the Flutter plugin calls, and gets its single
 * implementation through the companion's getInstance. Each upload is keyed by an id whose OssModel
 * holds the client, the current task and the event sink for that upload. The default methods turn
 * progress, success and failure into maps tagged with an "event" name and the model's fileId, then
 * post them to the main looper. Implementations can override these methods to add bookkeeping
 * after the event is sent.
 */
package com.valdenor.oss_flutter

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log

import androidx.core.content.FileProvider

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.HeadObjectRequest
import com.alibaba.sdk.android.oss.model.HeadObjectResult

import io.flutter.plugin.common.BinaryMessenger

import java.io.File

 interface ClientHandlerInterface {


    companion object {

        /**
         * Delegates to the OssClientHandler singleton, so callers depend only on this interface.
         */
        fun getInstance(context: Context): ClientHandlerInterface{
            return OssClientHandler.getInstance(context)
        }
    }



    fun init(ossModel: OssModel, messenger: BinaryMessenger): Boolean

     fun upload(id:String, ossFileName: String, filePath:String, fileId: String, callbackMap: MutableMap<String, String>)

     fun pause(id:String, ossFileName: String)

     fun cancelWithFileId(id:String)

     fun cancelAll()

     fun getFileInfo(
        id:String,
        objectKey: String,
        callback: OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>
    )

    fun resume(id:String, ossFileName: String, filePath:String?, fileId: String?, callbackMap: MutableMap<String, String>)

     fun resumeUpload(id:String, ossFileName: String, filePath: String, fileId: String, callbackMap: MutableMap<String, String>)

    /**
     * Reports an exception thrown while a task is being started. It sends the same onUploadFail
     * event as setUploadFail but has no isCancelled key.
     */
    fun setUploadError(e: Exception, ossModel: OssModel){
        Log.i("ClientHandlerInterface", "fail:" + e.message)
        val map = HashMap<String, Any>()
        map["event"] = "onUploadFail"
        map["fileId"] = ossModel.fileId
        // A null exception message becomes the literal string "null" here.
        map["errMsg"] = e.message.toString()

        // Flutter event sinks must be called on the platform thread, so every event is posted to
        // the main looper whichever thread reports it.
        android.os.Handler(Looper.getMainLooper()).post {
            ossModel.events.success(map)
            Log.i("ClientHandlerInterface", "onFailure2: $map")
        }
    }

    fun setProgress(currentSize: Long, totalSize: Long, ossModel: OssModel){
        val map = HashMap<String, Any>()
        map["event"] = "onProgress"
        map["fileId"] = ossModel.fileId
        // Gives a fraction from 0 to 1, for example 512 of 2048 bytes gives 0.25. Because the
        // division is floating point, a totalSize of 0 yields NaN or Infinity rather than
        // throwing.
        map["progress"] = currentSize/(totalSize * 1.0)

        android.os.Handler(Looper.getMainLooper()).post {
            ossModel.events.success(map)
        }
    }

    fun setUploadSuccess(ossModel: OssModel, callbackMessage: String?){
        Log.i("ClientHandlerInterface", "onSuccess2")
        val map = HashMap<String, Any>()
        map["event"] = "onUploadSuccess"
        map["fileId"] = ossModel.fileId
        // A missing server callback body is sent as an empty string, so the key is always present.
        map["callback"] = callbackMessage ?: ""

        android.os.Handler(Looper.getMainLooper()).post {
            ossModel.events.success(map)
        }
    }

    fun setUploadFail(ossModel: OssModel, errorMsg: String, isCancelled: Boolean){
        val map = HashMap<String, Any>()
        map["event"] = "onUploadFail"
        map["fileId"] = ossModel.fileId
        map["errMsg"] = errorMsg
        // Lets the Dart side tell a cancel or pause apart from a real failure.
        map["isCancelled"] = isCancelled

        android.os.Handler(Looper.getMainLooper()).post {
            ossModel.events.success(map)
            Log.i("ClientHandlerInterface", "onFailure1: $map")
        }
        // Runs right away, before the posted event is delivered.
        Log.i("ClientHandlerInterface", "fail:$errorMsg")
    }


    /**
     * From Android N on, builds a content URI through FileProvider. The authority
     * "<packageName>.sharefileprovider" must match a provider declared in the manifest, or
     * getUriForFile throws. Older versions get a plain file URI.
     */
    fun getUriByPath(context: Context, filePath: String): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                context.applicationInfo.packageName + ".sharefileprovider",
                File(filePath)
            )
        }else{
            Uri.fromFile(File(filePath))
        }
    }

}
