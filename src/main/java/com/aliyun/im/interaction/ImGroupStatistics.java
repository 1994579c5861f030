/*
 * Group counters: page views, online count and message counts keyed by message type.
 */
package com.aliyun.im.interaction;

import java.util.HashMap;

public final class ImGroupStatistics {

    /**
     * PV(Page-View，访问量)
     */
    public int pv = 0;

    /**
     * 在线人数
     */
    public int onlineCount = 0;

    /**
     * 消息数目,
     * Key: 消息的类型，Value：对应类型的消息数目。
     */
    public HashMap<String, Integer> msgAmount;

    /**
     * The counts start at 0 and msgAmount stays null rather than being an empty map.
     */
    public ImGroupStatistics() {
    }

    public ImGroupStatistics(int pv, int onlineCount, HashMap<String, Integer> msgAmount) {
        this.pv = pv;
        this.onlineCount = onlineCount;
        this.msgAmount = msgAmount;
    }

    /**
     * Values are boxed Integer, so looking up a type that is absent returns null rather than 0.
     */
    public HashMap<String, Integer> getMsgAmount() {
        return msgAmount;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getPv() {
        return pv;
    }

    @Override
    public String toString() {
        return "ImGroupStatistics{" +
                "pv=" + pv +
                ",onlineCount=" + onlineCount +
                ",msgAmount=" + msgAmount +
                "}";
    }
}
