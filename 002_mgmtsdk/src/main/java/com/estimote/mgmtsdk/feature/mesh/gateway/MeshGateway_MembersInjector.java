/*
 * Fills the estimoteMeshGateway field of a MeshGateway with a value pulled from the provider given
 * at construction. DaggerMeshGatewayComponent calls injectMembers from its inject method.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class MeshGateway_MembersInjector implements MembersInjector<MeshGateway> {
    private final Provider<EstimoteMeshGateway> estimoteMeshGatewayProvider;

    public MeshGateway_MembersInjector(Provider<EstimoteMeshGateway> estimoteMeshGatewayProvider) {
        assert estimoteMeshGatewayProvider != null;
        this.estimoteMeshGatewayProvider = estimoteMeshGatewayProvider;
    }

    public static MembersInjector<MeshGateway> create(
            Provider<EstimoteMeshGateway> estimoteMeshGatewayProvider) {
        return new MeshGateway_MembersInjector(estimoteMeshGatewayProvider);
    }

    @Override
    public void injectMembers(MeshGateway instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Calls get on every injection, so whether separate MeshGateway objects share one gateway
        // depends on the provider. The component passes a DoubleCheck-wrapped provider, which
        // yields the same instance each time.
        instance.estimoteMeshGateway = estimoteMeshGatewayProvider.get();
    }
}
