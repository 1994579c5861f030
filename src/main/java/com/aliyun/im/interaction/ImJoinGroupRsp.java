/*
 * The join result carrying the group's info; groupInfo stays null unless it is set.
 */
package com.aliyun.im.interaction;

/**
 * 加入群组返回
 */
public final class ImJoinGroupRsp {
    public ImGroupInfo groupInfo;
}
