/*
 * Keeps one WebSocket connection to the device and mirrors the device's state in plain fields that
 * screens read directly. initWebSocket picks the address, opens the socket asynchronously and
 * sends "Request" on connect. Each text frame then goes to decodeData, which updates the fields
 * for its key and tells every registered ConnectionListener, passing a display text, the marker
 * "changeMode" or an empty string. InitTask's handler loop calls initWebSocket again whenever the
 * socket is not open. context must be set before a socket is created or a message that saves the
 * IP arrives, since both paths use it.
 */
package com.weltenex.multifuncionalwi_fi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Conexion {
    Context context;

    boolean power = false;
    /**
     * Device mode: 0 is the clock, 1 the timer and 2 the chronometer, as MainFragment labels them.
     * The arrow buttons there read it to choose the next Mode command.
     */
    int mode = 0;
    boolean hour_format = false;
    int brillo = 0;
    int volumen = 0;
    String selectedCrono = "";
    String selectedTimer = "";
    /**
     * Last time string from the device, which MainFragment reads as colon-separated groups, such
     * as "07:05:12".
     */
    String currentTime = "";
    String wifi_name = "";
    /**
     * MainFragment handles 6 by showing currentTime whole and 4 by showing two of its groups.
     */
    int tipo_display = 0;
    boolean formatoTR = false;
    boolean formatoCR = false;
    /**
     * Timer and chronometer states as numbers from the device. decodeData itself only ever sets
     * them to 0, on a reset notice or a new start time.
     */
    int estadoTR = 0;
    int estadoCR = 0;
    /**
     * Station-side network settings of the device. IP also decides which address initWebSocket
     * dials.
     */
    String SSID_STA = "";
    String IP = "";
    String Gateway = "";
    String Subnet = "";
    String NTPServer = "";
    /**
     * When true, a Wifi_sta_changed_event stores "-" for IP, Gateway and Subnet instead of reading
     * them.
     */
    boolean ipMode = false;
    /**
     * True means manual time sync and false means NTP, matching the texts decodeData sends for
     * SyncMode.
     */
    boolean sync_mode = false;
    boolean wifi_is_conected = false;
    boolean ntp_activated = false;
    int zonaHoraria = 0;
    boolean horarioVerano = false;
    Runnable runTimer;
    Handler timer;
    // Screens add and remove listeners on the UI thread while the socket's thread calls them.
    List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Starts the reconnect loop on the calling thread's Looper, so it must be called from a thread
     * that has one, such as the UI thread. The first run is posted with no delay, and each run
     * then reposts itself.
     */
    public void InitTask() {
        timer = new Handler();
        //reconnects the websocket every 3 seconds while it is closed
        runTimer = new Runnable() {
            @Override
            public void run() {
                if(!ws.isOpen()) {
                    initWebSocket();
                }
                timer.postDelayed(this, 3000L);
            }
        };
        timer.postDelayed(runTimer,0);
    }


    private static Conexion instance;

    /**
     * Lazily creates the one shared instance. It is synchronized so that two threads calling at
     * once get the same object.
     */
    static synchronized Conexion getInstance(){
        if(instance==null){
            instance=new Conexion();
        }
        return instance;
    }

    String getGateway() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            int s_gateway = dhcpInfo.gateway;
            String gateway = (s_gateway & 0xff) + "."
                    + (s_gateway >> 8 & 0xff) + "."
                    + (s_gateway >> 16 & 0xff) + "."
                    + (s_gateway >> 24 & 0xff);
            return gateway;
        }else{
            return "null";
        }
    }

    WebSocket ws;
    /**
     * Creates a fresh socket on each call and replaces ws, so the listeners below attach to the
     * new socket only. The 1000 ms connect timeout keeps each attempt shorter than the 3 second
     * retry period. An IOException from createSocket is only logged, and ws keeps its previous
     * socket.
     */
    void initWebSocket() {
        WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout(1000);
        try {
            if (getGateway().equals("192.168.4.1") || IP.equals("")) {
                ws = factory.createSocket("ws://192.168.4.1:5100/multifuncional");
            } else {
                if(!IP.equals("")) ws = factory.createSocket("ws://" + IP + ":5100/multifuncional");
            }
            ws.addListener(new WebSocketAdapter() {

                @Override
                public void onTextMessage(WebSocket websocket, String message) throws Exception {
                    Log.d("TAG", "onTextMessage: "+message);
                    decodeData(message);
                }

            });
            ws.addListener(new WebSocketAdapter() {
                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    super.onConnected(websocket, headers);
                    // Sent first on every connect, before any listener learns of the connection.
                    ws.sendText("Request");
                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onConnect();
                        }
                    }
                }
            });

            ws.addListener(new WebSocketAdapter() {
                @Override
                public void onDisconnected(WebSocket websocket,
                                           WebSocketFrame serverCloseFrame,
                                           WebSocketFrame clientCloseFrame,
                                           boolean closedByServer)
                        throws Exception
                {
                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onDisconnect();
                        }
                    }
                }
            });

            // Returns at once; the callbacks above run later on the library's thread, not the
            // caller's.
            ws.connectAsynchronously();

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("WSError", "createWebSocket: " + e.toString());
        }
    }

    /**
     * Parses one "key=value" frame. The value is the text between the first and second '=', so it
     * must be non-empty and cannot itself contain '='. Keys are checked in a fixed chain. The
     * first six keys each send their own notification, and every other key, known or not, falls to
     * the last branch, which sends one onChangeData unless the key is CurrentTime.
     */
    void decodeData(String message){
        String key = message.split("=")[0];
        String data = message.split("=")[1];
        String notification = data;
        if(key.equals("SyncMode")) {
            // A value of "1" means manual sync, which also clears ntp_activated; any other value
            // is treated as NTP.
            sync_mode = (message.split("=")[1].equals("1"));
            String firstNotification;
            if (sync_mode) {
                ntp_activated = false;
                firstNotification = "Se ha cambiado el modo de sicronización a Manual";
            } else {
                firstNotification = "Se ha cambiado el modo de sicronización a NTP";
            }
            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onChangeData(firstNotification);
                }
            }
        }else{
            if(key.equals("Network_event")) {
                // Known event names are swapped for readable texts and update the flags; any other
                // value reaches listeners unchanged.
                notification = message.split("=")[1];
                if (notification.equals("Disable_ntp_event")) {
                    ntp_activated = false;
                    notification = "Se ha perdido la conexión con el servidor NTP.";
                }
                if (notification.equals("Enable_ntp_event")) {
                    ntp_activated = true;
                    notification = "Sincronización NTP exitosa";
                }
                if (notification.equals("Wifi_disconected_event")) {
                    wifi_is_conected = false;
                    ntp_activated = false;
                    notification = "Se ha perdido la conexión con el wifi.";
                }
                if (listeners.size() > 0) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onChangeData(notification);
                    }
                }
            }else{
                if(key.equals("Wifi_conected_event")){
                    // The value is "ip,gateway,subnet". The IP is also saved under "IP" in the
                    // "Preferencias" preferences with commit, which writes before returning.
                    String[] wifiData = message.split("=")[1].split(",");
                    wifi_is_conected = true;
                    IP = wifiData[0];
                    Gateway = wifiData[1];
                    Subnet = wifiData[2];
                    // Uses the SSID stored by an earlier Wifi_sta_changed_event or SetAll.
                    notification = "Se ha establecido la conexión con el wifi " + SSID_STA;
                    if (listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onChangeData(notification);
                        }
                    }
                    SharedPreferences settings = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("IP",IP);
                    editor.commit();
                }else{
                    if(key.equals("NTP")){
                        // The value is "server,zone,dst"; for example, "pool.ntp.org,-3,1" gives
                        // zone -3 with summer time on. ntp_activated is cleared here; only
                        // Enable_ntp_event or SetAll set it again.
                        String[] ntpData = message.split("=")[1].split(",");
                        ntp_activated = false;
                        NTPServer = ntpData[0];
                        zonaHoraria = Integer.parseInt(ntpData[1]);
                        horarioVerano = ntpData[2].equals("1");
                        if (listeners.size() > 0) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onChangeData("La configuración NTP ha cambiado.");
                            }
                        }
                    }else{
                        if(key.equals("Wifi_sta_changed_event")){
                            // The value is "ssid,mode[,ip,gateway,subnet]". With mode "1" the last
                            // three fields are not read and the addresses become "-". Both
                            // connection flags are cleared.
                            String[] wifiData = message.split("=")[1].split(",");
                            SSID_STA = wifiData[0];
                            ipMode = (wifiData[1].equals("1"));
                            if(!ipMode) {
                                IP = wifiData[2];
                                Gateway = wifiData[3];
                                Subnet = wifiData[4];
                            }else{
                                IP = "-";
                                Gateway = "-";
                                Subnet = "-";
                            }
                            ntp_activated = false;
                            wifi_is_conected = false;
                            notification = "El wifi ha cambiado a " + SSID_STA;
                            if (listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    listeners.get(i).onChangeData(notification);
                                }
                            }
                        }else{
                            if(key.equals("Wifi_ap_changed_event")){
                                wifi_name = message.split("=")[1];
                                notification = "EL nombre del WiFi Acces Point a cambiado a " + wifi_name;
                                if (listeners.size() > 0) {
                                    for (int i = 0; i < listeners.size(); i++) {
                                        listeners.get(i).onChangeData(notification);
                                    }
                                }
                            }else{
                                // Starts empty, so keys without a text of their own, such as
                                // Power, Brillo or unknown keys, still reach listeners;
                                // MainFragment treats "" as a redraw only.
                                notification = "";
                                if (key.equals("SetAll")) {
                                    // Twenty-five comma-separated fields are read by position,
                                    // indexes 0 to 24, so all of them must be present and none may
                                    // contain a comma. The IP is saved only when it is non-empty,
                                    // so an empty report keeps the stored one.
                                    String[] params = data.split(",");
                                    power = (params[0].equals("1"));
                                    mode = Integer.parseInt(params[1]);
                                    hour_format = (params[2].equals("1"));
                                    brillo = Integer.parseInt(params[3]);
                                    volumen = Integer.parseInt(params[4]);
                                    selectedCrono = params[5];
                                    selectedTimer = params[6];
                                    currentTime = params[7];
                                    wifi_name = params[8];
                                    tipo_display = Integer.parseInt(params[9]);
                                    formatoTR = (params[10].equals("1"));
                                    formatoCR = (params[11].equals("1"));
                                    estadoTR = Integer.parseInt(params[12]);
                                    estadoCR = Integer.parseInt(params[13]);
                                    SSID_STA = params[14];
                                    IP = params[15];
                                    Gateway = params[16];
                                    Subnet = params[17];
                                    NTPServer = params[18];
                                    ipMode = (params[19].equals("1"));
                                    sync_mode = (params[20].equals("1"));
                                    wifi_is_conected = (params[21].equals("1"));
                                    ntp_activated = (params[22].equals("1"));
                                    zonaHoraria = Integer.parseInt(params[23]);
                                    horarioVerano = (params[24].equals("1"));
                                    if(!IP.equals("")) {
                                        SharedPreferences settings = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("IP", IP);
                                        editor.commit();
                                    }
                                }

                                // Goes to onCurrentTimeChange instead of onChangeData; the check
                                // at the end skips this key, so listeners get only one call.
                                if (key.equals("CurrentTime")) {
                                    currentTime = data;
                                    if (listeners.size() > 0) {
                                        for (int i = 0; i < listeners.size(); i++) {
                                            listeners.get(i).onCurrentTimeChange();
                                        }
                                    }
                                }

                                if (key.equals("Power")) {
                                    power = (data.equals("1"));
                                }

                                if (key.equals("Mode")) {
                                    mode = Integer.parseInt(data);
                                    // A marker rather than a message: MainFragment shows the
                                    // mode's short label for it.
                                    notification = "changeMode";
                                }

                                if (key.equals("Hour_format")) {
                                    hour_format = (data.equals("1"));
                                }

                                if (key.equals("Brillo")) {
                                    brillo = Integer.parseInt(data);
                                }

                                if (key.equals("Volumen")) {
                                    volumen = Integer.parseInt(data);
                                }

                                if (key.equals("SelectedCrono")) {
                                    estadoCR = 0;
                                    selectedCrono = data;
                                    notification = "El tiempo de inicio del cronómetro ha cambiado.";
                                }
                                if (key.equals("SelectedTimer")) {
                                    estadoTR = 0;
                                    selectedTimer = data;
                                    notification = "El tiempo de inicio del timer ha cambiado.";
                                }

                                if (key.equals("Notification")) {
                                    // A reset notice clears only the state of the current mode:
                                    // the timer in mode 1 and the chronometer in mode 2. In mode 0
                                    // nothing changes, and the text is forwarded as it is.
                                    if (data.contains("Reset")) {
                                        if (mode == 1) {
                                            estadoTR = 0;
                                        }
                                        if (mode == 2) {
                                            estadoCR = 0;
                                        }
                                    }
                                    notification = data;
                                }

                                if (key.equals("EstadoTR")) {
                                    estadoTR = Integer.parseInt(data);
                                }

                                if (key.equals("EstadoCR")) {
                                    estadoCR = Integer.parseInt(data);
                                }

                                if (key.equals("FormatoTR")) {
                                    formatoTR = (data.equals("1"));
                                }

                                if (key.equals("FormatoCR")) {
                                    formatoCR = (data.equals("1"));
                                }
                                if (!key.equals("CurrentTime")) {
                                    if (listeners.size() > 0) {
                                        for (int i = 0; i < listeners.size(); i++) {
                                            listeners.get(i).onChangeData(notification);
                                        }
                                    }
                                }
                            }

                        }

                    }

                }

            }

        }

    }

    /**
     * Callbacks arrive on the socket's thread, so listeners that touch views have to hand off to
     * the UI thread themselves.
     */
    public interface ConnectionListener{
        void onConnect();
        void onChangeData(String data);
        void onCurrentTimeChange();
        void onDisconnect();
    }

    /**
     * Adds rather than replaces. A listener added twice is called twice, and each remove drops one
     * copy.
     */
    public void setConnectionListener(ConnectionListener listener){
        listeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener){
        listeners.remove(listener);
    }
}
