/*
 * Returns a new CloudMeshManager over InternalEstimoteCloud.getInstance() on each get call.
 */
package com.estimote.mgmtsdk.feature.mesh;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;

public class MeshManagerFactory {

    public MeshManager get( ){

        return new CloudMeshManager(InternalEstimoteCloud.getInstance());
    }
}
