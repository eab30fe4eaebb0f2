/*
 * Shows and edits the settings of a device reached through the shared Conexion websocket: power,
 * station and access-point Wi-Fi, clock sync, hour format, brightness and volume. Each user change
 * is sent at once as a "Key=value" text over con.ws, while the status texts change only when
 * setAll redraws them from con's fields. Updates arrive through a ConnectionListener whose
 * callbacks post to a Handler, and each post ends any pull-to-refresh, calls setAll and may show
 * the incoming text as a toast. onDestroyView drops that listener and every pending post.
 */
package com.weltenex.multifuncionalwi_fi;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SetupFragment extends Fragment {

    TextView tEstadoWifiSTA, tNombreWiFiSTA, tModoConfiguracionSTA, tIPSTA, tGatewaySTA, tSubnetSTA;
    Button btnConfigurarWiFiSTA;

    TextView tNombreWiFiAP;
    Button btnConfigurarWiFiAP;

    RadioButton rbNTP, rbManual;
    TextView tServidorNTP, tEstadoNTP, tZonaHoraria, tHorarioVerano;
    Button btnConfigurarNTP, btnSincronizarHoraManual;

    RadioButton rb12Horas, rb24Horas;

    Switch swPower;
    SeekBar sbBrillo, sbVolumen;
    TextView tNivelBrillo, tNivelVolumen;

    SwipeRefreshLayout refreshLayout;

    /**
     * Text of the most recent onChangeData call, written by its posted Runnable just before
     * runHandler reads it.
     */
    String notification = "";
    /**
     * Handler created in onCreateView; every redraw caused by the connection runs through it.
     */
    Handler handler;
    Runnable runHandler;
    /**
     * Kept so onDestroyView can remove exactly this listener from the shared connection.
     */
    Conexion.ConnectionListener listener;
    // True while setAll shows the device's state, so the check listeners send nothing back.
    boolean updatingViews = false;

    /**
     * The single shared Conexion; every handler here reads its state fields or sends through its
     * ws socket.
     */
    Conexion con;

    /**
     * Root of setup_layout, also used as the Context source for the three configuration dialogs.
     */
    LinearLayout view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout root is cast to LinearLayout; the cast fails if setup_layout has a different
        // root type.
        view = (LinearLayout) inflater.inflate(R.layout.setup_layout, container, false);


        con =  Conexion.getInstance();
        swPower = view.findViewById(R.id.swPower);

        tEstadoWifiSTA = view.findViewById(R.id.tEstadoWiFiSTA);
        tNombreWiFiSTA = view.findViewById(R.id.tNombreWiFiSTA);
        tModoConfiguracionSTA = view.findViewById(R.id.ModoIP);
        tIPSTA = view.findViewById(R.id.tIP);
        tGatewaySTA = view.findViewById(R.id.tGateway);
        tSubnetSTA = view.findViewById(R.id.tSubnet);
        btnConfigurarWiFiSTA = view.findViewById(R.id.btnConfigurarWiFiSTA);

        tNombreWiFiAP = view.findViewById(R.id.tNombreWiFiAP);
        btnConfigurarWiFiAP = view.findViewById(R.id.btnConfigurarWiFiAP);

        rbNTP = view.findViewById(R.id.rbNTP);
        rbManual = view.findViewById(R.id.rbManual);
        tServidorNTP = view.findViewById(R.id.tServidorNTP);
        tEstadoNTP = view.findViewById(R.id.tEstadoNTP);
        tZonaHoraria = view.findViewById(R.id.tZonaHoraria);
        tHorarioVerano = view.findViewById(R.id.tHorarioVerano);
        btnConfigurarNTP = view.findViewById(R.id.btnConfigurarNTP);
        btnSincronizarHoraManual = view.findViewById(R.id.btnSincronizarReloj);

        rb12Horas = view.findViewById(R.id.rb12Horas);
        rb24Horas = view.findViewById(R.id.rb24Horas);

        refreshLayout = view.findViewById(R.id.swipeRefresh);

        tNivelBrillo = view.findViewById(R.id.tNivelBrillo);
        tNivelVolumen = view.findViewById(R.id.tNivelVolumen);
        sbBrillo = view.findViewById(R.id.sbBrillo);
        sbVolumen = view.findViewById(R.id.sbVolumen);

        // setAll only shows the device's state. setChecked fires the check listeners when the
        // state changes, and those send nothing while updatingViews is set.
        setAll();

        // new Handler() binds to the looper of the thread running onCreateView, the main thread,
        // so runHandler and the posts from onChangeData change views there.
        handler = new Handler();
        runHandler = new Runnable() {
            @Override
            public void run() {
                // Any update ends a pull-to-refresh, even one not caused by the "Request" sent
                // from onRefresh.
                if(refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                setAll();
                // notification is the text of the callback that posted this run, and empty for
                // onConnect and onDisconnect.
                if(notification != null && !notification.equals("") && notification.contains("Hora"))
                {
                    Toast.makeText(getContext(), notification, Toast.LENGTH_SHORT).show();
                }
            }
        };

        //Listener de switch
        swPower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(updatingViews) return;
                // The switch text is not changed here; it follows con.power only when setAll runs
                // again.
                if(swPower.isChecked())
                {
                    con.ws.sendText("Power=1");
                }else
                    con.ws.sendText("Power=0");
            }
        });

        //Listener de slider de iluminación
        sbBrillo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 shows as level 1, so progress 4 reads "Nivel: 5" while
                // onStopTrackingTouch sends "Brillo=4". This also runs when setAll calls
                // setProgress, but it only rewrites the label.
                tNivelBrillo.setText("Nivel: " + (i+1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sending only when the drag ends gives one message per gesture, and setProgress
                // from setAll never reaches here, so the sliders need no updatingViews check.
                con.ws.sendText("Brillo=" + sbBrillo.getProgress());
            }
        });

        //Listener de slider de volumen
        sbVolumen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Unlike brightness, the volume label shows the raw progress, the same number that
                // "Volumen=" sends.
                tNivelVolumen.setText("Nivel: " + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                con.ws.sendText("Volumen=" + sbVolumen.getProgress());
            }
        });

        //Listener del radio de modo de sincronización de hora manual
        rbManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(updatingViews) return;
                // Only rbManual has a listener, so one handler covers both options: it sends 1
                // when rbManual becomes checked and 0 when it becomes unchecked.
                if(rbManual.isChecked())
                {
                    con.ws.sendText("SyncMode=1");
                }else{
                    con.ws.sendText("SyncMode=0");
                }
            }
        });

        //Listener del botón de sincronizar el reloj manualmente
        btnSincronizarHoraManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Twelve zero-padded digits, two each for the 24-hour hour, minute, second, day,
                // month and two-digit year, in that order.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("HHmmssddMMyy");
                Calendar now = Calendar.getInstance();
                String time = timeStampFormat.format(now.getTime());
                con.ws.sendText("Update_hour=" + time);
            }
        });

        //Listener del formato de hora de 12 o 24 horas
        rb12Horas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(updatingViews) return;
                // Hour_format=0 means 12 hours, which matches setAll checking rb12Horas when
                // con.hour_format is false.
                if(rb12Horas.isChecked())
                {
                    con.ws.sendText("Hour_format=0");
                }else{
                    con.ws.sendText("Hour_format=1");
                }
            }
        });

        //Listener del refresh layout
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With the socket closed no answer can come, so the spinner stops at once;
                // otherwise it keeps spinning until runHandler runs after the next onChangeData.
                if(!con.ws.isOpen())
                    refreshLayout.setRefreshing(false);
                else
                    con.ws.sendText("Request");

            }
        });

        con.setConnectionListener(listener = new Conexion.ConnectionListener() {
            @Override
            public void onConnect() {
                // onConnect and onDisconnect pass empty text, so the view is redrawn without a
                // toast.
                onChangeData("");
            }

            @Override
            public void onChangeData(final String data) {
                // Each post carries its own text, so a newer message does not replace it first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // runHandler is called directly right after, on the same thread, so it
                        // reads this post's text.
                        notification = data;
                        runHandler.run();
                    }
                });
            }

            @Override
            public void onDisconnect() {
                onChangeData("");
            }

            @Override
            public void onCurrentTimeChange() {
            }
        });

        btnConfigurarWiFiSTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog takes its Context from the fragment's root view, not from the clicked
                // button.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(SetupFragment.this.view.getContext());
                mBuilder.setTitle("WiFi Station");
                View mView = LayoutInflater.from(SetupFragment.this.view.getContext()).inflate(R.layout.wifi_sta_config, null);

                final TextView tSSID = mView.findViewById(R.id.etSSID);
                final TextView tContrasena = mView.findViewById(R.id.etPassword);

                final RadioButton rbStatic = mView.findViewById(R.id.rbStatic);
                final RadioButton rbDHCP = mView.findViewById(R.id.rbDHCP);

                final TextView tIP = mView.findViewById(R.id.etIP);
                final TextView tSubnet = mView.findViewById(R.id.etSubnet);
                final TextView tGateway = mView.findViewById(R.id.etGateway);

                final Button btnAceptar = mView.findViewById(R.id.btnAceptar);
                final Button btnCancelar = mView.findViewById(R.id.btnCancelar);

                btnAceptar.setBackgroundColor(Color.TRANSPARENT);
                btnCancelar.setBackgroundColor(Color.TRANSPARENT);

                mBuilder.setView(mView);
                final AlertDialog dialog = mBuilder.create();

                // Both radio listeners are set before the setChecked calls below, so the initial
                // IP mode also decides whether the address fields start enabled.
                rbStatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(rbStatic.isChecked())
                        {
                            tIP.setEnabled(true);
                            tGateway.setEnabled(true);
                            tSubnet.setEnabled(true);
                        }
                    }
                });

                rbDHCP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(rbDHCP.isChecked()){
                            tIP.setEnabled(false);
                            tGateway.setEnabled(false);
                            tSubnet.setEnabled(false);
                        }
                    }
                });

                // The dialog is filled from con's current state, so it opens with the device's
                // values.
                tSSID.setText(con.SSID_STA);

                // con.ipMode false means static IP and true means DHCP, as in setAll.
                if(!con.ipMode)
                    rbStatic.setChecked(true);
                else
                    rbDHCP.setChecked(true);

                tIP.setText(con.IP);
                tSubnet.setText(con.Subnet);
                tGateway.setText(con.Gateway);

                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order and the first failure shows a toast and leaves the
                        // dialog open. The address fields are required only for static mode, and
                        // the password may be empty.
                        if(tSSID.getText().length() == 0){
                            Toast.makeText(view.getContext(), "SSID inválido", Toast.LENGTH_SHORT).show();
                        }else if(tIP.getText().length() == 0 && rbStatic.isChecked()){
                            Toast.makeText(view.getContext(), "IP inválida", Toast.LENGTH_SHORT).show();
                        }else if(tSubnet.getText().length() == 0 && rbStatic.isChecked()){
                            Toast.makeText(view.getContext(), "Subnet inválido", Toast.LENGTH_SHORT).show();
                        }else if(tGateway.getText().length() == 0 && rbStatic.isChecked()){
                            Toast.makeText(view.getContext(), "Gateway inválido", Toast.LENGTH_SHORT).show();
                        } else{
                            // Example with DHCP: SSID S and password P give "WiFi_STA=S,P,1".
                            String send = "WiFi_STA=";
                            send += tSSID.getText() + ",";
                            send += tContrasena.getText() + ",";
                            // Mode digit 0 is static and 1 is DHCP, the reverse order of the radio
                            // buttons' checks above.
                            send += rbStatic.isChecked() ? "0" : "1";
                            if(rbStatic.isChecked())
                            {
                                // Static mode appends the addresses in the order IP, gateway,
                                // subnet, e.g. "WiFi_STA=S,P,0,I,G,N".
                                send += "," + tIP.getText() + ",";
                                send += tGateway.getText() + ",";
                                send += tSubnet.getText();
                            }
                            con.ws.sendText(send);
                            dialog.dismiss();
                        }
                    }
                });

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        btnConfigurarWiFiAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(SetupFragment.this.view.getContext());
                mBuilder.setTitle("WiFi Acces Point");
                View mView = LayoutInflater.from(SetupFragment.this.view.getContext()).inflate(R.layout.wifi_ap_config, null);

                final TextView tSSID = mView.findViewById(R.id.etSSID);
                final TextView tContrasena = mView.findViewById(R.id.etPassword);

                final Button btnAceptar = mView.findViewById(R.id.btnAceptar);
                final Button btnCancelar = mView.findViewById(R.id.btnCancelar);

                // Only the SSID is prefilled from con.wifi_name; the password field starts as the
                // layout leaves it.
                tSSID.setText(con.wifi_name);

                btnAceptar.setBackgroundColor(Color.TRANSPARENT);
                btnCancelar.setBackgroundColor(Color.TRANSPARENT);

                mBuilder.setView(mView);
                final AlertDialog dialog = mBuilder.create();

                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(tSSID.getText() == ""){
                            Toast.makeText(view.getContext(), "SSID inválido", Toast.LENGTH_SHORT).show();
                        }else if(tContrasena.getText() == ""){
                            Toast.makeText(view.getContext(), "SSID inválido", Toast.LENGTH_SHORT).show();
                        }else if(tSSID.getText().length() < 8 || tSSID.getText().length() > 30){
                            Toast.makeText(view.getContext(), "El SSID debe contener de 8 a 30 caracteres", Toast.LENGTH_SHORT).show();
                        }else if(tContrasena.getText().length() < 8 || tContrasena.getText().length() > 30){
                            Toast.makeText(view.getContext(), "La contraseña debe contener de 8 a 30 caracteres", Toast.LENGTH_SHORT).show();
                        }else {
                            // SSID S and password P give "WiFiAP=S,P".
                            String send = "WiFiAP=";
                            send += tSSID.getText() + ",";
                            send += tContrasena.getText();
                            con.ws.sendText(send);
                            dialog.dismiss();
                        }
                    }
                });

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        btnConfigurarNTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(SetupFragment.this.view.getContext());
                mBuilder.setTitle("Configurar NTP");
                View mView = LayoutInflater.from(SetupFragment.this.view.getContext()).inflate(R.layout.ntp_config, null);

                final TextView tNtpServer = mView.findViewById(R.id.etNTPServer);
                final NumberPicker npZonaHoraria = mView.findViewById(R.id.npZonaHoraria);
                final CheckBox cbHorarioVerano = mView.findViewById(R.id.cbHorarioVerano);
                final Button btnAceptar = mView.findViewById(R.id.btnAceptar);
                final Button btnCancelar = mView.findViewById(R.id.btnCancelar);
                
                // 25 entries hold the offsets -12 to 12 as text, so entry i is the offset i - 12.
                String[] timeZones = new String[25];
                int i = 0;

                for(int x = -12; x <= 12; x++)
                {
                    timeZones[i] = Integer.toString(x);
                    i++;
                }

                tNtpServer.setText(con.NTPServer);
                // The picker's value is an index from 0 to 24, while the wheel shows the matching
                // offset strings.
                npZonaHoraria.setMinValue(0);
                npZonaHoraria.setDisplayedValues(timeZones);
                npZonaHoraria.setMaxValue(timeZones.length - 1);

                if(con.horarioVerano)
                    cbHorarioVerano.setChecked(true);

                // The stored offset is turned back into an index, e.g. zonaHoraria -5 selects
                // index 7, which shows "-5".
                npZonaHoraria.setValue(con.zonaHoraria+12);

                btnAceptar.setBackgroundColor(Color.TRANSPARENT);
                btnCancelar.setBackgroundColor(Color.TRANSPARENT);

                mBuilder.setView(mView);
                final AlertDialog dialog = mBuilder.create();

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the server name is checked; the picker can only hold one of the 25
                        // offsets.
                        if(tNtpServer.getText().length() == 0)
                        {
                            Toast.makeText(view.getContext(), "Servidor ntp inválido", Toast.LENGTH_SHORT).show();
                        }else{
                            String send = "NTP=";
                            send += tNtpServer.getText() + ",";
                            // The displayed string is sent, not the index: index 7 sends "-5",
                            // giving e.g. "NTP=S,-5,1".
                            send += npZonaHoraria.getDisplayedValues()[npZonaHoraria.getValue()] + ",";
                            // 1 means daylight saving time is on.
                            send += cbHorarioVerano.isChecked() ? "1" : "0";
                            con.ws.sendText(send);
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();
            }
        });

        return view;
    }

    /** The connection outlives this view, so its listener and the updates already posted go. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        con.removeConnectionListener(listener);
        // Passing null removes every callback and message this handler holds, including the
        // Runnables posted by onChangeData.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Redraws every view from con's fields; called at creation and by runHandler after each
     * connection event.
     */
    public void setAll()
    {
        updatingViews = true;
        // With the socket open, values come from con; otherwise every field shows "-" and every
        // control is disabled.
        if(con.ws.isOpen()) {
            swPower.setEnabled(true);
            // setChecked fires the switch listener only when the state changes, and updatingViews
            // keeps that from sending Power back.
            swPower.setChecked(con.power);
            if(con.power)
                swPower.setText("Encendido");
            else
                swPower.setText("Apagado");
            tEstadoWifiSTA.setText("Estado: " + (con.wifi_is_conected ? "Conectado" : "Desconectado"));
            tNombreWiFiSTA.setText("SSID: " + con.SSID_STA);
            tModoConfiguracionSTA.setText("Modo de configuración de IP: " + (!con.ipMode ? "Estática" : "DHCP"));
            tIPSTA.setText("IP: " + con.IP);
            tSubnetSTA.setText("Subnet: " + con.Subnet);
            tGatewaySTA.setText("Gateway: " + con.Gateway);
            // With the power off, the configuration buttons, radios and sliders all stay disabled.
            btnConfigurarWiFiSTA.setEnabled(con.power);

            tNombreWiFiAP.setText("SSID: " + con.wifi_name);
            btnConfigurarWiFiAP.setEnabled(con.power);

            rbManual.setEnabled(con.power);
            rbNTP.setEnabled(con.power);

            // con.sync_mode true means manual time, false means NTP.
            if(con.sync_mode)
                rbManual.setChecked(true);
            else
                rbNTP.setChecked(true);

            tServidorNTP.setText("Servidor NTP: " + con.NTPServer);

            // No Wi-Fi wins over everything else; with Wi-Fi on, manual mode shows NTP as off, and
            // only in NTP mode does ntp_activated choose between synced and error.
            if(!con.wifi_is_conected)
                tEstadoNTP.setText("Estado: Sin conexión");
            else {
                if (con.sync_mode)
                    tEstadoNTP.setText("Estado: Desactivado");
                else
                if (con.ntp_activated)
                    tEstadoNTP.setText("Estado: Activado y sincronizado");
                else
                    tEstadoNTP.setText("Estado: Activado, error al sincronizar");
            }

            tZonaHoraria.setText("Zona horaria: " + Integer.toString(con.zonaHoraria));
            tHorarioVerano.setText("Horario de verano: " + (con.horarioVerano ? "Sí" : "No"));
            btnConfigurarNTP.setEnabled(con.power);
            // Manual sync needs both manual mode and power on.
            btnSincronizarHoraManual.setEnabled(con.sync_mode && con.power);

            rb12Horas.setEnabled(con.power);
            rb24Horas.setEnabled(con.power);
            if(!con.hour_format)
                rb12Horas.setChecked(true);
            else
                rb24Horas.setChecked(true);

            // Same offset of one as the slider label: con.brillo 0 shows "Nivel: 1".
            tNivelBrillo.setText("Nivel: " + (con.brillo+1));
            // setProgress runs onProgressChanged, which writes the same label again but sends
            // nothing.
            sbBrillo.setProgress(con.brillo);
            sbBrillo.setEnabled(con.power);
            tNivelVolumen.setText("Nivel: " + con.volumen);
            sbVolumen.setProgress(con.volumen);
            sbVolumen.setEnabled(con.power);
        }else{
            // Checked states and slider positions keep their last values; only texts and enabled
            // states change.
            swPower.setEnabled(false);
            tEstadoWifiSTA.setText("Estado: -");
            tNombreWiFiSTA.setText("SSID: -");
            tModoConfiguracionSTA.setText("Modo de configuración de IP: -");
            tIPSTA.setText("IP: -");
            tSubnetSTA.setText("Subnet: -");
            tGatewaySTA.setText("Gateway: -");
            btnConfigurarWiFiSTA.setEnabled(false);

            tNombreWiFiAP.setText("SSID: -");
            btnConfigurarWiFiAP.setEnabled(false);

            rbNTP.setEnabled(false);
            rbManual.setEnabled(false);
            tServidorNTP.setText("Servidor NTP: -");
            tEstadoNTP.setText("Estado: -");
            tZonaHoraria.setText("Zona horaria: -");
            tHorarioVerano.setText("Horario de verano: -");
            btnConfigurarNTP.setEnabled(false);
            btnSincronizarHoraManual.setEnabled(false);

            rb12Horas.setEnabled(false);
            rb24Horas.setEnabled(false);

            tNivelBrillo.setText("Nivel: -");
            sbBrillo.setEnabled(false);
            tNivelVolumen.setText("Nivel: -");
            sbVolumen.setEnabled(false);
        }
        // Cleared at the end so later user clicks on the switch and radios are sent again.
        updatingViews = false;
    }
}
