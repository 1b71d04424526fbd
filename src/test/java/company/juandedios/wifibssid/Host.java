/*
 * Shared helpers for the Robolectric tests. They put the WifiManager, ConnectivityManager and
 * permission shadows into a device-like state, launch MainActivity as the launcher would, and read
 * back its views. A test usually sets scan results, a connection and saved names first, then
 * launches and waits with waitFor or settle. Both advance the main looper and also sleep in real
 * time, so the app's background threads can run. publicIpService and stopPublicIpService come in
 * pairs because the proxy system properties they set are global to the JVM. stopScanning clears
 * MainActivity's static execut flag, and the tests call it in tearDown.
 */
package company.juandedios.wifibssid;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import company.juandedios.wifibssid.Activitys.MainActivity;

import icanhazip.PublicIpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host side of the tests: Robolectric's shadows set as a device would be, and waits. */
public class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static void scanResults(ScanResult... results) {
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
    }

    /**
     * Every AP gets the same WPA2 capabilities string; level is in dBm and frequency in MHz, for
     * example 5180.
     */
    public static ScanResult ap(String ssid, String bssid, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.frequency = frequency;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    /** The TYPE_WIFI network connected (or not) and, when connected, the BSSID of the connection. */
    public static WifiInfo connect(String bssid) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null BSSID means disconnected: the active network becomes null, the TYPE_WIFI entry is
        // kept in its disconnected state, and the WifiInfo carries a null BSSID.
        NetworkInfo.State state = bssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        NetworkInfo.DetailedState detailed = bssid == null ? NetworkInfo.DetailedState.DISCONNECTED : NetworkInfo.DetailedState.CONNECTED;
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(cm).setActiveNetworkInfo(bssid == null ? null : networkInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo);
        // The returned WifiInfo is the one handed to the WifiManager shadow, and
        // managementFromMenu sets SSID, speed and RSSI on it afterwards.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi()).setConnectionInfo(info);
        return info;
    }

    /**
     * Points the app's HTTP requests at the public-IP replacement through the given address of
     * this machine, running or, when not, stopped so that its port refuses; stopPublicIpService
     * ends it and clears the setting.
     */
    public static ServerSocket publicIpService(boolean running, String host) throws IOException {
        // Port 0 is passed, so the port actually used is read back with getLocalPort before it
        // goes into the properties. http.proxyHost and http.proxyPort are the standard Java
        // properties that send HttpURLConnection requests through a proxy.
        ServerSocket server = PublicIpServer.start(0);
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        if (!running) {
            // Closed only after its port is in the properties, so requests reach a port on which
            // nothing listens.
            server.close();
        }
        return server;
    }

    /** This machine's first up, non-loopback IPv4 address. */
    public static String machineAddress() throws IOException {
        // IPv6 addresses and down or loopback interfaces are skipped; a machine with no address
        // left fails the test.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (nif.isUp() && !nif.isLoopback()) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        }
        throw new AssertionError("this machine has no network address besides loopback");
    }

    public static void stopPublicIpService(ServerSocket server) throws IOException {
        // Closing a server that publicIpService already closed has no effect, so this call pairs
        // with both of its modes.
        server.close();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Launches the app as Android does: the launcher intent of the manifest. */
    public static ActivityController<MainActivity> launch() {
        // setup() runs create, start and resume, and makes the activity visible.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** The main screen, started with the location permission, once its list shows this many rows. */
    public static MainActivity listed(int rows) {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = launch().get();
        waitFor(rows + " rows", () -> rows(activity).size() == rows);
        // The rescan loop is ended once the rows are there, so later scans cannot change the list
        // under the test.
        stopScanning();
        return activity;
    }

    public static void save(String bssid, String name) {
        Map<String, String> names = new HashMap<>();
        names.put(bssid, name);
        new DataBBDD(app()).importArchive(names);
    }

    /** Lets the main looper and the background threads run for a while. */
    public static void settle(long millis) {
        // A do-while, so even a millis of 0 runs one round. Each round runs the main-looper tasks
        // due within 20 ms of shadow time, then sleeps 20 ms of real time for background threads.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before each wait. After 15 s of wall-clock time, fail throws an
        // AssertionError that names what was awaited.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            settle(20);
        }
    }

    /** Ends the rescan loop and lets the scan already running finish. */
    public static void stopScanning() {
        // The running loop reads the static flag; the 1.3 s settle leaves time for the scan in
        // progress to end.
        MainActivity.execut = false;
        settle(1300);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Interruption becomes an AssertionError, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    public static String text(View root, int id) {
        // Throws a ClassCastException when the view is not a TextView, and a NullPointerException
        // when the id is absent.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of the AP list as shown, top to bottom. */
    public static List<View> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.RecView);
        List<View> rows = new ArrayList<>();
        // Only children currently attached to the RecyclerView are returned, so rows scrolled out
        // of view are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static View row(MainActivity activity, String bssid) {
        for (View row : rows(activity)) {
            // Rows are matched by their BSSID text, "BSSID : " with a space on both sides of the
            // colon; the result is null when no row shows it.
            if (text(row, R.id.BSSID).equals("BSSID : " + bssid)) {
                return row;
            }
        }
        return null;
    }

    public static String nameShown(MainActivity activity, String bssid) {
        View row = row(activity, bssid);
        return row == null ? null : text(row, R.id.NameAP);
    }

    public static int icon(View row, int id) {
        // The resource id the drawable was created from, for example android.R.color.transparent
        // when a row shows no connected mark.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static List<String> contextMenuTitles() {
        // Context menus appear as the latest AlertDialog, whose adapter holds the MenuItems.
        Adapter adapter = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((MenuItem) adapter.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    public static void chooseContextItem(String titleStart) {
        List<String> titles = contextMenuTitles();
        for (int i = 0; i < titles.size(); i++) {
            // Only the first title that starts with the given text is clicked.
            if (titles.get(i).startsWith(titleStart)) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                settle(50);
                return;
            }
        }
        fail("no context item " + titleStart + " in " + titles);
    }

    /** The view and all views below it, parents first. */
    public static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // Breadth first: the list grows while it is walked, so each view's children are appended
        // after the views already found.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return views;
    }

    public static boolean showsText(View root, String text) {
        for (View view : views(root)) {
            // Only exact, whole-text matches count.
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        for (View view : views(root)) {
            // Returns the first match in breadth-first order, or null if there is none.
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }
}
