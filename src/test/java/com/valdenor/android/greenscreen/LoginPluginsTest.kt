/*
 * Kotlin tests for the login and hotfix method channels of MainActivity's engine. setUp records
 * Dart-bound traffic the same way as the other plugin tests and clears what startup sent. login()
 * wraps MainActivityTest.call for the login channel; its replies list can still be empty for
 * methods that answer from a worker thread, so awaitReply runs the main looper until the answer
 * arrives. Other tests seed the legacy preference and proto stores, flip install and notification
 * permissions, or click dialog views, and then check the replies and messages sent to Dart.
 */
package com.valdenor.android.greenscreen

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.valdenor.android.greenscreen.MainActivityTest.call
import com.oldun.login.R
import com.umeng.commonsdk.UMConfigure
import com.google.protobuf.CodedOutputStream
import com.valdenor.login.module.localDataStore
import com.valdenor.login.module.saveValue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

/** valdenor.com/login and valdenor.com/app_hotfix. */
@RunWith(RobolectricTestRunner::class)
class LoginPluginsTest {
    private lateinit var activity: MainActivity
    private lateinit var dart: MutableList<String>

    @Before
    fun setUp() {
        dart = DartSide.listen()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart.clear()
    }

    /**
     * Returns the replies collected so far; an empty list means the answer has not come yet.
     */
    private fun login(method: String, args: Any? = null): List<Any?> = call(activity.flutterEngine, LOGIN, method, args)

    /** The legacy reads reply from a worker thread. */
    private fun awaitReply(method: String): Any? {
        val replies = login(method)
        // Waits up to 2 s, running the main looper between checks.
        if (!DartSide.until({ replies.isNotEmpty() }, 2000)) throw AssertionError("no reply to $method")
        // single() also fails if more than one reply arrived.
        return replies.single()
    }

    @Test
    fun oneKeyLoginWithoutCarrierFailsUnlessAuto() {
        // The automatic start answers null and sends nothing to Dart; only the manual start
        // reports onFailed -1.
        assertEquals(listOf(null), login("startOnePass", mapOf("isAuto" to true)))
        assertEquals(listOf<String>(), dart)
        login("startOnePass", mapOf("isAuto" to false))
        assertEquals(listOf("$LOGIN onFailed -1"), dart)
        assertEquals(listOf(false), login("checkEnvAvailable"))
    }

    @Test
    fun legacyAgreementFlagIsReadFromTheOldStore() {
        // With nothing stored the flag reads false; after agree_policy is saved in the legacy
        // store it reads true.
        assertEquals(mapOf("agree_policy" to false), awaitReply("verUpReadNativeAgreement"))
        runBlocking { saveValue(activity.applicationContext.localDataStore, booleanPreferencesKey("agree_policy"), true) }
        assertEquals(mapOf("agree_policy" to true), awaitReply("verUpReadNativeAgreement"))
    }

    @Test
    fun legacyTokenIsHandedOutOnce() {
        // the record an earlier version left: AppProto { zx_token = 1 { access_token = 1; expire_in = 2; refresh_token = 3 } }
        val token = ByteArrayOutputStream().also {
            CodedOutputStream.newInstance(it).run { writeString(1, "access"); writeInt64(2, 7200); writeString(3, "refresh"); flush() }
        }.toByteArray()
        // The token message is nested as field 1 of the record written at
        // datastore/app_data_store.pb under the files folder.
        File(activity.filesDir, "datastore/app_data_store.pb").apply { parentFile!!.mkdirs() }.outputStream().use {
            CodedOutputStream.newInstance(it).run { writeByteArray(1, token); flush() }
        }
        assertEquals(mapOf("isLogined" to true, "accessToken" to "access", "refreshToken" to "refresh"),
            awaitReply("verUpReadNativeToken"))
        // The second read finds no token, so the first read consumed it.
        assertEquals(mapOf("isLogined" to false, "accessToken" to null, "refreshToken" to null),
            awaitReply("verUpReadNativeToken"))
    }

    @Test
    fun apkIsInstalledThroughTheFileProvider() {
        // Clears the FileProvider roots cached from an earlier test's data folder.
        DartSide.forgetFileProviderRoots()
        val apk = File(activity.filesDir, "update.apk").apply { writeText("apk") }
        // With installs from unknown sources refused, startAppInstall starts nothing.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        login("startAppInstall", mapOf("apkPath" to apk.path))
        assertEquals(null, shadowOf(activity.application).nextStartedActivity) // installing apps not allowed yet
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        login("startAppInstall", mapOf("apkPath" to apk.path))
        val install = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The APK is shared as a content URI under the app's provider authority, with the APK MIME
        // type.
        assertEquals(Uri.parse("content://com.valdenor.android.greenscreen.provider/files/update.apk"), install.data)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun consentStartsTheAnalytics() {
        // appKey is cleared first so the assert shows that agreementPolicy set it.
        UMConfigure.appKey = null
        assertEquals(listOf(null), call(activity.flutterEngine, HOTFIX, "agreementPolicy", null))
        assertEquals("YOUR_UMENG_APPKEY", UMConfigure.appKey)
        assertEquals("official", UMConfigure.channel)
    }

    @Test
    fun patchQueryReportsItsStatusToDart() {
        // The call replies null right away; the status reaches Dart only after the main looper is
        // idled.
        assertEquals(listOf(null), call(activity.flutterEngine, HOTFIX, "queryAndLoadNewPatch", mapOf("patchVersion" to 3)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("$HOTFIX sophixStatus patch no update or not patch  \n"), dart)
    }

    @Test
    fun notificationTipsShowWhileAskingAndTellDartNeverAgain() {
        assertEquals(listOf(null), login("showNotificationPremTips"))
        val tips = ShadowDialog.getLatestDialog()
        assertTrue(tips.isShowing)
        // Denying the permission dialog sends doNotAskAgain to Dart and closes the tips dialog.
        DartSide.answer(activity, false)
        assertEquals(listOf("$LOGIN doNotAskAgain null"), dart)
        assertFalse(tips.isShowing)
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // Once the notification permission is granted there is no tip to show, yet the call still
        // replies null.
        assertEquals(listOf(null), login("showNotificationPremTips")) // granted: nothing to show, still a reply
    }

    @Test
    fun kickOutDialogClosesOnlyThroughItsButtons() {
        assertEquals(listOf(null), login("kickOutWarn"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Clicking confirm sends kickOutWarnAction true and dismisses the dialog.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(listOf("$LOGIN kickOutWarnAction true"), dart)
        assertFalse(dialog.isShowing)
    }

    private companion object {
        const val LOGIN = "valdenor.com/login"
        const val HOTFIX = "valdenor.com/app_hotfix"
    }
}
