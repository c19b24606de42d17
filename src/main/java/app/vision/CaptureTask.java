/*
 * Each mode that reaches the UI does so through runOnUiThread: mode 0 hands the decoded photo to a
 * LiveUiTask and any failure to a RecognitionStatusUpdater. Mode 1 chains into the default branch
 * by posting a fresh CaptureTask with mode 2 after the activity is released.
 */
package app.vision;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welbedor.app.NativePaperRegionLiveActivity;
import fileio.FileUtils;

import java.io.File;

/**
 * 拍照流程的 Runnable：mode 0 识别拍摄的照片；mode 1 释放资源后回到 UI 线程；
 * 其他 mode 返回拍摄路径并结束页面。
 */
public final class CaptureTask implements Runnable {
    public final int mode;
    public final NativePaperRegionLiveActivity activity;
    public final File file;

    /**
     * The two-argument form fixes mode to 0, the recognition path.
     */
    public CaptureTask(File file, NativePaperRegionLiveActivity activity) {
        this.mode = 0;
        this.file = file;
        this.activity = activity;
    }

    public CaptureTask(NativePaperRegionLiveActivity activity, File file, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                try {
                    byte[] fileData = FileUtils.readBytes(file);
                    PaperRegionPhotoResult result = activity.getPipeline()
                            .processImage(fileData, (Boolean) activity.lazyAnalyzer.getValue(),
                                    activity.isShowOverlay(),
                                    activity.isShowDebug());
                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                            result.imageBytes, 0, result.imageBytes.length);
                    // BitmapFactory.decodeByteArray returns null rather than throwing on
                    // undecodable bytes, so this check turns that case into an error handled by
                    // the catch below.
                    if (bitmap == null) {
                        throw new IllegalStateException("无法解码拍摄照片");
                    }
                    activity.runOnUiThread(new LiveUiTask(activity, result, bitmap, 2));
                } catch (Throwable error) {
                    activity.runOnUiThread(new RecognitionStatusUpdater(activity, error, 1));
                } finally {
                    // Runs after success and after any Throwable, so the photo file is removed
                    // after both outcomes.
                    file.delete();
                }
                return;
            }
            case 1: {
                // Shutdown is awaited before release and before reposting, so the mode 2 result is
                // set only after teardown has finished.
                activity.awaitExecutorShutdown();
                activity.release();
                activity.runOnUiThread(new CaptureTask(activity, file, 2));
                return;
            }
            default: {
                Intent intent = new Intent();
                intent.putExtra("capturePath", file.getAbsolutePath());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
        }
    }
}
