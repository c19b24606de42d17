// Stand-in for MediaPipe's MPImage (MediaPipe has no package here): the image a task is run on, wrapping a Bitmap.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class MPImage {
    final Bitmap bitmap;

    MPImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
