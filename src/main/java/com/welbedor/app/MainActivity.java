/*
 * Connects a Flutter engine to Android services. configureFlutterEngine registers seven method
 * channels, three platform view factories and a pose-video channel pair. The activity also offers
 * helpers for update downloads, APK install, a short vibration, gallery saves and photo
 * recognition. onActivityResult and onRequestPermissionsResult complete requests whose callback
 * and options wait in the pending* fields, and they clear that state before replying. Photo bytes
 * go through startRecognition onto a one-thread executor, and onDestroy closes that path. Gallery
 * writes use MediaStore pending rows on API 29 and later, and plain files plus a media scan before
 * that.
 */
package com.welbedor.app;

import lambdas.ActivityLambda;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import host.HostActivity;

import core.ColorBinding;
import core.ColorSpec;

import collections.MapUtils;

import collections.IterableUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import channel.ResultCallback;

import tasks.HandlerTask;

import io.flutter.plugin.common.MethodCall;
import platform.BridgeListener;

import functions.CancelToken;
import functions.PermissionCallback;

import checks.Strings;

import streams.Log2;

import util.MessageEvent;

import util.Closeables;

import app.vision.AsyncYoloFastTask;
import app.vision.PoseVideoHandler;
import app.vision.NativePhotoJob;

import text.StringSearch;

import files.MathUtils;

import errors.Failures;

import compat.ThreadChecker;

import fs.FileCopyException;

import android.content.Context;

import app.vision.CrashReportHandler;
import app.vision.LivePoseView;
import app.vision.MethodCallRouter;
import app.vision.StabilityDiagnostics;
import app.vision.ViewFactory;

import channel.EventSink;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import messaging.StandardCodec;

public final class MainActivity extends HostActivity {
   /**
    * Channel names must match the names the Dart side opens, letter for letter, or calls on that
    * side get no handler.
    */
   public final String updateChannelName = "arrow_score_app/app_update";
   public final String hapticsChannelName = "arrow_score_app/haptics";
   public final String galleryChannelName = "arrow_score_app/gallery";
   public final String actionVideoChannelName = "arrow_score_app/action_video";
   /**
    * 120000 ms is two minutes.
    */
   public final long maxVideoDurationMs = 120000L;
   /**
    * 52428800 bytes is 50 × 1024 × 1024, that is 50 MiB.
    */
   public final long maxFileSizeBytes = 52428800L;
   /**
    * Each request code is distinct (7303 to 7307), so onActivityResult and
    * onRequestPermissionsResult can tell which pending request a reply belongs to.
    */
   public final int photoPickerRequestCode = 7303;
   public final int liveCaptureRequestCode = 7304;
   public final int cameraPermissionRequestCode = 7305;
   public final int storagePermissionRequestCode = 7306;
   /**
    * The pendingGallery* fields together describe one save that is waiting on the storage
    * permission dialog; onRequestPermissionsResult reads and resets all of them at once.
    */
   public boolean pendingGalleryIsGif;
   public ResultCallback pendingGalleryResult;
   public byte[] pendingGalleryBytes;
   public String pendingGalleryFileName;
   public String pendingGalleryMimeType;

   public final ColorSpec methodChannel = new ColorSpec(new ActivityLambda(4, this));
   /**
    * Callback and flags for the live camera screen; onActivityResult resets them before replying,
    * so at most one reply goes out per launch.
    */
   public ResultCallback pendingCaptureResult;
   public boolean pendingCaptureFlagA;
   public boolean pendingCaptureFlagB;
   public boolean pendingCaptureFlagC;
   public final int videoCaptureRequestCode = 7307;
   public boolean pendingCaptureFlagD;
   /**
    * Only the callback is kept for video capture; the copied file path or null is sent back
    * through it.
    */
   public ResultCallback pendingVideoResult;
   /**
    * Callback and flags for the photo picker. Flag D chooses between the two AsyncYoloFastTask
    * setups in onActivityResult.
    */
   public ResultCallback pendingPhotoResult;
   public boolean pendingPhotoFlagA;
   public boolean pendingPhotoFlagB;
   public boolean pendingPhotoFlagC;

   public boolean pendingPhotoFlagD;
   public static final int ZERO_VALUE = 0;
   /**
    * One worker and a queue of capacity 2: one job can run while two wait. A fourth concurrent
    * submission is rejected, and startRecognition turns that into a recognition_busy error.
    */
   public final ThreadPoolExecutor recognitionExecutor;
   /**
    * Keys are Long recognition ids and values are NativePhotoJob. cancelRecognition removes
    * entries, and onDestroy cancels whatever is left.
    */
   public final LinkedHashMap activeRecognitions = new LinkedHashMap();
   public final ArrayList pendingCameraCallbacks;
   /**
    * Volatile because onDestroy sets it on the main thread, while startRecognition may read it
    * from whichever thread handles a channel call.
    */
   public volatile boolean closed;
   public final String siteUrl;
   public final String targetFaceDebugChannelName;
   public final String targetRecognitionChannelName;
   public PoseVideoHandler activeSubscription;

