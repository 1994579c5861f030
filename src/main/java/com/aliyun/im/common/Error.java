/*
 * Carries a numeric error code and a message that the SDK passes to failure callbacks, along with
 * named code constants. Both fields are public and mutable, and the getters and toString only read
 * them.
 */
package com.aliyun.im.common;

public final class Error {
    public final static int ERROR_INVALID_PARAM = 400;          ///< 参数非法
    public final static int ERROR_NO_PERMISSION = 403;          ///< 用户权限不足
    public final static int ERROR_AUDIT_FAIL = 406;             ///< 内容被审核没有通过
    public final static int ERROR_INTERNAL_ERROR = 500;         ///< 内部错误
    public final static int ERROR_INTERNAL_BUSY = 412;          ///< 正繁忙，稍后再试
    public final static int ERROR_INVALID_STATE = 601;          ///< 不合法的状态
    public final static int ERROR_GROUP_NOT_JOINED = 425;       ///< 没有加入群组，不允许操作
    public final static int ERROR_JOIN_GROUP_FAIL = 450;        ///< 加入群组失败
    public final static int ERROR_GROUP_NOT_EXIST = 440;        ///< 该群组不存在
    public final static int ERROR_SEND_GROUP_MSG_FAIL = 442;    ///< 发送群消息失败
    public final static int ERROR_GROUP_DELETED = 441;          ///< 群已被删除
    public final static int ERROR_REACH_MAX = 443;              ///< 达到上限

    /**
     * Zero and an empty string are the defaults left by the no-argument constructor. The
     * attachment proxies build errors with code -1 for calls on a destroyed object, a value that
     * is not among the constants above.
     */
    public int code = 0;
    public String msg = "";

    public Error() {
    }

    public Error(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "Error{" +
                "code=" + code +
                ",msg=" + msg +
                "}";
    }
}
