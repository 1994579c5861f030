/*
 * Implements the handler as a process-wide singleton that keeps one OssModel per id in a
 * concurrent map. init must come first: it builds an OSSClient from STS credentials, stores the
 * model and opens a per-id event channel whose sink receives every event. upload sends a file in a
 * single put, while resumeUpload uses a resumable request that records its progress on disk. Both
 * route SDK callbacks into the interface's event methods. The overrides drop the model after a
 * success, a non-cancelled failure or a start error, so those ids need a new init. A pause only
 * cancels the task and keeps the model, so resume can use it.
 */
package com.valdenor.oss_flutter

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.HeadObjectRequest
import com.alibaba.sdk.android.oss.model.HeadObjectResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

import java.io.File
import java.util.concurrent.ConcurrentHashMap

class OssClientHandler private constructor(private val mContext: Context) : ClientHandlerInterface {

    val TAG = "OssClientHandler"

    /**
     * Entries are added only by init. They are removed on success, non-cancelled failure, start
     * error and cancelAll. SDK callbacks may remove entries while plugin calls read them, hence
     * the concurrent map.
     */
    private var ossMap = ConcurrentHashMap<String, OssModel>()
    companion object {
        @Volatile
        private var mOssClientHandler: OssClientHandler? = null
        var mContext: Context? = null

        // Double-checked locking on the volatile field. The instance keeps the context from the
        // first call, and later contexts do not replace it.
        fun getInstance(context: Context): OssClientHandler{
            this.mContext = context
            if (mOssClientHandler == null){
                synchronized(OssClientHandler::class.java){
                    if (mOssClientHandler == null){
                        mOssClientHandler = OssClientHandler(context)
                    }
                }
            }
            return mOssClientHandler!!
        }

    }




    /**
     * After a start error the id is unregistered, so later calls with it do nothing until init
     * runs again.
     */
    override fun setUploadError(e: Exception, ossModel: OssModel) {
        super.setUploadError(e, ossModel)
        ossMap.remove(ossModel.id)
    }

    override fun init(ossModel: OssModel, messenger: BinaryMessenger): Boolean {
        Log.i(TAG, "init")

        Log.i(TAG, "SDK版本： " + Build.VERSION.SDK_INT)
        val ossStsTokenCredentialProvider = OSSStsTokenCredentialProvider(ossModel.accessKeyId, ossModel.accessKeySecret, ossModel.securityToken)
        ossModel.ossClient = OSSClient(mContext, ossModel.endPoint, ossStsTokenCredentialProvider)

        ossMap[ossModel.id] = ossModel

        // The channel name ends with the model id, so each upload has its own event stream. The
        // sink is stored only once Dart starts listening.
        EventChannel(messenger, "valdenor.com/oss/upload_events_" + ossModel.id)
            .setStreamHandler(
                object : EventChannel.StreamHandler {
                    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                        Log.i(TAG, "onListen")
                        ossModel.events = events
                    }

                    override fun onCancel(arguments: Any?) {
                        Log.i(TAG, "onCancel")
                    }
                }
            )


