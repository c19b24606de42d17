// media3's RtspMessageUtil.RtspAuthUserInfo under the name the decompiled RTSP code uses.
package app.rtsp;

public final class RtspSourceUri {
    public final String username;
    public final String password;

    public RtspSourceUri(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
