/*
 * Runs the main screen: a repeating Wi-Fi scan shown in a list, save, rename and delete actions
 * for each network, file import and export, and a public IP lookup. A scan is started with
 * AsyncTaskWifi, and each finish callback to processFinish starts another pass while the static
 * flag execut is true. The floating button, the lifecycle methods and row selection flip that flag
 * to stop or resume the loop. Tapping a row calls elementSelect, which records the network and a
 * static OPTION, then opens a context menu whose items depend on that OPTION. Database writes go
 * through the insert, update and delete tasks, which receive the same list, adapter and
 * RecyclerView the screen shows.
 */
package company.juandedios.wifibssid.Activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import company.juandedios.wifibssid.Adapter.AdaptadorFolder;
import company.juandedios.wifibssid.Adapter.AdaptadorWifi;
import company.juandedios.wifibssid.AsynckTask.AsyncTasckFileExport;
import company.juandedios.wifibssid.AsynckTask.AsyncTaskWifi;
import company.juandedios.wifibssid.AsynckTask.AsynckTask_BBDD_Delete;
import company.juandedios.wifibssid.AsynckTask.AsynckTask_BBDD_Insert;
import company.juandedios.wifibssid.AsynckTask.AsynckTask_BBDD_Update;
import company.juandedios.wifibssid.Component.Wifi;
import company.juandedios.wifibssid.DataBBDD;
import company.juandedios.wifibssid.FileFolder;
import company.juandedios.wifibssid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implements three callbacks: AdaptadorWifi row taps arrive in elementSelect, AsyncTaskWifi
 * results in processFinish and processFinishPermision, and AdaptadorFolder calls completeImport.
 */
