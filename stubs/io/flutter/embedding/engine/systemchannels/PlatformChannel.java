// Stand-in for the Flutter engine (a host program, not rebuilt): the platform channel keeps the app's handler.
package io.flutter.embedding.engine.systemchannels;

import java.util.List;

public class PlatformChannel {
    /**
     * The handler is kept but never called, since no system messages arrive here, while Flutter's
     * channel calls it for each message from Dart.
     */
    private PlatformMessageHandler platformMessageHandler;

    public void setPlatformMessageHandler(PlatformMessageHandler platformMessageHandler) {
        this.platformMessageHandler = platformMessageHandler;
    }

    public interface PlatformMessageHandler {
        void playSystemSound(SoundType soundType);

        void vibrateHapticFeedback(HapticFeedbackType feedbackType);

        void setPreferredOrientations(int androidOrientation);

        void setApplicationSwitcherDescription(AppSwitcherDescription description);

        void showSystemOverlays(List<SystemUiOverlay> overlays);

        void restoreSystemUiOverlays();

        void setSystemUiOverlayStyle(SystemChromeStyle systemUiOverlayStyle);

        void popSystemNavigator();

        CharSequence getClipboardData(ClipboardContentFormat format);

        void setClipboardData(String text);

        boolean clipboardHasStrings();
    }

    public enum ClipboardContentFormat { PLAIN_TEXT }

    public enum SoundType { CLICK, ALERT }

    public enum HapticFeedbackType { STANDARD, LIGHT_IMPACT, MEDIUM_IMPACT, HEAVY_IMPACT, SELECTION_CLICK }

    public enum SystemUiOverlay { TOP_OVERLAYS, BOTTOM_OVERLAYS }

    public static class AppSwitcherDescription {
    }

    public static class SystemChromeStyle {
    }
}
