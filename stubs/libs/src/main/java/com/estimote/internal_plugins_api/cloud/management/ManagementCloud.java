// Replaces com.estimote.internal_plugins_api.cloud.management.ManagementCloud (an outside
// library). Java, because its callers read getMeshesList() both as a method and as a property.
package com.estimote.internal_plugins_api.cloud.management;

import java.util.List;

import io.reactivex.Observable;

/**
 * The cloud's mesh calls as the gateways and the management SDK use them. Every call runs off
 * the calling thread and, on success, emits once and completes; a failed request ends in onError.
 */
public interface ManagementCloud {

  /** The meshes the app has in the cloud. */
  Observable<List<CloudMeshConfig>> getMeshesList();

  /** The mesh's settings version as the cloud holds it now. */
  Observable<CloudMeshSettingsVersion> getMeshSettingsVersion(long meshId);

  /** Tells the cloud which settings version each device now runs. */
  Observable<Object> confirmMeshSettings(List<MeshSettingsConfirmationRequest> requests);

  /** Uploads a nearables scan report read from a mesh device. */
  Observable<Object> sendMeshScanReport(MeshScanReport report);
}