   public MainActivity() {
      this.siteUrl = "https://www.app-site.example/";
      this.targetFaceDebugChannelName = "arrow_score_app/native_target_face_debug";
      this.targetRecognitionChannelName = "arrow_score_app/native_target_recognition";
      // The zero keep-alive has no effect on a core thread, which stays alive until shutdown in
      // onDestroy.
      this.recognitionExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(2));
      this.pendingCameraCallbacks = new ArrayList();
   }

   @Override
   public final void configureFlutterEngine(FlutterEngine flutterEngine) {
      super.configureFlutterEngine(flutterEngine);
      Context context = this.getApplicationContext();
      // Once per process: close the previous process's window and keep uncaught crashes for the report
      if (StabilityDiagnostics.pendingFlag.compareAndSet(false, true)) {
         StabilityDiagnostics.recordProcessStart(context);
         Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(Thread.getDefaultUncaughtExceptionHandler(), context));
      }

      DartExecutor messenger = flutterEngine.getDartExecutor();
      // Each MethodCallRouter gets this activity and a distinct index from 0 to 6, one per
      // channel.
      new MethodChannel(messenger, this.targetRecognitionChannelName).setMethodCallHandler(new MethodCallRouter(this, 0));
      new MethodChannel(messenger, "arrow_score_app/stability_diagnostics").setMethodCallHandler(new MethodCallRouter(this, 1));
      new MethodChannel(messenger, this.hapticsChannelName).setMethodCallHandler(new MethodCallRouter(this, 2));
      new MethodChannel(messenger, this.galleryChannelName).setMethodCallHandler(new MethodCallRouter(this, 3));
      new MethodChannel(messenger, this.actionVideoChannelName).setMethodCallHandler(new MethodCallRouter(this, 4));
      new MethodChannel(messenger, this.updateChannelName).setMethodCallHandler(new MethodCallRouter(this, 5));
      new MethodChannel(messenger, this.targetFaceDebugChannelName).setMethodCallHandler(new MethodCallRouter(this, 6));

      // Factories are registered on the engine's registry by view type name. The Dart side must
      // use these same strings when it creates the views.
      PlatformViewRegistry registry = flutterEngine.getPlatformViewsController().getRegistry();
      registry.registerViewFactory("arrow_score_app/native_delayed_camera", new ViewFactory(this, messenger, 0));
      registry.registerViewFactory("arrow_score_app/native_full_ring_camera", new ViewFactory(this, messenger, 1));

      // One handler instance is kept in activeSubscription so onDestroy can dispose it. It also
      // handles method calls on the pose video channel and the stream on the pose events channel.
      PoseVideoHandler poseVideoHandler = new PoseVideoHandler(this);
      this.activeSubscription = poseVideoHandler;
      poseVideoHandler.eventSink = new EventSink(messenger, "welbedor/archery_pose_video");
      poseVideoHandler.eventSink.setMethodCallHandler(poseVideoHandler);
      new EventChannel(messenger, "welbedor/archery_pose_events").setStreamHandler(poseVideoHandler);
      // Every pose camera view created by this factory shares the same messenger and pose handler.
      // The creation args are cast to Map and passed through unchanged.
      registry.registerViewFactory("welbedor/archery_pose_camera", new PlatformViewFactory(StandardCodec.INSTANCE) {
         @Override
         public PlatformView create(Context viewContext, int viewId, Object args) {
            return new LivePoseView(viewContext, MainActivity.this, messenger, poseVideoHandler, viewId, (Map) args);
         }
      });
   }

   /**
    * Returns the DownloadManager id for the request. The queryUpdateDownload and
    * removeUpdateDownload calls take this id later. The file lands in the app-specific Downloads
    * directory, which is where findUpdateDownload looks by name.
    */
   public final long enqueueDownload(String url, String fileName, String title, String description) {
      // getExternalFilesDir returns null when shared storage is unavailable. In that case the
      // delete is skipped, and the request still goes to the download manager.
      File downloadsDir = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
      if (downloadsDir != null) {
         // Drop any earlier copy so the download manager can write the same file name again
         new File(downloadsDir, fileName).delete();
      }
      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
      // The site URL is sent as the Referer header on the download request.
      request.addRequestHeader("Referer", this.siteUrl);
      request.setTitle(title);
      request.setDescription(description);
      request.setAllowedOverMetered(true);
      request.setAllowedOverRoaming(true);
      request.setNotificationVisibility(1);
      request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName);
      Object systemService = this.getSystemService("download");
      return ((DownloadManager) systemService).enqueue(request);
   }

   /**
    * Sends a 30 ms pulse and reports whether it was started. It returns false when no vibrator
    * service exists, the device has no vibrator, or the vibrate call throws.
    */
   public final boolean vibrate() {
      int sdkInt = Build.VERSION.SDK_INT;
      Vibrator vibrator = null;
      // From API 31 the vibrator is taken from VibratorManager; older versions get it through the
      // "vibrator" system service.
      if (sdkInt >= Build.VERSION_CODES.S) {
         VibratorManager manager = this.getSystemService(VibratorManager.class);
         if (manager != null) {
            vibrator = manager.getDefaultVibrator();
         }
      } else {
         Object systemService = this.getSystemService("vibrator");
         if (systemService instanceof Vibrator) {
            vibrator = (Vibrator) systemService;
         }
      }
      if (vibrator == null) {
         return false;
      } else if (!vibrator.hasVibrator()) {
         return false;
      } else {
         try {
            if (sdkInt >= Build.VERSION_CODES.O) {
               // Amplitude 128 is about the middle of the 1 to 255 range accepted by
               // createOneShot; before API 26 only the duration can be set.
               vibrator.vibrate(VibrationEffect.createOneShot(30L, 128));
            } else {
               vibrator.vibrate(30L);
            }

            return true;
         }
         catch (RuntimeException ignored) {
            return false;
         }
      }
   }

   /**
    * Returns true once the task is queued. On false the error has already been sent through
    * result, so callers must not reply again.
    */
   public final boolean startRecognition(BridgeListener result, CancelToken task) {
      if (this.closed) {
         result.error("recognition_cancelled", "Recognition is closed", null);
         return false;
      } else {
         try {
            // The task is wrapped in a MessageEvent together with this activity before it goes to
            // the executor.
            MessageEvent payload = new MessageEvent(6, this, task);
            this.recognitionExecutor.execute(payload);
            return true;
         } catch (RejectedExecutionException busy) {
            result.error("recognition_busy", "Recognition is busy; please retry", null);
            return false;
         }
      }
   }

   /**
    * The callback runs at once when the permission is already held (a check result of 0).
    * Otherwise it waits in pendingCameraCallbacks until onRequestPermissionsResult runs.
    */
   public final void requestCameraPermission(final PermissionCallback callback) {
      if (ThreadChecker.checkSelfPermission(this, "android.permission.CAMERA") == 0) {
         callback.onResult(true);
      } else {
         // Later callers join the queue while a dialog is already showing, so they all get the
         // single answer.
         this.pendingCameraCallbacks.add(callback);
         // Only the first waiting callback triggers the system dialog
         if (this.pendingCameraCallbacks.size() == 1) {
            ThreadChecker.requestPermissions(this, new String[]{"android.permission.CAMERA"}, this.cameraPermissionRequestCode);
         }

      }
   }

   /**
    * The id is removed from the map first, so a second cancel, or onDestroy after a cancel, finds
    * nothing and sends no second error.
    */
   public final void cancelRecognition(long recognitionId) {
      NativePhotoJob job = (NativePhotoJob) this.activeRecognitions.remove(Long.valueOf(recognitionId));
      if (job != null) {
         // Setting the shared flag lets the running task see the cancellation; the Dart caller
         // gets recognition_cancelled right away.
         job.task.cancelled.set(true);
         job.result.error("recognition_cancelled", "Recognition was cancelled", null);
      }

   }

   /**
    * Static handler for the update channel. It picks a branch by method name, and any unknown name
    * falls through to notImplemented. Exceptions from getPackageInfo and stream handling are
    * declared rather than turned into channel errors.
    */
   public static void handleMethodCall(MainActivity activity, MethodCall call, ResultCallback result)
         throws PackageManager.NameNotFoundException, IOException {
      switch (call.method) {
         case "queryUpdateDownload": {
            // Dart integers may arrive as Integer or Long, so the argument is read as Number and
            // widened to Long.
            Number number = (Number) call.argument("downloadId");
            Long downloadId = number != null ? Long.valueOf(number.longValue()) : null;
            if (downloadId == null) {
               result.error("missing_download_id", "Download id is required", null);
               return;
            }
            // A boxed zero is reused for every numeric field of the empty reply.
            Long zero = 0L;
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor cursor = ((DownloadManager) activity.getSystemService("download")).query(query);
            Map map;
            Throwable failure = null;
            try {
               // A null cursor or no matching row, for example after removeUpdateDownload, gives
               // an all-zero map with null localUri and path rather than an error.
               if (cursor == null || !cursor.moveToFirst()) {
                  map = MapUtils.mapOf(new ColorBinding[]{
                        new ColorBinding("status", zero),
                        new ColorBinding("reason", zero),
                        new ColorBinding("bytesDownloaded", zero),
                        new ColorBinding("totalBytes", zero),
                        new ColorBinding("localUri", null),
                        new ColorBinding("path", null)});
               } else {
                  // Each column is looked up by name. A missing column (index -1) falls back to 0
                  // or null instead of throwing.
                  int localUriIndex = cursor.getColumnIndex("local_uri");
                  String localUri = localUriIndex >= 0 ? cursor.getString(localUriIndex) : null;
                  int statusIndex = cursor.getColumnIndex("status");
                  Integer status = statusIndex >= 0 ? cursor.getInt(statusIndex) : 0;
                  int reasonIndex = cursor.getColumnIndex("reason");
                  Integer reason = reasonIndex >= 0 ? cursor.getInt(reasonIndex) : 0;
                  int bytesIndex = cursor.getColumnIndex("bytes_so_far");
                  Long bytesDownloaded = bytesIndex >= 0 ? cursor.getLong(bytesIndex) : 0L;
                  int totalIndex = cursor.getColumnIndex("total_size");
                  Long totalBytes = totalIndex >= 0 ? cursor.getLong(totalIndex) : 0L;
                  String path = null;
                  if (localUri != null && !StringSearch.isBlank(localUri)) {
                     Uri uri = Uri.parse(localUri);
                     if (Strings.areEqual(uri.getScheme(), "file")) {
                        path = uri.getPath();
                     }
                  }
                  map = MapUtils.mapOf(new ColorBinding[]{
                        new ColorBinding("status", status),
                        new ColorBinding("reason", reason),
                        new ColorBinding("bytesDownloaded", bytesDownloaded),
                        new ColorBinding("totalBytes", totalBytes),
                        new ColorBinding("localUri", localUri),
                        new ColorBinding("path", path)});
               }
            } catch (Throwable e) {
               // The failure is kept so closeSuppressed can attach a close error to it instead of
               // hiding the original exception.
               failure = e;
               throw e;
            } finally {
               Closeables.closeSuppressed(cursor, failure);
            }
            // The reply is sent only after the cursor has been closed in the finally block.
            result.success(map);
            return;
         }
         case "removeUpdateDownload": {
            Number number = (Number) call.argument("downloadId");
            Long downloadId = number != null ? Long.valueOf(number.longValue()) : null;
            if (downloadId == null) {
               result.error("missing_download_id", "Download id is required", null);
               return;
            }
            ((DownloadManager) activity.getSystemService("download")).remove(downloadId);
            result.success(Boolean.TRUE);
            return;
         }
         case "findUpdateDownload": {
            String fileName = (String) call.argument("fileName");
            // A blank or missing fileName gives a null success rather than an error, the same
            // reply as a missing file.
            if (fileName != null && !StringSearch.isBlank(fileName)) {
               Object found = null;
               File downloadsDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
               if (downloadsDir != null) {
                  File file = new File(downloadsDir, fileName);
                  // A file of length zero counts as not found, so a download that was started but
                  // never written does not show up.
                  if (file.exists() && file.length() > 0L) {
                     found = MapUtils.mapOf(new ColorBinding[]{
                           new ColorBinding("path", file.getAbsolutePath()),
                           new ColorBinding("size", Long.valueOf(file.length()))});
                  }
               }
               result.success(found);
               return;
            }
            result.success(null);
            return;
         }
         case "enqueueUpdateDownload": {
            String url = (String) call.argument("url");
            String fileName = (String) call.argument("fileName");
            String title = (String) call.argument("title");
            // Missing title and description fall back to fixed default text; only url and fileName
            // are required.
            if (title == null) {
               title = "示例应用更新包";
            }
            String description = (String) call.argument("description");
            if (description == null) {
               description = "正在下载更新包";
            }
            if (url != null && !StringSearch.isBlank(url) && fileName != null && !StringSearch.isBlank(fileName)) {
               try {
                  // The reply is the download id as a long; any failure from the download manager
                  // becomes download_enqueue_failed with the exception message.
                  result.success(activity.enqueueDownload(url, fileName, title, description));
                  return;
               } catch (Exception e) {
                  result.error("download_enqueue_failed", e.getMessage(), null);
                  return;
               }
            }
            result.error("missing_download_args", "Download url and fileName are required", null);
            return;
         }
         case "installApk": {
            String path = (String) call.argument("path");
            if (path != null && !StringSearch.isBlank(path)) {
               File apk = new File(path);
               if (!apk.exists()) {
                  result.error("file_missing", "APK file does not exist", null);
                  return;
               }
               try {
                  // On API 26 and later, without install permission the app opens the settings
                  // page for its own package and replies with an error. The user then has to
                  // return and call installApk again.
                  if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
                     Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                     settingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                     settingsIntent.addFlags(268435456);
                     activity.startActivity(settingsIntent);
                     result.error("install_permission_required", "请先允许示例应用安装未知来源应用，然后返回示例应用重新安装更新包", null);
                     return;
                  }
                  // The authority is the package name plus ".fileprovider" and must match the
                  // provider declared for this app. A path outside the provider's configured roots
                  // makes getUriForFile throw, which is reported as install_failed.
                  Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
                  Intent installIntent = new Intent("android.intent.action.VIEW");
                  installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                  installIntent.addFlags(268435456);
                  // The extra flags start the installer as a new task and let it read the content
                  // URI.
                  installIntent.addFlags(1);
                  activity.startActivity(installIntent);
                  result.success(Boolean.TRUE);
                  return;
               } catch (Exception e) {
                  result.error("install_failed", e.getMessage(), null);
                  return;
               }
            }
            result.error("missing_path", "APK path is required", null);
            return;
         }
         case "getAppVersion": {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // API 28 and later use the long version code; older versions widen the int
            // versionCode.
            long versionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            // A null versionName is sent as an empty string, so Dart always receives a String.
            String versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
            result.success(MapUtils.mapOf(new ColorBinding[]{
                  new ColorBinding("versionName", versionName),
                  new ColorBinding("versionCode", Long.valueOf(versionCode))}));
            return;
         }
         default:
            break;
      }
      result.notImplemented();
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Each branch copies its pending state into locals and resets the fields before any reply or
      // early return. This way a new launch starts clean and each callback is answered at most
      // once.
      if (requestCode == this.photoPickerRequestCode) {
         ResultCallback callback = this.pendingPhotoResult;
         if (callback != null) {
            boolean flagA = this.pendingPhotoFlagA;
            boolean flagB = this.pendingPhotoFlagB;
            boolean flagC = this.pendingPhotoFlagC;
            boolean flagD = this.pendingPhotoFlagD;
            this.pendingPhotoResult = null;
            this.pendingPhotoFlagA = false;
            this.pendingPhotoFlagB = false;
            this.pendingPhotoFlagC = false;
            this.pendingPhotoFlagD = false;
            // Any result code other than -1 resolves the call with null instead of an error.
            if (resultCode != -1) {
               callback.success(null);
               return;
            }

            Uri uri = data != null ? data.getData() : null;
            if (uri == null) {
               callback.error("native_photo_missing_uri", "Photo picker did not return an image uri", null);
               return;
            }

            try {
               InputStream input = this.getContentResolver().openInputStream(uri);
               if (input == null) {
                  throw new IllegalStateException("Cannot open selected image uri");
               }
               byte[] bytes;
               try {
                  // The buffer starts at available() bytes or 8192, whichever is larger. For
                  // example, available() of 300000 starts it at 300000, and 0 starts it at 8192.
                  ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, input.available()));
                  Log2.copy(input, output, 8192);
                  bytes = output.toByteArray();
               } catch (Throwable e) {
                  // On a read failure the stream is closed with the error attached, then the error
                  // is rethrown to the outer catch.
                  Closeables.closeSuppressed(input, e);
                  throw e;
               }
               input.close();
               // With flag D set, the task gets true and all three other flags false, so flags A
               // to C are ignored. Otherwise it gets false and the stored A to C.
               if (flagD) {
                  this.startRecognition(
                        callback, new AsyncYoloFastTask(true, this, bytes, false, false, false, callback)
                     );
               } else {
                  this.startRecognition(
                        callback,
                        new AsyncYoloFastTask(false, this, bytes, flagA, flagB, flagC, callback)
                     );
               }
            } catch (Exception e) {
               // Failures from the startRecognition calls are not caught here, because
               // startRecognition reports busy and closed states through the callback itself.
               callback.error("native_photo_read_failed", e.getMessage(), null);
            }
         }
      } else if (requestCode == this.liveCaptureRequestCode) {
         ResultCallback callback = this.pendingCaptureResult;
         if (callback != null) {
            boolean flagA = this.pendingCaptureFlagA;
            boolean flagB = this.pendingCaptureFlagB;
            boolean flagC = this.pendingCaptureFlagC;
            boolean flagD = this.pendingCaptureFlagD;
            this.pendingCaptureResult = null;
            this.pendingCaptureFlagA = false;
            this.pendingCaptureFlagB = false;
            this.pendingCaptureFlagC = false;
            this.pendingCaptureFlagD = false;
            if (resultCode != -1) {
               callback.success(null);
               return;
            }

            // The camera screen returns its photo as a file path in the "capturePath" extra. A
            // missing or blank path is an error here, unlike the video branch.
            String path = data != null ? data.getStringExtra("capturePath") : null;
            if (path != null && !StringSearch.isBlank(path)) {
               File capture = new File(path);
               try {
                  // A missing file and an empty file are both treated as "Target live photo is
                  // empty".
                  File photo = capture.exists() && capture.length() > 0L ? capture : null;
                  if (photo == null) {
                     throw new IllegalStateException("Target live photo is empty");
                  }
                  byte[] bytes = MathUtils.readAllBytes(photo);
                  // Unlike the picker branch, flag D is passed as given together with flags A to
                  // C.
                  this.startRecognition(
                     callback, new AsyncYoloFastTask(flagD, this, bytes, flagA, flagB, flagC, callback)
                  );
               } catch (Throwable e) {
                  callback.error("target_live_photo_read_failed", e.getMessage(), null);
               } finally {
                  // The capture is a temporary file handed over by the camera screen
                  capture.delete();
               }
            } else {
               callback.error("target_live_missing_photo", "Target live camera did not return a photo", null);
            }
         }
      } else if (requestCode == this.videoCaptureRequestCode) {
         ResultCallback callback = this.pendingVideoResult;
         if (callback != null) {
            this.pendingVideoResult = null;
            if (resultCode != -1) {
               callback.success(null);
               return;
            }

            // A missing or blank "result_path" gives a null success, the same reply as a cancelled
            // capture.
            String path = data != null ? data.getStringExtra("result_path") : null;
            if (path != null && !StringSearch.isBlank(path)) {
               try {
                  File videoDir = new File(this.getCacheDir(), "action_videos");
                  if (!videoDir.exists()) {
                     videoDir.mkdirs();
                  }
                  // The timestamp keeps each copy's name distinct within action_videos in the
                  // cache directory. The path returned is the copy, and the file at result_path is
                  // left as it is.
                  File target = new File(videoDir, "capture_" + System.currentTimeMillis() + ".mp4");
                  FileInputStream input = new FileInputStream(new File(path));
                  try {
                     FileOutputStream output = new FileOutputStream(target);
                     try {
                        Log2.copy(input, output, 8192);
                     } catch (Throwable e) {
                        Closeables.closeSuppressed(output, e);
                        throw e;
                     }
                     // Output is closed before input, and each close failure during an error is
                     // attached to the exception being rethrown.
                     output.close();
                  } catch (Throwable e) {
                     Closeables.closeSuppressed(input, e);
                     throw e;
                  }
                  input.close();
                  callback.success(target.getAbsolutePath());
               } catch (Exception e) {
                  callback.error("video_capture_read_failed", e.getMessage(), null);
               }
            } else {
               callback.success(null);
            }
         }
      }
   }

   @Override
   public final void onDestroy() {
      // closed guards this block, so a second onDestroy skips cancellation and shutdown but still
      // disposes the pose handler.
      if (!this.closed) {
         // Setting closed first makes any startRecognition call made from these cancellation
         // callbacks fail with recognition_cancelled.
         this.closed = true;
         // The loop runs over IterableUtils.toList of the keys rather than over the live key set,
         // because cancelRecognition removes each entry as it goes.
         Iterator iterator = IterableUtils.toList(this.activeRecognitions.keySet()).iterator();

         while (iterator.hasNext()) {
            this.cancelRecognition(((Number) iterator.next()).longValue());
         }

         // Clearing the queue drops tasks that have not started yet. Only a task already running
         // can still finish.
         this.recognitionExecutor.getQueue().clear();

         try {
            // This HandlerTask is queued behind any running task, so it runs after that task
            // finishes. It is rejected only if the queue is full, and that rejection is ignored.
            this.recognitionExecutor.execute(new HandlerTask(25, this));
         } catch (RejectedExecutionException ignored) {
         }

         // shutdown lets queued and running work end but refuses anything submitted afterwards.
         this.recognitionExecutor.shutdown();
      }

      // The handler is disposed and the field cleared on every destroy, even a repeated one.
      PoseVideoHandler activeSubscription = this.activeSubscription;
      if (activeSubscription != null) {
         activeSubscription.dispose();
      }

      this.activeSubscription = null;
      super.onDestroy();
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // The gallery save runs only when the callback, the bytes and a non-blank file name were all
      // stored. Otherwise the reset state is dropped and nothing is sent.
      if (requestCode == this.storagePermissionRequestCode) {
         ResultCallback callback = this.pendingGalleryResult;
         byte[] bytes = this.pendingGalleryBytes;
         String path = this.pendingGalleryFileName;
         this.pendingGalleryResult = null;
         this.pendingGalleryBytes = null;
         this.pendingGalleryFileName = null;
         String mimeType = this.pendingGalleryMimeType;
         this.pendingGalleryMimeType = null;
         boolean gif = this.pendingGalleryIsGif;
         this.pendingGalleryIsGif = false;
         if (callback != null && bytes != null && path != null && !StringSearch.isBlank(path)) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length == 0 || grantResults[0] != 0) {
               callback.error("gallery_permission_denied", "请允许访问照片后再保存图片", null);
               return;
            }

            try {
               // The mime type is used only for non-GIF saves and defaults to image/png when none
               // was stored.
               callback.success(gif ? this.saveGifToGallery(path, bytes)
                     : this.saveImageToGallery(path, mimeType == null ? "image/png" : mimeType, bytes));
            } catch (Exception e) {
               callback.error("gallery_write_failed", e.getMessage(), null);
            }
         }
      } else if (requestCode == this.cameraPermissionRequestCode) {
         // The answer is read once and the shared list cleared before any callback runs. A
         // callback that asks again during this loop therefore sees a one-entry list and opens a
         // new dialog.
         boolean granted = grantResults.length != 0 && grantResults[0] == 0;
         ArrayList callbacks = this.pendingCameraCallbacks;
         Iterable waiting = IterableUtils.toList(callbacks);
         callbacks.clear();

         for (PermissionCallback callback : (Iterable<PermissionCallback>) waiting) {
            callback.onResult(granted);
         }
      }

   }

   /**
    * Returns a content URI string on API 29 and later, and an absolute file path before that, so
    * callers must accept either form.
    */
   public final String saveImageToGallery(String fileName, String mimeType, byte[] bytes) throws IOException {
      // Each character outside letters, digits, dot, underscore and hyphen becomes an underscore.
      // For example "my photo#1.png" becomes "my_photo_1.png".
      Pattern pattern = Pattern.compile("[^A-Za-z0-9._-]");
      String safeName = pattern.matcher(fileName).replaceAll("_");
      if (Build.VERSION.SDK_INT >= 29) {
         ContentValues values = new ContentValues();
         values.put("_display_name", safeName);
         values.put("mime_type", mimeType);
         values.put("relative_path", Environment.DIRECTORY_PICTURES + "/示例应用");
         // The row is inserted as pending so the gallery does not show it while bytes are still
         // being written.
         values.put("is_pending", (Integer) 1);
         Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         if (uri == null) {
            Failures.fail("Unable to create gallery item");
            return null;
         }

         try {
            OutputStream output = this.getContentResolver().openOutputStream(uri);
            if (output == null) {
               throw new IllegalStateException("Unable to open gallery item");
            }

            try {
               output.write(bytes);
            } catch (Throwable e) {
               Closeables.closeSuppressed(output, e);
               throw e;
            }
            output.close();

            ContentValues publishedValues = new ContentValues();
            // Clearing the pending flag publishes the item once all bytes are written and the
            // stream is closed.
            publishedValues.put("is_pending", (Integer) 0);
            this.getContentResolver().update(uri, publishedValues, null, null);
            return uri.toString();
         }
         catch (Throwable e) {
            // On any failure after insert, the row is deleted so no half-written pending entry
            // stays behind, and the error is rethrown.
            this.getContentResolver().delete(uri, null, null);
            throw e;
         }
      }

      // Before API 29 the file goes into a named subfolder of the public Pictures directory. A
      // file with the same sanitized name there is written over.
      File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "示例应用");
      if (!directory.exists() && !directory.mkdirs()) {
         Failures.fail("Unable to create gallery directory");
         return null;
      }

      File file = new File(directory, safeName);
      MathUtils.writeAllBytes(file, bytes);
      // The scan indexes the new file so gallery apps can list it; no completion callback is
      // given.
      MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
      return file.getAbsolutePath();
   }

   /**
    * Same flow as saveImageToGallery, except the mime type is fixed to image/gif for both the
    * MediaStore row and the media scan.
    */
   public final String saveGifToGallery(String fileName, byte[] bytes) throws IOException {
      Pattern pattern = Pattern.compile("[^A-Za-z0-9._-]");
      String safeName = pattern.matcher(fileName).replaceAll("_");
      if (Build.VERSION.SDK_INT >= 29) {
         ContentValues values = new ContentValues();
         values.put("_display_name", safeName);
         values.put("mime_type", "image/gif");
         values.put("relative_path", Environment.DIRECTORY_PICTURES + "/示例应用");
         values.put("is_pending", (Integer) 1);
         Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         if (uri == null) {
            Failures.fail("Unable to create gallery item");
            return null;
         }

         try {
            OutputStream output = this.getContentResolver().openOutputStream(uri);
            if (output == null) {
               throw new IllegalStateException("Unable to open gallery item");
            }

            try {
               output.write(bytes);
            } catch (Throwable e) {
               Closeables.closeSuppressed(output, e);
               throw e;
            }
            output.close();

            ContentResolver resolver = this.getContentResolver();
            ContentValues publishedValues = new ContentValues();
            publishedValues.put("is_pending", (Integer) 0);
            resolver.update(uri, publishedValues, null, null);
            return uri.toString();
         } catch (Throwable e) {
            this.getContentResolver().delete(uri, null, null);
            throw e;
         }
      }

      File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "示例应用");
      if (!directory.exists() && !directory.mkdirs()) {
         Failures.fail("Unable to create gallery directory");
         return null;
      }

      File file = new File(directory, safeName);
      MathUtils.writeAllBytes(file, bytes);
      MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/gif"}, null);
      return file.getAbsolutePath();
   }

   public final String saveVideoToGallery(File file) throws IOException {
      // A missing or empty source file goes straight to Failures.fail with no copy attempted.
      if (file.exists() && file.length() != 0L) {
         String name = file.getName();
         Pattern pattern = Pattern.compile("[^A-Za-z0-9._-]");
         String safeName = pattern.matcher(name).replaceAll("_");
         // Matching is done on the lowercased name, so "Clip.WEBM" is treated as video/webm. Every
         // other name, including ones without an extension, is treated as video/mp4.
         String lowerName = safeName.toLowerCase(Locale.ROOT);
         String mimeType = lowerName.endsWith(".webm") ? "video/webm" : "video/mp4";
         if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put("_display_name", safeName);
            values.put("mime_type", mimeType);
            // Videos go under Movies in the app's subfolder, in the video collection rather than
            // the image one.
            values.put("relative_path", Environment.DIRECTORY_MOVIES + "/示例应用");
            values.put("is_pending", (Integer) 1);
            Uri uri = this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
               try {
                  OutputStream output = this.getContentResolver().openOutputStream(uri);
                  if (output == null) {
                     throw new IllegalStateException("Unable to open gallery video");
                  }

                  try {
                     FileInputStream input = new FileInputStream(file);
                     try {
                        Log2.copy(input, output, 8192);
                     } catch (Throwable e) {
                        Closeables.closeSuppressed(input, e);
                        throw e;
                     }
                     // Input is closed inside the output's try, so a close failure on either
                     // stream is attached to the exception before the outer catch deletes the row.
                     input.close();
                  } catch (Throwable e) {
                     Closeables.closeSuppressed(output, e);
                     throw e;
                  }
                  output.close();

                  ContentResolver resolver = this.getContentResolver();
                  ContentValues publishedValues = new ContentValues();
                  publishedValues.put("is_pending", (Integer) 0);
                  // The pending flag is cleared only after both streams are closed, which
                  // publishes the finished video.
                  resolver.update(uri, publishedValues, null, null);
                  return uri.toString();
               } catch (Throwable e) {
                  this.getContentResolver().delete(uri, null, null);
                  throw e;
               }
            }

            Failures.fail("Unable to create gallery video");
            return null;
         }

         // Before API 29 the video is copied into a named subfolder of the public Movies
         // directory, and the returned value is the copy's absolute path.
         File movieDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "示例应用");
         if (!movieDir.exists() && !movieDir.mkdirs()) {
            Failures.fail("Unable to create gallery directory");
            return null;
         }

         File target = new File(movieDir, safeName);
         if (!file.exists()) {
            throw new FileCopyException(file, null, "The source file doesn't exist.");
         }
         // An existing file with the same sanitized name is deleted before copying. If that delete
         // fails, the copy stops with a FileCopyException.
         if (target.exists() && !target.delete()) {
            throw new FileCopyException(file, target, "Tried to overwrite the destination, but failed to delete it.");
         }
         if (!file.isDirectory()) {
            File parentFile = target.getParentFile();
            if (parentFile != null) {
               parentFile.mkdirs();
            }

            FileInputStream input = new FileInputStream(file);
            try {
               FileOutputStream output = new FileOutputStream(target);
               try {
                  Log2.copy(input, output, 8192);
               } catch (Throwable e) {
                  Closeables.closeSuppressed(output, e);
                  throw e;
               }
               output.close();
            } catch (Throwable e) {
               Closeables.closeSuppressed(input, e);
               throw e;
            }
            input.close();

            // The copy is scanned with the mime type chosen from the extension, so gallery apps
            // list it as a video.
            MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, new String[]{mimeType}, null);
            return target.getAbsolutePath();
         }
         if (!target.mkdirs()) {
            throw new androidx.datastore.preferences.protobuf.k_2(file, target, "Failed to create target directory.");
         }
         MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, new String[]{mimeType}, null);
         return target.getAbsolutePath();
      }

      Failures.fail("Video file is unavailable");
      return null;
   }
}
