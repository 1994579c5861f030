/*
 * Exercises the barrage overlay and the IM bridge that runs on its own float Flutter engine. Each
 * test starts the overlay through the main engine's barrage channel, finds the float engine by its
 * initial route, and counts overlay windows that hold a BarrageFloatFlutterView. The IM tests call
 * init and login on the float engine and read the events the plugin sends on the IM event channel.
 * A second ImEngine made in the test plays a viewer who joins, messages and is muted in the same
 * group. Every call is followed by idling the main looper so that posted callbacks are delivered
 * before the asserts.
 */
package com.valdenor.barrage;

import static com.valdenor.android.greenscreen.MainActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.aliyun.im.common.Error;
import com.aliyun.im.interaction.ImAuth;
import com.aliyun.im.interaction.ImEngine;
import com.aliyun.im.interaction.ImJoinGroupReq;
import com.aliyun.im.interaction.ImLoginReq;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkConfig;
import com.aliyun.im.interaction.ImSdkValueCallback;
import com.aliyun.im.interaction.ImSendMessageToGroupReq;
import com.aliyun.im.interaction.ImSendMessageToGroupRsp;
import com.aliyun.im.interaction.ImSendMessageToUserReq;
import com.valdenor.android.greenscreen.DartSide;
import com.valdenor.android.greenscreen.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BarrageFlutterPluginTest {
    /**
     * Channel names as the plugins register them; IM + ".event" is the event stream that event()
     * reads.
     */
    static final String BARRAGE = "valdenor.com/barrary";
    static final String IM = "com.valdenor.channel.float.im";

    /** What the platform sent to Dart. */
    List<String> dart;
    MainActivity activity;
    /**
     * Set only by imReady; teardown calls the bridge's uninit only when it is set.
     */
    FlutterEngine floatEngine;
    /**
     * The viewer's own SDK instance, created by viewer(); unInit is called on it after the test.
     */
    ImEngine viewer;

    @Before
    public void boot() {
        dart = DartSide.listen();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void uninit() {
        // Teardown undoes only what the test created: the viewer SDK if viewer() ran, and the
        // float IM bridge if imReady() ran.
        if (viewer != null) {
            viewer.unInit();
        }
        if (floatEngine != null) {
            im("uninit", null);
        }
    }

    /** Starts the overlay as Dart does and returns the float engine (initial route float_view_barrage). */
    FlutterEngine startBarrageView() {
        call(activity.getFlutterEngine(), BARRAGE, "startBarrageView",
                Map.of("barrageInfo", "{\"roomId\":\"r1\"}", "token", "t1", "liveToken", "l1"));
        // Idling runs the overlay work posted to the main looper, so the float engine exists
        // before it is looked up by route.
        shadowOf(Looper.getMainLooper()).idle();
        return DartSide.engine("float_view_barrage");
    }

    /** The overlay windows that show the float Flutter UI. */
    int overlays() {
        // The shadow lists every view added to the window manager; a view counts only when it is a
        // ViewGroup whose first child is the float Flutter view.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        int count = 0;
        for (View view : windows.getViews()) {
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof BarrageFloatFlutterView) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void barrageViewOpensWithItsConfigAndEnds() {
        startBarrageView();
        assertEquals(1, overlays());
        // Entries sent from the float engine start with its route; this one is the config given to
        // startBarrageView, passed on to the float UI as updateConfig.
        assertTrue(dart.toString(), dart.contains("float_view_barrage com.valdenor.channel.float.barrage.callback updateConfig "
                + "{liveToken=l1, barrageInfo={\"roomId\":\"r1\"}, token=t1}"));

        call(activity.getFlutterEngine(), BARRAGE, "endBarrageView", null);
        assertEquals(0, overlays());
    }

    @Test
    public void floatControlsGoOnToTheMainEngine() {
        FlutterEngine floatEngine = startBarrageView();
        // A control sent by the float UI is re-sent on the main engine's callback channel with the
        // same arguments and no route prefix.
        call(floatEngine, "com.valdenor.channel.float.barrage", "changeBeauty", Map.of("level", 3));
        assertTrue(dart.contains("valdenor.com/barrary/callback changeBeauty {level=3}"));

        call(floatEngine, "com.valdenor.channel.float.barrage", "stopStream", null);
        assertTrue(dart.contains("valdenor.com/barrary/callback stopStream null"));
        // stopStream also removes the overlay window.
        assertEquals(0, overlays());
    }

    /** Starts the overlay, listens on the IM events and inits the IM SDK, as the float UI does. */
    void imReady() {
        floatEngine = startBarrageView();
        // The event channel is subscribed before init; init replies 0 on success, and
        // callsOutOfOrderFail shows that a second init replies 1001 instead.
        assertTrue(floatEngine.getDartExecutor().listen(IM + ".event", null));
        assertEquals(List.of(0), im("init", Map.of("deviceId", "d1", "appId", "a1", "appSign", "s1")));
    }

    /** Calls an IM method on the float engine and lets the main looper deliver its events. */
    List<Object> im(String method, Map<String, Object> args) {
        List<Object> replies = call(floatEngine, IM, method, args);
        // Idling delivers the events that SDK callbacks posted to the main looper before the
        // replies are returned.
        shadowOf(Looper.getMainLooper()).idle();
        return replies;
    }

    Map<String, Object> login(String userId, String token) {
        // login arguments: the token goes in as app_token, and userExtension is "ext-" plus the
        // id, e.g. "ext-anchor".
        Map<String, Object> args = new HashMap<>(Map.of("userId", userId, "nonce", "n1", "timestamp", 1700000000,
                "role", "admin", "app_token", token));
        args.put("userExtension", "ext-" + userId);
        return args;
    }

    Map<String, Object> message(int type, String text, String groupId) {
        // sendGroupMessage arguments; recentMessagesListBarrageTypesAndLoseDeletedOnes shows that
        // only type 120001 is listed back.
        return Map.of("type", type, "message", text, "groupId", groupId);
    }

    /** The next event of that name on the IM event channel. */
    static Map<String, Object> event(String name) {
        // Events are maps whose "event" key holds the name next to the event's own fields, as the
        // expected maps in the tests show.
        return DartSide.await(IM + ".event", name);
    }

    /** A second user of the live room, on an IM engine of its own. */
    ImEngine viewer(String groupId) {
        // The same appId and appSign that imReady passes to the anchor's init.
        ImSdkConfig config = new ImSdkConfig();
        config.appId = "a1";
        config.appSign = "s1";
        viewer = ImEngine.createEngine();
        assertEquals(0, viewer.init(activity, config));
        ImLoginReq req = new ImLoginReq();
        req.user.userId = "viewer";
        // ImAuth takes nonce, timestamp, role and token, the same fields as the anchor's login
        // map, but with role "user".
        req.userAuth = new ImAuth("n2", 1700000000, "user", "t2");
        // One Outcome serves both login and join; a failure of either sets error, so null means
        // both succeeded.
        Outcome outcome = new Outcome();
        viewer.getInterface().login(req, outcome);
        ImJoinGroupReq join = new ImJoinGroupReq();
        join.groupId = groupId;
        viewer.getInterface().getGroupManager().joinGroup(join, outcome);
        assertEquals(null, outcome.error);
        // Idling lets the join's member events reach the anchor's listener.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    Outcome viewerSends(String groupId, String text) {
        ImSendMessageToGroupReq req = new ImSendMessageToGroupReq();
        req.groupId = groupId;
        // This type comes back as messageType in the anchor's RecvGroupMessage event.
        req.type = 120001;
        req.data = text;
        Outcome outcome = new Outcome();
        viewer.getInterface().getMessageManager().sendGroupMessage(req, outcome);
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }

    /**
     * Keeps the last value and the last error from SDK callbacks; the no-argument onSuccess
     * changes neither, so error stays null unless a failure arrives.
     */
    @SuppressWarnings("rawtypes")
    static final class Outcome implements ImSdkCallback, ImSdkValueCallback {
        Error error;
        Object value;

        @Override
        public void onSuccess() {
        }

        @Override
        public void onSuccess(Object value) {
            this.value = value;
        }

        @Override
        public void onFailure(Error error) {
            this.error = error;
        }
    }

    @Test
    public void loginAndLogoutReachTheirEvents() {
        imReady();
        im("login", login("anchor", "t1"));
        im("logout", null);
        // Login and logout must each raise their events: connecting, connected, logged in, then
        // logged out.
        for (String name : List.of("onConnecting", "onConnectSuccess", "onLoginSuccess", "onLogoutSuccess")) {
            event(name);
        }
    }

    @Test
    public void joinAndLeaveReachTheirEvents() {
        imReady();
        im("login", login("anchor", "t1"));
        im("registerGroupListener", null);
        im("joinGroup", Map.of("groupId", "g-join"));
        // memberCount arrives as a long (1L) and pv as an int; the expected map must use the same
        // boxed types for equals to hold.
        assertEquals(Map.of("event", "onMemberChange", "memberCount", 1L, "pv", 1, "groupId", "g-join"), event("onMemberChange"));
        assertEquals(Map.of("event", "onJoinGroupSuccess", "groupId", "g-join"), event("onJoinGroupSuccess"));

        viewer("g-join");
        // The viewer's join raises the count from 1 to 2.
        assertEquals(2L, event("onMemberChange").get("memberCount"));
        im("leaveGroup", Map.of("groupId", "g-join"));
        assertEquals(Map.of("event", "onLeaveGroupSuccess", "groupId", "g-join"), event("onLeaveGroupSuccess"));
    }

    @Test
    public void messagesOfTheOtherUserArrive() {
        imReady();
        im("login", login("anchor", "t1"));
        im("registerMessageListener", null);
        im("joinGroup", Map.of("groupId", "g-msg"));
        viewer("g-msg");

        Outcome sent = viewerSends("g-msg", "hi anchor");
        // messageId comes from the viewer's send response; the viewer logged in with no extension,
        // so userExtension is empty.
        assertEquals(Map.of("event", "RecvGroupMessage", "messageId", ((ImSendMessageToGroupRsp) sent.value).messageId,
                "messageType", 120001, "userId", "viewer", "userExtension", "", "data", "hi anchor"), event("RecvGroupMessage"));

        ImSendMessageToUserReq direct = new ImSendMessageToUserReq();
        direct.receiverId = "anchor";
        direct.type = 1;
        direct.data = "psst";
        viewer.getInterface().getMessageManager().sendC2cMessage(direct, new Outcome());
        shadowOf(Looper.getMainLooper()).idle();
        // A direct message from the viewer arrives as RecvC2cMessage carrying its data.
        assertEquals("psst", event("RecvC2cMessage").get("data"));

        // The anchor's direct reply to the viewer is confirmed by a success event.
        im("sendC2CMessage", Map.of("type", 1, "message", "hello", "receiverId", "viewer"));
        event("onSendC2CMessageSuccess");
    }

    @Test
    public void mutedUserCannotSendUntilUnmuted() {
        imReady();
        im("login", login("anchor", "t1"));
        im("registerGroupListener", null);
        im("joinGroup", Map.of("groupId", "g-mute"));
        viewer("g-mute");

        im("muteUser", Map.of("groupId", "g-mute", "userId", "viewer", "userExtension", ""));
        // The mute change event lists the muted ids, and listMuteUsers returns the same list.
        assertEquals(List.of("viewer"), event("onGroupMuteChange").get("muteUserList"));
        event("onMuteUserSuccess");
        im("listMuteUsers", Map.of("groupId", "g-mute"));
        assertEquals(List.of("viewer"), event("onListMuteUsersSuccess").get("muteUsers"));
        // The muted viewer's send fails with ERROR_NO_PERMISSION; once unmuted, its next send has
        // no error.
        assertEquals(Error.ERROR_NO_PERMISSION, viewerSends("g-mute", "let me talk").error.code);

        im("unMuteUser", Map.of("groupId", "g-mute", "userId", "viewer", "userExtension", ""));
        event("onUnMuteUserSuccess");
        assertEquals(null, viewerSends("g-mute", "thanks").error);

        im("muteAll", Map.of("groupId", "g-mute"));
        event("onMuteAllSuccess");
        im("unMuteAll", Map.of("groupId", "g-mute"));
        event("onUnMuteAllSuccess");
    }

    @Test
    public void recentMessagesListBarrageTypesAndLoseDeletedOnes() {
        imReady();
        im("login", login("anchor", "t1"));
        im("registerMessageListener", null);
        im("joinGroup", Map.of("groupId", "g-list"));
        im("sendGroupMessage", message(120001, "kept", "g-list"));
        // Only the 120001 message is listed back; the type-100 one is left out, leaving one JSON
        // string that carries the kept id.
        Object kept = event("onSendGroupMessageSuccess").get("messageId");
        im("sendGroupMessage", message(100, "not a barrage", "g-list"));

        im("listRecentMessage", Map.of("groupId", "g-list"));
        List<?> list = (List<?>) event("RecvListMessage").get("messageList");
        assertEquals(1, list.size());
        assertTrue(((String) list.get(0)).contains("\"messageId\":\"" + kept + "\""));

        // Deleting raises DeleteGroupMessage with that id, and the next listing is empty.
        im("deleteMessage", Map.of("messageId", kept, "groupId", "g-list"));
        assertEquals(Map.of("event", "DeleteGroupMessage", "messageId", kept), event("DeleteGroupMessage"));
        event("onDelMessageSuccess");
        im("listRecentMessage", Map.of("groupId", "g-list"));
        assertEquals(List.of(), event("RecvListMessage").get("messageList"));
    }

    @Test
    public void emptyCredentialsAreRefused() {
        imReady();
        // An empty token and an empty userId each fail login with ERROR_INVALID_PARAM.
        im("login", login("anchor", ""));
        assertEquals(Error.ERROR_INVALID_PARAM, event("onLoginFail").get("code"));
        im("login", login("", "t1"));
        assertEquals(Error.ERROR_INVALID_PARAM, event("onLoginFail").get("code"));

        im("uninit", null);
        // After uninit, an init with an empty appSign replies ERROR_INVALID_PARAM, and a later
        // login fails with ERROR_INVALID_STATE.
        assertEquals(List.of(Error.ERROR_INVALID_PARAM), im("init", Map.of("deviceId", "d1", "appId", "a1", "appSign", "")));
        im("login", login("anchor", "t1"));
        assertEquals(Error.ERROR_INVALID_STATE, event("onLoginFail").get("code"));
    }

    @Test
    public void callsOutOfOrderFail() {
        imReady();
        // A second init without uninit replies 1001; joining before login fails with
        // ERROR_INVALID_STATE.
        assertEquals(List.of(1001), im("init", Map.of("deviceId", "d1", "appId", "a1", "appSign", "s1")));
        im("joinGroup", Map.of("groupId", "g-err"));
        assertEquals(Error.ERROR_INVALID_STATE, event("onJoinGroupFail").get("code"));
    }

    @Test
    public void muteBeforeLoginFails() {
        imReady();
        im("muteAll", Map.of("groupId", "g-err"));
        assertEquals(Error.ERROR_INVALID_STATE, event("onMuteAllFail").get("code"));
    }

    @Test
    public void networkReturnAndLossReachTheSdkListener() {
        imReady();
        im("login", login("anchor", "t1"));
        Context app = activity.getApplicationContext();
        // With the default network up, a connectivity broadcast reaches the SDK as a reconnect.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        event("onReconnectSuccess");

        // With no active network, the same broadcast raises onDisconnect with code 2.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, event("onDisconnect").get("code"));
    }
}
