package company.juandedios.wifibssid.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import company.juandedios.wifibssid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;

import static company.juandedios.wifibssid.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Network management, the Network screen's two tabs and the Ping screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NetworkScreenTest {
    /**
     * The single BSSID that every test lists, connects to and expects on the parameters tab.
     */
    static final String A = "00:11:22:33:44:01";
    String ownAddress;
    ServerSocket server;
    /**
     * Set by open() so tearDown can destroy the last opened screen; stays null in tests that only
     * use the main screen.
     */
    ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        // Started before every test because each Network screen opened here asks for the public
        // IP; this same address is later expected back on the parameters tab.
        ownAddress = machineAddress();
        server = publicIpService(true, ownAddress);
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        stopScanning();
        stopPublicIpService(server);
    }

    /**
     * Packs the octets low byte first, as DhcpInfo stores addresses: ip(192, 168, 1, 10) is 10 <<
     * 24 | 1 << 16 | 168 << 8 | 192, which the app is expected to print as 192.168.1.10.
     */
    static int ip(int a, int b, int c, int d) {
        return a | b << 8 | c << 16 | d << 24;
    }

    static void dhcp(int netmask) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip(192, 168, 1, 10);
        dhcp.gateway = ip(192, 168, 1, 1);
        dhcp.netmask = netmask;
        dhcp.dns1 = ip(8, 8, 8, 8);
        dhcp.dns2 = ip(1, 1, 1, 1);
        dhcp.serverAddress = ip(192, 168, 1, 254);
        dhcp.leaseDuration = 86400;
        shadowOf(wifi()).setDhcpInfo(dhcp);
    }

    /** Main screen with A listed and connected, then its management menu item. */
    Intent managementFromMenu() {
        scanResults(ap("Home", A, -50, 5180));
        WifiInfo info = connect(A);
        shadowOf(info).setSSID("Home");
        shadowOf(info).setLinkSpeed(144);
        shadowOf(info).setNetworkId(7);
        shadowOf(info).setRssi(-50);
        // The hidden flag is set through reflection; with it, the parameters tab is expected to
        // show "Hidden SSID: Yes".
        ReflectionHelpers.callInstanceMethod(info, "setHiddenSSID", ClassParameter.from(boolean.class, true));
        // Only once A's row is listed does the menu item find a connected listed AP and start the
        // Network screen. Its intent is returned unstarted, for open().
        MainActivity main = listed(1);
        shadowOf(main).clickMenuItem(R.id.managament_network);
        return shadowOf(app()).getNextStartedActivity();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the menu started a different screen from the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the whole create-to-resume cycle; the 100 ms settle lets posted work and
        // the first background results land before the caller reads views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        settle(100);
        return controller.get();
    }

    @Test
    public void managementOpensNetworkOnlyWhenAListedApIsConnected() {
        scanResults(ap("Home", A, -50, 5180));
        save(A, "Kitchen");
        connect(A);
        MainActivity main = listed(1);
        // Clicking the row opens its context menu as an alert dialog, from which the management
        // entry is chosen.
        row(main, A).performClick();
        chooseContextItem("Network management");
        assertEquals(Network.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        connect(null);
        // The FAB rescans with the disconnected state; the wait makes sure the list has caught up
        // before the menu is tried, as the row could otherwise still count as connected.
        main.findViewById(R.id.fabButton).performClick();
        waitFor("the connected mark gone", () -> icon(row(main, A), R.id.imgConnected) == android.R.color.transparent);
        // The rescan loop is ended before the click, so no later scan changes the state while the
        // menu item is being checked.
        stopScanning();
        shadowOf(main).clickMenuItem(R.id.managament_network);
        settle(100);
        // A refused request starts nothing and shows its message both as a toast and as a text in
        // the window.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("Not connected to any listed access point", ShadowToast.getTextOfLatestToast());
        assertTrue(showsText(main.getWindow().getDecorView(), "Not connected to any listed access point"));
    }

    @Test
    public void parametersTabShowsTheConnection() throws Exception {
        dhcp(ip(255, 255, 255, 0));
        Network network = open(Network.class, managementFromMenu());
        // The public IP is resolved in the background; until then its text contains "resolving".
        waitFor("the public IP", () -> !text(network.getWindow().getDecorView(), R.id.ippublic).contains("resolving"));

        View page = network.getWindow().getDecorView();
        assertEquals("BSSID: " + A, text(page, R.id.BSSID));
        assertEquals("SSID: \"Home\"", text(page, R.id.SSID));
        assertTrue(text(page, R.id.MacAddress).startsWith("MAC address:"));
        assertEquals("Hidden SSID: Yes", text(page, R.id.HiddenSSID));
        assertEquals("Link speed: 144 Mbps", text(page, R.id.LinkSpeed));
        assertEquals("Network id: 7", text(page, R.id.NetworkId));
        assertEquals("RSSI: -50 dBm", text(page, R.id.Rssi));
        assertEquals("IP address: 192.168.1.10", text(page, R.id.IpAddress));
        assertEquals("Gateway: 192.168.1.1", text(page, R.id.gateway));
        assertEquals("Netmask: 255.255.255.0", text(page, R.id.netmask));
        assertEquals("Network: 192.168.1.0", text(page, R.id.IPNetwork));
        assertEquals("Broadcast: 192.168.1.255", text(page, R.id.IPBroadcast));
        assertEquals("DNS 1: 8.8.8.8", text(page, R.id.dns1));
        assertEquals("DNS 2: 1.1.1.1", text(page, R.id.dns2));
        assertEquals("DHCP server: 192.168.1.254", text(page, R.id.DHCPserver));
        assertEquals("Lease: 86400 ms", text(page, R.id.lease));
        assertEquals("Roaming: No", text(page, R.id.roamin));
        // Reached at this machine's address, the replacement answers that address.
        assertEquals(" " + ownAddress, text(page, R.id.ippublic));
        assertEquals(" " + InetAddress.getByName(ownAddress).getHostName(), text(page, R.id.netword_domain_public));

        // The stop FAB belongs to the Ping tab. It is hidden on the parameters tab and shown once
        // tab 1 is selected; the 500 ms settle lets the page change and the toolbar title follow.
        TabLayout tabs = network.findViewById(R.id.slidinglight);
        CollapsingToolbarLayout toolbar = network.findViewById(R.id.toolbar_layout);
        assertEquals(R.mipmap.ic_network, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_ping, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        assertEquals("Network", toolbar.getTitle().toString());
        assertEquals(View.GONE, network.findViewById(R.id.fabButton_stop).getVisibility());
        tabs.getTabAt(1).select();
        settle(500);
        assertEquals("Ping", toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, network.findViewById(R.id.fabButton_stop).getVisibility());
    }

    @Test
    public void maskOfZeroTakesThePrefixOfThisMachinesInterfaces() throws Exception {
        // Takes the last prefix in the IPv4 range; lengths outside 6..30, such as IPv6's usual 64
        // or 128, are skipped.
        int prefix = 0;
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!nif.isLoopback()) {
                for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                    int length = address.getNetworkPrefixLength();
                    prefix = length >= 6 && length <= 30 ? length : prefix;
                }
            }
        }
        assertTrue("this machine has an interface with an IPv4 prefix", prefix > 0);
        int mask = -1 << (32 - prefix);
        int address = 192 << 24 | 168 << 16 | 1 << 8 | 10;
        // A zero netmask in the lease makes the screen fall back to the machine's interface
        // prefix, which the assertions below check.
        dhcp(0);

        View page = open(Network.class, managementFromMenu()).getWindow().getDecorView();

        assertEquals("Netmask: " + dotted(mask), text(page, R.id.netmask));
        assertEquals("Network: " + dotted(address & mask), text(page, R.id.IPNetwork));
        assertEquals("Broadcast: " + dotted(address | ~mask), text(page, R.id.IPBroadcast));
    }

    /**
     * Prints an int whose high byte is the first octet; >>> keeps the sign bit from making the
     * first octet negative.
     */
    static String dotted(int value) {
        return (value >>> 24) + "." + (value >>> 16 & 255) + "." + (value >>> 8 & 255) + "." + (value & 255);
    }

    @Test
    public void parametersTabWithoutConnectionSaysNotConnected() {
        dhcp(ip(255, 255, 255, 0));
        // The intent is taken while connected, since the menu only starts the screen then. The
        // connection and the lease are dropped just before the screen opens.
        Intent intent = managementFromMenu();
        connect(null);
        shadowOf(wifi()).setDhcpInfo(new DhcpInfo());

        Network network = open(Network.class, intent);

        assertEquals("Not connected to a Wi-Fi network", text(network.getWindow().getDecorView(), R.id.IpAddress));
    }

    @Test
    public void pingTabPingsFourTimesOrUntilStopped() {
        dhcp(ip(255, 255, 255, 0));
        Network network = open(Network.class, managementFromMenu());
        ((TabLayout) network.findViewById(R.id.slidinglight)).getTabAt(1).select();
        // Tab 1 shows the Ping page inside the Network screen; its stop button has a different id
        // from the one on the standalone Ping screen.
        settle(300);

        pingLoopback(network, R.id.fabButton_stop);
    }

    @Test
    public void pingScreenPingsFourTimesOrUntilStopped() {
        // The Ping screen needs no connection; it is started from its own main-menu item.
        MainActivity main = launch().get();
        shadowOf(main).clickMenuItem(R.id.ping);

        pingLoopback(open(Ping.class, shadowOf(app()).getNextStartedActivity()), R.id.fabButton_stop_ping);
    }

    static int replies(TextView output) {
        // The limit -1 keeps trailing empty strings, so the piece count is always the number of
        // occurrences plus one, even when the text ends with a reply.
        return output.getText().toString().split("bytes from 127.0.0.1", -1).length - 1;
    }

    /**
     * Types 127.0.0.1, pings it with -c4, then ticks the infinite box, starts it twice and stops
     * it by the button.
     */
    static void pingLoopback(Activity screen, int stopButton) {
        int[] octets = {R.id.ping_uno, R.id.ping_dos, R.id.ping_tres, R.id.ping_cuatro};
        String[] values = {"127", "0", "0", "1"};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(octets[i])).setText(values[i]);
        }
        TextView output = screen.findViewById(R.id.text_ping);

        // The first run stops after four pings and ends with the statistics line, which the wait
        // looks for.
        screen.findViewById(R.id.button2).performClick();
        waitFor("the ping statistics", () -> output.getText().toString().contains("packets transmitted"));
        assertTrue(output.getText().toString().startsWith("Realizando ping \n*Site: localhost\n"));
        assertEquals(4, replies(output));

        // With the infinite box ticked, the run has no count. A second click on the start button
        // while it runs must not stop it, which shows when the count passes the first run's four.
        screen.findViewById(R.id.ping_infinite).performClick();
        screen.findViewById(R.id.button2).performClick();
        waitFor("a reply", () -> replies(output) >= 1);
        screen.findViewById(R.id.button2).performClick();
        waitFor("a fifth reply", () -> replies(output) >= 5);
        // After the stop, the first 1.5 s lets output already in flight land; an unchanged count
        // over the next 1.5 s shows that no further pings were sent.
        screen.findViewById(stopButton).performClick();
        assertEquals("Ping stopped", ShadowToast.getTextOfLatestToast());
        settle(1500);
        int stoppedAt = replies(output);
        settle(1500);
        assertEquals(stoppedAt, replies(output));
    }
}
