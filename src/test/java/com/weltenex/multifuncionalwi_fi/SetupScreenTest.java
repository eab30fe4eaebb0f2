/*
 * Exercises the setup screen. It covers the status shown before any message, the order in which
 * NTP status texts take precedence, power gating of the controls, and the commands sent by the
 * switch, seek bars, radio buttons and three configuration dialogs. Dialog tests open a dialog
 * with open, fill fields by view id with type, and press Aceptar, and accept also checks the toast
 * that rejected input raises. Sent commands are read from device.received, whose first entry is
 * "Request" in every test here, so comparisons start at index 1 or include it.
 */
package com.weltenex.multifuncionalwi_fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The setup screen. */
public class SetupScreenTest extends AppRun {

    /**
     * Returns a view's text as a String so assertions stay short.
     */
    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void showsTheDeviceStatus() {
        SetupFragment s = screen(SetupFragment.class);
        // These values hold before any message in this test, and brightness progress 7 is shown as
        // level 8 while volume progress 15 shows as 15.
        assertTrue(s.swPower.isChecked());
        assertEquals("Encendido", text(s.swPower));
        assertEquals("Estado: Conectado", text(s.tEstadoWifiSTA));
        assertEquals("SSID: CasaWiFi", text(s.tNombreWiFiSTA));
        assertEquals("Modo de configuración de IP: DHCP", text(s.tModoConfiguracionSTA));
        assertEquals("IP: 127.0.0.1", text(s.tIPSTA));
        assertEquals("Gateway: -", text(s.tGatewaySTA));
        assertEquals("Subnet: -", text(s.tSubnetSTA));
        assertEquals("SSID: Multifuncional", text(s.tNombreWiFiAP));
        assertTrue(s.rbNTP.isChecked());
        assertEquals("Servidor NTP: pool.ntp.org", text(s.tServidorNTP));
        assertEquals("Estado: Activado y sincronizado", text(s.tEstadoNTP));
        assertEquals("Zona horaria: -5", text(s.tZonaHoraria));
        assertEquals("Horario de verano: No", text(s.tHorarioVerano));
        assertTrue(s.rb24Horas.isChecked());
        assertEquals("Nivel: 8", text(s.tNivelBrillo));
        assertEquals(7, s.sbBrillo.getProgress());
        assertEquals("Nivel: 15", text(s.tNivelVolumen));
        assertEquals(15, s.sbVolumen.getProgress());
        // The manual-sync button is disabled while rbNTP is checked, and powerGatesTheControls
        // shows it enabled once SyncMode=1 arrives.
        assertFalse(s.btnSincronizarHoraManual.isEnabled());
    }

    @Test
    public void ntpStatusOrder() {
        SetupFragment s = screen(SetupFragment.class);
        // Each step changes one more flag and replays the full state through setAll. A failed NTP
        // sync gives the error text, manual sync overrides it with "Desactivado", and no Wi-Fi
        // overrides both with "Sin conexión".
        device.ntpActivated = false;
        fromDevice(device.setAll());
        assertEquals("Estado: Activado, error al sincronizar", text(s.tEstadoNTP));
        device.syncManual = true;
        fromDevice(device.setAll());
        assertEquals("Estado: Desactivado", text(s.tEstadoNTP));
        device.wifiConnected = false;
        fromDevice(device.setAll());
        assertEquals("Estado: Sin conexión", text(s.tEstadoNTP));
    }

    @Test
    public void powerGatesTheControls() {
        SetupFragment s = screen(SetupFragment.class);
        // These nine controls follow the power state, while the power switch itself is expected to
        // stay enabled when power is off.
        View[] gated = {s.btnConfigurarWiFiSTA, s.btnConfigurarWiFiAP, s.rbNTP, s.rbManual, s.btnConfigurarNTP,
                s.rb12Horas, s.rb24Horas, s.sbBrillo, s.sbVolumen};
        fromDevice("Power=0");
        assertTrue(s.swPower.isEnabled());
        for (View v : gated) assertFalse(v.isEnabled());
        // The manual-sync button is checked separately because it needs SyncMode=1 as well as
        // power.
        fromDevice("Power=1", "SyncMode=1");
        for (View v : gated) assertTrue(v.isEnabled());
        assertTrue(s.btnSincronizarHoraManual.isEnabled());
    }

