// Stand-in for the Flutter engine (a host program, not rebuilt): the standard codec, a type only.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
