/*
 * Log verbosity choices, DEBUG and INFO, with ordinals 0 and 1.
 */
package com.aliyun.im.interaction;

/**
 * 日志级别
 */
public enum ImLogLevel {
    DEBUG,
    INFO,
}
