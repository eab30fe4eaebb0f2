/*
 * Drives the clock app's screens with key=value messages passed to fromDevice, then checks the
 * text, visibility and state that result, along with the commands the app sends back, which are
 * recorded in device.received. Each test gets a screen fragment first. It then alternates between
 * feeding messages or clicking buttons and making assertions, and it calls settle after each click
 * before reading the result. The four-digit test replays a table of message batches in which state
 * carries over from one row to the next.
 */
package com.weltenex.multifuncionalwi_fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Device messages, the clock screen's display and its commands. */
public class ClockScreenTest extends AppRun {

    @Test
    public void deviceMessagesReachStateAndScreens() {
        SetupFragment setup = screen(SetupFragment.class);
        fromDevice("Brillo=3", "Volumen=9", "Wifi_ap_changed_event=RelojSala", "NTP=time.nist.gov,2,1",
                "Wifi_conected_event=127.0.0.2,127.0.0.1,255.0.0.0", "Network_event=Enable_ntp_event",
                "SelectedTimer=1:2:3");
        // Brightness is shown one above the received value, so Brillo=3 reads as level 4, while
        // volume 9 shows unchanged as 9.
        assertEquals("Nivel: 4", setup.tNivelBrillo.getText().toString());
        assertEquals("Nivel: 9", setup.tNivelVolumen.getText().toString());
        assertEquals("SSID: RelojSala", setup.tNombreWiFiAP.getText().toString());
        // The NTP message packs the server, the time zone and the summer-time flag separated by
        // commas, so "time.nist.gov,2,1" gives zone 2 and summer time "Sí".
        assertEquals("Servidor NTP: time.nist.gov", setup.tServidorNTP.getText().toString());
        assertEquals("Zona horaria: 2", setup.tZonaHoraria.getText().toString());
        assertEquals("Horario de verano: Sí", setup.tHorarioVerano.getText().toString());
        assertEquals("IP: 127.0.0.2", setup.tIPSTA.getText().toString());
        assertEquals("Estado: Activado y sincronizado", setup.tEstadoNTP.getText().toString());
        // SelectedTimer=1:2:3 also reaches the timer screen, whose minute picker then holds the
        // middle field, 2.
        assertEquals(2, screen(Temp_Crono_Fragment.class).npTimerMin.getValue());
        assertEquals("127.0.0.2", activity.getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                .getString("IP", ""));
        fromDevice("Power=0", "Hour_format=0", "Network_event=Disable_ntp_event");
        // Power=0 relabels the switch, Hour_format=0 selects 12-hour mode, and disabling NTP
        // raises a lost-connection toast.
        assertEquals("Apagado", setup.swPower.getText().toString());
        assertTrue(setup.rb12Horas.isChecked());
        assertEquals("Se ha perdido la conexión con el servidor NTP.", ShadowToast.getTextOfLatestToast());
        fromDevice("Network_event=Wifi_disconected_event");
        // After a Wi-Fi disconnect the NTP status reads "Sin conexión" instead of the earlier
        // synchronized text.
        assertEquals("Estado: Sin conexión", setup.tEstadoNTP.getText().toString());
    }

    @Test
    public void clockShowsTimeModeAndButtons() {
        MainFragment main = screen(MainFragment.class);
        fromDevice("CurrentTime=12:34:56");
        assertEquals("12:34:56", main.tvClock.getText().toString());
        assertEquals("Reloj", main.tvMode.getText().toString());
        // In clock mode the start button is expected to be hidden.
        assertEquals(View.GONE, main.btnArranque.getVisibility());
        // Mode=1 switches to the timer, and with EstadoTR=3 the clock text is expected to be empty
        // even though a time arrives, while the reset button becomes visible.
        fromDevice("Mode=1", "EstadoTR=3", "CurrentTime=00:04:59");
        assertEquals("", main.tvClock.getText().toString());
        assertEquals("Timer", main.tvMode.getText().toString());
        assertEquals(View.VISIBLE, main.btnReset.getVisibility());
        fromDevice("Mode=2");
        assertEquals("Cronómetro", main.tvMode.getText().toString());
    }

    /**
     * Clicks a button, lets pending work run through settle, then checks the clock text, which the
     * mode steps below expect to show a short tag such as "TR", "CL" or "CR".
     */
    void click(View button, TextView clock, String shown) {
        button.performClick();
        settle();
        assertEquals(shown, clock.getText().toString());
    }

