/*
 * Runnable that reports a recognition failure on the NativePaperRegionLiveActivity screen,
 * choosing its behaviour from kind. Mode 0 writes a live-recognition failure message to the status
 * view. It uses a different prefix in test mode and puts the mode label first in four-sided mode.
 * Any other kind handles a failed photo recognition: it clears resultReady, shows the message, and
 * switches the screen to the result layout, where the return-to-live button is the only control
 * left visible. The message is the throwable's message, or its simple class name when that is
 * null.
 */
package app.vision;

import android.view.View;
import android.widget.TextView;

import com.welbedor.app.NativePaperRegionLiveActivity;

import checks.Strings;

public final class RecognitionStatusUpdater implements Runnable {
    // 0: live recognition failed; otherwise: photo recognition failed
    public final int kind;
    public final NativePaperRegionLiveActivity activity;
    /**
     * Cast to Throwable when read; its message or class name becomes the status text.
     */
    public final Throwable error;

    public RecognitionStatusUpdater(NativePaperRegionLiveActivity activity, Throwable error, int i) {
        this.kind = i;
        this.activity = activity;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                NativePaperRegionLiveActivity nativePaperRegionLiveActivity = this.activity;
                TextView textView = nativePaperRegionLiveActivity.statusView;
                String statusText = null;
                // Each view is checked before use. A missing one is reported through
                // Strings.throwUninitialized with the field name, and nothing after the check
                // runs.
                if (textView == null) {
                    Strings.throwUninitialized("statusView");
                    throw null;
                }
                Object cause = this.error;
                if (nativePaperRegionLiveActivity.isTestMode()) {
                    String message = ((Throwable) cause).getMessage();
                    if (message == null) {
                        message = ((Throwable) cause).getClass().getSimpleName();
                    }
                    statusText = "最大三色区域识别失败：".concat(message);
                } else {
                    // In four-sided mode the text is the label from lazyModeLabel, a space, the
                    // fixed prefix and then the message; otherwise the label and space are left
                    // out.
                    String string = nativePaperRegionLiveActivity.isFourSidedMode()
                            ? ((String) nativePaperRegionLiveActivity.lazyModeLabel.getValue()) + " "
                            : "";
                    String message2 = ((Throwable) cause).getMessage();
                    if (message2 == null) {
                        message2 = ((Throwable) cause).getClass().getSimpleName();
                    }
                    statusText = string + "纸边识别失败：" + message2;
                }
                textView.setText(statusText);
                break;
            default:
                NativePaperRegionLiveActivity nativePaperRegionLiveActivity2 = this.activity;
                // Clearing resultReady lets the capture click in ResultActionClickListener take
                // another photo, since that click returns early while this flag is true.
                nativePaperRegionLiveActivity2.resultReady = false;
                Object cause2 = this.error;
                String message3 = ((Throwable) cause2).getMessage();
                String str = "照片识别失败：".concat(message3 != null ? message3 : ((Throwable) cause2).getClass().getSimpleName());
                View view = nativePaperRegionLiveActivity2.recognizingProgress;
                if (view == null) {
                    Strings.throwUninitialized("recognizingProgress");
                    throw null;
                }
                // Visibility 8 is View.GONE and 0 is View.VISIBLE.
                view.setVisibility(8);
                TextView textView2 = nativePaperRegionLiveActivity2.recognizingTextView;
                if (textView2 == null) {
                    Strings.throwUninitialized("recognizingTextView");
                    throw null;
                }
                textView2.setVisibility(0);
                textView2.setText(str);
                PaperRegionOverlayView paperRegionOverlayView = nativePaperRegionLiveActivity2.resultPhotoView;
                if (paperRegionOverlayView == null) {
                    Strings.throwUninitialized("resultPhotoView");
                    throw null;
                }
                // The overlay is cleared and hidden, since there is no recognized region to draw.
                paperRegionOverlayView.reset();
                paperRegionOverlayView.setVisibility(8);
                View view2 = nativePaperRegionLiveActivity2.cameraLayer;
                if (view2 == null) {
                    Strings.throwUninitialized("cameraLayer");
                    throw null;
                }
                view2.setVisibility(8);
                View view3 = nativePaperRegionLiveActivity2.resultLayer;
                if (view3 == null) {
                    Strings.throwUninitialized("resultLayer");
                    throw null;
                }
                view3.setVisibility(0);
                View view4 = nativePaperRegionLiveActivity2.captureButton;
                if (view4 == null) {
                    Strings.throwUninitialized("captureButton");
                    throw null;
                }
                view4.setVisibility(8);
                View view5 = nativePaperRegionLiveActivity2.zoomValueView;
                if (view5 == null) {
                    Strings.throwUninitialized("zoomValueView");
                    throw null;
                }
                view5.setVisibility(8);
                View view6 = nativePaperRegionLiveActivity2.zoomBar;
                if (view6 == null) {
                    Strings.throwUninitialized("zoomBar");
                    throw null;
                }
                view6.setVisibility(8);
                // The return-to-live button is the only control shown. Its handler in
                // ResultActionClickListener mode 1 restores the camera layout.
                View view7 = nativePaperRegionLiveActivity2.returnLiveButton;
                if (view7 == null) {
                    Strings.throwUninitialized("returnLiveButton");
                    throw null;
                }
                view7.setVisibility(0);
                TextView textView3 = nativePaperRegionLiveActivity2.statusView;
                if (textView3 == null) {
                    Strings.throwUninitialized("statusView");
                    throw null;
                }
                // The same text goes to the status view as to the recognizing text view.
                textView3.setText(str);
                break;
        }
    }
}
