/*
 * Holds an action-detection result whose per-id score map, inherited from ActionDetectData, is
 * turned on request into a list of typed ActionScore entries. Each entry pairs a score with the
 * ActionType constant that has the same numeric id.
 */
package com.aliyun.android.libqueen.algorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActionAbnormalDetectData extends ActionDetectData {

    /**
     * Reused across calls: every getActionScores call clears and refills this same list, so a
     * caller still holding an earlier result sees it change.
     */
    private ArrayList<ActionScore> mActionsScores = new ArrayList<ActionScore>(8);

    /**
     * Package-private, so only classes in this package can construct it.
     */
    ActionAbnormalDetectData(float score) {
        super(score);
    }

    public ArrayList<ActionScore> getActionScores() {
        mActionsScores.clear();

        HashMap<Integer, Float> scoreHashMap = getScoreMap();
        if (scoreHashMap != null && scoreHashMap.size() > 0) {
            // List order follows the HashMap's iteration order, not id or score order; a map
            // {100=0.8, 3=0.2} yields two entries in whatever order the map iterates.
            for (Map.Entry<Integer, Float> entry : scoreHashMap.entrySet()) {
                int id = entry.getKey();
                float score = entry.getValue();
                mActionsScores.add(new ActionScore(id, score));
            }
        }

        return mActionsScores;
    }

    public static class ActionScore {

        public ActionType type;
        public float score;

        /**
         * Linear search over every constant; when no constant has the id, type stays null while
         * the score is still kept, e.g. id 40 matches nothing.
         */
        ActionScore(int id, float score) {
            for (ActionType t : ActionType.values()) {
                if (t.id == id) {
                    type = t;
                    break;
                }
            }
            this.score = score;
        }
    }


    public enum ActionType {
        // 场景与人的行为 ###########################################
        Scene_Video_Left(0),                // 出画
        Scene_Light_Dark_Out(1),            // 场景昏暗变化
        Scene_Light_Bright_Out(2),          // 场景明暗变化，强光干扰
        Scene_Person_Enter(3),              // 有新人到达场景中
        Scene_Person_Exit(4),              // 原有人离开场景中
        Scene_Person_In_Rect_Ratio(5),      // 每一个检测到的人在视频中所占比例（左，上，右，下)

        // 目标检测行为 ###########################################
        ObjectDetect_Hat(31),                  // 帽子
        ObjectDetect_CellPhone(32),            // 电话
        ObjectDetect_Watch(33),                // 电子设备，手机或手表
        ObjectDetect_HeadPhone(34),            // 耳机
        ObjectDetect_EarPhone(35),             // 脸上存在耳机
        ObjectDetect_Picture(36),              // 图片，脸上存在图片，比如某位置的画、海报
        ObjectDetect_Moniter(37),              // 显示器
        ObjectDetect_Bracelet(38),             // 手环
        ObjectDetect_Scarf(39),                // 围巾

        // 人体检测行为 ###########################################
        Action_Head_UpDown(100),            // 低头，点头行为
        Action_Head_LeftRight(101),         // 左右看行为
        Action_Head_Shaking(102),           // 摇头行为
        Action_Pose_Standup(103),           // 站立行为
        Action_Pose_Sitting(104),           // 坐下行为
        Action_Pose_Handup(105),            // 举手行为
        Action_Person_Speech(106),          // 演讲行为
        ;

        /**
         * Compared against incoming map keys; ids jump between groups (0–5, 31–39, 100–106), so
         * they are not the constants' ordinal positions.
         */
        public int id = 0;

        private ActionType(int id) {
            this.id = id;
        }

    }

}
