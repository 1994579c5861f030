/*
 * Looks up the OS brand by class name through reflection, so the code needs the vendor class only
 * at run time.
 */
package com.valdenor.stream.utils

/**
 * 鸿蒙系统判断
 */
object HarmonyUtils {
    /**
     * 系统品牌为 harmony 时为鸿蒙系统；取不到时按非鸿蒙处理
     */
    @JvmStatic
    fun isHarmonyOs(): Boolean = try {
        val buildEx = Class.forName("com.huawei.system.BuildEx")
        "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx)?.toString(), ignoreCase = true)
    } catch (e: Throwable) {
        false
    }
}
