package com.weltenex.multifuncionalwi_fi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import device.DisplayDevice;

/**
 * Starts MainActivity as the app is started, with the "Preferencias"/"IP" setting pointing at the
 * device stand-in on this machine, and waits until the device's SetAll has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    DisplayDevice device;
    MainActivity activity;
    Conexion con;
    final AtomicInteger changes = new AtomicInteger();

    @Before
    public void launch() throws Exception {
        device = DisplayDevice.begin();
        // Conexion is a process-wide singleton: each test starts with a new one.
        Field instance = Conexion.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putString("IP", "127.0.0.1").commit();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        con = Conexion.getInstance();
        con.setConnectionListener(new Conexion.ConnectionListener() {
            public void onConnect() {
            }

            public void onChangeData(String data) {
                changes.incrementAndGet();
            }

            public void onCurrentTimeChange() {
            }

            public void onDisconnect() {
            }
        });
        until(() -> con.tipo_display != 0);
    }

    @After
    public void shutdown() throws Exception {
        con.timer.removeCallbacks(con.runTimer);
        con.ws.disconnect();
        device.end();
    }

    /** Runs the main looper, its clock kept near the real one, until the condition holds. */
    static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void untilText(TextView view, String text) {
        until(() -> view.getText().toString().equals(text));
    }

    /** Sends messages as the device does, then waits until the screens have handled them. */
    void fromDevice(String... messages) {
        int target = changes.get() + messages.length;
        for (String m : messages) device.broadcast(m);
        until(() -> changes.get() >= target);
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Fragment> T screen(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type);
    }
}
