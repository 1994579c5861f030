package com.valdenor.hotfix

interface FlutterPatchLoadStatusListener {
    /**
     * @param mode 补丁模式
     * @param code 状态码
     * @param info 详细信息
     * @param handlePatchVersion 当前处理的补丁版本号
     */
    fun onLoad(mode: Int, code: Int, info: String, handlePatchVersion: Int)
}
