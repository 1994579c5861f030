package com.valdenor.login.onepass

import android.content.Context

/**
 * One-key sign-in through the carrier's number-auth service. That service (its SDK and its servers) is not part of
 * this build, so this is a plain stand-in: the environment is never available, a sign-in ends in [OnePassTokenResultListener.onFailed]
 * with [CODE_NO_ENV], and no token is ever made. There is no auth page to quit or loading to hide.
 */
class OnePassHelper(private val context: Context) {

    interface OnePassTokenResultListener {
        fun onBack()
        fun onOneKeyLogin()
        fun onCutPhone()
        fun onAuthPageStart()
        fun onTokenSuccess(token: String)
        fun onFailed(code: String)
    }

    fun checkEnvAvailable(): Boolean = false

    fun oneKeyLogin(listener: OnePassTokenResultListener) {
        if (!checkEnvAvailable()) {
            listener.onFailed(CODE_NO_ENV)
        }
    }

    fun quitLoginPage() {}

    fun hideLoading() {}

    companion object {
        /** The carrier service can't be reached from this device. */
        const val CODE_NO_ENV = "-1"
    }
}
