package com.valdenor.hotfix

/**
 * The patch query. No patch server or hot-fix SDK is part of this build, so every query finds no new patch: the
 * listener hears status 6 (no update) and nothing downloads. Status codes: 1 loaded, 6 none, 9 downloaded,
 * 12 relaunch, 100 preloaded.
 */
object FlutterPatch {
    private const val CODE_NO_UPDATE = 6

    /** True when a newer patch than [patchVersion] starts downloading. */
    @JvmStatic
    fun findNewPatch(patchVersion: Int): Boolean {
        HotfixFlutterPlugin.sHotfixListener?.onLoad(0, CODE_NO_UPDATE, "no new patch", patchVersion)
        return false
    }
}
