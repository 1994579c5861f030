package com.ObdeTix.box;

import java.util.concurrent.atomic.AtomicBoolean;

/** Set by CameraManager once the camera has been opened (ready) and may be used (granted). */
public class CameraPermission {
    public static final AtomicBoolean ready = new AtomicBoolean(false);
    public static final AtomicBoolean granted = new AtomicBoolean(false);
}
