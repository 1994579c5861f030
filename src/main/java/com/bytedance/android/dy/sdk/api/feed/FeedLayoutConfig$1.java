/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bytedance.android.dy.sdk.api.feed;

class FeedLayoutConfig$1 {
}
