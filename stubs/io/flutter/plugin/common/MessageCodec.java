// Stand-in for the Flutter engine (a host program, not rebuilt): messages stay Java objects here, so a codec is a type only.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
