package app.vision;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.framework.image.BitmapImageBuilder;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MediaPipe pose landmarker for one model ("lite" or "full"), run in video mode: timestamps
 * must increase from call to call. A result is the first pose's 33 landmarks, each
 * [x, y, z, visibility, presence] with x and y normalized to the image; an empty list means no pose.
 */
public final class PoseLandmarkerEngine {
    public final PoseLandmarker landmarker;

    public PoseLandmarkerEngine(Context context, String model) {
        BaseOptions baseOptions = BaseOptions.builder()
                .setModelAssetPath("full".equals(model) ? "pose_landmarker_full.task" : "pose_landmarker_lite.task")
                .build();
        this.landmarker = PoseLandmarker.createFromOptions(context, PoseLandmarker.PoseLandmarkerOptions.builder()
                .setBaseOptions(baseOptions)
                .setRunningMode(RunningMode.VIDEO)
                .setNumPoses(1)
                .build());
    }

    public List detect(long timestampMs, Bitmap bitmap) {
        return detectForVideo(timestampMs, bitmap);
    }

    public List detectForVideo(long timestampMs, Bitmap bitmap) {
        List<List<NormalizedLandmark>> poses =
                landmarker.detectForVideo(new BitmapImageBuilder(bitmap).build(), timestampMs).landmarks();
        List<List<Double>> points = new ArrayList<>();
        if (poses.isEmpty()) {
            return points;
        }
        for (NormalizedLandmark landmark : poses.get(0)) {
            points.add(Arrays.asList(
                    (double) landmark.x(),
                    (double) landmark.y(),
                    (double) landmark.z(),
                    (double) landmark.visibility().orElse(0F),
                    (double) landmark.presence().orElse(0F)
            ));
        }
        return points;
    }

    public void close() {
        landmarker.close();
    }
}
