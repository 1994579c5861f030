/*
 * Keeps one loading dialog for broadcast init and holds it only weakly in a static field, so a
 * dialog from a finished activity can still be collected. show either reuses the cached dialog
 * when it belongs to the same activity or replaces it with a new one. The init success and failure
 * callbacks later dismiss whichever dialog is cached, and the failure path also shows a toast.
 * show does nothing once init has finished.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class BroadcastLoadingDialog {
    /**
     * Null until the first show. A weak reference means the static field does not keep the dialog,
     * or through it its owner activity, alive, so get() may return null later.
     */
    private static WeakReference<AlertDialog> loadingDialogRef;


    /**
     * Builds a cancelable dialog with a transparent background and no dimming, and wires the
     * cancel view to dismiss it. The dialog is shown only inside the window check, so when
     * getWindow returns null it is returned without being shown.
     */
    private static AlertDialog create(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        View root = activity.getLayoutInflater().inflate(R.layout.broadcast_init_progress_dialog, null);
        builder.setView(root);
        AlertDialog dialog = builder.create();
        // show compares the owner against its target, so this is what lets a cached dialog be
        // reused for the same activity.
        dialog.setOwnerActivity(activity);
        root.findViewById(R.id.live_progress_cancel).setOnClickListener(v -> dialog.dismiss());
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setDimAmount(0);
            dialog.show();
            // The layout is set after show and converts dp to pixels; for example, density 2.0
            // gives 184 by 160 pixels.
            float scale = activity.getResources().getDisplayMetrics().density;
            dialog.getWindow().setLayout(Math.round(92 * scale), Math.round(80 * scale));
        }
        return dialog;
    }

    public static void show(Activity target) {
        // Showing a dialog on a finishing or destroyed activity fails, and after init there is
        // nothing left to wait for, so both cases return early.
        if(target == null || DouyinBroadcastApi.isBroadcastInited() || target.isFinishing() || target.isDestroyed()) {
            return;
        }
        AlertDialog dialog = loadingDialogRef != null ? loadingDialogRef.get() : null;
        if(dialog != null && dialog.getOwnerActivity() == target) {
            if(!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            // A dialog owned by a different activity is dismissed before it is replaced, so at
            // most one cached dialog stays visible.
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            loadingDialogRef = new WeakReference<>(create(target));
        }
    }

    public static void onInitializeSuccess() {
        if(loadingDialogRef == null) {
            return;
        }
        AlertDialog dialog = loadingDialogRef.get();
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public static void onInitializeFail() {
        if(loadingDialogRef == null) {
            return;
        }
        AlertDialog dialog = loadingDialogRef.get();
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            // The toast uses the dismissed dialog's context and appears only when that dialog was
            // still showing.
            Toast.makeText(dialog.getContext(), R.string.broadcast_in_loading_failed, Toast.LENGTH_LONG).show();
        }
    }

}
