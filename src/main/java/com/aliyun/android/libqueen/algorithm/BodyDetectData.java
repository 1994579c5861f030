/*
 * Mutable holder for body detection output: the number of bodies plus pose type, sport type and
 * sport count, each a raw int set separately.
 */
package com.aliyun.android.libqueen.algorithm;

public class BodyDetectData {

    private int mBodyNum;
    private int mBodyPoseType;
    private int mBodySportType;
    /**
     * Like the pose and sport type fields, stays 0 until its setter is called.
     */
    private int mBodySportCount;

    public BodyDetectData(int bodyNum) {
        setBodyNum(bodyNum);
    }

    public void setBodyNum(int mFaceNum) {
        this.mBodyNum = mFaceNum;
    }

    public int getBodyNum() {
        return this.mBodyNum;
    }

    public void setBodyPoseType(int bodyPoseType) {
        this.mBodyPoseType = bodyPoseType;
    }

    public void setBodySportType(int bodySportType) {
        this.mBodySportType = bodySportType;
    }

    public void setBodySportCount(int bodySportCount) {
        this.mBodySportCount = bodySportCount;
    }

    public int getBodyPoseType() {
        return mBodyPoseType;
    }

    public int getBodySportType() {
        return mBodySportType;
    }

    public int getBodySportCount() {
        return mBodySportCount;
    }

}
