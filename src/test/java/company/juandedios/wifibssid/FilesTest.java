/*
 * Checks two features. Export writes the saved names to WifiAp/exportWifi.txt on external storage
 * and shares the file; import reads names back from that storage through the in-app file browser
 * dialog. Names go into the database with Host.save, and files are written directly under the
 * shadow's external storage directory. Permission requests are answered by hand through
 * answerPermissionRequest. Results are read back from the toasts, the started chooser intent, the
 * written file and DataBBDD.
 */
package company.juandedios.wifibssid;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import company.juandedios.wifibssid.Activitys.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static company.juandedios.wifibssid.Host.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Export and import of the saved names. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Three BSSIDs that differ only in the last byte; C appears only in a file that must be
     * rejected.
     */
    static final String A = "00:11:22:33:44:01";
    static final String B = "00:11:22:33:44:02";
    static final String C = "00:11:22:33:44:03";
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void forgetEarlierStorageRoots() {
        // FileProvider keeps its roots in a static cache, and every test has its own storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        stopScanning();
    }

    /**
     * Paths are relative to external storage; missing folders are created and an existing file is
     * replaced.
     */
    static void write(String path, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
    }

    /** Grants what the user grants in Android's dialog and hands the answer to the activity. */
    static void answerPermissionRequest(MainActivity activity, int requestCode, String[] permissions) {
        // Fails unless the activity's last request used this code and exactly these permissions in
        // this order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        // Granting in the shadow first means the activity's later permission checks also pass, not
        // just the callback.
        grant(permissions);
        // A single result is passed, which matches the one permission each request in these tests
        // asks for.
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    static void assertExported() throws Exception {
        Intent chooser = null;
        // The chooser may be started only after the export finishes, so the next started activity
        // is polled every 50 ms for up to 15 s. If none comes, chooser stays null and the next
        // line fails.
        for (long end = System.currentTimeMillis() + 15000; chooser == null && System.currentTimeMillis() < end; ) {
            settle(50);
            chooser = shadowOf(app()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("WIFI BSSID", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared as a content URI from the app's FileProvider, not as a file path.
        assertEquals("company.juandedios.wifibssid.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/WifiAp/exportWifi.txt"));

        File file = new File(Environment.getExternalStorageDirectory(), "WifiAp/exportWifi.txt");
        JSONArray aps = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("Aps");
        // If the export held one BSSID twice, the map would keep the later name and the size check
        // below would fail.
        Map<String, String> exported = new HashMap<>();
        for (int i = 0; i < aps.length(); i++) {
            exported.put(aps.getJSONObject(i).getString("bssid"), aps.getJSONObject(i).getString("name"));
        }
        // The export must match the database exactly, with the same BSSIDs and names; here those
        // are the two the test saved.
        assertEquals(new DataBBDD(app()).getWifiBBDD(), exported);
        assertEquals(2, exported.size());
        assertEquals("Exporting the saved names", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWritesEveryNameAndSharesTheFile() throws Exception {
        grant(WRITE);
        save(A, "Kitchen");
        save(B, "Lab desk");

        shadowOf(launch().get()).clickMenuItem(R.id.export_file);

        assertExported();
    }

    @Test
    public void exportWithoutWritePermissionAsksAndExportsOnceGranted() throws Exception {
        // Read access alone is not enough for export, so the activity asks for write access under
        // PERMISIONSEXPORT.
        grant(STORAGE);
        save(A, "Kitchen");
        save(B, "Lab desk");
        MainActivity activity = launch().get();

        shadowOf(activity).clickMenuItem(R.id.export_file);
        answerPermissionRequest(activity, MainActivity.PERMISIONSEXPORT, WRITE);

        assertExported();
    }

    static RecyclerView browser() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The short settle lets the RecyclerView lay out its rows; before that, it has no children
        // to read.
        settle(50);
        return find(dialog.getWindow().getDecorView(), RecyclerView.class);
    }

    static List<String> entries() {
        RecyclerView list = browser();
        List<String> entries = new ArrayList<>();
        // Only laid-out children are read, so the entries are the ones the dialog currently shows,
        // in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            entries.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return entries;
    }

    static void tap(String entry) {
        List<String> entries = entries();
        assertTrue("no entry " + entry + " in " + entries, entries.contains(entry));
        // Clicks the row at the entry's first index; the settle lets the browser refresh or close.
        browser().getChildAt(entries.indexOf(entry)).performClick();
        settle(50);
    }

    @Test
    public void importBrowsesFoldersAndAddsTheNamesNotSavedYet() throws Exception {
        grant(STORAGE);
        // A is saved before the import and appears in the file under another name. The expected
        // map therefore checks that an existing name is kept while the unsaved B is added.
        save(A, "Kitchen");
        write("WifiAp/exportWifi.txt", "{\"Aps\":[{\"bssid\":\"" + A + "\",\"name\":\"Other\"},"
                + "{\"bssid\":\"" + B + "\",\"name\":\"Lab desk\"}]}");
        MainActivity activity = launch().get();

        shadowOf(activity).clickMenuItem(R.id.import_file);
        assertEquals(Arrays.asList("WifiAp"), entries());
        tap("WifiAp");
        // Inside a folder the browser adds ".." to go back; at the storage root it does not.
        assertEquals(Arrays.asList("..", "exportWifi.txt"), entries());
        tap("..");
        assertEquals(Arrays.asList("WifiAp"), entries());
        tap("WifiAp");
        tap("exportWifi.txt");

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Imported exportWifi.txt", ShadowToast.getTextOfLatestToast());
        Map<String, String> saved = new HashMap<>();
        saved.put(A, "Kitchen");
        saved.put(B, "Lab desk");
        assertEquals(saved, new DataBBDD(app()).getWifiBBDD());
    }

    @Test
    public void importWithoutPermissionAsksAndOpensTheBrowserOnResume() throws Exception {
        write("WifiAp/exportWifi.txt", "{\"Aps\":[]}");
        // Only location is granted, so opening the import asks for read storage under
        // PERMISIONSIMPORT.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = launch();

        shadowOf(controller.get()).clickMenuItem(R.id.import_file);
        answerPermissionRequest(controller.get(), MainActivity.PERMISIONSIMPORT, STORAGE);
        // Granting does not open the browser right away; it appears only after the activity passes
        // through onResume.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        controller.pause().resume();

        assertEquals(Arrays.asList("WifiAp"), entries());
    }

    @Test
    public void importRefusesOtherFilesAndImportsNothingFromThem() throws Exception {
        grant(STORAGE);
        write("names.csv", A + ",Kitchen");
        write("broken.txt", "{\"Aps\":[{\"bssid\":");
        write("other.txt", "{\"Names\":[{\"bssid\":\"" + C + "\",\"name\":\"Hall\"}]}");
        shadowOf(launch().get()).clickMenuItem(R.id.import_file);

        tap("names.csv");
        // Files are refused by extension before they are read; .csv gets its own message.
        assertEquals("This file can't be opened: .csv", ShadowToast.getTextOfLatestToast());
        tap("broken.txt");
        assertEquals("The file is not a valid export", ShadowToast.getTextOfLatestToast());
        // The next file gives the same message as the broken one, so the toast is reset to make
        // that assertion depend on it alone.
        ShadowToast.reset();
        tap("other.txt");
        assertEquals("The file is not a valid export", ShadowToast.getTextOfLatestToast());

        // Refused files leave the browser open and save nothing, not even C from the file whose
        // array is not named Aps.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new DataBBDD(app()).getWifiBBDD().isEmpty());
    }
}
