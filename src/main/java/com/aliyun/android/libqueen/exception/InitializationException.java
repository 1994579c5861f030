/*
 * A checked exception for failed initialization, built from either a causing throwable or a
 * message.
 */
package com.aliyun.android.libqueen.exception;

public class InitializationException extends Exception {
    public InitializationException(Throwable cause) {
        super(cause);
    }

    public InitializationException(String message) {
        super(message);
    }
}
