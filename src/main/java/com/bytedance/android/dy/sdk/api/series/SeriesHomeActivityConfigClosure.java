/*
 * Empty package-private class declaring no members.
 */
package com.bytedance.android.dy.sdk.api.series;

class SeriesHomeActivityConfigClosure {
}
