// MediaPipe's LandmarkProto.LandmarkList (world landmarks) under the name the decompiled pose code uses: x gives its parser.
package m7;

public final class b_2 {
    private static final com.google.protobuf.e1_2 PARSER = new com.google.protobuf.e1_2() {
    };

    private b_2() {
    }

    public static com.google.protobuf.e1_2 x() {
        return PARSER;
    }
}
