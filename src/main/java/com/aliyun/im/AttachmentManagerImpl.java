/*
 * Adapts IAliVCIMAttachmentManager to the attachment manager of the engine's ImInterface,
 * forwarding each call's arguments and callbacks unchanged.
 */
package com.aliyun.im;

import com.aliyun.im.interaction.ImAttachment;
import com.aliyun.im.interaction.ImAttachmentProgressCallback;
import com.aliyun.im.interaction.ImAttachmentReq;
import com.aliyun.im.interaction.ImInterface;
import com.aliyun.im.interaction.ImRequestId;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkValueCallback;

class AttachmentManagerImpl implements IAliVCIMAttachmentManager {

    private ImInterface imInterface;

    AttachmentManagerImpl(ImInterface imInterface) {
        this.imInterface = imInterface;
    }

    @Override
    public void cancelAttachmentUpload(ImRequestId req, ImSdkCallback callback) {
        imInterface.getAttachManager().cancelAttachmentUpload(req, callback);
    }

    @Override
    public void deleteAttachment(ImAttachment attachment, ImSdkCallback callback) {
        imInterface.getAttachManager().deleteAttachment(attachment, callback);
    }

    @Override
    public void uploadAttachment(ImRequestId requestId, ImAttachmentReq req, ImSdkValueCallback<ImAttachment> callback, ImAttachmentProgressCallback progressCallback) {
        imInterface.getAttachManager().uploadAttachment(requestId, req, callback, progressCallback);
    }
}
