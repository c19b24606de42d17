// media3's RtspMessageUtil under the name the decompiled RTSP code uses: the request and status line patterns, and the parsers of method lists, session and authentication headers, methods and user info.
package app.rtsp;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RtspMessages {
    public static final Pattern requestPattern = Pattern.compile("([A-Z_]+) (.*) RTSP/1\\.0");
    public static final Pattern responsePattern = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)");
    public static final String bodyTemplate = "\r\n";

    private static final Pattern SESSION_PATTERN = Pattern.compile("([\\w$\\-_.+]+)(?:;\\s?timeout=(\\d+))?");
    private static final Pattern AUTH_PATTERN = Pattern.compile("(Basic|Digest)\\s+(.+)");
    private static final String[] METHODS = {"", "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN"};

    public static final class AuthInfo {
        public final int scheme;
        public final String parameters;

        public AuthInfo(int scheme, String parameters) {
            this.scheme = scheme;
            this.parameters = parameters;
        }
    }

    private RtspMessages() {
    }

    public static List<Integer> parseMethodList(String header) {
        List<Integer> methods = new ArrayList<>();
        if (header == null) {
            return methods;
        }
        for (String method : header.split(",\\s?")) {
            if (!method.isEmpty()) {
                methods.add(parseMethod(method.trim()));
            }
        }
        return methods;
    }

    public static SessionInfo parseSession(String header) throws app.parser.RtspParseException {
        Matcher matcher = SESSION_PATTERN.matcher(header);
        if (!matcher.matches()) {
            throw app.parser.RtspParseException.create(header, null);
        }
        String timeout = matcher.group(2);
        // A timeout too large for an int throws NumberFormatException here, which media3 wraps in
        // its parser exception.
        return new SessionInfo(matcher.group(1), timeout == null ? 60000L : Integer.parseInt(timeout) * 1000L);
    }

    public static AuthInfo parseAuth(String header) throws app.parser.RtspParseException {
        Matcher matcher = AUTH_PATTERN.matcher(header);
        if (!matcher.find()) {
            throw app.parser.RtspParseException.create("Invalid WWW-Authenticate header " + header, null);
        }
        // Keeps the raw parameter text, while media3 extracts realm, nonce and opaque from it.
        return new AuthInfo("Digest".equals(matcher.group(1)) ? 2 : 1, matcher.group(2));
    }

    public static String methodName(int method) {
        if (method <= 0 || method >= METHODS.length) {
            throw new IllegalStateException();
        }
        return METHODS[method];
    }

    public static RtspSourceUri parseSource(Uri uri) {
        String userInfo = uri.getUserInfo();
        if (userInfo == null || !userInfo.contains(":")) {
            return null;
        }
        int colon = userInfo.indexOf(':');
        return new RtspSourceUri(userInfo.substring(0, colon), userInfo.substring(colon + 1));
    }

    public static int parseMethod(String method) {
        for (int i = 1; i < METHODS.length; i++) {
            if (METHODS[i].equals(method)) {
                return i;
            }
        }
        throw new IllegalArgumentException(method);
    }
}
