/*
 * Packs one of three deferred UI actions into a Runnable, chosen by the integer kind, with the
 * three Object slots cast to different types in each branch. Kind 0 stops a recording session on a
 * PoseRecorder, kind 1 refreshes the live ring overlay and status line of the paper-region
 * activity, and any other kind shuts the camera down and switches the screen to a still-photo
 * result. The constructor takes the slots first and kind last, so callers must fill payload,
 * target and extra with the types the chosen branch casts to, or run fails with a
 * ClassCastException.
 */
package app.vision;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import helpers.BuilderUtil;
import camera.CameraController;
import codec.CodecStateMapper;
import collections.CollectionUtils2;
import collections.ColorTable;
import com.welbedor.app.NativePaperRegionLiveActivity;
import hashing.FieldHashes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class LiveUiTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object target;
    public final Object extra;

    public LiveUiTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.payload = obj;
        this.target = obj2;
        this.extra = obj3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((PoseRecorder) this.payload).stopSession((RecognitionSession) this.target, (Throwable) this.extra);
                return;
            case 1: {
                NativePaperRegionLiveActivity self = (NativePaperRegionLiveActivity) this.payload;
                PaperRegionFrame frame = (PaperRegionFrame) this.target;
                String statusText = (String) this.extra;
                // Live updates are skipped while resultReady is set or while the result layer is
                // visible (visibility 0 is View.VISIBLE), so a queued live frame arriving after a
                // photo result does not redraw the overlay or the status text.
                if (self.resultReady) {
                    return;
                }
                View view2 = self.resultLayer;
                // Each required view is null-checked before use, and a null view ends the branch
                // in throw null rather than letting it continue with partial updates.
                if (view2 == null) {
                    s9.h_2.c("resultLayer");
                    throw null;
                }
                if (view2.getVisibility() == 0) {
                    return;
                }
                RingOverlayView ringOverlayView2 = self.overlayView;
                if (ringOverlayView2 == null) {
                    s9.h_2.c("overlayView");
                    throw null;
                }
                ringOverlayView2.setPaperRegion(frame);
                String string;
                // In four-sided mode the label joins the lazily obtained mode label with a fixed
                // suffix; otherwise one fixed label is used.
                if (self.isFourSidedMode()) {
                    string = (String) self.lazyModeLabel.get() + "·三色串行·卡尺4线程";
                } else {
                    string = "内5环";
                }
                String label2 = string;
                TextView textView = self.statusView;
                if (textView == null) {
                    s9.h_2.c("statusView");
                    throw null;
                }
                String statusText2;
                // A non-null statusText from the caller wins; otherwise the text comes from the
                // frame, and with a located quad in four-sided mode it also shows
                // impactPoints.length / 2 because points are stored as x,y pairs, e.g. 6 floats
                // give 3.
                if (statusText != null) {
                    statusText2 = statusText;
                } else {
                    if (frame.hasQuad) {
                        if (self.isFourSidedMode()) {
                            statusText2 = label2 + " 实时识别 / 靶纸已定位 / 落点 " + frame.impactPoints.length / 2;
                        } else {
                            statusText2 = label2 + " 实时识别 / 靶纸已定位";
                        }
                    } else {
                        statusText2 = label2 + " 实时识别 / 正在寻找靶纸";
                    }
                }
                textView.setText(statusText2);
                return;
            }
            default: {
                NativePaperRegionLiveActivity self = (NativePaperRegionLiveActivity) this.payload;
                PaperRegionPhotoResult photoResult = (PaperRegionPhotoResult) this.target;
                int imageWidth = photoResult.imageWidth;
                Bitmap bitmap = (Bitmap) this.extra;
                // Camera state is released first: shutdown runs only when a controller exists, and
                // the camera and capture use case references are cleared either way.
                CameraController cameraController = self.cameraController;
                if (cameraController != null) {
                    cameraController.shutdown();
                }
                self.camera = null;
                self.captureUseCase = null;
                self.resultReady = false;
                RatioFrameLayout ratioFrameLayout = self.resultLayer;
                if (ratioFrameLayout == null) {
                    s9.h_2.c("resultLayer");
                    throw null;
                }
                int sourceImageHeight = photoResult.sourceImageHeight;
                PaperRegionFrame frame2 = photoResult.frame;
                int imageHeight = photoResult.imageHeight;
                // Worked case for the ratio: imageWidth 1200 with imageHeight 0 gives 1200 / 1 =
                // 1200 instead of a division by zero.
                float heightValue = imageHeight;
                // A height below 1 is treated as 1 so the aspect ratio stays finite
                ratioFrameLayout.setAspectRatio(imageWidth / (heightValue < 1.0F ? 1.0F : heightValue));
                View view3 = self.recognizingProgress;
                if (view3 == null) {
                    s9.h_2.c("recognizingProgress");
                    throw null;
                }
                // 8 is View.GONE and 0 is View.VISIBLE, so the progress indicator and its text are
                // hidden before the photo view is shown.
                view3.setVisibility(8);
                View view4 = self.recognizingTextView;
                if (view4 == null) {
                    s9.h_2.c("recognizingTextView");
                    throw null;
                }
                view4.setVisibility(8);
                View view5 = self.resultPhotoView;
                if (view5 == null) {
                    s9.h_2.c("resultPhotoView");
                    throw null;
                }
                view5.setVisibility(0);
                PaperRegionOverlayView resultPhotoView2 = self.resultPhotoView;
                if (resultPhotoView2 == null) {
                    s9.h_2.c("resultPhotoView");
                    throw null;
                }
                int ringCount = frame2.ringCount;
                boolean hasQuad = frame2.hasQuad;
                resultPhotoView2.bitmap = bitmap;
                int frameWidth = frame2.imageWidth;
                // Frame dimensions of 0 or less fall back to the bitmap's own size, e.g. a frame
                // width of 0 with a 4000-pixel-wide bitmap gives bitmapWidth 4000;
                // PaperRegionOverlayView.onDraw applies the same fallback.
                Integer s = frameWidth;
                if (frameWidth <= 0) {
                    s = null;
                }
                resultPhotoView2.bitmapWidth = s != null ? s.intValue() : bitmap.getWidth();
                int frameHeight = frame2.imageHeight;
                Integer s2 = frameHeight;
                if (frameHeight <= 0) {
                    s2 = null;
                }
                resultPhotoView2.bitmapHeight = s2 != null ? s2.intValue() : bitmap.getHeight();
                float[] quad;
                float[] points;
                // The quad is copied only when hasQuad is set and the array exists, so the view
                // holds its own array; once points is non-null, onDraw draws the quad and ignores
                // regions.
                if (hasQuad && (quad = frame2.quad) != null) {
                    points = Arrays.copyOf(quad, quad.length);
                } else {
                    points = null;
                }
                resultPhotoView2.points = points;
                Object regions;
                // Contours are copied polygon by polygon only when there is no quad and
                // hasPaperRegion is set; every other case assigns ColorTable.EMPTY, so the view
                // never keeps regions from an earlier result.
                if (points == null && frame2.hasPaperRegion) {
                    Iterable contours = frame2.contours;
                    ArrayList<float[]> destination = new ArrayList<>(CollectionUtils2.sizeOf(contours));
                    regions = destination;
                    for (float[] poly : (Iterable<float[]>) contours) {
                        destination.add(Arrays.copyOf(poly, poly.length));
                    }
                } else {
                    regions = ColorTable.EMPTY;
                }
                resultPhotoView2.regions = regions;
                // A single invalidate after bitmap, size, points and regions are all assigned
                // requests one redraw with a consistent set of values.
                resultPhotoView2.invalidate();
                View view6 = self.cameraLayer;
                if (view6 == null) {
                    s9.h_2.c("cameraLayer");
                    throw null;
                }
                // Switches from live to result mode: camera layer, capture button and both zoom
                // controls are hidden, while the result layer and returnLiveButton become visible.
                view6.setVisibility(8);
                View view7 = self.resultLayer;
                if (view7 == null) {
                    s9.h_2.c("resultLayer");
                    throw null;
                }
                view7.setVisibility(0);
                View view8 = self.captureButton;
                if (view8 == null) {
                    s9.h_2.c("captureButton");
                    throw null;
                }
                view8.setVisibility(8);
                View view9 = self.zoomValueView;
                if (view9 == null) {
                    s9.h_2.c("zoomValueView");
                    throw null;
                }
                view9.setVisibility(8);
                View view10 = self.zoomBar;
                if (view10 == null) {
                    s9.h_2.c("zoomBar");
                    throw null;
                }
                view10.setVisibility(8);
                View view11 = self.returnLiveButton;
                if (view11 == null) {
                    s9.h_2.c("returnLiveButton");
                    throw null;
                }
                view11.setVisibility(0);
                int sourceImageWidth = photoResult.sourceImageWidth;
                String str;
                // One size is shown when source and processed dimensions match, and both sizes
                // with a crop note when they differ, e.g. a 4000x3000 source processed to
                // 3000x3000.
                if (sourceImageWidth == imageWidth && sourceImageHeight == imageHeight) {
                    str = FieldHashes.sizeText(imageWidth, imageHeight, "照片 ", "x");
                } else {
                    str = CodecStateMapper.builderOf("原照片 ", sourceImageWidth, "x", sourceImageHeight, " / 中心裁剪 ")
                            .append(imageWidth).append("x").append(imageHeight).toString();
                }
                // brightnessMean is formatted with one decimal under Locale.US so the separator is
                // always a dot, e.g. 127.46 becomes 127.5; Arrays.copyOf just builds the
                // one-element varargs array.
                String brightnessText = BuilderUtil.join("亮度均值 ",
                        String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(frame2.brightnessMean)}, 1)),
                        " / 255");
                TextView status = self.statusView;
                if (status == null) {
                    s9.h_2.c("statusView");
                    throw null;
                }
                // With a quad the first line names frame2.status, without one a fixed text takes
                // its place; both versions end with the ellipse count, then the size line and the
                // brightness text.
                status.setText(hasQuad
                        ? "照片识别结果 / " + frame2.status + " / 椭圆 " + ringCount + "\n" + str + " / " + brightnessText
                        : "照片识别结果 / 未生成有效四边形 / 椭圆 " + ringCount + "\n" + str + " / " + brightnessText);
                return;
            }
        }
    }
}
