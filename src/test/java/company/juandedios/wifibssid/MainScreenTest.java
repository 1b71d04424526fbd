package company.juandedios.wifibssid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;

import company.juandedios.wifibssid.Activitys.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    ActivityController<MainActivity> controller;

    @After
    public void stopScanning() {
        MainActivity.execut = false;
    }

    @Test
    public void launcherOpensMainScreenAndSwitchesWifiOn() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();

        assertEquals("Wifi  ¿BSSID?", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.RecView) instanceof RecyclerView);
        assertTrue(activity.findViewById(R.id.fabButton) instanceof FloatingActionButton);
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertTrue(wifiManager.isWifiEnabled());
        controller.pause();
    }
}
