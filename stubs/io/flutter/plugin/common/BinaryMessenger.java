// Stand-in for the Flutter engine (a host program, not rebuilt): the messenger type; DartExecutor is the one there is.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
