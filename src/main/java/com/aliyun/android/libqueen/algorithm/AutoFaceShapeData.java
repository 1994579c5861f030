/*
 * Plain record of an automatic face-shape status plus head yaw, pitch and roll angles.
 */
package com.aliyun.android.libqueen.algorithm;

public class AutoFaceShapeData {

    public int status;
    public float yaw;
    public float pitch;
    public float roll;

    public AutoFaceShapeData(int status, float yaw, float pitch, float roll) {
        this.status = status;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    /**
     * Names the int values 0 through 3 stored in status.
     */
    public @interface AutoFaceShapeStatus {

        int Activated = 0;
        int Capturing = 1;
        int Captured = 2;
        int DeActivated = 3;
    }
}
