package com.ObdeTix.box;

public interface LayerMessageSender {
    void onSuccess();

    void onError(String error);
}
