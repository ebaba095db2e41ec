/*
 * Turns each typed cloud call into one HTTP exchange. A public method builds the path and an
 * optional body map. request then captures the address, credentials and serialized body on the
 * calling thread, and hands the work to exchange on a pooled daemon thread. The outcome is a
 * parsed object, raw bytes, null or an EstimoteCloudException, and deliver posts it through a
 * main-looper Handler. One Gson instance, built by createCommonGsonAdapter, both writes request
 * bodies and reads answers, so DeviceId values travel as hex strings in both directions.
 */
package com.estimote.coresdk.cloud.internal;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.model.ChallengeResponse;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.cloud.model.DeviceOwner;
import com.estimote.coresdk.cloud.model.MeshInfo;
import com.estimote.coresdk.cloud.model.MeshResponse;
import com.estimote.coresdk.cloud.model.MeshType;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's client of the cloud: JSON over HTTP to the base address {@link EstimoteSDK} holds,
 * with HTTP Basic credentials {@code appId:appToken}. The address and credentials are read at
 * each call, so a change in {@link EstimoteSDK} applies to the next request.
 *
 * <p>Requests run on background threads; every callback arrives on the main thread. A request the
 * cloud answers with a status of 300 or more fails with an {@link EstimoteCloudException} holding
 * that status and the body; one that gets no answer fails with code -1. Calls that return nothing
 * succeed with null.
 *
 * <p>Paths ({@code {id}} = {@link DeviceId#toHexString()}, {@code {m}} = mesh id): GET/PUT
 * {@code /devices/{id}}, GET {@code /devices/{id}/owner}, POST {@code /devices/{id}/challenge}
 * and {@code /devices/{id}/challenge/verify}, GET {@code /devices/{id}/firmware} and
 * {@code /devices/{id}/firmware/data}, GET/POST {@code /meshes}, GET {@code /meshes/{m}}, POST
 * {@code /meshes/{m}/devices}, {@code /meshes/{m}/devices/remove} and
 * {@code /meshes/{m}/commands}, PUT {@code /meshes/{m}/asset-tracking}. Bodies are
 * shown at each method.
 */
public class InternalEstimoteCloud {

  private static final Charset UTF_8 = Charset.forName("UTF-8");
  /**
   * Applies separately to opening the connection and to each read of the answer, so a slow but
   * steady response can take longer than 15 s in total.
   */
  private static final int TIMEOUT_MS = 15000;

  private static InternalEstimoteCloud instance;

  /**
   * Shared by every request: bodies are written on calling threads and answers parsed on worker
   * threads, which relies on Gson instances being usable from several threads at once.
   */
  private final Gson gson = createCommonGsonAdapter();
  /**
   * The cached pool grows on demand and reuses idle threads. Daemon threads do not hold the JVM
   * open on their own, and all of them are named EstimoteCloud.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable, "EstimoteCloud");
      thread.setDaemon(true);
      return thread;
    }
  });

  /**
   * Protected rather than private, so subclasses can be created, but getInstance only ever creates
   * this exact class.
   */
  protected InternalEstimoteCloud() {
  }

  /**
   * Synchronized so two threads calling first at the same moment still share one instance and one
   * thread pool.
   */
  public static synchronized InternalEstimoteCloud getInstance() {
    if (instance == null) {
      instance = new InternalEstimoteCloud();
    }
    return instance;
  }

  /**
   * The Gson the cloud model is read and written with: nulls left out, enums by name, UUIDs as
   * strings and {@link DeviceId} as its hex string.
   */
  public static Gson createCommonGsonAdapter() {
    // Registered for DeviceId exactly, not for subclasses. Gson also reaches it through lists and
    // Object-typed map values, since it picks the adapter by runtime type there; that is how the
    // devices bodies become arrays of hex strings.
    return new GsonBuilder().registerTypeAdapter(DeviceId.class, new TypeAdapter<DeviceId>() {
      @Override
      public void write(JsonWriter out, DeviceId value) throws IOException {
        // A null DeviceId becomes JSON null, which this builder's default settings then leave out
        // of the enclosing object.
        if (value == null) {
          out.nullValue();
        } else {
          out.value(value.toHexString());
        }
      }

      @Override
      public DeviceId read(JsonReader in) throws IOException {
        // JSON null has to be consumed with nextNull, because nextString would throw on a null
        // token.
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
          return null;
        }
        // Any string is handed to DeviceId.fromString unchanged; what counts as valid is decided
        // there.
        return DeviceId.fromString(in.nextString());
      }
    }).create();
  }

  /** GET {@code /devices/{id}}: the device's record. */
  public void getDeviceSettings(DeviceId deviceId, CloudCallback<Device> callback) {
    // The id goes into the path exactly as toHexString gives it, with no URL escaping.
    request("GET", "/devices/" + deviceId.toHexString(), null, Device.class, callback);
  }

  /** GET {@code /devices/{id}/owner}: {@code {"data":{"email":...}}}. */
  public void getDeviceOwner(DeviceId deviceId, CloudCallback<DeviceOwner> callback) {
    request("GET", "/devices/" + deviceId.toHexString() + "/owner", null, DeviceOwner.class,
        callback);
  }

  /**
   * PUT {@code /devices/{id}} with the Device, nulls left out: the cloud merges the fields given
   * into its record and answers with the whole merged record.
   */
  public void synchronizeDeviceSettings(Device device, CloudCallback<Device> callback) {
    // The path is built from device.identifier, so a Device without an identifier throws
    // NullPointerException here, on the caller's thread, before any request is made.
    request("PUT", "/devices/" + device.identifier.toHexString(), device, Device.class, callback);
  }

  /**
   * POST {@code /devices/{id}/challenge} with {@code {"challenge":hex}}: the cloud's answer to
   * the device's challenge and its own challenge for the device.
   */
  public void exchangeChallenges(DeviceId deviceId, String deviceChallenge,
                                 CloudCallback<ChallengeResponse> callback) {
    // The challenge string goes into the body unchanged; producing its hex form is up to the
    // caller.
    request("POST", "/devices/" + deviceId.toHexString() + "/challenge",
        body("challenge", deviceChallenge), ChallengeResponse.class, callback);
  }

  /**
   * POST {@code /devices/{id}/challenge/verify} with {@code {"challengeResponse":hex}}: succeeds
   * when the cloud accepts the device's answer to the cloud's challenge.
   */
  public void verifyChallengeResponse(DeviceId deviceId, String deviceResponse,
                                      CloudCallback<Void> callback) {
    // Void.class makes exchange skip parsing, so any 2xx answer, whatever its body, counts as
    // accepted and the callback gets null.
    request("POST", "/devices/" + deviceId.toHexString() + "/challenge/verify",
        body("challengeResponse", deviceResponse), Void.class, callback);
  }

  /** GET {@code /devices/{id}/firmware}: the newest firmware the cloud holds for the device. */
  public void getLatestFirmware(DeviceId deviceId, CloudCallback<DeviceFirmware> callback) {
    request("GET", "/devices/" + deviceId.toHexString() + "/firmware", null, DeviceFirmware.class,
        callback);
  }

  /**
   * GET {@code /devices/{id}/firmware/data}: the image of the firmware {@link #getLatestFirmware}
   * names, as raw bytes.
   */
  public void getFirmwareImage(DeviceId deviceId, CloudCallback<byte[]> callback) {
    // byte[].class makes exchange hand back the response body exactly as received, with no text
    // decoding or JSON parsing.
    request("GET", "/devices/" + deviceId.toHexString() + "/firmware/data", null, byte[].class,
        callback);
  }

  /**
   * POST {@code /meshes} with {@code {"devices":[hex],"name","settings","type"}}: the new mesh.
   */
  public void createMeshNetwork(List<DeviceId> devices, String name, Device.Settings settings,
                                MeshType type, CloudCallback<MeshInfo> callback) {
    // The map keeps insertion order, so the keys come out as devices, name, settings, type. A null
    // name, settings or type is dropped from the JSON rather than sent as null.
    Map<String, Object> body = body("devices", devices);
    body.put("name", name);
    body.put("settings", settings);
    body.put("type", type);
    request("POST", "/meshes", body, MeshInfo.class, callback);
  }

  /** GET {@code /meshes}: every mesh of the app. */
  public void fetchAllMeshNetworks(CloudCallback<List<MeshInfo>> callback) {
    // The TypeToken gives Gson the element type, which MeshInfo.class alone cannot express. An
    // empty JSON array gives an empty list.
    request("GET", "/meshes", null, new TypeToken<List<MeshInfo>>() { }.getType(), callback);
  }

  /** GET {@code /meshes/{m}}. */
  public void fetchMeshNetworkWithId(Integer meshId, CloudCallback<MeshInfo> callback) {
    // A null meshId turns into the text null in the path, because string concatenation prints null
    // that way.
    request("GET", "/meshes/" + meshId, null, MeshInfo.class, callback);
  }

  /** POST {@code /meshes/{m}/devices} with {@code {"devices":[hex]}}: per-device outcome. */
  public void addDevicesToMesh(List<DeviceId> devices, Integer meshId,
                               CloudCallback<MeshResponse> callback) {
    request("POST", "/meshes/" + meshId + "/devices", body("devices", devices), MeshResponse.class,
        callback);
  }

  /** POST {@code /meshes/{m}/devices/remove} with {@code {"devices":[hex]}}. */
  public void removeDevicesFromMesh(List<DeviceId> devices, Integer meshId,
                                    CloudCallback<MeshResponse> callback) {
    request("POST", "/meshes/" + meshId + "/devices/remove", body("devices", devices),
        MeshResponse.class, callback);
  }

  /** POST {@code /meshes/{m}/commands} with {@code {"command":"START_UWB_RANGING"}}. */
  public void createStartUwbRangingCommandForMesh(Integer meshId, CloudCallback<Void> callback) {
    // Uses the same path as the next method; only the command string in the body differs.
    request("POST", "/meshes/" + meshId + "/commands", body("command", "START_UWB_RANGING"),
        Void.class, callback);
  }

  /**
   * POST {@code /meshes/{m}/commands} with {@code {"command":"PREPARE_NEARABLES_SCAN_REPORT"}}.
   */
  public void createPrepareNearablesScanReportCommandForMesh(Integer meshId,
                                                             CloudCallback<Void> callback) {
    request("POST", "/meshes/" + meshId + "/commands",
        body("command", "PREPARE_NEARABLES_SCAN_REPORT"), Void.class, callback);
  }

  /** PUT {@code /meshes/{m}/asset-tracking} with {@code {"enabled":true}}. */
  public void enableAssetTrackingForNetworkIdentifier(Integer meshId,
                                                      CloudCallback<Void> callback) {
    request("PUT", "/meshes/" + meshId + "/asset-tracking", body("enabled", true), Void.class,
        callback);
  }

  /**
   * Starts a LinkedHashMap with one entry; callers may add more keys to it, and the JSON keeps
   * them in insertion order.
   */
  private static Map<String, Object> body(String key, Object value) {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put(key, value);
    return body;
  }

  private <T> void request(final String method, String path, Object body, final Type resultType,
                           final CloudCallback<T> callback) {
    // The address and credentials are read here, on the caller's thread. If EstimoteSDK is not set
    // up, its IllegalStateException comes out of the public call itself and the callback is never
    // called.
    final String url = EstimoteSDK.getCloudBaseUrl() + path;
    // NO_WRAP keeps the Base64 text on one line, as a header value needs; Android's default flags
    // would add a newline. For example, appId a and token b give a:b, which is sent as Basic YTpi.
    final String auth = "Basic " + Base64.encodeToString(
        (EstimoteSDK.getAppId() + ":" + EstimoteSDK.getAppToken()).getBytes(UTF_8), Base64.NO_WRAP);
    // Serialized now, so later changes to the map or Device passed in do not alter what is sent. A
    // null body means the request carries no body at all.
    final byte[] json = body != null ? gson.toJson(body).getBytes(UTF_8) : null;
    executor.execute(new Runnable() {
      @Override
      public void run() {
        T result;
        try {
          // The worker blocks here for the whole exchange; any number of requests may be in flight
          // at once, each on its own pool thread.
          result = exchange(method, url, auth, json, resultType);
        } catch (final EstimoteCloudException e) {
          // Delivers the failure and returns at once, so the same request never also posts a
          // success.
          deliver(new Runnable() {
            @Override
            public void run() {
              callback.failure(e);
            }
          });
          return;
        }
        // Copied into a final local because result is assigned inside the try block, and the
        // anonymous Runnable can capture only final variables.
        final T success = result;
        deliver(new Runnable() {
          @Override
          public void run() {
            callback.success(success);
          }
        });
      }
    });
  }

  @SuppressWarnings("unchecked")
  private <T> T exchange(String method, String url, String auth, byte[] json, Type resultType)
      throws EstimoteCloudException {
    int status;
    byte[] raw;
    try {
      // openConnection only builds the connection object; the network is first reached by
      // getOutputStream or getResponseCode below.
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      try {
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", auth);
        connection.setRequestProperty("Accept", "application/json");
        if (json != null) {
          // setDoOutput must come before getOutputStream. Only calls with a body set it, so a GET
          // never sends a body.
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
          OutputStream out = connection.getOutputStream();
          out.write(json);
          // Closing the stream ends the request body before the status is asked for.
          out.close();
        }
        // Sends the request if it has not gone out yet and waits for the status line. An
        // IOException here, as with no answer, becomes code -1 below.
        status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream for statuses of 400 and up, so those bodies
        // are read from the error stream. Bodies of 2xx and 3xx answers come from the input
        // stream.
        raw = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
      } finally {
        // Runs on every path, including a failed write or read, so the connection is released
        // before any exception leaves this method.
        connection.disconnect();
      }
    } catch (IOException e) {
      // Every transport failure, including a malformed address or a timeout, becomes code -1 with
      // a null body and the original exception as cause.
      throw new EstimoteCloudException(-1, null, e);
    }
    // Decoded even when the result type is byte[], because the text is needed as the error body on
    // failure.
    String text = new String(raw, UTF_8);
    // Any status from 300 up fails. For example, a 404 answered with the text not found gives
    // errorCode 404 and that text as body.
    if (status >= 300) {
      throw new EstimoteCloudException(status, text);
    }
    // Compared by identity, so only Void.class itself skips parsing.
    if (resultType == Void.class) {
      return null;
    }
    if (resultType == byte[].class) {
      return (T) raw;
    }
    try {
      // Gson gives null for an empty body, so success can receive null even for a typed result.
      return gson.fromJson(text, resultType);
    } catch (JsonParseException e) {
      // Malformed JSON keeps the 2xx status, so this exception can carry a success code.
      throw new EstimoteCloudException(status, text, e);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    // getErrorStream can return null when there is no body; an empty array then stands for no
    // text.
    if (in == null) {
      return new byte[0];
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Reads 4 KB at a time until read returns -1. Because the buffer is never empty, read does not
    // return 0, so the > 0 test ends only at end of stream.
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    // Closed only when reading finishes normally; after an IOException the stream is left to
    // connection.disconnect in exchange.
    in.close();
    return out.toByteArray();
  }

  private static void deliver(Runnable runnable) {
    // A fresh Handler bound to the main looper for each post. Callbacks run on the UI thread in
    // the order their requests finished, not the order they were made.
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
