package company.juandedios.wifibssid.Activitys;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;

import company.juandedios.wifibssid.R;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static company.juandedios.wifibssid.Host.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the public IP dialog of the main menu, against the replacement of the web service. */
@RunWith(RobolectricTestRunner.class)
public class PublicIpTest {
    ServerSocket server;
    Dialog dialog;

    @After
    public void tearDown() throws Exception {
        stopScanning();
        stopPublicIpService(server);
    }

    MainActivity openDialog() {
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.ip_public);
        dialog = ShadowDialog.getLatestDialog();
        return activity;
    }

    String shown(int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    void waitForAnswer() {
        waitFor("the answer", () -> !shown(R.id.ip_public).startsWith("Resolving"));
    }

    @Test
    public void dialogShowsWhatTheServiceAnswers() throws Exception {
        server = publicIpService(true);

        openDialog();
        waitForAnswer();

        // The replacement sees the caller as 127.0.0.1, whose name is localhost: the app's rule
        // for that is its no-internet text.
        assertEquals("Public IP: no Internet connection", shown(R.id.ip_public));
        assertEquals(" error", shown(R.id.domain));
    }

    @Test
    public void serviceNotAnsweringShowsError() throws Exception {
        server = publicIpService(false);

        openDialog();
        waitForAnswer();

        assertEquals(" Error", shown(R.id.ip_public));
    }

    @Test
    public void noConnectedNetworkShowsNotConnected() throws Exception {
        server = publicIpService(false);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        openDialog();
        waitForAnswer();

        assertEquals("Public IP: No connected to internetPublic domain: error", shown(R.id.ip_public));
    }

    @Test
    public void publicAddressShowsTheAddressAndItsName() throws Exception {
        server = publicIpService(true);
        MainActivity activity = openDialog();
        waitForAnswer();

        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("state", "ok");
        bundle.putString("ip", "203.0.113.7");
        bundle.putString("domain", "host7.example.net");
        message.setData(bundle);
        activity.handler.sendMessage(message);
        settle(50);

        assertEquals("Public IP: 203.0.113.7", shown(R.id.ip_public));
        assertEquals("Public domain: ", shown(R.id.domain_public));
        assertEquals("host7.example.net", shown(R.id.domain));
    }
}
