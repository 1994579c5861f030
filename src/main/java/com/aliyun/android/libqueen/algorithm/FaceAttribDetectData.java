/*
 * Groups named attribute results (name, value, score) by face; each setFaceAttribInfo call appends
 * one attribute to the FaceInfo for a face index, creating that FaceInfo when the list is too
 * short.
 */
package com.aliyun.android.libqueen.algorithm;

import java.util.ArrayList;
import java.util.List;

public class FaceAttribDetectData {

    private int mFaceNum;
    private List<FaceInfo> mFaceInfos;

    public FaceAttribDetectData(int faceNum) {
        setFaceNum(faceNum);
        // faceNum only sets the initial capacity; the list starts empty and grows through
        // setFaceAttribInfo.
        mFaceInfos = new ArrayList<>(faceNum);
    }

    public void setFaceNum(int mFaceNum) {
        this.mFaceNum = mFaceNum;
    }

    public int getFaceNum() {
        return this.mFaceNum;
    }

    public List<FaceInfo> getFaceInfos() {
        return mFaceInfos;
    }

    public void setFaceAttribInfo(int faceIndex, String name, String value, float score) {
        FaceInfo faceInfo = null;
        // The new FaceInfo is appended at the end, not placed at faceIndex: with an empty list,
        // index 2 creates entry 0, so indices need to arrive in order 0, 1, 2.
        if (mFaceInfos.size() <= faceIndex) {
            faceInfo = new FaceInfo();
            mFaceInfos.add(faceInfo);
        } else {
            faceInfo = mFaceInfos.get(faceIndex);
        }
        FaceAttribInfo info = new FaceAttribInfo(name, value, score);
        faceInfo.mAttribInfos.add(info);
    }

    public static final class FaceInfo {

        public List<FaceAttribInfo> mAttribInfos = new ArrayList<>(5);
    }

    public static final class FaceAttribInfo {

        public String name;
        public String value;
        public float score;

        public FaceAttribInfo(String name, String value, float score) {
            this.name = name;
            this.value = value;
            this.score = score;
        }
    }
}
