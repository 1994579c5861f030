/*
 * Declares the broadcast operations offered to the host app: floating views, a broadcast page or
 * embedded view, start dialogs, and room control by live ID. The page, view and dialog entry
 * points report back through callback interfaces. startBroadcast, startGameBroadcast, resume,
 * pause, turnOff and getRoomStatus return response objects directly.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.android.openlive.broadcast.api.model.CamType;
import com.bytedance.android.openlive.broadcast.api.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.api.model.RoomStatusResp;
import com.bytedance.android.openlive.broadcast.api.model.SendStatusResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;

import java.util.Map;

public interface IBroadcastApi {
    void showBroadcastView();
    void showBroadcastViewBg(Boolean isShow);
    void initBroadcastLocationView(Activity activity, Bundle args);
    IBroadcastLocationView getBroadcastLocationView();

    void startBroadcastPage(Activity activity, LiveAngle angle, CamType camType, IBroadcastRoomCallback roomCallback);
    ILiveOuterBroadcastView createBroadcastView(Activity activity, LiveAngle angle, CamType camType, IBroadcastViewCallback viewCallback);
    void exitBroadcastView();

    void startBroadcastWithDialog(Activity activity, LiveAngle angle, CamType camType, IBroadcastDialogCallback dialogCallback);

    /**
     * Overload that passes a string map of extra parameters along with the dialog flow.
     */
    void startBroadcastWithDialog(Activity activity, Map<String, String> params, LiveAngle angle, CamType camType, IBroadcastDialogCallback dialogCallback);

    void startGameBroadcastWithDialog(Activity activity, IBroadcastDialogCallback dialogCallback);

    void startGameBroadcastWithDialog(Activity activity, Map<String, String> params, IBroadcastDialogCallback dialogCallback);

    /**
     * Returns the StartLiveResp directly rather than through a callback.
     */
    StartLiveResp startBroadcast(LiveAngle angle, CamType camType);

    StartLiveResp startGameBroadcast(boolean hasScreenRecording);

    /**
     * Resume, pause, turn-off and status calls all identify the room by the same liveId string.
     */
    SendStatusResp resumeBroadcast(String liveId);

    SendStatusResp pauseBroadcast(String liveId);

    EndLiveResp turnOffBroadcast(String liveId);

    RoomStatusResp getRoomStatus(String liveId);
}