    @Test
    public void directControlsSendTheirCommands() {
        SetupFragment s = screen(SetupFragment.class);
        // Each action is followed by settle before the next one, and the commands are asserted
        // below in that same order.
        s.swPower.performClick();
        settle();
        assertEquals("Apagado", text(s.swPower));
        s.swPower.performClick();
        settle();
        // The test calls onStopTrackingTouch on the listener taken from the Robolectric shadow,
        // and Brillo=3 appears once in the sent list after that call.
        s.sbBrillo.setProgress(3);
        shadowOf(s.sbBrillo).getOnSeekBarChangeListener().onStopTrackingTouch(s.sbBrillo);
        settle();
        s.sbVolumen.setProgress(20);
        shadowOf(s.sbVolumen).getOnSeekBarChangeListener().onStopTrackingTouch(s.sbVolumen);
        settle();
        s.rb12Horas.performClick();
        settle();
        s.rbManual.performClick();
        settle();
        s.btnSincronizarHoraManual.performClick();
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hora actualizada"));
        // Progress 3 is sent as Brillo=3 and displayed as level 4, volume 20 is sent and shown as
        // 20, the 12-hour choice sends Hour_format=0, and manual mode sends SyncMode=1.
        assertEquals(Arrays.asList("Request", "Power=0", "Power=1", "Brillo=3", "Volumen=20", "Hour_format=0",
                "SyncMode=1"), device.received.subList(0, 7));
        // The manual sync sends Update_hour followed by exactly twelve digits, after the toast
        // beginning "Hora actualizada" is shown.
        assertTrue(device.received.get(7).matches("Update_hour=\\d{12}"));
        assertEquals("Nivel: 4", text(s.tNivelBrillo));
        assertEquals("Nivel: 20", text(s.tNivelVolumen));
        assertTrue(s.rb12Horas.isChecked());
    }

