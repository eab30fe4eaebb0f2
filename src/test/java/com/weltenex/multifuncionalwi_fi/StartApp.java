package com.weltenex.multifuncionalwi_fi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, MainActivity in Robolectric, against the device stand-in, and runs it
 * for -Dseconds (default 20): it prints what the clock screen shows every second and draws the
 * screen to target/screen.png. Not a test; the README gives its command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {

    @Test
    public void run() throws Exception {
        device.ticking = true;
        MainFragment main = screen(MainFragment.class);
        SetupFragment setup = screen(SetupFragment.class);
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 20);
        while (System.currentTimeMillis() < end) {
            String shown = main.tvClock.getText() + "  " + main.tvMode.getText() + "  |  "
                    + setup.swPower.getText() + ", " + setup.tNombreWiFiSTA.getText() + ", "
                    + setup.tIPSTA.getText() + ", " + setup.tEstadoNTP.getText();
            System.out.println(shown);
            pause(1000);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("received by the device: " + device.received);
    }
}
