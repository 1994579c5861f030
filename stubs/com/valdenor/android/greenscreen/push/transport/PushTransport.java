// Stand-in for the live push network transport (encoder and connection to the streaming server; a server, not
// rebuilt): it answers from the URL it is given, accepting rtmp/rtmps URLs that name a host and a stream.
package com.valdenor.android.greenscreen.push.transport;

import java.net.URI;
import java.util.Locale;

public class PushTransport {
    public interface Callback {
        void onConnected();

        void onFailed(String reason);
    }

    public void connect(String url, Callback callback) {
        String reason = check(url);
        if (reason == null) {
            callback.onConnected();
        } else {
            callback.onFailed(reason);
        }
    }

    private static String check(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            if (!scheme.equals("rtmp") && !scheme.equals("rtmps")) return "unsupported push url scheme: " + url;
            if (uri.getHost() == null || uri.getHost().isEmpty()) return "push url without host: " + url;
            if (uri.getPath() == null || uri.getPath().length() <= 1) return "push url without stream: " + url;
            return null;
        } catch (Exception e) {
            return "malformed push url: " + url;
        }
    }
}
