// Stands in for the cloud server that the SDK's cloud clients talk to (device records, owners,
// firmware, meshes, the challenge exchange). In memory only; nothing is kept between runs.
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud stand-in: a JDK HTTP server holding everything in memory.
 *
 * <p>Start it from the command line with {@code <port> <appId> <appToken> [seed.json]}, or
 * in-process with {@link #start(int, String, String)} (port 0 picks a free port; {@link #url()}
 * gives the base address to hand to the SDK). It listens on every local interface.
 *
 * <p><b>Auth.</b> Every request must carry HTTP Basic credentials {@code appId:appToken} equal to
 * the ones the server was started with; otherwise 401.
 *
 * <p><b>Seeding.</b> {@link #seed(String)} (and the optional file given to {@code main}) takes
 * <pre>
 * {"devices": [{"device": {Device JSON, "identifier": "hex id" required},
 *               "owner": "email", "secret": "hex", "firmware": {"version": "x.y.z", "data": "hex"}}],
 *  "meshes":  [{mesh record, see below}]}
 * </pre>
 * Every key but {@code device.identifier} is optional. Device ids are hex, kept lowercase. A seed
 * replaces a device or mesh of the same id.
 *
 * <p><b>Records.</b> A device record is the Device JSON as the SDK's model has it (identifier,
 * color, formFactor, hardwareRevision, shadow, status, settings, pendingSettings), plus its owner,
 * secret and firmware kept beside it. A mesh record is
 * {@code {"meshIdentifier": n, "name", "type", "devices": [hex], "settings": {...},
 * "settingsVersion": n, "assetTracking": bool, "message": "hex", "commands": [string],
 * "confirmations": {"hex id": version}}}. {@code message} is the mesh message buffer that
 * gateways push to the mesh's devices. The settings version starts at 1 and goes up by one with
 * every change to the mesh (devices added or removed, a command queued, asset tracking enabled).
 *
 * <p><b>Routes</b> ({@code {id}} = device id hex, {@code {m}} = mesh id; unknown device or mesh:
 * 404; JSON in and out):
 * <ul>
 * <li>{@code GET /devices/{id}}: the device record. A shadow always carries {@code tags}
 * ({@code []} when none).</li>
 * <li>{@code PUT /devices/{id}} with a partial Device: merged into the record (objects merge key
 * by key, arrays and plain values replace, absent or null keys leave the value as it is); then
 * every value of {@code pendingSettings} that {@code settings} holds at the same place (arrays
 * compared element by element) counts as applied and is dropped, with the objects and arrays it
 * leaves empty; 200 with the merged record.</li>
 * <li>{@code GET /devices/{id}/owner}: {@code {"data":{"email":...}}}; 404 when it has none.</li>
 * <li>{@code POST /devices/{id}/challenge} with {@code {"challenge":"hex"}}: 200
 * {@code {"challengeResponse":"hex","cloudChallenge":"hex"}}, where the response is
 * {@link #challengeAnswer}(secret, challenge) and the cloud challenge is 16 fresh random bytes
 * that the server remembers; 404 when the device has no secret.</li>
 * <li>{@code POST /devices/{id}/challenge/verify} with {@code {"challengeResponse":"hex"}}: 204
 * when it equals {@link #challengeAnswer}(secret, the remembered cloud challenge), else 403. The
 * remembered challenge is used up either way.</li>
 * <li>{@code GET /devices/{id}/firmware}: {@code {"version":...}}; {@code GET
 * /devices/{id}/firmware/data}: the firmware image as {@code application/octet-stream}; 404 when
 * the device has no firmware.</li>
 * <li>{@code GET /devices/{id}/mesh-message}: {@code {"data":"hex","settingsVersion":n}} of the
 * mesh holding the device; {@code GET /devices/{id}/commands}: that mesh's queued commands
 * (strings), which this call takes off the queue. 404 when no mesh holds the device.</li>
 * <li>{@code POST /meshes} with {@code {"name","type","devices":[hex],"settings":{...}}}: 201 with
 * the new mesh record; 404 when a device is unknown.</li>
 * <li>{@code GET /meshes}: every mesh record, in creation order; {@code GET /meshes/{m}}: one.</li>
 * <li>{@code POST /meshes/{m}/devices} and {@code POST /meshes/{m}/devices/remove} with
 * {@code {"devices":[hex]}}: 200 {@code {"successes":[hex],"failures":[hex]}}. Adding fails for
 * unknown devices; removing fails for devices not in the mesh.</li>
 * <li>{@code POST /meshes/{m}/commands} with {@code {"command":"START_UWB_RANGING"}} (or
 * {@code PREPARE_NEARABLES_SCAN_REPORT}, any string is queued): 204.</li>
 * <li>{@code PUT /meshes/{m}/asset-tracking} with {@code {"enabled":bool}}: 204.</li>
 * <li>{@code GET /meshes/{m}/settings-version}: {@code {"settingsVersion":n}}.</li>
 * <li>{@code POST /meshes/confirmations} with {@code [{"deviceId":"hex","settingsVersion":n}]}:
 * stored in the confirmations of the mesh holding each device; 204; 404 for a device in no
 * mesh.</li>
 * <li>{@code POST /scan-reports} with any JSON object (a mesh scan report): stored, 204;
 * {@code GET /scan-reports}: every report stored, in arrival order.</li>
 * </ul>
 */
public final class CloudStandIn {

  private static final int CHALLENGE_LENGTH = 16;

  private final HttpServer server;
  private final String expectedAuth;
  private final Map<String, DeviceEntry> devices = new LinkedHashMap<>();
  private final Map<Integer, JsonObject> meshes = new LinkedHashMap<>();
  private final JsonArray scanReports = new JsonArray();
  private final SecureRandom random = new SecureRandom();
  private int nextMeshId = 1;

  private static final class DeviceEntry {
    JsonObject device;
    String owner;
    byte[] secret;
    String firmwareVersion;
    byte[] firmwareData;
    byte[] cloudChallenge;
  }

  private static final class Reply extends Exception {
    final int status;
    final String body;

    Reply(int status, String body) {
      super(body, null, false, false);
      this.status = status;
      this.body = body;
    }
  }

  private CloudStandIn(HttpServer server, String appId, String appToken) {
    this.server = server;
    this.expectedAuth = "Basic " + Base64.getEncoder()
        .encodeToString((appId + ":" + appToken).getBytes(StandardCharsets.UTF_8));
    server.createContext("/", this::handle);
  }

  /** Starts a server on {@code port} (0: any free port) that accepts these credentials only. */
  public static CloudStandIn start(int port, String appId, String appToken) throws IOException {
    CloudStandIn standIn = new CloudStandIn(HttpServer.create(new InetSocketAddress(port), 0),
        appId, appToken);
    standIn.server.start();
    return standIn;
  }

  /** The base address of this server, for {@code EstimoteSDK.setCloudBaseUrl}. */
  public String url() {
    return "http://localhost:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /**
   * The answer to a challenge, as the stand-in devices compute it too: the first 16 bytes of
   * HMAC-SHA256 keyed with the device's secret over the challenge bytes.
   */
  public static byte[] challengeAnswer(byte[] secret, byte[] challenge) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(secret, "HmacSHA256"));
      return Arrays.copyOf(mac.doFinal(challenge), CHALLENGE_LENGTH);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Adds or replaces devices and meshes; the format is in the class comment. */
  public synchronized void seed(String json) {
    JsonObject root = parse(json).getAsJsonObject();
    if (root.has("devices")) {
      for (JsonElement element : root.getAsJsonArray("devices")) {
        JsonObject seed = element.getAsJsonObject();
        DeviceEntry entry = new DeviceEntry();
        entry.device = seed.getAsJsonObject("device");
        String id = entry.device.get("identifier").getAsString().toLowerCase(Locale.ROOT);
        entry.device.addProperty("identifier", id);
        entry.owner = seed.has("owner") ? seed.get("owner").getAsString() : null;
        entry.secret = seed.has("secret") ? unhex(seed.get("secret").getAsString()) : null;
        if (seed.has("firmware")) {
          JsonObject firmware = seed.getAsJsonObject("firmware");
          entry.firmwareVersion = firmware.get("version").getAsString();
          entry.firmwareData = firmware.has("data")
              ? unhex(firmware.get("data").getAsString()) : new byte[0];
        }
        devices.put(id, entry);
      }
    }
    if (root.has("meshes")) {
      for (JsonElement element : root.getAsJsonArray("meshes")) {
        JsonObject mesh = element.getAsJsonObject();
        int id = mesh.get("meshIdentifier").getAsInt();
        nextMeshId = Math.max(nextMeshId, id + 1);
        meshes.put(id, completeMesh(mesh, id));
      }
    }
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 3) {
      System.err.println("usage: CloudStandIn <port> <appId> <appToken> [seed.json]");
      System.exit(2);
    }
    CloudStandIn standIn = start(Integer.parseInt(args[0]), args[1], args[2]);
    if (args.length > 3) {
      standIn.seed(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8));
    }
    System.out.println("cloud stand-in listening at " + standIn.url());
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status;
    String type = "application/json";
    byte[] out;
    try {
      if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        throw error(401, "bad app id or token");
      }
      String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
      Object result;
      synchronized (this) {
        result = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
      }
      if (result instanceof byte[]) {
        type = "application/octet-stream";
        out = (byte[]) result;
        status = 200;
      } else if (result == null) {
        out = new byte[0];
        status = 204;
      } else {
        out = result.toString().getBytes(StandardCharsets.UTF_8);
        status = exchange.getRequestMethod().equals("POST")
            && exchange.getRequestURI().getPath().equals("/meshes") ? 201 : 200;
      }
    } catch (Reply reply) {
      status = reply.status;
      out = reply.body.getBytes(StandardCharsets.UTF_8);
    } catch (RuntimeException e) {
      status = 400;
      out = error(400, String.valueOf(e)).body.getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, status == 204 ? -1 : out.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(out);
    }
  }

  private Object route(String method, String path, String body) throws Reply {
    String[] p = path.substring(1).split("/");
    String key = method + " " + p[0] + (p.length > 2 ? "/" + String.join("/",
        Arrays.copyOfRange(p, 2, p.length)) : "");
    if (p[0].equals("devices") && p.length > 1) {
      return routeDevice(key, entryOf(p[1]), body);
    }
    if (key.equals("POST meshes") && p.length > 1 && p[1].equals("confirmations")) {
      for (JsonElement element : parse(body).getAsJsonArray()) {
        JsonObject confirmation = element.getAsJsonObject();
        String id = confirmation.get("deviceId").getAsString().toLowerCase(Locale.ROOT);
        meshOf(id).getAsJsonObject("confirmations").add(id, confirmation.get("settingsVersion"));
      }
      return null;
    }
    if (p[0].equals("meshes") && p.length > 1) {
      JsonObject mesh = meshes.get(Integer.valueOf(p[1]));
      if (mesh == null) {
        throw error(404, "unknown mesh");
      }
      return routeMesh(key, mesh, body);
    }
    switch (key) {
      case "GET meshes":
        JsonArray all = new JsonArray();
        meshes.values().forEach(all::add);
        return all;
      case "POST meshes":
        JsonObject request = parse(body).getAsJsonObject();
        for (JsonElement id : request.getAsJsonArray("devices")) {
          entryOf(id.getAsString());
        }
        int id = nextMeshId++;
        request.addProperty("meshIdentifier", id);
        JsonObject mesh = completeMesh(request, id);
        meshes.put(id, mesh);
        return mesh;
      case "GET scan-reports":
        return scanReports;
      case "POST scan-reports":
        scanReports.add(parse(body).getAsJsonObject());
        return null;
      default:
        throw error(404, "no such route");
    }
  }

  private Object routeDevice(String key, DeviceEntry entry, String body) throws Reply {
    String id = entry.device.get("identifier").getAsString();
    switch (key) {
      case "GET devices":
        return withTags(entry.device);
      case "PUT devices":
        JsonObject update = parse(body).getAsJsonObject();
        update.remove("identifier");
        merge(entry.device, update);
        if (entry.device.has("pendingSettings")
            && dropApplied(entry.device.get("pendingSettings"), entry.device.get("settings"))) {
          entry.device.remove("pendingSettings");
        }
        return withTags(entry.device);
      case "GET devices/owner":
        if (entry.owner == null) {
          throw error(404, "no owner");
        }
        JsonObject owner = new JsonObject();
        owner.add("data", strings("email", entry.owner));
        return owner;
      case "POST devices/challenge": {
        byte[] secret = secretOf(entry);
        byte[] challenge = unhex(field(body, "challenge"));
        entry.cloudChallenge = new byte[CHALLENGE_LENGTH];
        random.nextBytes(entry.cloudChallenge);
        return strings("challengeResponse", hex(challengeAnswer(secret, challenge)),
            "cloudChallenge", hex(entry.cloudChallenge));
      }
      case "POST devices/challenge/verify": {
        byte[] secret = secretOf(entry);
        byte[] expected = entry.cloudChallenge == null
            ? null : challengeAnswer(secret, entry.cloudChallenge);
        entry.cloudChallenge = null;
        if (expected == null || !Arrays.equals(expected, unhex(field(body, "challengeResponse")))) {
          throw error(403, "challenge response rejected");
        }
        return null;
      }
      case "GET devices/firmware":
        return strings("version", firmwareOf(entry).firmwareVersion);
      case "GET devices/firmware/data":
        return firmwareOf(entry).firmwareData;
      case "GET devices/mesh-message": {
        JsonObject mesh = meshOf(id);
        JsonObject message = new JsonObject();
        message.add("data", mesh.get("message"));
        message.add("settingsVersion", mesh.get("settingsVersion"));
        return message;
      }
      case "GET devices/commands": {
        JsonObject mesh = meshOf(id);
        JsonArray commands = mesh.getAsJsonArray("commands");
        mesh.add("commands", new JsonArray());
        return commands;
      }
      default:
        throw error(404, "no such route");
    }
  }

  private Object routeMesh(String key, JsonObject mesh, String body) throws Reply {
    JsonArray members = mesh.getAsJsonArray("devices");
    switch (key) {
      case "GET meshes":
        return mesh;
      case "GET meshes/settings-version":
        JsonObject version = new JsonObject();
        version.add("settingsVersion", mesh.get("settingsVersion"));
        return version;
      case "POST meshes/devices":
      case "POST meshes/devices/remove":
        boolean add = key.endsWith("devices");
        JsonArray successes = new JsonArray();
        JsonArray failures = new JsonArray();
        for (JsonElement element : parse(body).getAsJsonObject()
            .getAsJsonArray("devices")) {
          JsonPrimitive id = new JsonPrimitive(element.getAsString().toLowerCase(Locale.ROOT));
          boolean done = add ? devices.containsKey(id.getAsString()) : members.remove(id);
          if (done && add && !members.contains(id)) {
            members.add(id);
          }
          (done ? successes : failures).add(id);
        }
        if (successes.size() > 0) {
          bump(mesh);
        }
        JsonObject response = new JsonObject();
        response.add("successes", successes);
        response.add("failures", failures);
        return response;
      case "POST meshes/commands":
        mesh.getAsJsonArray("commands").add(new JsonPrimitive(field(body, "command")));
        bump(mesh);
        return null;
      case "PUT meshes/asset-tracking":
        mesh.add("assetTracking", parse(body).getAsJsonObject().get("enabled"));
        bump(mesh);
        return null;
      default:
        throw error(404, "no such route");
    }
  }

  private DeviceEntry entryOf(String id) throws Reply {
    DeviceEntry entry = devices.get(id.toLowerCase(Locale.ROOT));
    if (entry == null) {
      throw error(404, "unknown device " + id);
    }
    return entry;
  }

  private static byte[] secretOf(DeviceEntry entry) throws Reply {
    if (entry.secret == null) {
      throw error(404, "device has no secret");
    }
    return entry.secret;
  }

  private static DeviceEntry firmwareOf(DeviceEntry entry) throws Reply {
    if (entry.firmwareVersion == null) {
      throw error(404, "no firmware for device");
    }
    return entry;
  }

  private JsonObject meshOf(String deviceId) throws Reply {
    JsonPrimitive id = new JsonPrimitive(deviceId);
    for (JsonObject mesh : meshes.values()) {
      if (mesh.getAsJsonArray("devices").contains(id)) {
        return mesh;
      }
    }
    throw error(404, "device " + deviceId + " is in no mesh");
  }

  private static JsonObject completeMesh(JsonObject mesh, int id) {
    JsonArray ids = new JsonArray();
    if (mesh.has("devices")) {
      for (JsonElement element : mesh.getAsJsonArray("devices")) {
        ids.add(new JsonPrimitive(element.getAsString().toLowerCase(Locale.ROOT)));
      }
    }
    mesh.add("devices", ids);
    mesh.addProperty("meshIdentifier", id);
    defaultTo(mesh, "type", new JsonPrimitive("STANDARD"));
    defaultTo(mesh, "settings", new JsonObject());
    defaultTo(mesh, "settingsVersion", new JsonPrimitive(1));
    defaultTo(mesh, "assetTracking", new JsonPrimitive(false));
    defaultTo(mesh, "message", new JsonPrimitive(""));
    defaultTo(mesh, "commands", new JsonArray());
    defaultTo(mesh, "confirmations", new JsonObject());
    return mesh;
  }

  private static void defaultTo(JsonObject object, String key, JsonElement value) {
    if (!object.has(key) || object.get(key).isJsonNull()) {
      object.add(key, value);
    }
  }

  private static void bump(JsonObject mesh) {
    mesh.addProperty("settingsVersion", mesh.get("settingsVersion").getAsInt() + 1);
  }

  private static JsonObject withTags(JsonObject device) {
    JsonElement shadow = device.get("shadow");
    if (shadow != null && shadow.isJsonObject()) {
      defaultTo(shadow.getAsJsonObject(), "tags", new JsonArray());
    }
    return device;
  }

  private static void merge(JsonObject into, JsonObject update) {
    for (Map.Entry<String, JsonElement> e : update.entrySet()) {
      JsonElement old = into.get(e.getKey());
      if (e.getValue().isJsonNull()) {
        continue;
      }
      if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
        merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
      } else {
        into.add(e.getKey(), e.getValue());
      }
    }
  }

  /**
   * Drops from {@code pending} what {@code settings} holds at the same place.
   *
   * @return whether nothing is left of {@code pending}
   */
  private static boolean dropApplied(JsonElement pending, JsonElement settings) {
    if (pending.isJsonObject() && settings != null && settings.isJsonObject()) {
      JsonObject object = pending.getAsJsonObject();
      for (Map.Entry<String, JsonElement> e : new ArrayList<>(object.entrySet())) {
        if (dropApplied(e.getValue(), settings.getAsJsonObject().get(e.getKey()))) {
          object.remove(e.getKey());
        }
      }
      return object.entrySet().isEmpty();
    }
    if (pending.isJsonArray() && settings != null && settings.isJsonArray()) {
      JsonArray array = pending.getAsJsonArray();
      boolean empty = true;
      for (int i = 0; i < array.size(); i++) {
        empty = i < settings.getAsJsonArray().size()
            && dropApplied(array.get(i), settings.getAsJsonArray().get(i)) && empty;
      }
      return empty;
    }
    return pending.equals(settings);
  }

  private static String field(String body, String name) {
    return parse(body).getAsJsonObject().get(name).getAsString();
  }

  private static JsonObject strings(String... keysAndValues) {
    JsonObject object = new JsonObject();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
    }
    return object;
  }

  private static JsonElement parse(String json) {
    return new JsonParser().parse(json);
  }

  private static Reply error(int status, String message) {
    JsonObject body = new JsonObject();
    body.addProperty("error", message);
    return new Reply(status, body.toString());
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  static byte[] unhex(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }
}