public class MainActivity extends AppCompatActivity implements
        AdaptadorWifi.AdapterCallback,
        AsyncTaskWifi.AsyncTerminate,
        AdaptadorFolder.AdapterCallbackFolder {


    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult tells export (10)
     * from import (11) by them.
     */
    public static int PERMISIONSEXPORT = 10;
    public static int PERMISIONSIMPORT = 11;

    /**
     * Set by startManagament when it finds a connected entry in datos, and reset to false before
     * it opens the network screen, so each call starts again from false.
     */
    public static boolean isconneted = false;
    /**
     * Gate for the scan loop: processFinish starts a new pass only while this is true. It is
     * static, so every instance of this activity shares it.
     */
    public static boolean execut = true;
    /**
     * Keeps the location-permission dialog in processFinishPermision to at most one showing per
     * activity instance.
     */
    boolean showPermission = false;

    FloatingActionButton fabButton;

    private AdaptadorFolder adaptadorFolder;
    AdaptadorWifi adaptadorWifi;
    ArrayList<Wifi> datos;
    RecyclerView recyclerView;

    AlertDialog.Builder dialogBuilder;
    AlertDialog.Builder builderr;

    private ArrayList<String> datosFolder;
    /**
     * Request code for the location request. It is 0 and matches neither branch in
     * onRequestPermissionsResult, so that result triggers no action there.
     */
    private static final int REQUEST_FINE_LOCATION = 0;

    /**
     * Values of OPTION, chosen in elementSelect from two facts: whether the tapped network is
     * connected, and whether its BSSID is already stored. CONNECTDELETE is also reused as the item
     * id of the management entry in the context menu.
     */
    static final int DELETE = 1;
    static final int SAVE = 0;
    static final int CONNECTSAVE = 2;
    static final int CONNECTDELETE = 3;
    static final String NAMEFILE = "exportWifi.txt";
    /**
     * Static. elementSelect writes it just before openContextMenu, so onCreateContextMenu reads
     * the value for the current tap.
     */
    static int OPTION;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Holds the application context for toasts, resources and system services. activity and
        // mainActivity keep this activity for calls that need one.
        context = getApplicationContext();
        activity = this;

        MobileAds.initialize(this, context.getString(R.string.app_id));


        // Load ads into Banner Ads
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Kept as a field because onResume turns Wi-Fi on again each time the screen returns.
        wifiState = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (!wifiState.isWifiEnabled()) {
            wifiState.setWifiEnabled(true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Wifi  ¿BSSID?");
        }

        datos = new ArrayList<>();
        fabButton = findViewById(R.id.fabButton);
        fabButton.setOnClickListener(fabButtonAction);
        // datos is shared by reference with the adapter and the scan task, so the task fills the
        // same list the adapter shows.
        adaptadorWifi = new AdaptadorWifi(datos, this,  this);
        recyclerView = findViewById(R.id.RecView);

        // Needed so that openContextMenu(recyclerView) in elementSelect can show a menu for the
        // list.
        registerForContextMenu(recyclerView);

        recyclerView.setAdapter(adaptadorWifi);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        System.out.println("CREANDO ASYNC");
        // First scan pass; processFinish starts each later pass while execut is true.
        new AsyncTaskWifi(context, datos, recyclerView, adaptadorWifi, this).execute();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.title_context);

        // Item ids are 0 save, 1 delete, 2 rename and CONNECTDELETE (3) network management. For
        // example, a connected network whose BSSID is stored gives OPTION CONNECTDELETE and three
        // items: delete, rename and management, with deleteName appended to the first two.
        if (OPTION == SAVE) {
            menu.add(0, 0, 0, R.string.context_save);
        } else if (OPTION == DELETE) {
            menu.add(0, 1, 0, context.getString(R.string.context_delete) + " " + deleteName);
            menu.add(0, 2, 0, context.getString(R.string.context_update) + " " + deleteName);
        } else if (OPTION == CONNECTSAVE) {
            menu.add(0, 0, 0, R.string.context_save);
            menu.add(0, CONNECTDELETE, 0, R.string.context_management);

        } else if (OPTION == CONNECTDELETE) {
            menu.add(0, 1, 0, context.getString(R.string.context_delete) + " " + deleteName);
            menu.add(0, 2, 0, context.getString(R.string.context_update) + " " + deleteName);
            menu.add(0, CONNECTDELETE, 0, R.string.context_management);

        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Ids match those added in onCreateContextMenu; the CONNECTDELETE case (3) is the
        // management entry.
        switch (item.getItemId()) {

            case 0:

                saveNameAP();
                break;

            case 1:

                // wifi is the network stored by elementSelect. Setting execut back to true lets
                // the scan loop, paused by elementSelect, continue the next time processFinish is
                // called; the icon returns to stop to match.
                new AsynckTask_BBDD_Delete(context, wifi, datos, recyclerView, adaptadorWifi, mainActivity).execute();
                execut = true;

                fabButton.setImageResource(R.mipmap.ic_stop);

                break;
            case 2:

                showDialogoUpdateName();
                break;

            case CONNECTDELETE:

                startManagament();
                break;

            default:

                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True only when the permission is granted to this process or its caller.
     */
    private boolean checkPermission(String permission) {
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ip_public:

                showDialowIpPublic();

                break;
            case R.id.managament_network:

                startManagament();

                break;
            case R.id.import_file:

                // With read permission, the folder picker opens at once. Without it, Android 6.0
                // or later requests the permission and onResume opens the picker later; below 6.0
                // nothing happens.
                if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(context, R.string.select_toast, Toast.LENGTH_LONG).show();
                    showFiles();

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISIONSIMPORT);
                        }
                    }
                }
                break;
            case R.id.export_file:

                // Export runs on AsyncTasckFileExport with this activity. Without write
                // permission, the permission is requested with PERMISIONSEXPORT and
                // onRequestPermissionsResult starts the export instead.
                if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new AsyncTasckFileExport(activity).execute();
                    Toast.makeText(context, R.string.export, Toast.LENGTH_LONG).show();

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISIONSEXPORT);
                        }
                    }
                }
                break;

            case R.id.ping:
                // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the
                // application context rather than the activity.
                Intent intentPing = new Intent(context, Ping.class);
                intentPing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intentPing);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }

    /**
     * Set when read permission is granted and consumed by onResume, which then opens the folder
     * picker.
     */
    boolean resultImportPermision = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println("PERMISOSSS");

        if (requestCode == PERMISIONSEXPORT) {

            // Walks the parallel permissions and grantResults arrays; only a write-storage entry
            // that was not denied starts the export.
            int len = permissions.length;
            for (int i = 0; i < len; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                        new AsyncTasckFileExport(activity).execute();
                        Toast.makeText(context, R.string.export, Toast.LENGTH_LONG).show();

                    }
                }
            }

        } else if (requestCode == PERMISIONSIMPORT) {

            // Import only records the grant here; onResume shows the picker after the permission
            // dialog has closed.
            int len = permissions.length;

            for (int i = 0; i < len; i++) {

                if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                        resultImportPermision = true;
                    }
                }
            }
        }
    }

    @Override
    public void elementSelect(Wifi wifi) {
        // Pauses the scan loop: processFinish starts no further pass until a menu action or the
        // floating button sets execut back to true.
        execut = false;
        fabButton.setImageResource(R.mipmap.ic_play);

        // Stored networks are keyed by BSSID, so membership here decides between the save options
        // and the delete and rename options.
        Map<String, String> mapDb = new DataBBDD(context).getWifiBBDD();

        this.wifi = wifi;

        if (wifi.getIsConnected()) {

            // OPTION and deleteName must be set before openContextMenu, since onCreateContextMenu
            // reads them while building the menu.
            if (mapDb.containsKey(this.wifi.getBSSID())) {
                OPTION = CONNECTDELETE;
                deleteName = wifi.getNameAP();
                openContextMenu(recyclerView);
            } else {
                OPTION = CONNECTSAVE;
                openContextMenu(recyclerView);
            }
        } else {

            if (mapDb.containsKey(this.wifi.getBSSID())) {
                OPTION = DELETE;
                deleteName = wifi.getNameAP();
                openContextMenu(recyclerView);
            } else {
                OPTION = SAVE;
                openContextMenu(recyclerView);
            }

        }
    }

    @Override
    public void processFinish() {

        // Called back through AsyncTerminate at the end of a scan. Chaining a new task here is
        // what makes scanning repeat; clearing execut ends the chain after the current pass.
        if (execut) {

            new AsyncTaskWifi(context, datos, recyclerView, adaptadorWifi, this).execute();
        }
    }

    AlertDialog dialogFiles;


    @Override
    public void processFinishPermision(int code) {

        // PERMISOSQUESTION means the scan needs location permission: a dialog explains it, and its
        // button requests ACCESS_COARSE_LOCATION. Any other code starts a new scan pass directly,
        // without checking execut.
        if (code == AsyncTaskWifi.PERMISOSQUESTION) {

            dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_permissions, null);
            dialogBuilder.setView(dialogView);


            dialogBuilder.setNegativeButton("ACEPTAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    // mainActivity is used because inside the listener, this refers to the
                    // anonymous class.
                    ActivityCompat.requestPermissions(mainActivity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_FINE_LOCATION
                    );
                }
            });


            // showPermission stops the dialog from being shown again on later reports from the
            // scan task.
            if (!showPermission) {
                showPermission = true;
                dialogBuilder.show();
            }

        } else {

            new AsyncTaskWifi(context, datos, recyclerView, adaptadorWifi, this).execute();
        }
    }

    @Override
    public void completeImport(String nameFolder) {

        // dialogFiles is the field set in showFiles, so this closes the picker when the folder
        // adapter calls back.
        dialogFiles.dismiss();
    }

    AlertDialog.Builder dialogSaveNameAP;
    AlertDialog.Builder dialogUpdateSaveNameAP;

    @SuppressLint("RestrictedApi")
    public void saveNameAP() {


        dialogSaveNameAP = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

        dialogSaveNameAP.setTitle(R.string.write_name_ap);
        dialogSaveNameAP.setIcon(R.mipmap.ic_wifi_4);
        // Free-text name for the selected network; an empty string is accepted and saved as is.
        final EditText input = new EditText(this);

        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set from
        // its intrinsic size first; otherwise the bounds stay at zero and nothing shows.
        final Drawable writeIcon = getResources().getDrawable(R.mipmap.ic_write);
        writeIcon.setBounds(0, 0, writeIcon.getIntrinsicWidth(), writeIcon.getIntrinsicHeight());

        input.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Shows writeIcon at the end of the field only while the field holds text.
                input.setCompoundDrawables(null, null, input.getText().toString().equals("") ? null : writeIcon, null);
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });

        dialogSaveNameAP.setView(input);

        dialogSaveNameAP.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Changes the same Wifi object the list holds, then hands it to the insert task
                // with the shared list and adapter. execut goes back to true so the loop paused by
                // elementSelect can resume. Cancel leaves execut false, so scanning stays paused
                // until the floating button is pressed.
                wifi.setNameAP(input.getText().toString());

                fabButton.setImageResource(R.mipmap.ic_stop);

                new AsynckTask_BBDD_Insert(context, wifi, datos, recyclerView, adaptadorWifi, mainActivity).execute();
                execut = true;

                dialog.dismiss();
            }
        });
        dialogSaveNameAP.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });
        dialogSaveNameAP.create().show();
    }

    public void showDialogoUpdateName() {

        dialogUpdateSaveNameAP = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

        dialogUpdateSaveNameAP.setTitle(R.string.write_name_ap_update);
        dialogUpdateSaveNameAP.setIcon(R.mipmap.ic_wifi_4);
        final EditText input = new EditText(this);

        // Prefilled with the current name of the selected network.
        input.setText(wifi.getNameAP().toString());

        final Drawable writeIcon = getResources().getDrawable(R.mipmap.ic_write);
        writeIcon.setBounds(0, 0, writeIcon.getIntrinsicWidth(), writeIcon.getIntrinsicHeight());

        input.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                input.setCompoundDrawables(null, null, input.getText().toString().equals("") ? null : writeIcon, null);
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });

        dialogUpdateSaveNameAP.setView(input);

        dialogUpdateSaveNameAP.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Same flow as saveNameAP, but the edited Wifi goes to the update task instead of
                // the insert task.
                wifi.setNameAP(input.getText().toString());

                fabButton.setImageResource(R.mipmap.ic_stop);

                new AsynckTask_BBDD_Update(context, wifi, datos, recyclerView, adaptadorWifi, mainActivity).execute();
                execut = true;

                dialog.dismiss();
            }
        });
        dialogUpdateSaveNameAP.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });
        dialogUpdateSaveNameAP.create().show();
    }

    TextView ipPublic;
    TextView domainPublic;
    TextView domain;
    NetworkInfo networkInfo;
    Thread ipPublicThread;

    ProgressBar progressBar;

    /**
     * Built during field initialisation on the activity's thread, so handleMessage runs there and
     * may touch the dialog views, which ipPublicThread must not. The thread and this handler share
     * the bundle keys "state", "ip" and "domain", and the "state" strings must match apart from
     * case.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // The progress bar is hidden for every outcome, including the error ones.
            progressBar.setVisibility(View.INVISIBLE);

            if (msg.getData().getString("state").equalsIgnoreCase("ok")) {

                // A reverse lookup that returns a localhost name is treated as no internet
                // connection rather than as a result.
                if (msg.getData().getString("domain").contains("localhost")) {

                    ipPublic.setText(getString(R.string.netword_ipaddress_public) + " " + getString(R.string.netword_no_connected_internet));
                    domain.setText(" error");
                } else {
                    ipPublic.setText(getString(R.string.netword_ipaddress_public) + " " + msg.getData().getString("ip"));
                    domainPublic.setText(getString(R.string.netword_domain_public) + " ");
                    domain.setText(msg.getData().getString("domain"));
                }
            } else if (msg.getData().getString("state").equalsIgnoreCase("error")) {

                // On error only the IP line changes; domain keeps its earlier text.
                ipPublic.setText(" Error");
            } else if (msg.getData().getString("state").equalsIgnoreCase("No connected to internet")) {

                ipPublic.setText(getString(R.string.netword_ipaddress_public) + " No connected to internet" + getString(R.string.netword_domain_public) + " error");
            }
        }

        ;
    };


    /**
     * The dialog views are built before the lookup thread starts, because the handler writes into
     * ipPublic, domainPublic, domain and progressBar when the result arrives.
     */
    public void showDialowIpPublic() {

        builderr = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

        builderr.setTitle(context.getString(R.string.netword_ipaddress_public_dialog));
        builderr.setIcon(R.mipmap.ic_wifi_4);


        View view = getLayoutInflater().inflate(R.layout.ip_public, null, false);

        progressBar = view.findViewById(R.id.progressBar);

        ipPublic = view.findViewById(R.id.ip_public);
        ipPublic.setTextIsSelectable(true);
        ipPublic.setText(context.getString(R.string.netword_ipaddress_public_resolving_domain));

        domainPublic = view.findViewById(R.id.domain_public);
        domain = view.findViewById(R.id.domain);
        domain.setTextIsSelectable(true);
        builderr.setView(view);

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Captured once here; the thread reads this snapshot rather than checking connectivity
        // again.
        networkInfo = connMgr.getActiveNetworkInfo();

        ipPublicThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (networkInfo != null && networkInfo.isConnected()) {
                    // The service answers with the caller's public address as plain text.
                    String url = "http://icanhazip.com";
                    try {
                        URL obj = new URL(url);

                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                        InputStream is = con.getInputStream();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                        String webPage = "";

                        String data;

                        while ((data = reader.readLine()) != null) {

                            webPage += data;
                        }
                        reader.close();
                        con.disconnect();

                        // For a literal address, getByName does no lookup; getHostName then tries
                        // a reverse lookup and returns the address text itself when none is found.
                        // A body that cannot be resolved throws UnknownHostException, which the
                        // IOException branch handles.
                        InetAddress addr = InetAddress.getByName(webPage);

                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("state", "ok");
                        bundle.putString("ip", webPage);
                        bundle.putString("domain", addr.getHostName());

                        message.setData(bundle);
                        // The bundle goes to handler, which applies it on the activity's thread.
                        handler.sendMessage(message);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();

                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("state", "error");
                        bundle.putString("type", "error");

                        message.setData(bundle);
                        handler.sendMessage(message);

                    } catch (IOException e) {

                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("state", "error");
                        bundle.putString("type", "error");

                        message.setData(bundle);
                        handler.sendMessage(message);
                        e.printStackTrace();
                    }

                } else {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("state", "No connected to internet");
                    bundle.putString("type", "No connected to internet");

                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        });

        ipPublicThread.start();

        // The positive button only closes the dialog; the thread keeps running and still posts its
        // result.
        builderr.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });

        builderr.create().show();
    }

    public RecyclerView recyclerFolder;
    Context context;
    Context activity;

    public void showFiles() {

        // This local builder shadows the dialogFiles field. The created AlertDialog is stored in
        // the field at the end so completeImport can dismiss it.
        AlertDialog.Builder dialogFiles = new AlertDialog.Builder(this, R.style.AlertDialogCustom);

        dialogFiles.setTitle(R.string.selec_import);
        dialogFiles.setIcon(R.mipmap.ic_download_dialog_blue);

        FileFolder files = new FileFolder(context);

        datosFolder = files.getFilesRoot();
        recyclerFolder = new RecyclerView(context);

        // The folder adapter receives the FileFolder and its own RecyclerView, with this activity
        // as its callback.
        adaptadorFolder = new AdaptadorFolder(datosFolder, context,  mainActivity, files, recyclerFolder);

        recyclerFolder.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        dialogFiles.setView(recyclerFolder);
        recyclerFolder.setAdapter(adaptadorFolder);

        dialogFiles.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });
        this.dialogFiles = dialogFiles.create();
        this.dialogFiles.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen clears execut: the scan already running finishes, but processFinish
        // starts no further pass.
        execut = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        execut = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after the permission dialog closes, so a read grant recorded in
        // onRequestPermissionsResult opens the picker here. The flag is cleared first so the
        // picker opens only once.
        if (resultImportPermision == true) {
            resultImportPermision = false;
            Toast.makeText(context, R.string.select_toast, Toast.LENGTH_LONG).show();
            showFiles();
        }

        fabButton.setImageResource(R.mipmap.ic_stop);

        // Wi-Fi is switched on again if it is off, then the loop restarts with execut true.
        if (!wifiState.isWifiEnabled()) {
            wifiState.setWifiEnabled(true);
        }
        execut = true;

        new AsyncTaskWifi(context, datos, recyclerView, adaptadorWifi, this).execute();
    }

    public void startManagament() {

        // Sets isconneted if any scanned entry is marked connected. An empty datos leaves it false
        // and shows the not-connected messages.
        for (Wifi wifi : datos) {
            if (wifi.getIsConnected()) {
                isconneted = true;
            }
        }
        if (isconneted) {
            // Reset before leaving so the next call recomputes from the current list.
            isconneted = false;

            Intent intentNetword = new Intent(context, Network.class);
            intentNetword.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intentNetword);

        } else {

            Toast.makeText(context, getApplicationContext().getString(R.string.toast_noconnected), Toast.LENGTH_LONG).show();

            Snackbar.make(getWindow().getDecorView(), getApplicationContext().getString(R.string.toast_noconnected), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        }
    }

    /**
     * Toggles the scan loop. While running, it only clears execut, so the current pass ends with
     * no successor; while stopped, it starts a pass and sets execut so processFinish keeps
     * chaining. The icon shows what the next press does.
     */
    View.OnClickListener fabButtonAction = new View.OnClickListener() {
        public void onClick(View v) {

            if (execut) {
                execut = false;
                fabButton.setImageResource(R.mipmap.ic_play);

            } else {

                fabButton.setImageResource(R.mipmap.ic_stop);
                new AsyncTaskWifi(context, datos, recyclerView, adaptadorWifi, mainActivity).execute();
                execut = true;
            }
        }
    };

    WifiManager wifiState;
    /**
     * This activity, for use inside anonymous listeners and as the callback passed to tasks and
     * adapters.
     */
    MainActivity mainActivity = this;
    /**
     * Name of the stored network, shown in the delete and rename menu items; only the delete
     * branches of elementSelect set it.
     */
    String deleteName;
    /**
     * The network tapped last; the context menu actions and the naming dialogs all act on it.
     */
    Wifi wifi;

}
