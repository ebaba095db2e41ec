/*
 * Supplies the BluetoothScanner by delegating to MeshGatewayModule.provideBluetoothScanner, with
 * no inputs of its own.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("WeakerAccess")
public final class MeshGatewayModule_ProvideBluetoothScannerFactory
        implements Factory<BluetoothScanner> {
    private final MeshGatewayModule module;

    public MeshGatewayModule_ProvideBluetoothScannerFactory(MeshGatewayModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public BluetoothScanner get() {
        // The module is called on every get, and a null return is rejected with a
        // NullPointerException. The component's DoubleCheck wrapper limits the call to the first
        // request.
        return Preconditions.checkNotNull(
                module.provideBluetoothScanner(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BluetoothScanner> create(MeshGatewayModule module) {
        return new MeshGatewayModule_ProvideBluetoothScannerFactory(module);
    }
}
