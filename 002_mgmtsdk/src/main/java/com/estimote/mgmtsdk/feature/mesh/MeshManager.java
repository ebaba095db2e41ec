/*
 * Declares the asynchronous mesh operations. Each takes creation data or an integer mesh
 * identifier and reports its outcome through a MeshCallback instead of a return value.
 */
package com.estimote.mgmtsdk.feature.mesh;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.List;

public interface MeshManager {

    void createMesh(List<DeviceId> devices, String meshName, Device.Settings settingsToShare, MeshCallback<Mesh> callbackForCreate);

    void removeMesh(Integer meshId, MeshCallback<Boolean> callbackForRemove);

    void fetchMeshList(MeshCallback<List<Mesh>> callback);

    void fetchMeshDetails(Integer meshId, MeshCallback<Mesh> callback);

    void createAutomapingCommand(Integer meshId, MeshCallback<Void> callback);

    void enableAssetTrackingForNetworkIdentifier(Integer meshId, MeshCallback<Void> callback);

    void prepareNearablesScanReportCommandForNetworkIdentifier(Integer meshId, MeshCallback<Void> callback);


    /**
     * Result channel for every operation: implementations call onSuccess with the typed result or
     * onError with the failure.
     */
    interface MeshCallback<T>{

    void onSuccess(T result);
    void onError(EstimoteException exception);

    }

}
