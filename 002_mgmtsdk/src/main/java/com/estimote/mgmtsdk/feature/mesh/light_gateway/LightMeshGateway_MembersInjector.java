/*
 * Fills the gateway field of a LightMeshGateway with the value taken from its gateway provider.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway;

import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.EstimoteLightGateway;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LightMeshGateway_MembersInjector  implements MembersInjector<LightMeshGateway> {
  private final Provider<EstimoteLightGateway> gatewayProvider;

  public LightMeshGateway_MembersInjector(Provider<EstimoteLightGateway> gatewayProvider) {
    assert gatewayProvider != null;
    this.gatewayProvider = gatewayProvider;
  }

  public static MembersInjector<LightMeshGateway> create(
      Provider<EstimoteLightGateway> gatewayProvider) {
    return new LightMeshGateway_MembersInjector(gatewayProvider);
  }

  @Override
  public void injectMembers(LightMeshGateway instance) {
    // A null target is rejected up front with a NullPointerException rather than failing on the
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again and overwrites the field's previous value; whether the
    // same instance comes back depends on the provider.
    instance.gateway = gatewayProvider.get();
  }
}
