/*
 * Builds a DeviceCameraFactory from a context, a thread configuration and a set of available
 * cameras, and reports a device-unavailable failure as a setup failure instead.
 */
package app.factory;

import android.content.Context;

import cameracore.DeviceUnavailableException;
import cameracore.SetupException;

import cameras.DeviceCameraFactory;

import java.util.LinkedHashSet;

public final class ScannerFactory {

    /**
     * Turns DeviceUnavailableException into SetupException, so callers handle a single checked
     * setup failure.
     */
    public static DeviceCameraFactory create(Context context, Object threadConfig, LinkedHashSet availableCameras) throws SetupException {
        try {
            // The set goes to the factory as given; a LinkedHashSet keeps the cameras in insertion
            // order.
            return new DeviceCameraFactory(context, threadConfig, availableCameras);
        } catch (DeviceUnavailableException e) {
            throw new SetupException(e);
        }
    }

}
