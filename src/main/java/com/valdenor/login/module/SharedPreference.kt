/*
 * Holds the preference key name for the policy agreement checkbox state.
 */
package com.valdenor.login.module

interface SharedPreference {
    companion object {
        /**
         * 服务协议与隐私政策勾选状态SP Key
         */
        var SP_KEY_AGREE_POLICY = "agree_policy"
    }
}
