/*
 * Holds an access token, its expiry value and a refresh token.
 */
package com.valdenor.login.entity

data class TokenVO(
    val accessToken: String? = "",
    val expireIn: Long = 0,
    val refreshToken: String? = ""
)
