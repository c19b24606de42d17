/*
 * Click handler for the buttons of the paper-region screen, with the action chosen by kind. Mode 0
 * starts a photo capture into a timestamped JPEG in the cache directory and uses resultReady to
 * guard against repeated captures. Mode 1 undoes the result layout set up by
 * RecognitionStatusUpdater, restores the camera controls and restarts the camera. Any other kind
 * finishes the activity.
 */
package app.vision;

import android.util.Size;
import android.view.View;
import android.widget.TextView;

import com.welbedor.app.NativePaperRegionLiveActivity;

import java.io.File;

import checks.Strings;
import compat.ThreadChecker;
import recording.AudioCallback;
import util.PhotoCapture;
import util.PhotoOutputTarget;

public final class ResultActionClickListener implements View.OnClickListener {
    // 0: capture a photo, 1: return to the live view, otherwise: close the screen
    public final int kind;
    public final NativePaperRegionLiveActivity activity;

    public ResultActionClickListener(NativePaperRegionLiveActivity nativePaperRegionLiveActivity, int i) {
        this.kind = i;
        this.activity = nativePaperRegionLiveActivity;
    }

    @Override
    public final void onClick(View view) {
        TextView textView;
        switch (this.kind) {
            case 0:
                NativePaperRegionLiveActivity nativePaperRegionLiveActivity = this.activity;
                // While a capture or its result is pending, extra clicks do nothing.
                // RecognitionStatusUpdater clears the flag when photo recognition fails.
                if (nativePaperRegionLiveActivity.resultReady) {
                    return;
                }
                PhotoCapture captureUseCase = nativePaperRegionLiveActivity.captureUseCase;
                // Without a capture use case the click only shows a not-ready message and leaves
                // resultReady false, so a later click can try again.
                if (captureUseCase == null) {
                    textView = nativePaperRegionLiveActivity.statusView;
                    if (textView == null) {
                        Strings.throwUninitialized("statusView");
                        throw null;
                    }
                    textView.setText("拍照功能尚未准备完成");
                } else {
                    // The flag is set before takePhoto so a second click that arrives during the
                    // capture is ignored. Accepting and the controls are turned off for the same
                    // span.
                    nativePaperRegionLiveActivity.resultReady = true;
                    nativePaperRegionLiveActivity.stopAccepting();
                    nativePaperRegionLiveActivity.setControlsEnabled(false);
                    // The millisecond timestamp gives each capture its own file name of the form
                    // paper_region_photo_<millis>.jpg.
                    File file = new File(nativePaperRegionLiveActivity.getCacheDir(), "paper_region_photo_" + System.currentTimeMillis() + ".jpg");
                    PhotoOutputTarget outputTarget = new PhotoOutputTarget(file);
                    TextView textView2 = nativePaperRegionLiveActivity.statusView;
                    if (textView2 == null) {
                        Strings.throwUninitialized("statusView");
                        throw null;
                    }
                    // The status text shown during the capture depends on useCropStrategy.
                    textView2.setText(nativePaperRegionLiveActivity.useCropStrategy ? "正在拍摄次高兼容分辨率照片" : "正在拍摄兼容分辨率照片");
                    // The same file is handed to the AudioCallback along with the activity, and
                    // the callback runs on the executor returned by ThreadChecker.mainExecutor.
                    captureUseCase.takePhoto(outputTarget, ThreadChecker.mainExecutor(nativePaperRegionLiveActivity), new AudioCallback(23, nativePaperRegionLiveActivity, file));
                }
                break;
            case 1:
                NativePaperRegionLiveActivity nativePaperRegionLiveActivity2 = this.activity;
                PaperRegionOverlayView paperRegionOverlayView = nativePaperRegionLiveActivity2.resultPhotoView;
                if (paperRegionOverlayView == null) {
                    Strings.throwUninitialized("resultPhotoView");
                    throw null;
                }
                paperRegionOverlayView.reset();
                // The failure path hides the overlay; this path resets it and makes it visible
                // again.
                paperRegionOverlayView.setVisibility(0);
                View view2 = nativePaperRegionLiveActivity2.recognizingProgress;
                if (view2 == null) {
                    Strings.throwUninitialized("recognizingProgress");
                    throw null;
                }
                // Visibility 8 is View.GONE and 0 is View.VISIBLE. This block mirrors the
                // photo-failure layout, swapping which views are shown and hidden.
                view2.setVisibility(8);
                View view3 = nativePaperRegionLiveActivity2.recognizingTextView;
                if (view3 == null) {
                    Strings.throwUninitialized("recognizingTextView");
                    throw null;
                }
                view3.setVisibility(8);
                View view4 = nativePaperRegionLiveActivity2.resultLayer;
                if (view4 == null) {
                    Strings.throwUninitialized("resultLayer");
                    throw null;
                }
                view4.setVisibility(8);
                View view5 = nativePaperRegionLiveActivity2.cameraLayer;
                if (view5 == null) {
                    Strings.throwUninitialized("cameraLayer");
                    throw null;
                }
                view5.setVisibility(0);
                View view6 = nativePaperRegionLiveActivity2.returnLiveButton;
                if (view6 == null) {
                    Strings.throwUninitialized("returnLiveButton");
                    throw null;
                }
                view6.setVisibility(8);
                View view7 = nativePaperRegionLiveActivity2.captureButton;
                if (view7 == null) {
                    Strings.throwUninitialized("captureButton");
                    throw null;
                }
                view7.setVisibility(0);
                View view8 = nativePaperRegionLiveActivity2.zoomValueView;
                if (view8 == null) {
                    Strings.throwUninitialized("zoomValueView");
                    throw null;
                }
                view8.setVisibility(0);
                View view9 = nativePaperRegionLiveActivity2.zoomBar;
                if (view9 == null) {
                    Strings.throwUninitialized("zoomBar");
                    throw null;
                }
                view9.setVisibility(0);
                // Controls and accepting are turned back on only after the layout is restored, and
                // then the camera is started again.
                nativePaperRegionLiveActivity2.setControlsEnabled(true);
                nativePaperRegionLiveActivity2.resumeAccepting();
                nativePaperRegionLiveActivity2.startCameraSafely();
                break;
            default:
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                // Any kind other than 0 or 1 closes the screen.
                this.activity.finish();
                break;
        }
    }
}
