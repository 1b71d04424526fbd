/*
 * Opens the main menu's public IP dialog against the local replacement of the web service and
 * checks its texts in four cases: a reachable answer, a loopback answer, a refused port and no
 * active network. Each test sets server before the dialog opens. tearDown stops the rescan loop
 * that launch() starts, then the service and its proxy settings.
 */
package company.juandedios.wifibssid.Activitys;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import company.juandedios.wifibssid.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static company.juandedios.wifibssid.Host.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The public IP dialog of the main menu, against the replacement of the web service. */
@RunWith(RobolectricTestRunner.class)
public class PublicIpTest {
    ServerSocket server;
    Dialog dialog;

    @After
    public void tearDown() throws Exception {
        stopScanning();
        stopPublicIpService(server);
    }

    void openDialog() {
        shadowOf(launch().get()).clickMenuItem(R.id.ip_public);
        dialog = ShadowDialog.getLatestDialog();
    }

    String shown(int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    void waitForAnswer() {
        // The lookup runs in the background, and until it ends the IP text starts with
        // "Resolving"; waitFor fails after 15 s.
        waitFor("the answer", () -> !shown(R.id.ip_public).startsWith("Resolving"));
    }

    @Test
    public void dialogShowsThePublicAddressAndItsName() throws Exception {
        // Reached through this machine's own address, the replacement answers that address, whose
        // reverse name is then compared.
        String address = machineAddress();
        server = publicIpService(true, address);

        openDialog();
        waitForAnswer();

        assertEquals("Public IP: " + address, shown(R.id.ip_public));
        assertEquals("Public domain: ", shown(R.id.domain_public));
        assertEquals(InetAddress.getByName(address).getHostName(), shown(R.id.domain));
    }

    @Test
    public void loopbackCallerShowsNoInternet() throws Exception {
        server = publicIpService(true, "127.0.0.1");

        openDialog();
        waitForAnswer();

        // Reached at loopback, the replacement answers 127.0.0.1, whose name is localhost: the
        // app's rule for that is its no-Internet text.
        assertEquals("Public IP: no Internet connection", shown(R.id.ip_public));
        assertEquals(" error", shown(R.id.domain));
    }

    @Test
    public void serviceNotAnsweringShowsError() throws Exception {
        // Started and then closed, so the app's request meets a refused port.
        server = publicIpService(false, "127.0.0.1");

        openDialog();
        waitForAnswer();

        assertEquals(" Error", shown(R.id.ip_public));
    }

    @Test
    public void noConnectedNetworkShowsNotConnected() throws Exception {
        server = publicIpService(false, "127.0.0.1");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dialog puts its not-connected text in the IP field.
        shadowOf(cm).setActiveNetworkInfo(null);

        openDialog();
        waitForAnswer();

        assertEquals("Public IP: No connected to internetPublic domain: error", shown(R.id.ip_public));
    }
}
