/*
 * This fragment shows and edits the start times of a timer and a chronometer that are held by the
 * shared Conexion instance, and it sends new start times back over that instance's websocket.
 * setViews reads con.selectedTimer, con.selectedCrono, con.tipo_display and the format flags, and
 * fills six NumberPickers from them. When tipo_display is 6 it uses three pickers per clock; when
 * it is 4 it uses two pickers plus a pair of format radio buttons. Connection events are posted to
 * a Handler, which stores the message and runs setViews again. Pull-to-refresh sends "Request",
 * and the next posted event stops the spinner. Both send buttons ask for confirmation before
 * building a "SelectedTimer=" or "SelectedCrono=" message, and onDestroyView detaches the listener
 * and drops any pending posts.
 */
package com.weltenex.multifuncionalwi_fi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class Temp_Crono_Fragment extends Fragment {

    LinearLayout view;
    Conexion con;
    SwipeRefreshLayout swipeRefresh;
    /**
     * These hold the colon-separated strings last copied from Conexion, and setViews splits them
     * on ":". The case for 6 and the MM:SS case for 4 read index 2, so each string needs at least
     * three parts.
     */
    String timer_selected = "", crono_selected = "";
    NumberPicker npTimerHr, npTimerMin, npTimerSeg,
            npCronoHr, npCronoMin, npCronoSeg;
    Button btnEnviarCrono, btnEnviarTimer;
    TextView tvPtsCrono, tvPtsTimer;
    /**
     * This is the message of the most recent posted onChangeData. updateViews shows it as a toast
     * only when it contains "tiempo de inicio".
     */
    String notification;
    Handler handler;
    Runnable updateViews;
    Conexion.ConnectionListener listener;
    RadioButton rbHH_MM_Timer, rbMM_SS_Timer, rbHH_MM_Crono, rbMM_SS_Crono;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the root of temp_crono_layout to be a LinearLayout; any other root
        // type throws ClassCastException here.
        view = (LinearLayout) inflater.inflate(R.layout.temp_crono_layout, container, false);

        con = Conexion.getInstance();

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        npTimerHr = view.findViewById(R.id.npTimerHora);
        npTimerMin = view.findViewById(R.id.npTimerMinutos);
        npTimerSeg = view.findViewById(R.id.npTimerSegundos);
        npCronoHr = view.findViewById(R.id.npCronoHora);
        npCronoMin = view.findViewById(R.id.npCronoMinutos);
        npCronoSeg = view.findViewById(R.id.npCronoSegundos);
        btnEnviarCrono = view.findViewById(R.id.btnEnviarCrono);
        btnEnviarTimer = view.findViewById(R.id.btnEnviarTimer);
        tvPtsCrono = view.findViewById(R.id.tvPtsCrono);
        tvPtsTimer = view.findViewById(R.id.tvPtsTimer);
        rbHH_MM_Timer = view.findViewById(R.id.rbHH_MM_Timer);
        rbMM_SS_Timer = view.findViewById(R.id.rbMM_SS_Timer);
        rbHH_MM_Crono = view.findViewById(R.id.rbHH_MM_Crono);
        rbMM_SS_Crono = view.findViewById(R.id.rbMM_SS_Crono);

        // The ranges are set before the first setViews so that stored values of up to 99 hours and
        // 59 minutes or seconds fit the pickers when setValue is called.
        npTimerHr.setMaxValue(99);
        npTimerMin.setMaxValue(59);
        npTimerSeg.setMaxValue(59);
        npCronoHr.setMaxValue(99);
        npCronoMin.setMaxValue(59);
        npCronoSeg.setMaxValue(59);

        // The first fill happens here. If the socket is not open yet, this call only disables both
        // send buttons and leaves the pickers at their defaults.
        setViews();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A request is sent only on an open socket, and the reply's posted update ends the
                // spinner. When the socket is closed no reply will come, so the spinner is stopped
                // at once.
                if (con.ws.isOpen()) {
                    con.ws.sendText("Request");
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Turns off pull-to-refresh while a picker is touched, so a vertical drag on a
                // picker does not also start a refresh. A tap that does not scroll reports no
                // scroll state, so the lifted finger turns it back on. Returning false lets the
                // picker still handle the touch.
                int action = event.getActionMasked();
                swipeRefresh.setEnabled(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
                return false;
            }
        };

        NumberPicker.OnScrollListener onScrollListener = new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                // After a drag, pull-to-refresh is also back once the picker has stopped scrolling.
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    swipeRefresh.setEnabled(true);
                }
            }
        };

        // The same two listener instances serve all six pickers. They keep no state per picker,
        // because each one only toggles swipeRefresh.
        npTimerHr.setOnTouchListener(touchListener);
        npTimerHr.setOnScrollListener(onScrollListener);

        npTimerMin.setOnTouchListener(touchListener);
        npTimerMin.setOnScrollListener(onScrollListener);

        npTimerSeg.setOnTouchListener(touchListener);
        npTimerSeg.setOnScrollListener(onScrollListener);

        npCronoHr.setOnTouchListener(touchListener);
        npCronoHr.setOnScrollListener(onScrollListener);

        npCronoMin.setOnTouchListener(touchListener);
        npCronoMin.setOnScrollListener(onScrollListener);

        npCronoSeg.setOnTouchListener(touchListener);
        npCronoSeg.setOnScrollListener(onScrollListener);

        //Ejecuta un runnable al recibir una notificación de la clase Conexion
        handler = new Handler();
        // This runnable always runs through the handler created above, because onChangeData posts
        // it there. It redraws the pickers and buttons, then ends any running refresh.
        updateViews = new Runnable() {
            @Override
            public void run() {
                setViews();
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }

                // Connect and disconnect pass an empty message, so they redraw the views without
                // showing a toast.
                if (notification != null && !notification.equals("")
                        && notification.contains("tiempo de inicio")) {
                    Toast.makeText(getContext(), notification, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The listener is kept in a field so that onDestroyView can remove this exact instance
        // from the shared connection.
        con.setConnectionListener(listener = new Conexion.ConnectionListener() {
            @Override
            public void onCurrentTimeChange() {

            }

            @Override
            public void onConnect() {
                // Connecting and disconnecting reuse the update path with no message. setViews
                // then enables or disables the send buttons to match the new socket state.
                onChangeData("");
            }

            @Override
            public void onChangeData(final String msg) {
                // Each post carries its own message, so a newer message that arrives before the
                // runnable runs does not replace it, and connect and disconnect show none.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notification = msg;
                        updateViews.run();
                    }
                });
            }

            @Override
            public void onDisconnect() {
                onChangeData("");
            }
        });

        btnEnviarTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Alerta");
                builder.setMessage("Esta operación reseteará el timer al tiempo de inicio." +
                        "\n\n¿Desea continuar?");

                builder.setNegativeButton("Cancelar", null);
                builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With tipo_display 6 and pickers at 1, 30 and 15, the message is
                        // "SelectedTimer=1:30:15". If tipo_display is neither 6 nor 4, or neither
                        // radio button is checked, only the prefix is sent.
                        String mensaje = "SelectedTimer=";
                        if (con.tipo_display == 6) {
                            mensaje += npTimerHr.getValue() + ":";
                            mensaje += npTimerMin.getValue() + ":";
                            mensaje += npTimerSeg.getValue();
                        }

                        // In the case for 4 only two pickers are shown, and the radio button
                        // decides what they mean. With HH:MM checked and pickers at 2 and 45, the
                        // message is "SelectedTimer=2:45:0:0". With MM:SS checked the same pickers
                        // give "SelectedTimer=0:2:45:1", so the last field is 1 for MM:SS and 0
                        // for HH:MM.
                        if (con.tipo_display == 4) {
                            if (rbHH_MM_Timer.isChecked()) {
                                mensaje += npTimerHr.getValue() + ":";
                                mensaje += npTimerMin.getValue() + ":";
                                mensaje += 0 + ":";
                                mensaje += 0;
                            }

                            if (rbMM_SS_Timer.isChecked()) {
                                mensaje += 0 + ":";
                                mensaje += npTimerHr.getValue() + ":";
                                mensaje += npTimerMin.getValue() + ":";
                                mensaje += 1;
                            }
                        }

                        // This button is enabled only if the socket was open at the last setViews,
                        // but the message goes out on whatever state con.ws has at the moment of
                        // the click.
                        con.ws.sendText(mensaje);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        btnEnviarCrono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Alerta");
                builder.setMessage("Esta operación reseteará el cronómetro al tiempo de inicio." +
                        "\n\n¿Desea continuar?");

                builder.setNegativeButton("Cancelar", null);
                builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This builds the message the same way as the timer message, but from the
                        // chronometer pickers and radio buttons. For example, tipo_display 4 with
                        // MM:SS checked and pickers at 5 and 10 gives "SelectedCrono=0:5:10:1".
                        String mensaje = "SelectedCrono=";
                        if (con.tipo_display == 6) {
                            mensaje += npCronoHr.getValue() + ":";
                            mensaje += npCronoMin.getValue() + ":";
                            mensaje += npCronoSeg.getValue();
                        }

                        if (con.tipo_display == 4) {
                            if (rbHH_MM_Crono.isChecked()) {
                                mensaje += npCronoHr.getValue() + ":";
                                mensaje += npCronoMin.getValue() + ":";
                                mensaje += 0 + ":";
                                mensaje += 0;
                            }

                            if (rbMM_SS_Crono.isChecked()) {
                                mensaje += 0 + ":";
                                mensaje += npCronoHr.getValue() + ":";
                                mensaje += npCronoMin.getValue() + ":";
                                mensaje += 1;
                            }
                        }

                        // The message is sent directly, with no local update of the views. The
                        // pickers only change when Conexion reports new data and setViews runs
                        // again.
                        con.ws.sendText(mensaje);
                    }
                });
                AlertDialog dialog = builder.create();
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
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * This method reads the current selections from Conexion and chooses the layout by
     * tipo_display. It is called once from onCreateView and then on every posted connection event.
     * When the socket is closed it only disables the send buttons and leaves the pickers as they
     * were.
     */
    void setViews() {
        if (con.ws.isOpen()) {
            timer_selected = con.selectedTimer;
            // For example, "01:30:00" splits into "01", "30" and "00", which parseInt turns into
            // 1, 30 and 0. A string with fewer parts throws ArrayIndexOutOfBoundsException at the
            // index reads below, and a part that is not a number throws NumberFormatException.
            String[] tempITimer = timer_selected.split(":");

            crono_selected = con.selectedCrono;
            String[] tempICrono = crono_selected.split(":");

            if (con.tipo_display == 6) {
                npTimerSeg.setVisibility(NumberPicker.VISIBLE);
                npCronoSeg.setVisibility(NumberPicker.VISIBLE);
                tvPtsCrono.setVisibility(TextView.VISIBLE);
                tvPtsTimer.setVisibility(TextView.VISIBLE);
                rbHH_MM_Timer.setVisibility(RadioButton.GONE);
                rbMM_SS_Timer.setVisibility(RadioButton.GONE);
                rbHH_MM_Crono.setVisibility(RadioButton.GONE);
                rbMM_SS_Crono.setVisibility(RadioButton.GONE);

                // The ranges are stated again before the values are set, so each value from the
                // string lands within 0 to 99 or 0 to 59.
                npTimerHr.setMaxValue(99);
                npTimerMin.setMaxValue(59);
                npTimerSeg.setMaxValue(59);

                npCronoHr.setMaxValue(99);
                npCronoMin.setMaxValue(59);
                npCronoSeg.setMaxValue(59);

                npTimerHr.setValue(Integer.parseInt(tempITimer[0]));
                npTimerMin.setValue(Integer.parseInt(tempITimer[1]));
                npTimerSeg.setValue(Integer.parseInt(tempITimer[2]));

                npCronoHr.setValue(Integer.parseInt(tempICrono[0]));
                npCronoMin.setValue(Integer.parseInt(tempICrono[1]));
                npCronoSeg.setValue(Integer.parseInt(tempICrono[2]));
            }

            if (con.tipo_display == 4) {
                npTimerSeg.setVisibility(NumberPicker.GONE);
                npCronoSeg.setVisibility(NumberPicker.GONE);
                tvPtsTimer.setVisibility(TextView.GONE);
                tvPtsCrono.setVisibility(TextView.GONE);
                rbHH_MM_Timer.setVisibility(RadioButton.VISIBLE);
                rbMM_SS_Timer.setVisibility(RadioButton.VISIBLE);
                rbHH_MM_Crono.setVisibility(RadioButton.VISIBLE);
                rbMM_SS_Crono.setVisibility(RadioButton.VISIBLE);

                // When formatoTR is false, parts 0 and 1 go to the two pickers with HH:MM checked.
                // When it is true, parts 1 and 2 are used with MM:SS checked, so "00:12:30" shows
                // as 12 and 30.
                if (!con.formatoTR) {
                    rbHH_MM_Timer.setChecked(true);
                    npTimerHr.setValue(Integer.parseInt(tempITimer[0]));
                    npTimerMin.setValue(Integer.parseInt(tempITimer[1]));
                } else {
                    rbMM_SS_Timer.setChecked(true);
                    npTimerHr.setValue(Integer.parseInt(tempITimer[1]));
                    npTimerMin.setValue(Integer.parseInt(tempITimer[2]));
                }

                // The chronometer follows the same rule as the timer, using formatoCR and
                // selectedCrono.
                if (!con.formatoCR) {
                    rbHH_MM_Crono.setChecked(true);
                    npCronoHr.setValue(Integer.parseInt(tempICrono[0]));
                    npCronoMin.setValue(Integer.parseInt(tempICrono[1]));
                } else {
                    rbMM_SS_Crono.setChecked(true);
                    npCronoHr.setValue(Integer.parseInt(tempICrono[1]));
                    npCronoMin.setValue(Integer.parseInt(tempICrono[2]));
                }
            }

            // The send buttons are enabled only when this call saw an open socket.
            btnEnviarTimer.setEnabled(true);
            btnEnviarCrono.setEnabled(true);
        } else {
            btnEnviarCrono.setEnabled(false);
            btnEnviarTimer.setEnabled(false);
        }
    }
}