        // Always returns true. Exceptions from building the client propagate to the caller
        // instead.
        return true
    }

    override fun resumeUpload(
        id: String,
        ossFileName: String,
        filePath: String,
        fileId: String,
        callbackMap: MutableMap<String, String>
    ) {
        Log.i(TAG, "resumeUpload")

        // An unknown id returns silently, so no event reaches Dart.
        val ossModel: OssModel = ossMap[id] ?: run {
            Log.i(TAG, "ossModel == null")
            return
        }
        ossModel.fileId = fileId

        // uploadPath is joined without adding a separator. "docs/" + "a.png" gives "docs/a.png",
        // but "docs" + "a.png" gives "docsa.png".
        val objectName: String = if (ossModel.uploadPath == null) {
            ossFileName
        } else {
            ossModel.uploadPath + ossFileName
        }


        // The checkpoint record lives in app-private storage, so a re-issued request for the same
        // file and object can continue from the parts already sent.
        val recordDirectory = mContext.filesDir.absolutePath + "/oss_record/"

        val recordDir = File(recordDirectory)

        // 要保证目录存在，如果不存在则主动创建
        if (!recordDir.exists()) {
            recordDir.mkdirs()
        }
        val resumableUploadRequest =
            if (Build.VERSION.SDK_INT> 28) {
                val uri: Uri = getUriByPath(mContext, filePath)
                ResumableUploadRequest(ossModel.bucketName, objectName, uri, recordDirectory)
            }else{
                ResumableUploadRequest(ossModel.bucketName, objectName, filePath, recordDirectory)
            }
        // 设置断点续传请求
        resumableUploadRequest.deleteUploadOnCancelling = false




        resumableUploadRequest.progressCallback =
            OSSProgressCallback<ResumableUploadRequest?> { request, currentSize, totalSize ->
                setProgress(currentSize, totalSize, ossModel)
            }
        // Server callback parameters from Dart. The body the callback server returns comes back as
        // serverCallbackReturnBody in the success event.
        resumableUploadRequest.callbackParam = callbackMap
        try {
            // A missing client is only logged. The safe call then stores a null task, and no
            // callback or event follows.
            if (ossModel.ossClient == null){
                Log.i(TAG, "ossModel.ossClient == null")
            }
            ossModel.task = ossModel.ossClient?.asyncResumableUpload(
                resumableUploadRequest,
                object: OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>{
                    override fun onSuccess(
                        request: ResumableUploadRequest?,
                        result: ResumableUploadResult?
                    ) {
                        Log.i(TAG, "onSuccess2")
                        setUploadSuccess(ossModel, result?.serverCallbackReturnBody)
                    }

                    override fun onFailure(
                        request: ResumableUploadRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Either half of the message may read "null". A cancel caused by pause or
                        // cancelWithFileId arrives as a ClientException with isCanceledException
                        // true, so the model stays registered.
                        setUploadFail(ossModel,
                            "${clientException?.message}   ${serviceException?.message}",
                            clientException?.isCanceledException ?: false)
                    }
                })
        }catch (e: java.lang.Exception){
            e.printStackTrace()
            setUploadError(e, ossModel)
        }

    }

    override fun upload(id:String, ossFileName: String, filePath: String, fileId: String, callbackMap: MutableMap<String, String> ) {
        Log.i(TAG, "upload")
        val ossModel:OssModel? = ossMap[id]
        if (ossModel == null){
            Log.i(TAG, "ossModel == null")
            return
        }
        ossModel.fileId = fileId

        val objectName:String = if (ossModel.uploadPath == null) {
            ossFileName
        } else {
            ossModel.uploadPath + ossFileName
        }


        // Uses the same URI-or-path choice as resumeUpload.
        val put = if(Build.VERSION.SDK_INT > 28) {
            val uri: Uri? = getUriByPath(mContext, filePath)
            PutObjectRequest(ossModel.bucketName, objectName, uri)
        }else {

            PutObjectRequest(ossModel.bucketName, objectName, filePath)
        }
        put.progressCallback =
            OSSProgressCallback<PutObjectRequest?> { request, currentSize, totalSize ->
                setProgress(currentSize, totalSize, ossModel)
            }
        put.callbackParam = callbackMap
        try {
            if (ossModel.ossClient == null){
                Log.i(TAG, "ossModel.ossClient == null")
            }
            // A single put request keeps no record. Cancelling it loses the progress made, and
            // resuming goes through resumeUpload.
            ossModel.task = ossModel.ossClient?.asyncPutObject(put, object :
                OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    Log.i(TAG, "onSuccess2")
                    val callbackMessage = result?.serverCallbackReturnBody
                    setUploadSuccess(ossModel, callbackMessage)

                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    setUploadFail(ossModel,
                        "${clientException?.message}   ${serviceException?.message}",
                        clientException?.isCanceledException ?: false)
                }
            })

        }catch (e: java.lang.Exception){
            e.printStackTrace()
            setUploadError(e, ossModel)
        }
    }


    override fun cancelWithFileId(id: String) {
        // An unknown id or a missing task just returns. A real cancel is reported later through
        // onFailure.
        ossMap[id]?.task?.cancel() ?: return

    }

    /**
     * Cancels every task and then forgets all ids. Cancelled callbacks keep their own model
     * reference, so their onUploadFail events can still be posted after the map is cleared.
     */
    override fun cancelAll() {
        val iterator = ossMap.entries.iterator()
        while (iterator.hasNext()){
            val entry = iterator.next()
            entry.value.task?.cancel()
        }
        ossMap.clear()
    }

    override fun getFileInfo(
        id: String,
        objectKey: String,
        callback: OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>
    ) {
        val ossModel: OssModel? = ossMap[id]
        if (ossModel == null){
            Log.i(TAG, "ossModel == null")
            // An unknown id is reported as onFailure with all-null arguments, so the callback must
            // accept null exceptions.
            callback.onFailure(null, null, null)
            return
        }
        try {
            // If there is no client, the method returns without calling the callback at all.
            val ossClient = ossModel.ossClient ?: return
            val headObjectRequest = HeadObjectRequest(ossModel.bucketName, objectKey)
            ossClient.asyncHeadObject(headObjectRequest, callback)
        }catch (e: java.lang.Exception){
            callback.onFailure(null, null, null)
        }

    }

    override fun setUploadFail(ossModel: OssModel, errorMsg: String, isCancelled: Boolean) {
        super.setUploadFail(ossModel, errorMsg, isCancelled)
        // Cancelled tasks keep their model so that resume can find it by id.
        if (!isCancelled){
            ossMap.remove(ossModel.id)
        }

    }

    override fun setUploadSuccess(ossModel: OssModel, callbackMessage: String?) {
        super.setUploadSuccess(ossModel, callbackMessage)
        // A finished upload unregisters its id, so a new upload needs a new init.
        ossMap.remove(ossModel.id)

    }

    /**
     * Pausing is cancelling the current task. Progress survives only for resumable uploads,
     * because of deleteUploadOnCancelling being false.
     */
    override fun pause(id: String, ossFileName: String) {
        val ossModel: OssModel? = ossMap[id]
        if (ossModel == null){
            return
        }
        // pause the task
        ossModel.task?.cancel()


    }

    override fun resume(
        id: String,
        ossFileName: String,
        filePath: String?,
        fileId: String?,
        callbackMap: MutableMap<String, String>
    ) {
        // Always resumes as a resumable upload. A null filePath or fileId throws
        // NullPointerException here.
        resumeUpload(id, ossFileName, filePath!!, fileId!!, callbackMap)
    }


}
