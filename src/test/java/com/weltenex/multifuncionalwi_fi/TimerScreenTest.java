/*
 * Checks the timer and stopwatch start-time pickers in six-digit and four-digit layouts, the
 * confirmation dialog placed before each send, and pull to refresh on this screen and on the setup
 * screen. confirm clicks a send button and then a button of the dialog that click opens. set and
 * assertShows work on a pair of hour and minute pickers. Sent commands are read back from
 * device.received after settle.
 */
package com.weltenex.multifuncionalwi_fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import device.DisplayDevice;

/** The timer and stopwatch screen, and pull to refresh on it and on setup. */
public class TimerScreenTest extends AppRun {

    /**
     * answer is a DialogInterface button constant, BUTTON_POSITIVE to send or BUTTON_NEGATIVE to
     * cancel.
     */
    static void confirm(Button send, int answer) {
        send.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(answer).performClick();
    }

    static void set(NumberPicker hours, int h, NumberPicker minutes, int m) {
        hours.setValue(h);
        minutes.setValue(m);
    }

    static void assertShows(NumberPicker hours, int h, NumberPicker minutes, int m) {
        assertEquals(Arrays.asList(h, m), Arrays.asList(hours.getValue(), minutes.getValue()));
    }

    @Test
    public void sixDigitStartTimesAreConfirmedThenSent() {
        Temp_Crono_Fragment t = screen(Temp_Crono_Fragment.class);
        // In the six-digit layout the seconds picker is visible and the HH:MM and MM:SS radio
        // buttons are hidden.
        assertShows(t.npTimerHr, 0, t.npTimerMin, 5);
        assertEquals(View.VISIBLE, t.npTimerSeg.getVisibility());
        assertEquals(View.GONE, t.rbHH_MM_Timer.getVisibility());
        set(t.npTimerHr, 1, t.npTimerMin, 5);
        t.npTimerSeg.setValue(30);
        // Hours 1, minutes 5 and seconds 30 go out as SelectedTimer=1:5:30, with no zero padding.
        confirm(t.btnEnviarTimer, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("El tiempo de inicio del timer ha cambiado.", ShadowToast.getTextOfLatestToast());
        set(t.npCronoHr, 0, t.npCronoMin, 10);
        confirm(t.btnEnviarCrono, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(Arrays.asList("Request", "SelectedTimer=1:5:30", "SelectedCrono=0:10:0"), device.received);
        // A SelectedCrono message refills all three stopwatch pickers, so 2:3:4 gives 2, 3 and 4.
        fromDevice("SelectedCrono=2:3:4");
        assertShows(t.npCronoHr, 2, t.npCronoMin, 3);
        assertEquals(4, t.npCronoSeg.getValue());
    }

    @Test
    public void fourDigitLayoutsSendAndReload() {
        Temp_Crono_Fragment t = screen(Temp_Crono_Fragment.class);
        device.tipoDisplay = 4;
        // Four-digit times carry a fourth field that matches the checked radio button, 0 for HH:MM
        // and 1 for MM:SS. "2:15:0:0" puts 2 and 15 in the two pickers, and "0:12:30:1" puts 12
        // and 30 there because MM:SS is chosen.
        device.selectedTimer = "2:15:0:0";
        device.selectedCrono = "0:12:30:1";
        device.formatoCR = true;
        fromDevice(device.setAll());
        assertEquals(View.GONE, t.npTimerSeg.getVisibility());
        assertEquals(View.GONE, t.tvPtsCrono.getVisibility());
        assertEquals(View.VISIBLE, t.rbMM_SS_Crono.getVisibility());
        assertTrue(t.rbHH_MM_Timer.isChecked());
        assertShows(t.npTimerHr, 2, t.npTimerMin, 15);
        assertTrue(t.rbMM_SS_Crono.isChecked());
        assertShows(t.npCronoHr, 12, t.npCronoMin, 30);

        // In MM:SS the two pickers stand for minutes and seconds, so 7 and 45 are sent as
        // 0:7:45:1, while in HH:MM 1 and 20 become 1:20:0:0.
        t.rbMM_SS_Timer.performClick();
        set(t.npTimerHr, 7, t.npTimerMin, 45);
        confirm(t.btnEnviarTimer, DialogInterface.BUTTON_POSITIVE);
        settle();
        t.rbHH_MM_Crono.performClick();
        set(t.npCronoHr, 1, t.npCronoMin, 20);
        confirm(t.btnEnviarCrono, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertTrue(t.rbMM_SS_Timer.isChecked());
        assertShows(t.npTimerHr, 7, t.npTimerMin, 45);
        assertTrue(t.rbHH_MM_Crono.isChecked());
        assertShows(t.npCronoHr, 1, t.npCronoMin, 20);

        // Both confirmations are cancelled, and the list holds only the two accepted sends.
        confirm(t.btnEnviarTimer, DialogInterface.BUTTON_NEGATIVE);
        confirm(t.btnEnviarCrono, DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals(Arrays.asList("Request", "SelectedTimer=0:7:45:1", "SelectedCrono=1:20:0:0"), device.received);
    }

    @Test
    public void pullToRefreshOnSetupAndTimerScreens() throws Exception {
        Temp_Crono_Fragment t = screen(Temp_Crono_Fragment.class);
        // The setup screen is fetched for its refresh layout, and each pull is expected to add one
        // Request and then stop refreshing, giving three with the initial one.
        SwipeRefreshLayout[] layouts = {screen(SetupFragment.class).refreshLayout, t.swipeRefresh};
        for (SwipeRefreshLayout layout : layouts) {
            pull(layout);
            until(() -> !layout.isRefreshing());
        }
        assertEquals(Arrays.asList("Request", "Request", "Request"), device.received);

        // Touching a picker suspends pull to refresh until the picker stops scrolling, or, for a
        // tap, until the finger lifts.
        long now = SystemClock.uptimeMillis();
        // A touch down disables pull to refresh at once, and after a drag and lift the test waits,
        // because it is re-enabled only once scrolling ends.
        t.npTimerMin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(t.swipeRefresh.isEnabled());
        t.npTimerMin.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, 10, 200, 0));
        t.npTimerMin.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 10, 200, 0));
        until(() -> t.swipeRefresh.isEnabled());
        long tap = SystemClock.uptimeMillis();
        t.npTimerMin.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 10, 10, 0));
        t.npTimerMin.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(t.swipeRefresh.isEnabled());

        // After device.end the test waits until the send button is disabled, and from then on a
        // pull is expected to leave refreshing off.
        device.end();
        until(() -> !t.btnEnviarTimer.isEnabled());
        for (SwipeRefreshLayout layout : layouts) {
            pull(layout);
            assertFalse(layout.isRefreshing());
        }
        // Replaces the ended device with a newly begun one.
        device = DisplayDevice.begin();
    }
}
