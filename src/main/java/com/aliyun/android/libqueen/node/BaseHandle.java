/*
 * Base for objects that hold a native handle beside an engine handle. Subclasses set mHandle
 * through setHandle and call checkState before native work, which throws unless both handles are
 * nonzero.
 */
package com.aliyun.android.libqueen.node;

/**
 * 句柄管理基类
 * 对句柄资源的管理进行抽象， 通过继承来实现具体的句柄管理
 *
 */
public abstract class BaseHandle {

    /**
     * Zero means no handle. isValid treats zero in either field as invalid.
     */
    protected long mHandle = 0;
    protected long mEngineHandle = 0;

    protected void checkState() {
        if (!isValid()) {
            throw new IllegalStateException("queen handler error");
        }
    }

    /**
     * 获取句柄值
     *
     * @return 句柄值
     */
    public long getHandle() {
        return mHandle;
    }

    /**
     * 设置句柄值
     *
     * @param newHandle 句柄
     */
    public void setHandle(long newHandle) {
        this.mHandle = newHandle;
    }

    /**
     * Only clears mHandle and leaves mEngineHandle as it is. That is still enough to make isValid
     * false and checkState throw. finalize runs this too.
     */
    public void release() {
        this.mHandle = 0;
    }

    /**
     * 句柄是否有效
     *
     * @return 是否有效
     */
    public boolean isValid() {
        return mHandle != 0 && mEngineHandle != 0;
    }

    @Override
    protected void finalize() {
        release();
    }
}
