/*
 * Watches connectivity broadcasts and turns changes in the connected state into numbered events
 * for an AppEventListener. register stores the application context and listener as weak references
 * and subscribes to CONNECTIVITY_ACTION; onReceive then updates the state and dispatches an event
 * only when it flips. unregister stops the broadcasts and drops the listener, after which no event
 * is dispatched.
 */
package com.aliyun.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.ref.WeakReference;

public class  NetworkChangeReceiver extends BroadcastReceiver {

    private WeakReference<Context> appContext;
    /**
     * Weak, so the receiver does not keep the listener alive; once the listener is collected,
     * events are silently dropped.
     */
    private WeakReference<AppEventListener> callbackRef;
    /**
     * Starts false, so the first broadcast that reports a connection dispatches event 3, while one
     * that reports no connection dispatches nothing.
     */
    private boolean connected = false;
    private boolean registered = false;
    private final Object lock = new Object();
    private ConnectivityManager connectivityManager;

    public NetworkChangeReceiver() {}

    private void dispatchEvent(int event) {
        synchronized (lock) {
            // Events arriving after unregister, or before register, are discarded here.
            if (!registered) {
                return;
            }
            if (null == callbackRef) {
                return;
            }

            AppEventListener listener = callbackRef.get();
            if (null == listener) {
                return;
            }

            listener.notifyAppEvent(event);
        }
    }

    private void updateNetworkState(Context context) {
        // Fetched lazily in case the broadcast arrives before register has set the manager.
        if (null == connectivityManager) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (null == connectivityManager) {
            Log.e("ImSDK", "network changed, connectivityManager is null");
            return;
        }

        NetworkInfo activeNetwork = null;
        try {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean networkConnected = false;
        if (null != activeNetwork) {
            networkConnected = activeNetwork.isConnected();
            Log.i("ImSDK", "networkConnected: " + networkConnected + ", current network: " + activeNetwork);
        } else {
            Log.e("ImSDK", "no network connection found");
        }

        if (connected != networkConnected) {
            connected = networkConnected;
            // event 3: network became connected, event 2: network lost
            dispatchEvent(networkConnected ? 3 : 2);
        }
    }

    public void unregister() {
        synchronized (lock) {
            if (!registered) {
                return;
            }
            // If the application context has been collected, the receiver is not unregistered with
            // it, but its state is still reset so register can run again.
            Context ctx = appContext.get();
            if (null != ctx) {
                ctx.unregisterReceiver(this);
            }
            registered = false;
            callbackRef = null;
        }

    }

    public void register(Context context, AppEventListener listener) {
        // Null arguments leave the receiver unregistered; a second register while registered is
        // ignored and keeps the first listener.
        if (null == context || null == listener) {
            return;
        }

        synchronized (lock) {
            if (registered) {
                return;
            }
            appContext = new WeakReference<>(context.getApplicationContext());
            callbackRef = new WeakReference<>(listener);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);

            // Registering on the application context rather than the given context ties the
            // receiver to the application's lifetime.
            context.getApplicationContext().registerReceiver(this, intentFilter);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e("ImSDK", "receive broadcast intent == null");
            return;
        }
        // Other actions are ignored, since only connectivity changes update the state.
        if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            updateNetworkState(context);
        }
    }
}
