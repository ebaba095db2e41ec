/*
 * Builds a ConfirmMeshSettingsToCloudUseCase on demand by taking a
 * ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase and a
 * ConfirmSettingsVersionBasedOnScannedConnectivityPackets from their providers and passing both to
 * LightMeshGatewayModule.provideConfirmMeshSettingsToCloudUseCase. The constructor or create()
 * only stores the module and the two providers. get() does the work on each call, with no caching
 * in this class, and rejects a null result.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LightMeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory
        implements Factory<ConfirmMeshSettingsToCloudUseCase> {
  private final LightMeshGatewayModule module;

  /**
   * Supplies the first argument of the module call.
   */
  private final Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase> scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider;

  /**
   * Supplies the ConfirmSettingsVersionBasedOnScannedConnectivityPackets instance that is the
   * second argument of the module call.
   */
  private final Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets> confirmSettingsVersionToCloudUseCaseProvider;

  public LightMeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory(
      LightMeshGatewayModule module,
      Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase> scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider,
      Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets> confirmSettingsVersionToCloudUseCaseProvider) {
    // These asserts run only when the JVM has assertions enabled. Without them a null argument is
    // stored here and shows up later as a NullPointerException inside get().
    assert module != null;
    this.module = module;
    assert scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider != null;
    this.scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider = scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider;
    assert confirmSettingsVersionToCloudUseCaseProvider != null;
    this.confirmSettingsVersionToCloudUseCaseProvider = confirmSettingsVersionToCloudUseCaseProvider;
  }

  @Override
  public ConfirmMeshSettingsToCloudUseCase get() {
    // Java evaluates arguments left to right, so the scan use case is fetched before the
    // confirm-version one. If the module method returns null, Preconditions.checkNotNull throws a
    // NullPointerException with the message below rather than returning null to the caller.
    return Preconditions.checkNotNull(
        module.provideConfirmMeshSettingsToCloudUseCase(
            scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider.get(),
            confirmSettingsVersionToCloudUseCaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equal to the constructor, returning the instance typed as the Factory
   * interface.
   */
  public static Factory<ConfirmMeshSettingsToCloudUseCase> create(
      LightMeshGatewayModule module,
      Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase>
          scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider,
      Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets>
          confirmSettingsVersionToCloudUseCaseProvider) {
    return new LightMeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory(
        module, scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCaseProvider, confirmSettingsVersionToCloudUseCaseProvider);
  }
}
