/*
 * Each test runs InternalEstimoteCloud against the server started by CloudStandIn, which is seeded
 * with two devices and reached through setCloudBaseUrl. Every call goes through await, which idles
 * the main looper until the callback arrives and asserts that the callback ran on the main looper.
 * ok and failure then unwrap the outcome, so each test reads as plain sequential calls. The server
 * is rebuilt for each test, so writes made by one test are not seen by another.
 */
package com.estimote.coresdk.cloud.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.model.ChallengeResponse;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.DeviceOwner;
import com.estimote.coresdk.cloud.model.MeshInfo;
import com.estimote.coresdk.cloud.model.MeshResponse;
import com.estimote.coresdk.cloud.model.MeshType;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class InternalEstimoteCloudTest {

  /**
   * ID is the fully described seeded device. OTHER is seeded with only its identifier.
   */
  private static final String ID = "0123456789abcdef0123456789abcdef";
  private static final String OTHER = "aabbccddeeff0011";
  /**
   * The seeded device's secret, written into the seed and reused by the test to compute the
   * expected challenge answers.
   */
  private static final byte[] SECRET = DeviceId.fromString("00112233445566778899aabbccddeeff").toBytes();
  private static final String UUID_TEXT = "b9407f30-f5f8-466e-aff9-25556b57fe6d";

  /**
   * The singleton takes its credentials from EstimoteSDK at call time, which is why reinitializing
   * with another token changes the outcome of later calls.
   */
  private final InternalEstimoteCloud cloud = InternalEstimoteCloud.getInstance();
  // Upper case on purpose: the client must send the cloud's lowercase spelling.
  private final DeviceId device = DeviceId.fromString(ID.toUpperCase());
  private final DeviceId other = DeviceId.fromString(OTHER);
  private CloudStandIn server;

  @Before
  public void setUp() throws Exception {
    // The app id and token match the EstimoteSDK.initialize call below, so requests are
    // authorized.
    server = CloudStandIn.start(0, "app", "token");
    // The first device carries an owner, the secret, a shadow (name, development mode, tags) and
    // one iBeacon advertiser with major 7. The tests below assert these values back.
    server.seed("{\"devices\":[{\"owner\":\"owner@example.org\",\"secret\":\""
        + DeviceId.fromBytes(SECRET) + "\",\"device\":{\"identifier\":\"" + ID + "\","
        + "\"shadow\":{\"name\":\"desk\",\"developmentMode\":true,\"tags\":[\"a\"]},"
        + "\"settings\":{\"advertisers\":{\"iBeacon\":[{\"index\":1,\"major\":7,\"uuid\":\""
        + UUID_TEXT + "\"}]}}}},{\"device\":{\"identifier\":\"" + OTHER + "\"}}]}");
    EstimoteSDK.initialize(RuntimeEnvironment.getApplication(), "app", "token");
    EstimoteSDK.setCloudBaseUrl(server.url());
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void readsTheDeviceRecordAndItsOwner() {
    // The result type is inferred from the assignment, so ok casts the untyped callback result to
    // Device.
    Device record = ok(cb -> cloud.getDeviceSettings(device, cb));
    assertEquals(device, record.identifier);
    assertEquals("desk", record.shadow.name);
    Device.BeaconAdvertiser beacon = record.settings.advertisers.iBeacon.get(0);
    assertEquals(Integer.valueOf(7), beacon.major);
    assertEquals(UUID.fromString(UUID_TEXT), beacon.uuid);

    DeviceOwner owner = ok(cb -> cloud.getDeviceOwner(device, cb));
    assertEquals("owner@example.org", owner.data.email);
  }

  @Test
  public void aPartialWriteChangesOnlyWhatItCarries() {
    Device update = new Device();
    update.identifier = device;
    update.shadow = new Device.Shadow();
    update.shadow.name = "shelf";
    // Only identifier and shadow.name are set. The read that follows shows that the fields left
    // null are kept from the seed, not erased.
    Device merged = ok(cb -> cloud.synchronizeDeviceSettings(update, cb));
    assertEquals("shelf", merged.shadow.name);

    Device record = ok(cb -> cloud.getDeviceSettings(device, cb));
    assertEquals("shelf", record.shadow.name);
    assertEquals(Boolean.TRUE, record.shadow.developmentMode);
    assertEquals(Arrays.asList("a"), record.shadow.tags);
    assertEquals(Integer.valueOf(7), record.settings.advertisers.iBeacon.get(0).major);
  }

  @Test
  public void aMeshIsCreatedListedFetchedAndChanged() {
    Device.Settings shared = new Device.Settings();
    shared.generalSettings = new Device.GeneralSettings();
    shared.generalSettings.motionDetection = true;
    // The mesh starts with one device. The list below has exactly one entry because the server is
    // fresh for this test.
    MeshInfo created = ok(cb -> cloud.createMeshNetwork(Arrays.asList(device), "office", shared,
        MeshType.STANDARD, cb));
    assertEquals("office", created.name);
    assertEquals(Arrays.asList(device), created.devices);

    List<MeshInfo> all = ok(cloud::fetchAllMeshNetworks);
    assertEquals(1, all.size());
    assertEquals(created.meshIdentifier, all.get(0).meshIdentifier);

    DeviceId unknown = DeviceId.fromString("ffff");
    // OTHER is seeded and "ffff" is not, so the response splits the ids into successes and
    // failures.
    MeshResponse added = ok(cb -> cloud.addDevicesToMesh(Arrays.asList(other, unknown),
        created.meshIdentifier, cb));
    assertEquals(Arrays.asList(other), added.successes);
    assertEquals(Arrays.asList(unknown), added.failures);
    MeshResponse removed = ok(cb -> cloud.removeDevicesFromMesh(Arrays.asList(device),
        created.meshIdentifier, cb));
    assertEquals(Arrays.asList(device), removed.successes);
    // A call that succeeds with a null result still completes, because await uses a separate flag
    // to mark completion.
    assertNull(ok(cb -> cloud.createStartUwbRangingCommandForMesh(created.meshIdentifier, cb)));

    MeshInfo fetched = ok(cb -> cloud.fetchMeshNetworkWithId(created.meshIdentifier, cb));
    assertEquals("office", fetched.name);
    // Only OTHER is left, since the first device was removed above.
    assertEquals(Arrays.asList(other), fetched.devices);
  }

  @Test
  public void theChallengeExchangeIsAnsweredAndTheDeviceAnswerVerified() {
    byte[] challenge = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    ChallengeResponse response =
        ok(cb -> cloud.exchangeChallenges(device, hex(challenge), cb));
    // The server answers the client's challenge with challengeAnswer(SECRET, challenge), and the
    // expected value here is computed the same way.
    assertEquals(hex(CloudStandIn.challengeAnswer(SECRET, challenge)), response.challengeResponse);

    // Answers the cloud's own challenge as the device would. A successful verification delivers a
    // null result.
    String answer = hex(CloudStandIn.challengeAnswer(SECRET,
        DeviceId.fromString(response.cloudChallenge).toBytes()));
    assertNull(ok(cb -> cloud.verifyChallengeResponse(device, answer, cb)));

    // A fresh exchange brings a fresh cloud challenge: the old answer no longer passes.
    ok(cb -> cloud.exchangeChallenges(device, hex(challenge), cb));
    // The second exchange replaces the cloud challenge, so the old answer now fails with 403.
    assertEquals(403, failure(cb -> cloud.verifyChallengeResponse(device, answer, cb)).errorCode);
  }

  @Test
  public void failuresArriveAsCloudExceptions() {
    EstimoteCloudException notFound =
        failure(cb -> cloud.getDeviceSettings(DeviceId.fromString("ffff"), cb));
    // An unknown id gives 404, with the server's message in the exception body.
    assertEquals(404, notFound.errorCode);
    assertTrue(notFound.body, notFound.body.contains("unknown device"));

    // A wrong token gives 401. The right token is restored before the server stops, so the last
    // failure comes from the server being unreachable, not from authorization.
    EstimoteSDK.initialize(RuntimeEnvironment.getApplication(), "app", "wrong");
    assertEquals(401, failure(cb -> cloud.getDeviceSettings(device, cb)).errorCode);

    EstimoteSDK.initialize(RuntimeEnvironment.getApplication(), "app", "token");
    server.stop();
    EstimoteCloudException unreachable = failure(cb -> cloud.getDeviceSettings(device, cb));
    // A failed connection has no HTTP status, so the code is -1 and the underlying error is
    // attached as the cause.
    assertEquals(-1, unreachable.errorCode);
    assertNotNull(unreachable.getCause());
  }

  // Raw, so that one lambda shape serves every result type.
  @SuppressWarnings("rawtypes")
  private interface Call {
    void run(CloudCallback callback);
  }

  private static String hex(byte[] bytes) {
    return DeviceId.fromBytes(bytes).toHexString();
  }

  /**
   * Wraps the cloud error as the cause, so a failing test shows it. A wrong T is not caught here:
   * because of erasure, the ClassCastException appears at the caller's assignment.
   */
  private static <T> T ok(Call call) {
    Object[] outcome = await(call);
    if (outcome[1] != null) {
      throw new AssertionError("cloud call failed", (Throwable) outcome[1]);
    }
    @SuppressWarnings("unchecked") T result = (T) outcome[0];
    return result;
  }

  private static EstimoteCloudException failure(Call call) {
    Object[] outcome = await(call);
    // A success leaves outcome[1] null and fails this assertion.
    assertNotNull("expected a failure", outcome[1]);
    return (EstimoteCloudException) outcome[1];
  }

  /** Runs the call and idles the main looper until its callback ran there: {result, error}. */
  private static Object[] await(Call call) {
    // The slots are result, error and a done flag. The flag is needed because a successful result
    // can be null.
    Object[] outcome = new Object[3];
    call.run(new CloudCallback<Object>() {
      @Override
      public void success(Object result) {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        outcome[0] = result;
        outcome[2] = true;
      }

      @Override
      public void failure(EstimoteCloudException e) {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        outcome[1] = e;
        outcome[2] = true;
      }
    });
    // This is a wall-clock deadline. Each pass idles the main looper so that a callback posted
    // there can run, then sleeps 2 ms so the request can make progress.
    long deadline = System.currentTimeMillis() + 10000;
    while (outcome[2] == null) {
      assertTrue("no callback within 10 s", System.currentTimeMillis() < deadline);
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        // An interrupt during the wait is turned into a test failure.
        throw new AssertionError(e);
      }
    }
    return outcome;
  }
}
