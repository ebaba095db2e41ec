package com.estimote.mgmtsdk.feature.mesh;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.MeshInfo;
import com.estimote.coresdk.cloud.model.MeshResponse;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;

import java.util.LinkedList;
import java.util.List;

/**
 * Client-side view of one mesh, built from a single MeshInfo that the getters and add/remove read
 * directly.
 */
public class Mesh {

    private MeshInfo meshObject;


    public Mesh(MeshInfo mesh) {

        // Stored without a null check. A null MeshInfo fails only later, in a getter or in
        // addDevice/removeDevice.
        this.meshObject = mesh;


    }	/** Add device to mesh. It updates a cloud mesh and syncs mesh settings to the device.
     *  Waiting for confirmation that settings is in place, is not included.
     */
    public void addDevice(final DeviceId deviceId, final DeviceConnection connection, final MeshManager.MeshCallback<Boolean> callback) {
        // Both checks run before any cloud call. A null or disconnected connection throws to the
        // caller instead of reaching the callback.
        Preconditions.checkNotNull(connection, "Connection object must not be null");
        Preconditions.checkArgument(connection.isConnected(), "Connection to device must be established before adding it to mesh.");

        // The cloud API takes a list, so the single device goes into a one-element list.
        List<DeviceId> devicesToAdd = new LinkedList<>();
        devicesToAdd.add(deviceId);


        // Uses the instance from InternalEstimoteCloud.getInstance(), not the cloud given to
        // CloudMeshManager.
        InternalEstimoteCloud.getInstance().addDevicesToMesh(devicesToAdd, meshObject.meshIdentifier, new CloudCallback<MeshResponse>() {
            @Override
            public void success(MeshResponse meshResponse) {

                // A successful cloud call can still leave the device out. Only a device listed in
                // successes counts as added, and a null successes list counts as not added.
                if (meshResponse.successes != null && meshResponse.successes.contains(deviceId)) {


                    // The cloud is updated first and the device is synced only after the cloud
                    // confirmed it. A failed cloud step never touches the device.
                    connection.syncSettings(new DeviceConnection.SyncSettingsCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess(true);
                        }

                        @Override
                        public void onError(DeviceConnectionException e) {

                            // The connection error is not forwarded. The caller gets this fixed
                            // message instead.
                            callback.onError(new EstimoteException("Unable to sync device after adding it to mesh."));
                        }
                    });
                } else {

                    callback.onError(new EstimoteException("Unable to add device to mesh."));
                }

            }

            @Override
            public void failure(EstimoteCloudException serverException) {

                callback.onError(serverException);
            }
        });


    }

    /** Remove device from mesh. It updates cloud mesh and syncs mesh settings to the device.
     *  Waiting for confirmation that settings is in place, is not included.
     */

    public void removeDevice(final DeviceId deviceId, final DeviceConnection connection, final MeshManager.MeshCallback<Boolean> callback) {

        Preconditions.checkNotNull(connection, "Connection object must not be null");
        Preconditions.checkArgument(connection.isConnected(), "Connection to device must be established before removing it from mesh.");

        List<DeviceId> devicesToRemove = new LinkedList<>();
        devicesToRemove.add(deviceId);


        InternalEstimoteCloud.getInstance().removeDevicesFromMesh(devicesToRemove, meshObject.meshIdentifier, new CloudCallback<MeshResponse>() {
            @Override
            public void success(MeshResponse meshResponse) {

                // Same rule as in addDevice: only a device listed in a non-null successes list
                // triggers the sync.
                if (meshResponse.successes != null && meshResponse.successes.contains(deviceId)) {

                    connection.syncSettings(new DeviceConnection.SyncSettingsCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess(true);
                        }

                        @Override
                        public void onError(DeviceConnectionException e) {

                            callback.onError(new EstimoteException("Unable to sync device after removing it from mesh."));
                        }
                    });

                } else {

                    // Unlike addDevice, a device the cloud did not confirm gives onSuccess(false),
                    // not onError, and no sync is attempted.
                    callback.onSuccess(false);

                }

            }

            @Override
            public void failure(EstimoteCloudException serverException) {

                callback.onError(serverException);
            }
        });

    }




    /**
     * Get name of mesh.
     * @return Returns name of mesh.
     */
    public String getName(){
        return this.meshObject.name;
    }


    /**
     * Get identifier (int) of mesh.
     * @return Returns identifier (int) of mesh.
     */
    public Integer getId(){
        return this.meshObject.meshIdentifier;
    }

    /**
     * Get list of devices that belongs to mesh. If cloud has changed it will not be updated automatically, retrieve device list again from cloud manually.
     * @return Returns list of devices that belongs to mesh. If cloud has changed it will not be updated automatically, retrieve device list again from cloud manually.
     */
    public List<DeviceId> getDevices(){
        // Returns the list held by the MeshInfo directly, so changes made by the caller show up in
        // this Mesh.
        return this.meshObject.devices;
    }


}
