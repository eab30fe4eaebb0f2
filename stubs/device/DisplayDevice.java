package device;

/*
 * Stand-in for the Wi-Fi clock/timer/stopwatch display device, which is hardware and is not
 * rebuilt. It plays the device on this machine for the app's tests and its start in Robolectric:
 * a websocket server on 127.0.0.1:5100, path /multifuncional, that keeps the device's state,
 * answers Request with SetAll built from that state, applies each command and answers with the
 * device message that matches it, sends CurrentTime from its clock once a second, and records
 * every message it receives.
 */

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DisplayDevice extends WebSocketServer {
    /** Every text message received, in order, and how many it has sent. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final AtomicInteger sent = new AtomicInteger();

    public boolean power = true, hourFormat24 = true, formatoTR, formatoCR;
    public boolean dhcp = true, syncManual, wifiConnected = true, ntpActivated = true, summerTime;
    public int mode, brillo = 7, volumen = 15, tipoDisplay = 6, estadoTR, estadoCR, zonaHoraria = -5;
    public String selectedCrono = "0:0:0", selectedTimer = "0:5:0", apName = "Multifuncional";
    public String ssid = "CasaWiFi", ip = "127.0.0.1", gateway = "-", subnet = "-", ntpServer = "pool.ntp.org";
    /** While false, the clock sends no CurrentTime. */
    public volatile boolean ticking = true;
    /** The device's clock runs this far from the machine's. */
    public Duration clockOffset = Duration.ZERO;

    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();

    public DisplayDevice() {
        super(new InetSocketAddress("127.0.0.1", 5100));
        setReuseAddr(true);
    }

    /** Starts a device and returns once it listens. */
    public static DisplayDevice begin() throws InterruptedException {
        DisplayDevice device = new DisplayDevice();
        device.start();
        device.started.await(10, TimeUnit.SECONDS);
        device.ticker.scheduleAtFixedRate(
                () -> {
                    if (device.ticking) device.broadcast("CurrentTime=" + device.currentTime());
                }, 1, 1, TimeUnit.SECONDS);
        return device;
    }

    /** Stops the clock and closes every connection, as when the device is switched off. */
    public void end() throws InterruptedException {
        ticker.shutdownNow();
        stop(1000);
    }

    public String currentTime() {
        return LocalDateTime.now().plus(clockOffset)
                .format(DateTimeFormatter.ofPattern(hourFormat24 ? "HH:mm:ss" : "hh:mm:ss"));
    }

    public String setAll() {
        return "SetAll=" + String.join(",", bit(power), "" + mode, bit(hourFormat24), "" + brillo,
                "" + volumen, selectedCrono, selectedTimer, currentTime(), apName, "" + tipoDisplay,
                bit(formatoTR), bit(formatoCR), "" + estadoTR, "" + estadoCR, ssid, ip, gateway, subnet,
                ntpServer, bit(dhcp), bit(syncManual), bit(wifiConnected), bit(ntpActivated),
                "" + zonaHoraria, bit(summerTime));
    }

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        received.add(message);
        String[] kv = message.split("=", 2);
        String data = kv.length > 1 ? kv[1] : "";
        String[] f = data.split(",");
        switch (kv[0]) {
            case "Request":
                sent.incrementAndGet();
                conn.send(setAll());
                flushLater();
                return;
            case "Mode":
                mode = Integer.parseInt(data);
                break;
            case "CmdArrancar":
            case "CmdPause":
            case "CmdReset":
                int estado = kv[0].equals("CmdArrancar") ? 1 : kv[0].equals("CmdPause") ? 2 : 0;
                if (mode == 1) estadoTR = estado;
                if (mode == 2) estadoCR = estado;
                if (mode == 0) return;
                broadcast(estado == 0 ? "Notification=Reset"
                        : (mode == 1 ? "EstadoTR=" : "EstadoCR=") + estado);
                return;
            case "Power":
                power = data.equals("1");
                break;
            case "Brillo":
                brillo = Integer.parseInt(data);
                break;
            case "Volumen":
                volumen = Integer.parseInt(data);
                break;
            case "SyncMode":
                syncManual = data.equals("1");
                if (syncManual) ntpActivated = false;
                break;
            case "Hour_format":
                hourFormat24 = data.equals("1");
                break;
            case "Update_hour":
                LocalDateTime set = LocalDateTime.parse(data, DateTimeFormatter.ofPattern("HHmmssddMMyy"));
                clockOffset = Duration.between(LocalDateTime.now(), set);
                broadcast("Notification=Hora actualizada " + currentTime());
                return;
            case "WiFi_STA":
                ssid = f[0];
                dhcp = f[2].equals("1");
                if (!dhcp) {
                    ip = f[3];
                    gateway = f[4];
                    subnet = f[5];
                }
                wifiConnected = false;
                ntpActivated = false;
                broadcast("Wifi_sta_changed_event=" + ssid + "," + f[2]
                        + (dhcp ? "" : "," + ip + "," + gateway + "," + subnet));
                return;
            case "WiFiAP":
                apName = f[0];
                broadcast("Wifi_ap_changed_event=" + apName);
                return;
            case "NTP":
                ntpServer = f[0];
                zonaHoraria = Integer.parseInt(f[1]);
                summerTime = f[2].equals("1");
                ntpActivated = false;
                break;
            case "SelectedTimer":
            case "SelectedCrono":
                boolean timer = kv[0].equals("SelectedTimer");
                String[] t = data.split(":");
                if (t.length == 4) {
                    // The fourth field is the minutes:seconds flag of the 4-digit display.
                    if (timer) formatoTR = t[3].equals("1");
                    else formatoCR = t[3].equals("1");
                    broadcast((timer ? "FormatoTR=" : "FormatoCR=") + t[3]);
                }
                if (timer) {
                    selectedTimer = data;
                    estadoTR = 0;
                } else {
                    selectedCrono = data;
                    estadoCR = 0;
                }
                break;
            default:
                return;
        }
        broadcast(message);
    }

    @Override
    public void broadcast(String text) {
        sent.addAndGet(getConnections().size());
        super.broadcast(text);
        flushLater();
    }

    /**
     * Java-WebSocket's selector thread can set a connection back to reading only while another
     * thread queues a frame for it, and that frame then waits for the next send. Asking for the
     * write again a moment later sends it.
     */
    private void flushLater() {
        if (ticker.isShutdown()) return;
        ticker.schedule(() -> getConnections().stream().filter(WebSocket::isOpen).forEach(this::onWriteDemand),
                100, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().equals("/multifuncional")) conn.close();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
