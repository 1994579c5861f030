/*
 * Holds a hand count with gesture, action-gesture and distance arrays, each stored as passed in
 * and returned as the same array reference.
 */
package com.aliyun.android.libqueen.algorithm;

public class GestureData {
    private int mHandNum;
    private int[] mGestures;
    /**
     * Like the other two arrays, null until its setter runs; the hand count is never checked
     * against any array's length.
     */
    private int[] mActionGestures;
    private float[] mDistances;

    public GestureData(int handNum) {
        setHandNum(handNum);
    }

    public void setHandNum(int handNum) {
        this.mHandNum = handNum;
    }

    public int getHandNum() {
        return this.mHandNum;
    }

    public void setGestures(int[] gestures) {
        this.mGestures = gestures;
    }

    public int[] getGestures() {
        return mGestures;
    }

    public void setActionGestures(int[] actiongesture) {
        this.mActionGestures = actiongesture;
    }

    public int[] getActionGesture() {
        return mActionGestures;
    }

    public void setDistances(float[] distances) {
        this.mDistances = distances;
    }

    public float[] getDistances() {
        return mDistances;
    }
}
