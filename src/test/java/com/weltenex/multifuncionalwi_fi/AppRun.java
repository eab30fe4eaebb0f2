package com.weltenex.multifuncionalwi_fi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import device.DisplayDevice;

/**
 * Starts MainActivity as the app is started, with the "Preferencias"/"IP" setting pointing at the
 * device stand-in on this machine, and waits until the device's SetAll has reached the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    DisplayDevice device;
    ActivityController<MainActivity> run;
    MainActivity activity;
    Conexion con;
    /** Messages from the device that the app has handled, counted after the screens' listeners. */
    final AtomicInteger handled = new AtomicInteger();

    @Before
    public void launch() throws Exception {
        device = DisplayDevice.begin();
        // The tests' own CurrentTime messages decide what the clock shows.
        device.ticking = false;
        // Conexion is a process-wide singleton: each test starts with a new one.
        Field instance = Conexion.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putString("IP", "127.0.0.1").commit();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        run = Robolectric.buildActivity(MainActivity.class).setup();
        activity = run.get();
        con = Conexion.getInstance();
        until(() -> con.tipo_display != 0);
        pause(200);
        handled.set(device.sent.get());
        con.setConnectionListener(new Conexion.ConnectionListener() {
            public void onConnect() {
            }

            public void onChangeData(String data) {
                handled.incrementAndGet();
            }

            public void onCurrentTimeChange() {
                handled.incrementAndGet();
            }

            public void onDisconnect() {
            }
        });
    }

    @After
    public void shutdown() throws Exception {
        // Leaving the app closes its connection and stops its reconnect task.
        run.pause().stop().destroy();
        device.end();
    }

    /** Runs the main looper, its clock kept near the real one, until the condition holds. */
    static void until(BooleanSupplier condition) {
        until(condition, () -> "timed out");
    }

    static void until(BooleanSupplier condition, Supplier<String> failure) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail(failure.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() >= end);
    }

    static void untilText(TextView view, String text) {
        until(() -> view.getText().toString().equals(text), () -> "shows " + view.getText() + ", not " + text);
    }

    /**
     * Waits until the screens have handled all that the device sent, including its answers to
     * what the app sends meanwhile.
     */
    void settle() {
        int seen;
        do {
            seen = device.sent.get();
            until(() -> handled.get() >= device.sent.get());
            pause(250);
        } while (device.sent.get() != seen);
    }

    /**
     * Sends messages as the device does, lets the app take them all in before its screens run, as
     * when they come close together, then waits until the screens have handled them.
     */
    void fromDevice(String... messages) {
        for (String m : messages) device.broadcast(m);
        long deadline = System.currentTimeMillis() + 10000;
        while (handled.get() < device.sent.get() && System.currentTimeMillis() < deadline) Thread.onSpinWait();
        settle();
    }

    /** Pulls to refresh as a swipe down does: the spinner shows and the screen's listener runs. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    <T extends Fragment> T screen(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type);
    }
}
