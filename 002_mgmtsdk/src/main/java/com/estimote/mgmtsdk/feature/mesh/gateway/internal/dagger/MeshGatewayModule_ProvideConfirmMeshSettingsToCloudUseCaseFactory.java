/*
 * Builds a ConfirmMeshSettingsToCloudUseCase for injection from two dependencies, the
 * packet-scanning use case and a ConfirmSettingsVersionBasedOnScannedConnectivityPackets instance.
 * The module and both providers are stored at construction and only read afterwards. Each get()
 * pulls one value from each provider and passes both to the module's
 * provideConfirmMeshSettingsToCloudUseCase. Whether those values are shared or fresh depends on
 * the providers, not on this class.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory
    implements Factory<ConfirmMeshSettingsToCloudUseCase> {
  private final MeshGatewayModule module;

  /**
   * Read once per get(), and always before the other provider, because Java evaluates method
   * arguments from left to right.
   */
  private final Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase>
      scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider;

  /**
   * Despite its field name, this yields ConfirmSettingsVersionBasedOnScannedConnectivityPackets
   * instances, which become the second argument to the module method.
   */
  private final Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets>
      confirmSettingsVersionToCloudUseCaseProvider;

  public MeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory(
      MeshGatewayModule module,
      Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase>
          scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider,
      Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets>
          confirmSettingsVersionToCloudUseCaseProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider is
    // stored silently and get() later fails with a NullPointerException at the provider call.
    assert module != null;
    this.module = module;
    assert scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider != null;
    this.scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider = scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider;
    assert confirmSettingsVersionToCloudUseCaseProvider != null;
    this.confirmSettingsVersionToCloudUseCaseProvider =
        confirmSettingsVersionToCloudUseCaseProvider;
  }

  @Override
  public ConfirmMeshSettingsToCloudUseCase get() {
    // The result is checked here, so a null from the module throws NullPointerException with the
    // message below instead of being injected.
    return Preconditions.checkNotNull(
        module.provideConfirmMeshSettingsToCloudUseCase(
            scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider.get(),
            confirmSettingsVersionToCloudUseCaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that does the same as the constructor, taking the same arguments in the
   * same order.
   */
  public static Factory<ConfirmMeshSettingsToCloudUseCase> create(
      MeshGatewayModule module,
      Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase>
          scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider,
      Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets>
          confirmSettingsVersionToCloudUseCaseProvider) {
    return new MeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory(
        module, scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider,
        confirmSettingsVersionToCloudUseCaseProvider);
  }
}
