/*
 * Only constants: the service UUID and its two characteristic UUIDs, fixed at class load, with a
 * private constructor so the class is never built.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import java.util.UUID;

/**
 * GATT UUIDs of the nearable authentication service. The values are invented for this SDK and
 * its device stand-ins; a nearable using other UUIDs is refused by {@code NearablesProtocol}.
 */
public class EstimoteUuid {

  public static final UUID AUTH_SERVICE = UUID.fromString("66F01000-9419-4254-9FAE-A87AD6AD3586");
  public static final UUID AUTH_SEED_CHAR = UUID.fromString("66F01001-9419-4254-9FAE-A87AD6AD3586");
  public static final UUID AUTH_VECTOR_CHAR = UUID.fromString("66F01002-9419-4254-9FAE-A87AD6AD3586");

  private EstimoteUuid() {
  }
}
