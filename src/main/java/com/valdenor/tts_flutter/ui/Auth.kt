package com.valdenor.tts_flutter.ui

import org.json.JSONException
import org.json.JSONObject

object Auth {
    /** The credential part of an NUI ticket; the callers add the device, url and workspace fields. */
    @JvmStatic
    @Throws(JSONException::class)
    fun getAliYunTicket(appKey: String, token: String): JSONObject {
        val ticket = JSONObject()
        ticket.put("app_key", appKey)
        ticket.put("token", token)
        return ticket
    }
}
