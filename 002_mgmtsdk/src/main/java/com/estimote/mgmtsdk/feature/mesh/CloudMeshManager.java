/*
 * Implements MeshManager mostly by forwarding each request to one InternalEstimoteCloud and
 * adapting its CloudCallback replies to the caller's MeshCallback. Successful cloud replies are
 * either wrapped from MeshInfo into Mesh objects or, for the command requests, relayed as Void.
 * Cloud failures go unchanged to onError. The manager keeps no state beyond the cloud reference,
 * so its calls are independent and may come in any order. Every method is void, so results reach
 * the caller only through the supplied callback.
 */
package com.estimote.mgmtsdk.feature.mesh;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.MeshInfo;
import com.estimote.coresdk.cloud.model.MeshType;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.LinkedList;
import java.util.List;

class CloudMeshManager implements MeshManager{


    /**
     * Sole dependency. Every cloud-backed method goes through this instance, which
     * MeshManagerFactory takes from InternalEstimoteCloud.getInstance().
     */
    private final InternalEstimoteCloud internalEstimoteCloud;


    CloudMeshManager(InternalEstimoteCloud internalEstimoteCloud) {
        // Null is checked here at construction, so a missing cloud shows up when the manager is
        // built rather than on its first request.
        Preconditions.checkNotNull(internalEstimoteCloud);
        this.internalEstimoteCloud =internalEstimoteCloud;
    }


    @Override
    public void createMesh(List<DeviceId> devices, String meshName, Device.Settings settingsToShare, final MeshManager.MeshCallback<Mesh> callbackForCreate) {


        // The mesh type is fixed to MeshType.STANDARD, so callers cannot pick another type through
        // this interface. The devices, name and settings go to the cloud unchanged.
        internalEstimoteCloud.createMeshNetwork(devices, meshName, settingsToShare, MeshType.STANDARD, new CloudCallback<MeshInfo>() {
            @Override
            public void success(MeshInfo m) {
                // The cloud's MeshInfo is wrapped, not converted field by field. The Mesh getters
                // read straight from it.
                callbackForCreate.onSuccess(new Mesh(m));
            }


            @Override
            public void failure(EstimoteCloudException serverException) {
                // The EstimoteCloudException is passed as-is to onError, which takes the wider
                // EstimoteException type, so callers see the server's own exception.
                callbackForCreate.onError(serverException);
            }
        });
    }

    @Override
    public void removeMesh(final Integer meshId, final MeshManager.MeshCallback<Boolean> callbackForRemove) {
        //TODO implement this

            callbackForRemove.onError(new EstimoteException("Unimplemented yet. "));
    }


    @Override
    public void fetchMeshList(final MeshManager.MeshCallback<List<Mesh>> callback) {
        internalEstimoteCloud.fetchAllMeshNetworks(new CloudCallback<List<MeshInfo>>() {
            @Override
            public void success(List<MeshInfo> meshes) {
                // A fresh list is built on every reply. When the cloud returns no meshes, the
                // caller gets an empty list rather than an error.
                List<Mesh> meshList = new LinkedList<>();

                // Keeps the cloud's order, one Mesh per MeshInfo. For example, replies for meshes
                // 7 and 3 become [Mesh(7), Mesh(3)].
                for(MeshInfo m: meshes){
                    meshList.add(new Mesh(m));
                }

                callback.onSuccess(meshList);

            }

            @Override
            public void failure(EstimoteCloudException serverException) {
                callback.onError(serverException);
            }
        });

    }

    @Override
    public void fetchMeshDetails(Integer meshId, final MeshCallback<Mesh> callback) {
        // meshId is forwarded unchanged, and the single MeshInfo reply is wrapped the same way
        // createMesh wraps its result.
        internalEstimoteCloud.fetchMeshNetworkWithId(meshId, new CloudCallback<MeshInfo>() {
            @Override
            public void success(MeshInfo mesh) {
                callback.onSuccess(new Mesh(mesh));
            }

            @Override
            public void failure(EstimoteCloudException serverException) {
                callback.onError(serverException);
            }
        });
    }


    @Override
    public void createAutomapingCommand(Integer meshId, final MeshManager.MeshCallback<Void> callback) {

        // The cloud reply carries no payload. The Void value, which can only be null, is simply
        // relayed to the caller.
        internalEstimoteCloud.createStartUwbRangingCommandForMesh(meshId, new CloudCallback<Void>() {
            @Override
            public void success(Void aVoid) {
                callback.onSuccess(aVoid);
            }

            @Override
            public void failure(EstimoteCloudException serverException) {
                callback.onError(serverException);
            }
        });
    }


    @Override
    public void enableAssetTrackingForNetworkIdentifier(Integer meshId, MeshManager.MeshCallback<Void> callback) {

        // Same relay pattern as createAutomapingCommand: the cloud call and both outcomes pass
        // straight through, with no local checks on meshId.
        internalEstimoteCloud.enableAssetTrackingForNetworkIdentifier(meshId, new CloudCallback<Void>() {
            @Override
            public void success(Void aVoid) {
                callback.onSuccess(aVoid);
            }

            @Override
            public void failure(EstimoteCloudException serverException) {
                callback.onError(serverException);
            }
        });


    }

    @Override
    public void prepareNearablesScanReportCommandForNetworkIdentifier(Integer meshId, MeshManager.MeshCallback<Void> callback) {

        // Only the cloud is contacted here. As with the other command methods, nothing is sent to
        // a device from this class.
        internalEstimoteCloud.createPrepareNearablesScanReportCommandForMesh(meshId, new CloudCallback<Void>() {
            @Override
            public void success(Void aVoid) {
                callback.onSuccess(aVoid);
            }

            @Override
            public void failure(EstimoteCloudException serverException) {
                callback.onError(serverException);
            }
        });


    }
}
