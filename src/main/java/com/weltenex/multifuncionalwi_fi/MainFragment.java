/*
 * Shows and controls a remote clock through the shared Conexion connection. onCreateView inflates
 * the layout, wires the mode and command buttons to send text over con.ws, and registers a
 * listener whose callbacks post updateViews onto handler. updateViews redraws everything through
 * setViews, which reads con's socket state, tipo_display, mode, estadoTR/estadoCR,
 * formatoTR/formatoCR and currentTime, then reacts to the posted notification text. onDestroyView
 * detaches that listener and drops pending posts.
 */
package com.weltenex.multifuncionalwi_fi;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class MainFragment extends Fragment {
    LinearLayout view;
    Conexion con;
    TextView tvClock, tvMode;
    ImageButton btnLeft, btnRight;
    Button btnArranque,btnPause,btnReset;
    Handler handler;
    /**
     * Last text passed to onChangeData. It is written and read only inside runnables posted to
     * handler, so both happen on the handler's thread.
     */
    String notification;
    Runnable updateViews;
    Conexion.ConnectionListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires main_layout's root to be a LinearLayout. Passing false leaves
        // attaching the view to the fragment.
        view = (LinearLayout) inflater.inflate(R.layout.main_layout, container, false);
        con = Conexion.getInstance();
        tvClock = view.findViewById(R.id.tvClock);
        btnLeft = view.findViewById(R.id.btnLeft);
        btnRight = view.findViewById(R.id.btnRight);
        tvMode = view.findViewById(R.id.tvMode);
        btnArranque = view.findViewById(R.id.btnArrancar);
        btnPause = view.findViewById(R.id.btnPause);
        btnReset = view.findViewById(R.id.btnReset);
        // Runs once here so the screen matches con's current state before any listener event
        // arrives. It touches every view above, so all of them must be found first.
        setViews();
        // Steps the mode forward 0→1→2→0. con.mode changes when the device's Mode message
        // arrives, which can happen while this runs, so the checks exclude each other and one
        // click sends one command.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (con.mode == 0) {
                    con.ws.sendText("Mode=1");
                } else if (con.mode == 1) {
                    con.ws.sendText("Mode=2");
                } else if (con.mode == 2) {
                    con.ws.sendText("Mode=0");
                }
            }
        });
        // Steps the mode backward 0→2→1→0, the reverse of btnRight. A mode outside 0..2 sends
        // nothing.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (con.mode == 0) {
                    con.ws.sendText("Mode=2");
                } else if (con.mode == 1) {
                    con.ws.sendText("Mode=0");
                } else if (con.mode == 2) {
                    con.ws.sendText("Mode=1");
                }
            }
        });
        btnArranque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing here changes con. The display changes only through setViews when a
                // listener callback fires.
                con.ws.sendText("CmdArrancar");
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                con.ws.sendText("CmdPause");
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                con.ws.sendText("CmdReset");
            }
        });
        // The no-argument Handler binds to the looper of the thread running onCreateView, which is
        // the UI thread, so posted runnables may touch views.
        handler = new Handler();
        updateViews = new Runnable() {
            @Override
            public void run() {
                setViews();
                // A null or empty notification leaves only setViews' result. Otherwise the text
                // can overwrite tvClock: with "changeMode" and mode 1, tvClock shows "TR" in place
                // of the time setViews just wrote.
                if(notification != null && !notification.equals("")) {
                    if (notification.equals("changeMode")) {
                        if (con.mode == 0) tvClock.setText("CL");
                        if (con.mode == 1) tvClock.setText("TR");
                        if (con.mode == 2) tvClock.setText("CR");
                    } else {
                        if (notification.equals("Reset")) {
                            // Dashes match the digit count: 6 gives "--:--:--" and 4 gives
                            // "--:--". Any other tipo_display keeps setViews' text.
                            if (con.tipo_display == 6) tvClock.setText("--:--:--");
                            if (con.tipo_display == 4) tvClock.setText("--:--");
                        } else {
                            // Any other text is shown as a toast, unless it contains "tiempo de
                            // inicio" or "Hora".
                            if (!notification.contains("tiempo de inicio") && !notification.contains("Hora")) {
                                Toast.makeText(getContext(), notification, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        };

        // Every callback posts updateViews with its own text, so a later event does not replace it
        // before it is shown. Connect, time and disconnect events have an empty notification so
        // that only setViews takes effect.
        con.listeners.add(listener = new Conexion.ConnectionListener() {
            @Override
            public void onConnect() {
                onChangeData("");
            }

            @Override
            public void onChangeData(final String data) {
                // Posting defers the view changes to handler's thread. Because data is final, the
                // anonymous runnable can capture it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notification = data;
                        updateViews.run();
                    }
                });
            }

            @Override
            public void onCurrentTimeChange() {
                onChangeData("");
            }

            @Override
            public void onDisconnect() {
                onChangeData("");
            }
        });
        return view;
    }

    /** The connection outlives this view, so its listener and the updates already posted go. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        con.removeConnectionListener(listener);
        // A null token removes every pending callback and message on this handler, so no queued
        // updateViews touches the destroyed views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Redraws tvClock, tvMode and the buttons' states from con. When the socket is closed it shows
     * placeholders and disables all five buttons. When it is open, tipo_display 6 shows
     * currentTime unchanged and tipo_display 4 reduces it to two fields.
     */
    void setViews(){
        if(con.ws.isOpen()){
            if(con.tipo_display == 6){
                // In mode 1, estadoTR 3 blanks the six-digit display. Every other case shows
                // currentTime unchanged.
                if(con.mode == 1 && con.estadoTR == 3) tvClock.setText("");
                else tvClock.setText(con.currentTime);
            }
            if(con.tipo_display == 4){
                // Expects currentTime to have three numeric ':'-separated fields, because index 2
                // is read and parsed. A non-numeric field throws NumberFormatException. Example:
                // "07:05:12" splits to ["07","05","12"]. The seconds 12 are even, so the display
                // shows "7 05"; at 13 it shows "7:05", so the colon blinks each second. parseInt
                // drops the first field's leading zero.
                String []mostrar = con.currentTime.split(":");
                if(con.mode == 0) {
                    if (Integer.parseInt(mostrar[2]) % 2 == 0) {
                        tvClock.setText(Integer.parseInt(mostrar[0]) + " " + mostrar[1]);
                    } else {
                        tvClock.setText(Integer.parseInt(mostrar[0]) + ":" + mostrar[1]);
                    }
                }
                if(con.mode == 1) {
                    if (!con.formatoTR && con.estadoTR == 1) {
                        if (Integer.parseInt(mostrar[2]) % 2 == 0) {
                            tvClock.setText(Integer.parseInt(mostrar[0]) + " " + mostrar[1]);
                        } else {
                            tvClock.setText(Integer.parseInt(mostrar[0]) + ":" + mostrar[1]);
                        }
                    } else {
                        // In hour:minute format with estadoTR 3, the display is blank on even
                        // seconds and shows the time on odd seconds, so the whole reading flashes.
                        if (!con.formatoTR && con.estadoTR == 3) {
                            if(Integer.parseInt(mostrar[2]) % 2 == 0){
                                tvClock.setText("");
                            }else{
                                tvClock.setText(Integer.parseInt(mostrar[0]) + ":" + mostrar[1]);
                            }
                        } else {
                            if (!con.formatoTR) {
                                tvClock.setText(Integer.parseInt(mostrar[0]) + ":" + mostrar[1]);
                            } else {
                                // In minute:second format with estadoTR 3, the display flashes the
                                // minutes with ":00". For "00:05:13" it shows "5:00", and it is
                                // blank on even seconds.
                                if (con.formatoTR && con.estadoTR == 3) {
                                    if(Integer.parseInt(mostrar[2]) % 2 == 0){
                                        tvClock.setText("");
                                    }else{
                                        tvClock.setText(Integer.parseInt(mostrar[1]) + ":00" );
                                    }
                                } else {
                                    if (con.formatoTR) {
                                        // Minute:second format with any other estadoTR: "00:05:12"
                                        // shows "5:12".
                                        tvClock.setText(Integer.parseInt(mostrar[1]) + ":" + mostrar[2]);
                                    }
                                }
                            }
                        }
                    }
                }
                if(con.mode == 2) {
                    // The stopwatch follows the timer's pattern without a flashing state. estadoCR
                    // 1 in hour:minute format blinks the colon, and formatoCR selects
                    // minutes:seconds.
                    if (!con.formatoCR && con.estadoCR == 1) {
                        if (Integer.parseInt(mostrar[2]) % 2 == 0) {
                            tvClock.setText(Integer.parseInt(mostrar[0]) + " " + mostrar[1]);
                        } else {
                            tvClock.setText(Integer.parseInt(mostrar[0]) + ":" + mostrar[1]);
                        }
                    } else {
                        if (!con.formatoCR) {
                            tvClock.setText(Integer.parseInt(mostrar[0]) + ":" + mostrar[1]);
                        } else {
                            if (con.formatoCR) {
                                tvClock.setText(Integer.parseInt(mostrar[1]) + ":" + mostrar[2]);
                            }
                        }
                    }
                }
            }
            // tvMode labels each mode. Mode 0 hides the three command buttons, and modes 1 and 2
            // show them. Visibility is set on every redraw, so a mode change reported by the
            // connection updates it.
            if (con.mode == 0) {
                tvMode.setText("Reloj");
                btnArranque.setVisibility(View.GONE);
                btnPause.setVisibility(View.GONE);
                btnReset.setVisibility(View.GONE);
            }
            if (con.mode == 1) {
                tvMode.setText("Timer");
                btnArranque.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.VISIBLE);
                btnReset.setVisibility(View.VISIBLE);
            }
            if (con.mode == 2) {
                tvMode.setText("Cronómetro");
                btnArranque.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.VISIBLE);
                btnReset.setVisibility(View.VISIBLE);
            }
            // Re-enabling on each open-socket redraw restores the buttons after an earlier
            // closed-socket pass disabled them.
            btnLeft.setEnabled(true);
            btnRight.setEnabled(true);
            btnArranque.setEnabled(true);
            btnPause.setEnabled(true);
            btnReset.setEnabled(true);
        }else{
            // With the socket closed, the mode is ignored. Disabling the buttons keeps their
            // handlers, which call con.ws.sendText, from running until the socket reopens.
            tvClock.setText("--:--:--");
            tvMode.setText("---");
            btnLeft.setEnabled(false);
            btnRight.setEnabled(false);
            btnArranque.setEnabled(false);
            btnPause.setEnabled(false);
            btnReset.setEnabled(false);
        }

    }
}
