/*
 * Checks the start: the app connects to the saved address and shows the device's state, falls back
 * to dashes and disabled controls when the device goes away, and reconnects once a device listens
 * again.
 */
package com.weltenex.multifuncionalwi_fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import device.DisplayDevice;

public class StartTest extends AppRun {

    @Test
    public void connectsToTheSavedAddressShowsTheDeviceAndReconnects() throws Exception {
        MainFragment main = screen(MainFragment.class);
        SetupFragment setup = screen(SetupFragment.class);
        // The app's first command after connecting is Request.
        assertEquals("Request", device.received.get(0));
        untilText(main.tvMode, "Reloj");
        assertTrue(main.tvClock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("IP: 127.0.0.1", setup.tIPSTA.getText().toString());
        assertTrue(main.btnRight.isEnabled());

        device.end();
        untilText(main.tvClock, "--:--:--");
        assertEquals("---", main.tvMode.getText().toString());
        assertFalse(main.btnRight.isEnabled());
        assertEquals("IP: -", setup.tIPSTA.getText().toString());
        assertFalse(setup.swPower.isEnabled());
        assertFalse(screen(Temp_Crono_Fragment.class).btnEnviarTimer.isEnabled());

        // A new device on the same address is reached without any user action, and it receives a
        // Request again.
        device = DisplayDevice.begin();
        untilText(main.tvMode, "Reloj");
        assertTrue(device.received.contains("Request"));
        assertEquals("IP: 127.0.0.1", setup.tIPSTA.getText().toString());

        // Left and started again: the first run's screens and connection are let go, so a
        // notification shows once, on the new clock screen.
        run.pause().stop().destroy();
        run = Robolectric.buildActivity(MainActivity.class).setup();
        activity = run.get();
        untilText(screen(MainFragment.class).tvMode, "Reloj");
        settle();
        // Counted just before the notification so only its toast is compared.
        int shown = ShadowToast.shownToastCount();
        fromDevice("Notification=Alarma terminada");
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }
}
