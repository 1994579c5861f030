package com.valdenor.tts_flutter.ui

import android.os.Build
import java.io.File
import java.util.UUID

object Utils {
    /** A stable id of this device model and build, for the NUI ticket. */
    @JvmStatic
    fun getDeviceId(): String =
        UUID.nameUUIDFromBytes("${Build.MANUFACTURER}/${Build.MODEL}/${Build.FINGERPRINT}".toByteArray())
            .toString().replace("-", "")

    @JvmStatic
    fun createDir(path: String) {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    @JvmStatic
    fun getMsgWithErrorCode(code: Int, status: String): String = "$status: error code $code"
}
