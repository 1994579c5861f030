/*
 * A request naming the group by groupId, with a page size of 50 unless it is changed.
 */
package com.aliyun.im.interaction;

/**
 * 查询最近的群消息请求
 */
public final class ImListRecentMessageReq {
    public String groupId = "";
    /** 最多返回的条数 */
    public int pageSize = 50;
}
