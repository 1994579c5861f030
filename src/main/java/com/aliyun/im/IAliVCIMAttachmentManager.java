package com.aliyun.im;

import com.aliyun.im.interaction.ImAttachment;
import com.aliyun.im.interaction.ImAttachmentProgressCallback;
import com.aliyun.im.interaction.ImAttachmentReq;
import com.aliyun.im.interaction.ImRequestId;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkValueCallback;

public interface IAliVCIMAttachmentManager {
    /**
     * 取消文件上传
     * @param req 取消文件上传请求，findId
     * @param callback 请求回调
     */
    void cancelAttachmentUpload(ImRequestId req, ImSdkCallback callback);

    /**
     * 文件删除
     * @param attachment 要删除的文件
     * @param callback 删除回调
     */
    void deleteAttachment(ImAttachment attachment, ImSdkCallback callback);

    /**
     * 文件上传
     * @param requestId 文件上传请求值
     * @param req 文件信息
     * @param callback 请求回调
     * @param progressCallback 上传进度回调
     */
    void uploadAttachment(ImRequestId requestId, ImAttachmentReq req, ImSdkValueCallback<ImAttachment> callback, ImAttachmentProgressCallback progressCallback);
}
