/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.bytedance.android.openlive.broadcast.api;

class BroadcastInitConfigClosure {
}
