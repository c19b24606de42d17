// MediaPipe's PoseLandmarker.PoseLandmarkerOptions under the name the decompiled pose code uses: f asks for segmentation masks.
package w7;

public final class b_2 {
    public boolean f;
}
