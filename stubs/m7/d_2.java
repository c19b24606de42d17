// MediaPipe's LandmarkProto.NormalizedLandmarkList under the name the decompiled pose code uses: x gives its parser.
package m7;

public final class d_2 {
    private static final com.google.protobuf.e1_2 PARSER = new com.google.protobuf.e1_2() {
    };

    private d_2() {
    }

    public static com.google.protobuf.e1_2 x() {
        return PARSER;
    }
}
