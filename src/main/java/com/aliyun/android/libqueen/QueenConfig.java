/*
 * Plain mutable settings: two boolean flags and a cache path string.
 */
package com.aliyun.android.libqueen;

public class QueenConfig {
    public boolean withContext;
    public boolean toScreen;
    public String cachePath;
}
