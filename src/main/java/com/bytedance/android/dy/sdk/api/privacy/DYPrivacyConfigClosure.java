/*
 * Empty package-private class with no members or behavior.
 */
package com.bytedance.android.dy.sdk.api.privacy;

class DYPrivacyConfigClosure {
}
