/*
 * Puts Robolectric's phone in the state the app expects: external storage mounted, Bluetooth
 * enabled, and a created LFBluetootService whose binder any bindService for that component
 * receives. Each call builds a fresh service, which then becomes the one getInstent returns.
 */
package com.torrotro.eboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Environment;

import com.torrotro.eboard.bluetoothcore.LFBluetootService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's part under Robolectric: storage mounted, Bluetooth on, and the bound
 * LFBluetootService's binder registered, as a phone would do.
 */
public class Phone {

    public static LFBluetootService ready() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Application application = RuntimeEnvironment.getApplication();
        LFBluetootService service = Robolectric.setupService(LFBluetootService.class);
        // Robolectric hands this binder to every bindService for the component, in place of the
        // system's binding.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, LFBluetootService.class), service.onBind(null));
        return service;
    }
}