    @Test
    public void commandsStepTheModeAndDriveTimerAndStopwatch() {
        MainFragment main = screen(MainFragment.class);
        // Right steps the mode forward from clock to timer (Mode=1) to stopwatch (Mode=2), and
        // left steps back and wraps from clock to stopwatch, as the last three clicks show.
        click(main.btnRight, main.tvClock, "TR");
        assertEquals("Timer", main.tvMode.getText().toString());
        main.btnArranque.performClick();
        settle();
        // Start, pause and reset are expected to move estadoTR through 1, 2 and 0.
        assertEquals(1, con.estadoTR);
        main.btnPause.performClick();
        settle();
        assertEquals(2, con.estadoTR);
        click(main.btnReset, main.tvClock, "--:--:--");
        assertEquals(0, con.estadoTR);
        click(main.btnRight, main.tvClock, "CR");
        main.btnArranque.performClick();
        settle();
        assertEquals(1, con.estadoCR);
        click(main.btnLeft, main.tvClock, "TR");
        click(main.btnLeft, main.tvClock, "CL");
        click(main.btnLeft, main.tvClock, "CR");
        // The first recorded entry is "Request", which is present before any click, and each later
        // entry matches one action above in order.
        assertEquals(Arrays.asList("Request", "Mode=1", "CmdArrancar", "CmdPause", "CmdReset", "Mode=2",
                "CmdArrancar", "Mode=1", "Mode=0", "Mode=2"), device.received);

        // Other notifications become toasts here; "Hora" ones only on the setup screen and
        // "tiempo de inicio" ones only on the timer screen, each one even when the next message
        // comes at once.
        fromDevice("Notification=Alarma terminada", "CurrentTime=12:34:56", "Notification=Hora actualizada",
                "SelectedCrono=0:1:0");
        // Exactly three toasts are expected, and the latest is the stopwatch start-time notice
        // that follows SelectedCrono.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Alarma terminada") && ShadowToast.showedToast("Hora actualizada"));
        assertEquals("El tiempo de inicio del cronómetro ha cambiado.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fourDigitDisplayFormats() {
        MainFragment main = screen(MainFragment.class);
        // With tipoDisplay set to 4, the messages from device.setAll are fed in so that the rows
        // below run in four-digit mode.
        device.tipoDisplay = 4;
        fromDevice(device.setAll());
        // Each row is a message batch followed by the expected clock text. In clock mode 09:05:42
        // (even second) shows "9 05" and 09:05:43 shows "9:05". A running timer at 01:30:42 shows
        // "1 30", a paused one (EstadoTR=2) at the same second shows "1:30", and EstadoTR=3 shows
        // blank on the even second.
        String[][] cases = {
                {"CurrentTime=09:05:42", "9 05"},
                {"CurrentTime=09:05:43", "9:05"},
                {"Mode=1", "FormatoTR=0", "EstadoTR=1", "CurrentTime=01:30:42", "1 30"},
                {"EstadoTR=3", "CurrentTime=01:30:42", ""},
                {"CurrentTime=01:30:43", "1:30"},
                {"EstadoTR=2", "CurrentTime=01:30:42", "1:30"},
                {"FormatoTR=1", "EstadoTR=3", "CurrentTime=00:07:42", ""},
                {"CurrentTime=00:07:43", "7:00"},
                {"EstadoTR=1", "CurrentTime=00:07:30", "7:30"},
                {"Mode=2", "FormatoCR=0", "EstadoCR=1", "CurrentTime=01:30:42", "1 30"},
                {"EstadoCR=2", "CurrentTime=01:30:43", "1:30"},
                {"FormatoCR=1", "CurrentTime=00:07:30", "7:30"},
                {"Notification=Reset", "--:--"},
        };
        for (String[] c : cases) {
            // All entries but the last are fed as messages, the last is the expected text, and the
            // whole row serves as the failure message so that a mismatch names its case.
            fromDevice(Arrays.copyOf(c, c.length - 1));
            assertEquals(Arrays.toString(c), c[c.length - 1], main.tvClock.getText().toString());
        }
    }

    @Test
    public void deviceMessageRules() {
        SetupFragment setup = screen(SetupFragment.class);
        // Reset clears the state of the active mode only.
        fromDevice("Mode=1", "EstadoTR=1", "EstadoCR=1", "Notification=Reset");
        assertEquals(0, con.estadoTR);
        assertEquals(1, con.estadoCR);
        // Manual sync clears the NTP sync flag.
        assertTrue(con.ntp_activated);
        fromDevice("SyncMode=1");
        assertFalse(con.ntp_activated);
        assertEquals("Estado: Desactivado", setup.tEstadoNTP.getText().toString());
        // A station on DHCP has no fixed address to show.
        fromDevice("Wifi_sta_changed_event=Oficina,1");
        assertEquals("IP: -", setup.tIPSTA.getText().toString());
        assertEquals("Modo de configuración de IP: DHCP", setup.tModoConfiguracionSTA.getText().toString());
        assertEquals("Estado: Desconectado", setup.tEstadoWifiSTA.getText().toString());
    }
}
