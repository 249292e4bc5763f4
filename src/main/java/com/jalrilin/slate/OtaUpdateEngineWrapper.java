/*
 * Drives a system update through the platform UpdateEngine for React Native callers, and sends
 * engine progress to JavaScript as onOtaUpdateEvent device events. applyOtaPackage checks the
 * zip's signature with RecoverySystem and extracts payload.bin and payload_properties.txt into
 * /data/ota_package. It then checks the properties against the payload size and passes the payload
 * URL and header pairs to the engine. Engine callbacks and verification progress both go through
 * emitOtaStatusEvent, which records the latest status and progress under the instance lock so
 * getOtaUpdateState can report them later. When the engine cannot be created or bound, the field
 * stays null and apply and cancel reject their promises.
 */
package com.jalrilin.slate;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.RecoverySystem;
import android.os.UpdateEngine;
import android.os.UpdateEngineCallback;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class OtaUpdateEngineWrapper {
  private static final String TAG = "com.jalrilin.slate.OtaUpdateEngineWrapper";
  /**
   * Passed to tail, so captureOtaUpdateLogcat returns at most the last 200 matching log lines.
   */
  private static final int UPDATE_ENGINE_LOGCAT_MAX_LINES = 200;
  private static final String OTA_UPDATE_EVENT = "onOtaUpdateEvent";
  private static final String OTA_EVENT_STATUS = "status";
  /**
   * Used both as the entry names looked up inside the zip and as the file names written under the
   * OTA directory.
   */
  private static final String OTA_PAYLOAD_FILE = "payload.bin";
  private static final String OTA_PROPERTIES_FILE = "payload_properties.txt";
  private final ReactApplicationContext reactContext;
  /**
   * Null when construction or bind failed; applyOtaPackage and cancelOtaUpdate treat null as
   * unavailable and reject.
   */
  private UpdateEngine updateEngine = null;
  /**
   * Latest values recorded by emitOtaStatusEvent. Both stay null until the first event, and
   * getOtaUpdateState then leaves them out of its map.
   */
  private Integer lastOtaStatusCode = null;
  private Float lastOtaProgress = null;

  /**
   * Creates the engine and binds a callback that forwards status and completion to the event
   * emitters. A bind that returns false or throws leaves updateEngine null instead of failing
   * construction, so the owning module still loads.
   */
  public OtaUpdateEngineWrapper(final ReactApplicationContext context) {
    reactContext = context;

    boolean bound = false;

    try {
      updateEngine = new UpdateEngine();
    } catch (Exception e) {
      Log.e(TAG, "Failed to create UpdateEngine. OTA apply is unavailable.", e);
      return;
    }

    try {
      UpdateEngineCallback updateCallback =
          new UpdateEngineCallback() {
            @Override
            public void onStatusUpdate(int status, float percent) {
              Log.d(TAG, "UpdateEngine callback status=" + status + " progress=" + percent);
              emitOtaStatusEvent(status, percent);
            }

            @Override
            public void onPayloadApplicationComplete(int errorCode) {
              Log.d(TAG, "UpdateEngine callback complete errorCode=" + errorCode);
              emitOtaCompleteEvent(errorCode);
            }
          };

      // If bind throws, the empty catch leaves bound false, and the check below nulls the engine.
      bound = updateEngine.bind(updateCallback);
    } catch (Exception ignored) {
    }

    if (!bound) {
      Log.e(TAG, "UpdateEngine bind failed. OTA apply is unavailable.");
      updateEngine = null;
    }
  }

  /**
   * Turns each usable key=value line of the properties file into a header pair for applyPayload
   * and checks FILE_SIZE against the extracted payload's length. Throws IOException in four cases:
   * no usable line, a missing FILE_SIZE, a FILE_SIZE that is non-numeric or not positive, or one
   * that differs from the payload length.
   */
  private @NonNull String[] buildAndValidatePayloadHeaders(
      @NonNull final File payloadFile, @NonNull final File propertiesFile) throws IOException {
    final long payloadSize = payloadFile.length();

    Long fileSizeFromMetaData = null;
    List<String> headerPairs = new ArrayList<>();

    try (BufferedReader reader = new BufferedReader(new FileReader(propertiesFile))) {
      String line;

      while ((line = reader.readLine()) != null) {
        // Lines of three characters or fewer and lines starting with # are skipped; a=b is dropped
        // here, while a=bc goes on.
        if (line.length() <= 3 || line.startsWith("#")) {
          continue;
        }

        // Splits at the first = only, so a value may itself contain =; K=a=b gives key K and value
        // a=b.
        final String[] keyValue = line.split("=", 2);

        if (keyValue.length != 2) {
          continue;
        }

        final String key = keyValue[0].trim();
        final String value = keyValue[1].trim();

        if (key.isEmpty() || value.isEmpty()) {
          continue;
        }

        // Pairs are rejoined without surrounding whitespace, so " FILE_SIZE = 42 " is passed as
        // FILE_SIZE=42. Duplicate keys are all kept.
        headerPairs.add(key + "=" + value);

        // Each FILE_SIZE line overwrites the one before it, so with duplicates only the last is
        // compared against the payload.
        if ("FILE_SIZE".equals(key)) {
          try {
            final Long parsed = Long.parseLong(value);
            if (parsed <= 0) {
              throw new IOException("FILE_SIZE must be greater than zero");
            }
            fileSizeFromMetaData = parsed;
          } catch (NumberFormatException e) {
            throw new IOException("Invalid FILE_SIZE value: " + value, e);
          }
        }
      }
    }

    if (headerPairs.isEmpty()) {
      throw new IOException("payload_properties.txt does not contain valid headers");
    }

    if (fileSizeFromMetaData == null) {
      throw new IOException("payload_properties.txt missing required FILE_SIZE");
    }

    // Compares the boxed metadata value with the payload length; metadata 1000 with a 999-byte
    // payload fails here.
    if (!fileSizeFromMetaData.equals(payloadSize)) {
      throw new IOException(
          "FILE_SIZE mismatch: metadata=" + fileSizeFromMetaData + " payload.bin=" + payloadSize);
    }

    return headerPairs.toArray(new String[0]);
  }

  /**
   * Only positive error codes produce an event, a REPORTING_ERROR_EVENT status at progress 1.0; a
   * zero code emits nothing from here.
   */
  private void emitOtaCompleteEvent(final int errorCode) {
    Log.d(TAG, "emitOtaCompleteEvent errorCode=" + errorCode);
    if (errorCode > 0) {
      emitOtaStatusEvent(UpdateEngine.UpdateStatusConstants.REPORTING_ERROR_EVENT, 1.0f);
    }
  }

  /**
   * Synchronized so the two last-state fields are written together and read together by
   * getOtaUpdateState. Both engine callbacks and applyOtaPackage's verification call it.
   */
  private synchronized void emitOtaStatusEvent(final int statusCode, final float progress) {
    // The normalized value is stored and emitted, while the log line also keeps the raw progress.
    final float normalizedProgress = normalizeProgressForStatus(statusCode, progress);
    lastOtaStatusCode = statusCode;
    lastOtaProgress = normalizedProgress;
    Log.d(
        TAG,
        "Emit OTA event status statusCode="
            + statusCode
            + " progress="
            + progress
            + " normalizedProgress="
            + normalizedProgress);
    WritableMap params = Arguments.createMap();
    params.putString("eventType", OTA_EVENT_STATUS);
    params.putInt("statusCode", statusCode);
    params.putDouble("progress", normalizedProgress);
    getEmitter().emit(OTA_UPDATE_EVENT, params);
  }

  /**
   * Copies one named entry to destinationFile in 16 KiB chunks, overwriting any existing file.
   * Throws IOException when the entry is absent or is a directory.
   */
  private void extractZipEntry(
      @NonNull final ZipFile zipFile,
      @NonNull final String entryName,
      @NonNull final File destinationFile)
      throws IOException {

    ZipEntry entry = zipFile.getEntry(entryName);

    if (entry == null) {
      throw new IOException("Missing " + entryName + " in OTA package");
    }

    if (entry.isDirectory()) {
      throw new IOException(entryName + " in OTA package is a directory");
    }

    try (FileOutputStream out = new FileOutputStream(destinationFile);
        InputStream in = zipFile.getInputStream(entry)) {
      final byte[] buffer = new byte[16 * 1024];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      out.flush();
    }
  }

  private DeviceEventManagerModule.RCTDeviceEventEmitter getEmitter() {
    return Objects.requireNonNull(reactContext).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
  }

  /**
   * Rescales FINALIZING progress: values below 0.5 are doubled and values at or above 0.5 are held
   * at 0.99. For example, 0.3 becomes 0.6 and 0.7 becomes 0.99, and negative input becomes 0.
   * Other statuses pass through unchanged.
   */
  private float normalizeProgressForStatus(final int statusCode, final float progress) {
    if (statusCode != UpdateEngine.UpdateStatusConstants.FINALIZING) {
      return progress;
    }

    if (progress >= 0.5f) {
      return 0.99f;
    }

    return Math.max(0.0f, progress * 2.0f);
  }

  /**
   * Reports status code 1 at progress 0, then at each listener percentage scaled to 0 to 1, then
   * at 1 once verifyPackage returns. A failed verification throws, which stops applyOtaPackage
   * before anything is extracted.
   */
  private void verifyOtaPackage(@NonNull final File otaPackageFile) throws Exception {
    Log.d(TAG, "Verifying OTA package at " + otaPackageFile.getAbsolutePath());
    emitOtaStatusEvent(1, 0f);
    RecoverySystem.verifyPackage(
        otaPackageFile,
        new RecoverySystem.ProgressListener() {
          @Override
          public void onProgress(int progress) {
            // Scales percent to a fraction and clamps it; 45 becomes 0.45, and 130 becomes 1.
            final float normalized = Math.max(0f, Math.min(1f, progress / 100f));
            emitOtaStatusEvent(1, normalized);
          }
        },
        null);
    emitOtaStatusEvent(1, 1f);
    Log.d(TAG, "OTA package verification completed");
  }

  /**
   * Runs in order: engine check, file check, signature verification, extraction, header
   * validation, then applyPayload. The promise resolves as soon as applyPayload returns, so later
   * progress arrives only as events. Any exception along the way rejects with OtaApplyError.
   */
  public void applyOtaPackage(@NonNull final String zipPath, @NonNull final Promise promise) {
    final File zipFile = new File(zipPath);

    try {
      if (updateEngine == null) {
        throw new IllegalStateException("UpdateEngine is unavailable");
      }

      if (!zipFile.exists() || !zipFile.isFile()) {
        throw new IOException("OTA zip does not exist: " + zipPath);
      }

      verifyOtaPackage(zipFile);

      // The extraction directory must already exist; this method does not create it.
      final File otaDir = new File("/data/ota_package");
      if (!otaDir.exists() || !otaDir.isDirectory()) {
        throw new IOException("Missing OTA package directory: " + otaDir.getAbsolutePath());
      }

      final File payloadFile = new File(otaDir, OTA_PAYLOAD_FILE);
      final File payloadPropertiesFile = new File(otaDir, OTA_PROPERTIES_FILE);

      try (ZipFile otaZip = new ZipFile(zipFile)) {
        extractZipEntry(otaZip, OTA_PAYLOAD_FILE, payloadFile);
        extractZipEntry(otaZip, OTA_PROPERTIES_FILE, payloadPropertiesFile);
      }

      // The engine reads the extracted copy by file URL, from offset 0 for its full length.
      final String payloadUrl = "file://" + payloadFile.getAbsolutePath();
      final long payloadSize = payloadFile.length();
      // Validation runs after extraction because it compares FILE_SIZE with the extracted
      // payload's length.
      final String[] headerPairs =
          buildAndValidatePayloadHeaders(payloadFile, payloadPropertiesFile);

      Log.d(TAG, "Applying OTA payload from " + payloadUrl + " size=" + payloadSize);
      Log.d(TAG, "UpdateEngine header pairs: " + Arrays.toString(headerPairs));
      updateEngine.applyPayload(payloadUrl, 0, payloadSize, headerPairs);
      promise.resolve(true);
    } catch (Exception e) {
      Log.e(TAG, "applyOtaPackage failed", e);
      promise.reject("OtaApplyError", e);
    } finally {
      // The source zip is deleted after success and failure alike, so a retry needs the zip put in
      // place again.
      if (zipFile.exists()) {
        zipFile.delete();
      }
    }
  }

  /**
   * Rejects with OtaCancelError when the engine is unavailable or cancel throws.
   */
  public void cancelOtaUpdate(@NonNull final Promise promise) {
    try {
      if (updateEngine == null) {
        throw new IllegalStateException("UpdateEngine is unavailable");
      }
      updateEngine.cancel();
      promise.resolve(true);
    } catch (Exception e) {
      Log.e(TAG, "cancelOtaUpdate failed", e);
      promise.reject("OtaCancelError", e);
    }
  }

  /**
   * Dumps all log buffers filtered to the update engine tags and this class's tag, silences
   * everything else, and resolves with the remaining lines as a string array.
   */
  public void captureOtaUpdateLogcat(@NonNull final Promise promise) {
    Process pipeline = null;
    try {
      // A shell is used so logcat output can be piped to tail; *:S is single-quoted so the shell
      // does not expand it as a glob.
      pipeline =
          new ProcessBuilder(
                  "/system/bin/sh",
                  "-c",
                  "/system/bin/logcat -d -b all -v threadtime "
                      + "update_engine:V update_engine_client:V "
                      + "UpdateEngine:V com.jalrilin.slate.OtaUpdateEngineWrapper:V '*:S' 2>&1 | "
                      + "/system/bin/tail -n "
                      + UPDATE_ENGINE_LOGCAT_MAX_LINES)
              .redirectErrorStream(true)
              .start();

      // The output is read to its end before waitFor, so the process is not left waiting to write
      // into a full pipe.
      final WritableArray lines = Arguments.createArray();
      try (BufferedReader reader =
          new BufferedReader(new InputStreamReader(pipeline.getInputStream()))) {
        String line;
        while ((line = reader.readLine()) != null) {
          lines.pushString(line);
        }
      }

      // The exit status of a shell pipeline is that of its last command, here tail; a nonzero
      // value rejects with OtaLogcatError.
      final int exitCode = pipeline.waitFor();
      if (exitCode != 0) {
        throw new IOException("logcat pipeline failed with code " + exitCode);
      }

      promise.resolve(lines);
    } catch (Exception e) {
      Log.e(TAG, "captureOtaUpdateLogcat failed", e);
      promise.reject("OtaLogcatError", e);
    } finally {
      if (pipeline != null) {
        // Runs in finally so the process is ended even when reading or waiting throws.
        pipeline.destroy();
      }
    }
  }

  /**
   * Resolves a map with the major Android version, Build.DISPLAY and the serial number. A serial
   * that cannot be read is sent as an empty string instead of failing the call.
   */
  public void getDisplayInfo(Promise promise) {
    String serial = "";
    try {
      serial = Build.getSerial();
    } catch (Exception e) {
      Log.w(TAG, "Unable to read device serial number", e);
    }

    try {
      if (Build.VERSION.RELEASE == null) {
        throw new IllegalStateException("Build.VERSION.RELEASE is null");
      }

      if (Build.DISPLAY == null) {
        throw new IllegalStateException("Build.DISPLAY is null");
      }

      final String fullVersion = Build.VERSION.RELEASE;
      // Keeps only the part before the first dot, so "13" gives 13 and "12.1" gives 12. A
      // non-numeric leading part throws and rejects with DisplayInfoError.
      final int androidVersion = Integer.parseInt(fullVersion.split("\\.")[0]);
      final String buildDisplay = Build.DISPLAY;

      Log.d(
          TAG,
          "getDisplayInfo Build.VERSION.RELEASE="
              + fullVersion
              + " Build.DISPLAY="
              + buildDisplay);

      final WritableMap info = Arguments.createMap();
      info.putInt("androidVersion", androidVersion);
      info.putString("buildNumber", buildDisplay);
      info.putString("serialNumber", serial);

      promise.resolve(info);
    } catch (Exception e) {
      promise.reject("DisplayInfoError", e);
    }
  }

  /**
   * Holds the same lock as emitOtaStatusEvent, so status and progress come from the same event.
   * Before any event it resolves an empty map.
   */
  public synchronized void getOtaUpdateState(@NonNull final Promise promise) {
    try {
      final WritableMap state = Arguments.createMap();

      if (lastOtaStatusCode != null) {
        state.putInt("statusCode", lastOtaStatusCode);
      }

      if (lastOtaProgress != null) {
        state.putDouble("progress", lastOtaProgress);
      }

      promise.resolve(state);
    } catch (Exception e) {
      promise.reject("OtaStateError", e);
    }
  }

  /**
   * Requests a reboot with the reason ota-update. A null PowerManager rejects with OtaRebootError,
   * and resolve is reached only if reboot returns.
   */
  public void rebootDevice(@NonNull final Promise promise) {
    try {
      final PowerManager powerManager =
          (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);

      if (powerManager != null) {
        powerManager.reboot("ota-update");
      } else {
        throw new RuntimeException("PowerManager unavailable");
      }

      promise.resolve(true);
    } catch (Exception e) {
      Log.e(TAG, "rebootDevice failed", e);
      promise.reject("OtaRebootError", e);
    }
  }
}
