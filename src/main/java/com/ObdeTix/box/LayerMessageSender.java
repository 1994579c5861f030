/*
 * Marker interface with no methods, so it declares no messages at all.
 */
package com.ObdeTix.box;

public interface LayerMessageSender {
}
