package com.weltenex.multifuncionalwi_fi;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Launcher activity. Connects Conexion to the saved device address and shows the three screens.
 * The fragments listen to Conexion while their views exist, so all three views are kept.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Conexion con = Conexion.getInstance();
        con.context = getApplicationContext();
        con.IP = getSharedPreferences("Preferencias", MODE_PRIVATE).getString("IP", "");
        // The fragments read con.ws as soon as their views are made.
        con.initWebSocket();
        con.InitTask();

        setContentView(R.layout.activity_main);
        final Fragment[] screens = {new MainFragment(), new SetupFragment(), new Temp_Crono_Fragment()};
        final String[] titles = {"Reloj", "Configuración", "Timer y cronómetro"};
        ViewPager pager = findViewById(R.id.pager);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return screens[position];
            }

            @Override
            public int getCount() {
                return screens.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    /** A new start opens its own connection and reconnect task, so this run's are let go. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Conexion con = Conexion.getInstance();
        con.timer.removeCallbacks(con.runTimer);
        con.ws.disconnect();
    }
}
