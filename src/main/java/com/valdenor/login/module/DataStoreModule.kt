/*
 * Reads the stored policy-agreement flag from the preferences store and a one-time token from the
 * proto store. Once a token has been read it is deleted, so a later call returns null.
 */
package com.valdenor.login.module

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.valdenor.login.entity.TokenVO
import kotlinx.coroutines.flow.first

/**
 * datastore操作仓库
*/
object DataStoreModule {

    /**
     * 获取是否同意隐私政策
     */
    suspend fun getNativeAgreeValue(applicationContext: Context): Boolean {
        // A missing key makes getValue return null, so an unset flag reads as false.
        return getValue(
            applicationContext.localDataStore,
            booleanPreferencesKey(SharedPreference.SP_KEY_AGREE_POLICY)
        ) ?: false
    }

     suspend fun getNativeTokenInfo(applicationContext: Context): TokenVO? {
        try {
            val token = applicationContext.appProto.data.first().zxToken
            // An empty or absent access token returns null without deleting anything. Otherwise
            // the stored token is cleared before the TokenVO is built from the values already
            // read.
            if (token.accessToken.isNullOrEmpty()) return null
            //返回前清空原数据 这里是一个临时数据 只缓存一次
            delNativeTokenInfo(applicationContext)
            return TokenVO(token.accessToken, token.expireIn, token.refreshToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 删除token
     */
    suspend fun delNativeTokenInfo(applicationContext: Context) {
        applicationContext.appProto.updateData {
            it.toBuilder().clearZxToken().build()
        }
    }


}
