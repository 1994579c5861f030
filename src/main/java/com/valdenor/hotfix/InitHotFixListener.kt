/*
 * Hook HotfixFlutterPlugin runs via startInit when Dart sends agreementPolicy.
 */
package com.valdenor.hotfix

interface InitHotFixListener {
    fun startInit()
}
