/*
 * Robolectric tests that drive MainActivity through the static helpers from Host. Each test sets
 * fake scan results, saved names, the connected AP or granted permissions, and then launches the
 * screen. The tests check the list order and icons, the permission explanation, how the floating
 * button pauses and resumes scanning, the row context menu, and the names stored through DataBBDD.
 * After every test, tearDown calls stopScanning.
 */
package company.juandedios.wifibssid;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import company.juandedios.wifibssid.Activitys.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static company.juandedios.wifibssid.Host.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its AP list, its row menu and the saved names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainScreenTest {
    /**
     * Four BSSIDs that differ only in the last octet, so a row can be identified by its BSSID text
     * alone.
     */
    static final String A = "00:11:22:33:44:01";
    static final String B = "00:11:22:33:44:02";
    static final String C = "00:11:22:33:44:03";
    static final String D = "00:11:22:33:44:04";

    @After
    public void tearDown() {
        stopScanning();
    }

    /**
     * Casts whatever dialog was shown last, so it throws ClassCastException if that dialog is not
     * an AlertDialog.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherOpensMainScreenAndSwitchesWifiOn() {
        // Wi-Fi is switched off first, so the final assertion shows that launching turned it on.
        wifi().setWifiEnabled(false);

        MainActivity activity = launch().get();

        // The expected title contains two spaces and an inverted question mark, and it must match
        // exactly.
        assertEquals("Wifi  ¿BSSID?", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.RecView) instanceof RecyclerView);
        assertTrue(activity.findViewById(R.id.fabButton) instanceof FloatingActionButton);
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertTrue(wifi().isWifiEnabled());
    }

    @Test
    public void listShowsEachResultStrongestFirstWithBandIconNameAndConnectedMark() {
        // The results are given out of order. Sorted by level, they are Home A at -50, Lab B at
        // -60, Office C at -70 and Bar D at -80.
        scanResults(ap("Office", C, -70, 2412), ap("Home", A, -50, 5180), ap("Bar", D, -80, 2462), ap("Lab", B, -60, 2437));
        save(B, "Lab desk");
        connect(B);

        List<View> rows = rows(listed(4));

        // Home is the strongest AP, so it is row 0. It has no saved name, so its name field ends
        // right after "Name: ".
        View home = rows.get(0);
        assertEquals("Level: -50 dBm", text(home, R.id.Nivel));
        assertEquals("SSID : Home", text(home, R.id.SSID));
        assertEquals("BSSID : " + A, text(home, R.id.BSSID));
        assertEquals("Capabilities: [WPA2-PSK-CCMP][ESS]", text(home, R.id.Capabilities));
        assertEquals("Name: ", text(home, R.id.NameAP));
        assertEquals("Frequency: 5180 MHz", text(home, R.id.Frecuencia));
        // B comes second because of its -60 level, and its saved name appears in place of an empty
        // one.
        assertEquals("BSSID : " + B, text(rows.get(1), R.id.BSSID));
        assertEquals("Name: Lab desk", text(rows.get(1), R.id.NameAP));
        assertEquals("BSSID : " + C, text(rows.get(2), R.id.BSSID));
        assertEquals("BSSID : " + D, text(rows.get(3), R.id.BSSID));
        // Each level sits on the upper edge of its band: 50, 60, 70 and then above 70.
        int[] bands = {R.mipmap.ic_signal_4, R.mipmap.ic_lsignal_3, R.mipmap.ic_signal_2, R.mipmap.ic_signal_1};
        // Only i == 1 expects the connected mark, because connect(B) was called and B is row 1.
        // Every other row expects a transparent image.
        for (int i = 0; i < 4; i++) {
            assertEquals(bands[i], icon(rows.get(i), R.id.img));
            assertEquals(i == 1 ? R.mipmap.ic_connected : android.R.color.transparent, icon(rows.get(i), R.id.imgConnected));
        }
    }

    @Test
    public void apsWithTheSameLevelEachGetARow() {
        // A and B tie at -60 and both must still appear, with A before B as given. C comes first
        // because -45 is the strongest level.
        scanResults(ap("Home", A, -60, 5180), ap("Lab", B, -60, 2437), ap("Bar", C, -45, 2412));

        List<View> rows = rows(listed(3));

        assertEquals("BSSID : " + C, text(rows.get(0), R.id.BSSID));
        assertEquals("BSSID : " + A, text(rows.get(1), R.id.BSSID));
        assertEquals("BSSID : " + B, text(rows.get(2), R.id.BSSID));
    }

    @Test
    public void missingLocationPermissionStopsTheScanAndExplainsOnce() {
        // No permission is granted here, unlike the tests that call grant, so location permission
        // is missing.
        scanResults(ap("Home", A, -50, 5180));

        MainActivity activity = launch().get();
        // Lets time pass so that a repeated scan attempt would have had the chance to show the
        // explanation more than once.
        settle(2500);

        assertEquals(0, rows(activity).size());
        String explanation = activity.getString(R.string.permission_location);
        int shown = 0;
        // Counts every shown dialog whose view contains the explanation text, and dismisses each
        // one with its negative button.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (showsText(dialog.getWindow().getDecorView(), explanation)) {
                shown++;
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
        // Lets the negative-button clicks take effect before the request is checked.
        settle(50);
        assertEquals(1, shown);
        // The last permission request must name only coarse location.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void floatingButtonPausesAndResumesScanning() {
        scanResults(ap("Home", A, -50, 5180));
        // Granted before launch, so the first scan can fill the list.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = launch().get();
        waitFor("the list", () -> rows(activity).size() == 1);
        FloatingActionButton fab = activity.findViewById(R.id.fabButton);

        // The first click pauses scanning, and the button switches to the play icon.
        fab.performClick();
        assertEquals(R.mipmap.ic_play, shadowOf(fab.getDrawable()).getCreatedFromResId());
        settle(1300);
        // The scan results change only while scanning is paused. The list still showing one row
        // afterwards proves that no refresh happened.
        scanResults(ap("Home", A, -50, 5180), ap("Lab", B, -60, 2437));
        settle(1500);
        assertEquals(1, rows(activity).size());

        // The second click resumes scanning, with the stop icon, and the list then picks up the
        // two-AP scan.
        fab.performClick();
        assertEquals(R.mipmap.ic_stop, shadowOf(fab.getDrawable()).getCreatedFromResId());
        waitFor("the new scan", () -> rows(activity).size() == 2);
    }

    @Test
    public void rowMenuDependsOnSavedAndConnected() {
        scanResults(ap("Home", A, -50, 5180), ap("Lab", B, -60, 2437), ap("Bar", C, -70, 2412));
        save(B, "Lab desk");
        connect(A);
        MainActivity activity = listed(3);

        // A is connected but unsaved, so it offers saving and network management. B is saved, so
        // its menu names "Lab desk". C is neither, so it offers only saving.
        row(activity, A).performClick();
        assertEquals(Arrays.asList("Save name", "Network management"), contextMenuTitles());
        row(activity, B).performClick();
        assertEquals(Arrays.asList("Delete Lab desk", "Rename Lab desk"), contextMenuTitles());
        row(activity, C).performClick();
        assertEquals(Collections.singletonList("Save name"), contextMenuTitles());
    }

    @Test
    public void saveStoresTheNameAndTheListShowsIt() {
        scanResults(ap("Home", A, -50, 5180));
        MainActivity activity = listed(1);

        row(activity, A).performClick();
        chooseContextItem("Save name");
        AlertDialog dialog = latestDialog();
        // Types into the first EditText found in the dialog, then confirms with the positive
        // button.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Kitchen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // waitFor is needed because the list does not show the new name right after the click.
        waitFor("the saved name", () -> "Name: Kitchen".equals(nameShown(activity, A)));
        // The stored table maps each BSSID to its name, and must now hold exactly this one pair.
        assertEquals(Collections.singletonMap(A, "Kitchen"), new DataBBDD(app()).getWifiBBDD());
    }

    @Test
    public void renameOpensPrefilledAndReplacesTheName() {
        scanResults(ap("Home", A, -50, 5180));
        save(A, "Kitchen");
        MainActivity activity = listed(1);

        row(activity, A).performClick();
        // The full menu title carries the saved name, as in "Rename Lab desk" above.
        chooseContextItem("Rename");
        AlertDialog dialog = latestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        // The rename dialog must open with the current name already filled in.
        assertEquals("Kitchen", input.getText().toString());
        input.setText("Hall");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the new name", () -> "Name: Hall".equals(nameShown(activity, A)));
        assertEquals(Collections.singletonMap(A, "Hall"), new DataBBDD(app()).getWifiBBDD());
    }

    @Test
    public void deleteRemovesTheSavedName() {
        scanResults(ap("Home", A, -50, 5180), ap("Lab", B, -60, 2437));
        save(A, "Kitchen");
        save(B, "Lab desk");
        MainActivity activity = listed(2);

        row(activity, A).performClick();
        chooseContextItem("Delete");

        // After deletion, A's row shows an empty name again, and only B's entry is left in the
        // table.
        waitFor("the name gone", () -> "Name: ".equals(nameShown(activity, A)));
        assertEquals(Collections.singletonMap(B, "Lab desk"), new DataBBDD(app()).getWifiBBDD());
    }

    @Test
    public void emptyTableReadsAsNoNames() {
        // Nothing is saved in this test, so reading the table must give an empty map.
        assertTrue(new DataBBDD(app()).getWifiBBDD().isEmpty());
    }
}
