/*
 * Collects per-face boxes and yaw/pitch/roll angles in two separate lists, each appended in call
 * order; the stored face count is kept independently and is not compared with either list's size.
 */
package com.aliyun.android.libqueen.algorithm;

import java.util.ArrayList;

public class FaceDetectData {

    private int mFaceNum;
    private ArrayList<FaceInfoBox> mFaceBoxs = new ArrayList<FaceInfoBox>(5);
    private ArrayList<FaceInfoYPR> mFaceYPRs = new ArrayList<FaceInfoYPR>(5);

    public FaceDetectData(int faceNum) {
        setFaceNum(faceNum);
    }

    public void setFaceNum(int faceNum) {
        this.mFaceNum = faceNum;
    }

    public int getFaceNum() {
        return this.mFaceNum;
    }

    public void addFaceBox(float left, float top, float right, float bottom) {
        FaceInfoBox box = new FaceInfoBox(left, top, right, bottom);
        mFaceBoxs.add(box);
    }

    public ArrayList<FaceInfoBox> getFaceBoxs() {
        return mFaceBoxs;
    }

    public void addFaceYPR(float yaw, float pitch, float roll) {
        FaceInfoYPR ypr = new FaceInfoYPR(yaw, pitch, roll);
        mFaceYPRs.add(ypr);
    }

    public ArrayList<FaceInfoYPR> getFaceYPRs() {
        return mFaceYPRs;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing FaceDetectData.
     */
    public final class FaceInfoYPR {

        public float yaw;
        public float pitch;
        public float roll;

        public FaceInfoYPR(float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }
    }

    public final class FaceInfoBox {

        public float left;
        public float bottom;
        public float width;
        public float height;

        /**
         * Turns edges into width and height and keeps left and bottom, dropping top; left 10, top
         * 20, right 50, bottom 80 gives width 40 and height 60, and a top below bottom gives a
         * negative height.
         */
        public FaceInfoBox(float left, float top, float right, float bottom) {
            this.left = left;
            this.bottom = bottom;
            this.width = right - left;
            this.height = bottom - top;
        }
    }

}