    /**
     * Clicks the button and returns the dialog Robolectric shows latest, which the tests treat as
     * the one that click opened.
     */
    AlertDialog open(Button button) {
        button.performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Replaces the text of the view with this id inside the dialog.
     */
    static void type(AlertDialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    /**
     * Presses Aceptar and checks the latest toast, and on invalid input the dialog stays open so a
     * test can correct a field and press again.
     */
    static void accept(AlertDialog dialog, String toast) {
        dialog.findViewById(R.id.btnAceptar).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stationDialogSendsStaticOrDhcp() {
        SetupFragment s = screen(SetupFragment.class);
        AlertDialog d = open(s.btnConfigurarWiFiSTA);
        assertEquals("CasaWiFi", text(d.findViewById(R.id.etSSID)));
        // The IP field starts disabled in DHCP mode, and choosing rbStatic enables it.
        assertFalse(d.findViewById(R.id.etIP).isEnabled());
        type(d, R.id.etSSID, "Oficina");
        type(d, R.id.etPassword, "clave123");
        d.findViewById(R.id.rbStatic).performClick();
        assertTrue(d.findViewById(R.id.etIP).isEnabled());
        type(d, R.id.etIP, "127.0.0.3");
        type(d, R.id.etGateway, "127.0.0.1");
        type(d, R.id.etSubnet, "255.0.0.0");
        // After a valid static entry, Aceptar closes the dialog and the screen shows the new SSID,
        // IP, subnet and static mode.
        d.findViewById(R.id.btnAceptar).performClick();
        assertFalse(d.isShowing());
        settle();
        assertEquals("SSID: Oficina", text(s.tNombreWiFiSTA));
        assertEquals("IP: 127.0.0.3", text(s.tIPSTA));
        assertEquals("Subnet: 255.0.0.0", text(s.tSubnetSTA));
        assertEquals("Modo de configuración de IP: Estática", text(s.tModoConfiguracionSTA));

        // The reopened dialog keeps "Oficina", since only the password is typed again and the sent
        // command still names it.
        d = open(s.btnConfigurarWiFiSTA);
        type(d, R.id.etPassword, "clave123");
        d.findViewById(R.id.rbDHCP).performClick();
        d.findViewById(R.id.btnAceptar).performClick();
        settle();
        assertEquals("IP: -", text(s.tIPSTA));
        // Static mode sends SSID, password, 0, IP, gateway and subnet, while DHCP sends only SSID,
        // password and 1.
        assertEquals(Arrays.asList("WiFi_STA=Oficina,clave123,0,127.0.0.3,127.0.0.1,255.0.0.0",
                "WiFi_STA=Oficina,clave123,1"), device.received.subList(1, 3));
    }

    @Test
    public void accessPointDialogSendsNameAndPassword() {
        SetupFragment s = screen(SetupFragment.class);
        AlertDialog d = open(s.btnConfigurarWiFiAP);
        // The access-point dialog opens with the current SSID already filled in.
        assertEquals("Multifuncional", text(d.findViewById(R.id.etSSID)));
        type(d, R.id.etSSID, "RelojCocina");
        type(d, R.id.etPassword, "secreta99");
        d.findViewById(R.id.btnAceptar).performClick();
        settle();
        assertEquals("SSID: RelojCocina", text(s.tNombreWiFiAP));
        assertEquals("WiFiAP=RelojCocina,secreta99", device.received.get(1));
    }

    @Test
    public void ntpDialogSendsServerZoneAndSummerTime() {
        SetupFragment s = screen(SetupFragment.class);
        AlertDialog d = open(s.btnConfigurarNTP);
        NumberPicker zone = d.findViewById(R.id.npZonaHoraria);
        assertEquals("pool.ntp.org", text(d.findViewById(R.id.etNTPServer)));
        // The zone picker holds an index, and its displayed values map that index to a zone, with
        // the min and max indexes showing "-12" and "12".
        assertEquals("-5", zone.getDisplayedValues()[zone.getValue()]);
        assertEquals(Arrays.asList("-12", "12"), Arrays.asList(zone.getDisplayedValues()[zone.getMinValue()],
                zone.getDisplayedValues()[zone.getMaxValue()]));
        assertFalse(((CheckBox) d.findViewById(R.id.cbHorarioVerano)).isChecked());
        type(d, R.id.etNTPServer, "time.nist.gov");
        // Index 3 is shown as "-9", three steps above "-12", and the command and the screen both
        // carry that shown value rather than the index.
        zone.setValue(3);
        d.findViewById(R.id.cbHorarioVerano).performClick();
        d.findViewById(R.id.btnAceptar).performClick();
        settle();
        assertEquals("Servidor NTP: time.nist.gov", text(s.tServidorNTP));
        // The NTP command lists server, zone and summer-time flag, and the flag is 1 because the
        // checkbox was clicked on.
        assertEquals("NTP=time.nist.gov,-9,1", device.received.get(1));
        assertEquals("Zona horaria: -9", text(s.tZonaHoraria));
        assertEquals("Horario de verano: Sí", text(s.tHorarioVerano));
    }

    @Test
    public void dialogsRefuseBadInputAndCancelSendsNothing() {
        SetupFragment s = screen(SetupFragment.class);
        AlertDialog d = open(s.btnConfigurarWiFiSTA);
        // Station validation checks SSID first and then, in static mode, IP, subnet and gateway,
        // and each accept fixes one field to reach the next error.
        type(d, R.id.etSSID, "");
        accept(d, "SSID inválido");
        type(d, R.id.etSSID, "Oficina");
        d.findViewById(R.id.rbStatic).performClick();
        type(d, R.id.etIP, "");
        accept(d, "IP inválida");
        type(d, R.id.etIP, "127.0.0.3");
        type(d, R.id.etSubnet, "");
        accept(d, "Subnet inválido");
        type(d, R.id.etSubnet, "255.0.0.0");
        type(d, R.id.etGateway, "");
        accept(d, "Gateway inválido");
        // Failed validation leaves the dialog open, and Cancelar closes it.
        assertTrue(d.isShowing());
        d.findViewById(R.id.btnCancelar).performClick();
        assertFalse(d.isShowing());

        d = open(s.btnConfigurarWiFiAP);
        // The access point requires 8 to 30 characters for both SSID and password, which rejects
        // "Corto" with five characters and "1234567" with seven.
        type(d, R.id.etSSID, "Corto");
        type(d, R.id.etPassword, "secreta99");
        accept(d, "El SSID debe contener de 8 a 30 caracteres");
        type(d, R.id.etSSID, "RelojCocina");
        type(d, R.id.etPassword, "1234567");
        accept(d, "La contraseña debe contener de 8 a 30 caracteres");
        d.findViewById(R.id.btnCancelar).performClick();

        d = open(s.btnConfigurarNTP);
        type(d, R.id.etNTPServer, "");
        accept(d, "Servidor ntp inválido");
        d.findViewById(R.id.btnCancelar).performClick();
        settle();
        // Only the initial Request is expected, so no rejected or cancelled dialog sent a command.
        assertEquals(Arrays.asList("Request"), device.received);
    }
}
