/*
 * Result of a group creation: the group id and whether the group already existed rather than being
 * newly created.
 */
package com.aliyun.im.interaction;

public final class ImCreateGroupRsp {

    /**
     * true: 群已存在
     * false：创建了群
     */
    public boolean alreadyExist = false;

    /**
     * 当前群Id
     * CreateGroup 的群Id;
     */
    public String groupId = "";

    /**
     * The defaults report a newly created group (alreadyExist false) with an empty id until the
     * fields are set.
     */
    public ImCreateGroupRsp() {
    }

    public ImCreateGroupRsp(boolean alreadyExist, String groupId) {
        this.alreadyExist = alreadyExist;
        this.groupId = groupId;
    }

    public boolean getAlreadyExist() {
        return alreadyExist;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        return "ImCreateGroupRsp{" +
                "alreadyExist=" + alreadyExist +
                ",groupId=" + groupId +
                "}";
    }
}
