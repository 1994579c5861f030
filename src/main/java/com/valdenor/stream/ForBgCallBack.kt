/*
 * Two callbacks, one for each direction of the app's foreground and background switch.
 */
package com.valdenor.stream

/**
 * 应用前后台切换的回调
 */
interface ForBgCallBack {
    fun onForeground()
    fun onBackground()
}
