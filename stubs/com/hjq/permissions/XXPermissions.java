// Stand-in for XXPermissions (com.hjq.permissions): checks permissions for real through the Context and asks the
// user through the Activity, from a headless fragment: runtime permissions with requestPermissions, the overlay and
// install permissions by opening their settings screen. The answer is checked again before the callback is told.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private static final int REQUEST_CODE = 0x4850;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public XXPermissions permission(String[] permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (isGranted(context, permissions.toArray(new String[0]))) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        // The context is cast straight to Activity, so a wrapped context throws ClassCastException
        // here. XXPermissions instead looks for the Activity through the base contexts of a
        // ContextWrapper.
        Activity activity = (Activity) context;
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String permission) {
        // Settings.canDrawOverlays needs API 23 and canRequestPackageInstalls needs API 26, but
        // this stub calls them on any version. XXPermissions checks the version first and reports
        // these permissions as granted on older systems.
        switch (permission) {
            case Permission.SYSTEM_ALERT_WINDOW:
                return Settings.canDrawOverlays(context);
            case Permission.REQUEST_INSTALL_PACKAGES:
                return context.getPackageManager().canRequestPackageInstalls();
            default:
                return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** Opens the app's settings page, where the user can change what was denied for good. */
    public static void startPermissionActivity(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /** Asks for one special permission at a time (its settings screen), then for the runtime ones together. */
    public static final class RequestFragment extends Fragment {
        List<String> permissions;
        OnPermissionCallback callback;
        private final List<String> asked = new ArrayList<>();

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            askNext();
        }

        private void askNext() {
            List<String> runtime = new ArrayList<>();
            for (String permission : permissions) {
                if (asked.contains(permission) || isGranted(getActivity(), permission)) {
                    continue;
                }
                String action = Permission.SYSTEM_ALERT_WINDOW.equals(permission) ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                        : Permission.REQUEST_INSTALL_PACKAGES.equals(permission) ? Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
                        : null;
                if (action != null) {
                    asked.add(permission);
                    startActivityForResult(new Intent(action, Uri.parse("package:" + getActivity().getPackageName())),
                            REQUEST_CODE);
                    return;
                }
                runtime.add(permission);
            }
            if (runtime.isEmpty()) {
                finish();
            } else {
                asked.addAll(runtime);
                requestPermissions(runtime.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            askNext();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            finish();
        }

        private void finish() {
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : permissions) {
                if (isGranted(activity, permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    never |= !activity.shouldShowRequestPermissionRationale(permission);
                }
            }
            activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
        }
    }
}
