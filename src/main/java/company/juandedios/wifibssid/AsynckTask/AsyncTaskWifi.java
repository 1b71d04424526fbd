/*
 * Scans for Wi-Fi access points on a background thread and refills the caller's datos list with
 * one Wifi row per result. Rows come strongest signal first. Each row carries the name saved in
 * the database under its BSSID and is marked when it is the network the device is joined to. Every
 * row added goes through publishProgress, where onProgressUpdate puts the adapter back into the
 * RecyclerView so the list redraws as it grows. At the end the AsyncTerminate delegate is told how
 * the run went: processFinish after a normal run, or processFinishPermision with the flag code
 * after a cancel.
 */
package company.juandedios.wifibssid.AsynckTask;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;

import company.juandedios.wifibssid.Activitys.MainActivity;
import company.juandedios.wifibssid.Adapter.AdaptadorWifi;
import company.juandedios.wifibssid.Component.Wifi;
import company.juandedios.wifibssid.DataBBDD;
import company.juandedios.wifibssid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The caller owns datos and the adapter; this task clears and refills that same list, so rows from
 * an earlier run are dropped, not merged.
 */
public class AsyncTaskWifi  extends AsyncTask<String,ArrayList,Integer> {
    /**
     * These are codes the delegate can receive through processFinishPermision; this class itself
     * only sets PERMISOSQUESTION.
     */
    public static int PERMISOSNOPREGUNTADOS =1;
    public static int PERMISOSNOCONCEDIDOS = 2;
    public static int PERMISOSCONCEDIDOS =3;
    public static int PERMISOSQUESTION= 4;
    private static final int REQUEST_FINE_LOCATION = 0;

    Context context;
    RecyclerView recyclerView;
    AdaptadorWifi adaptadorWifi;
    ArrayList<Wifi> datos=null;
    /**
     * Holds the latest run's scan results keyed by signal strength and position; it stays null
     * until a scan returns at least one result.
     */
    Map<Integer,ScanResult> map ;
    int aa = 0;
    public AsyncTerminate delegate = null;
    /**
     * Sent to the delegate on cancel: PERMISOSQUESTION when the location check fails, otherwise
     * still 0.
     */
    int flag=0;

    /**
     * The caller implements this to learn how the task ended; the database tasks pass MainActivity
     * here, so that activity implements it.
     */
    public interface AsyncTerminate{
        void processFinish();
        void processFinishPermision(int code);
    }

    public AsyncTaskWifi(Context context,ArrayList<Wifi> datos , RecyclerView recyclerView, AdaptadorWifi adaptadorWifi, AsyncTerminate delegate){
        this.context=context;
        this.datos= datos;
        this.recyclerView = recyclerView;
        this.adaptadorWifi = adaptadorWifi;
        this.delegate =delegate;
        map =null;
    }


    @Override
    protected void onPreExecute() {


    }


    @Override
    protected Integer doInBackground(String... Unused) {
        // Saved names are read once per run, before scanning, so a name stored while this task
        // runs shows up only on the next scan.
        Map<String,String> mapDb =new DataBBDD(context).getWifiBBDD();

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on if it is off. startScan only starts a scan and returns at once, so
        // getScanResults below gives the latest results the system holds, which may come from an
        // earlier scan.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 coarse location must be granted at runtime to read scan results; on
            // denial the task cancels, so onCancelled, not onPostExecute, reports back.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without location permission the scan results can't be read
                flag=PERMISOSQUESTION;
                cancel(true);
            } else{

                List<ScanResult> results = wifiManager.getScanResults();
                //Get BSSID

                final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // info stays null when Wi-Fi is not connected, and then no row is marked as
                // connected.
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                WifiInfo info = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

                    if (mWifi.isConnected()) {
                        info = wifiManager.getConnectionInfo();
                    }
                }else{
                    if (connManager != null && mWifi.isConnected()) {
                        System.out.println("Entra en: else");
                        info = wifiManager.getConnectionInfo();
                    }
                }


                // Rows are built only while the static MainActivity.execut is true; otherwise
                // datos is left as it was and the task just finishes.
                if (MainActivity.execut&&results!=null) {
                    System.out.println(results.size());
                    int j = results.size();
                    // With an empty scan the rows from the last run are kept, because datos is
                    // cleared only inside this branch.
                    if (j != 0) {
                        // The key is the absolute level times the count of results plus the
                        // position in the scan, so it orders by level and APs with equal dBm
                        // each keep their own row.
                        map = new HashMap<Integer, ScanResult>();
                        for (ScanResult sc: results){
                            // Example with j = 3 and levels -40, -72, -40: the keys are 120, 217
                            // and 122, so both -40 APs sort before the -72 one and neither
                            // overwrites the other. map.size() stays below j and grows by one with
                            // each put, so no two results share a key.
                            map.put(Math.abs(sc.level) * j + map.size(),sc);

                        }
                        //we use treeMap to order result
                        Map<Integer,ScanResult> treeMap = new TreeMap<Integer,ScanResult>(map);
                        //Entramos en los resultados que devuelve el scan.
                        datos.clear();
                        // Publishing the emptied list first lets onProgressUpdate clear the shown
                        // rows before the new ones arrive.
                        publishProgress(datos);
                        int image =0;
                        String name="";
                        boolean conn = false;
                        // The TreeMap iterates keys in ascending order, so the strongest signal
                        // comes first: -40 before -72.
                        for (Map.Entry<Integer,ScanResult> m: treeMap.entrySet())
                        {

                            // conn is reset to false after every row, so only the AP whose BSSID
                            // matches the connected one, compared without case, is marked.
                            if(info!=null){
                                if(info.getBSSID().equalsIgnoreCase(m.getValue().BSSID)){
                                    conn= true;
                                }else{
                                    conn= false;
                                }
                            }


                            //evitar null pointer en que es posible
                            // que un AP encuentrado no tenga en la bbdd
                            // su estado es true y el hashMap entrega null
                            // en caso de ser aplicado directamente en datos.
                            if(!(mapDb.isEmpty()) && mapDb.containsKey(m.getValue().BSSID))
                            {
                                // name is reset to "" after every row, so an AP without a saved
                                // name never shows the previous AP's name.
                                name=mapDb.get(m.getValue().BSSID);
                            }

                            // Bands by absolute dBm, and the first match wins: 50 or less gives
                            // ic_signal_4, 51 to 60 ic_lsignal_3, 61 to 70 ic_signal_2, and above
                            // 70 ic_signal_1. For example, -65 becomes 65, which gives
                            // ic_signal_2.
                            if (Math.abs(m.getValue().level)<=50){
                                image= R.mipmap.ic_signal_4;
                            }else if (Math.abs(m.getValue().level)>=50 &&Math.abs(m.getValue().level)<=60){
                                image= R.mipmap.ic_lsignal_3;
                            }else if (Math.abs(m.getValue().level)>=60 &&Math.abs(m.getValue().level)<=70){
                                image= R.mipmap.ic_signal_2;
                            }else if (Math.abs(m.getValue().level)>=70) {
                                image= R.mipmap.ic_signal_1;

                            }

                            if(m.getValue().SSID.equalsIgnoreCase("")){
                                System.out.println(m.getValue().SSID);
                            }

                                    datos.add(new Wifi(Integer.toString((m.getValue().level)),(m.getValue().SSID),m.getValue().BSSID, m.getValue().capabilities, Integer.toString(m.getValue().frequency), name,image ,conn));
                            // The whole list is published after each add, so the view redraws row
                            // by row.
                            publishProgress(datos);
                            name="";
                            conn=false;

                        }





                    }
                    try {
                        // Holds the task for one second after the rows are built, which delays
                        // onPostExecute and the delegate's processFinish by that much.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else{
            // Below API 23 location permission is granted at install, so results are read without
            // a runtime check; the rest follows the branch above.
            List<ScanResult> results = wifiManager.getScanResults();

            //Get BSSID
            final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            WifiInfo info = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mWifi.isConnected()) {
                    info = wifiManager.getConnectionInfo();
                }
            } else {
                if (connManager != null && mWifi.isConnected()) {
                    System.out.println("Entra en: else");
                    info = wifiManager.getConnectionInfo();
                }
            }
            if (MainActivity.execut&&results!=null) {
                System.out.println(results.size());
                int j = results.size();
                if (j != 0) {
                    map = new HashMap<Integer, ScanResult>();
                    for (ScanResult sc : results) {
                        // Same key rule as above: the level orders the results and the scan
                        // position keeps equal levels apart.
                        map.put(Math.abs(sc.level) * j + map.size(), sc);

                    }
                    //we use treeMap to order result
                    Map<Integer, ScanResult> treeMap = new TreeMap<Integer, ScanResult>(map);
                    //Entramos en los resultados que devuelve el scan.
                    datos.clear();
                    publishProgress(datos);
                    int image = 0;
                    String name = "";
                    boolean conn = false;
                    for (Map.Entry<Integer, ScanResult> m : treeMap.entrySet())
                    {
                        if (info != null) {
                            if (info.getBSSID().equalsIgnoreCase(m.getValue().BSSID)) {
                                conn = true;
                            } else {
                                conn = false;
                            }
                        }
                        //evitar null pointer en que es posible
                        // que un AP encuentrado no tenga en la bbdd
                        // su estado es true y el hashMap entrega null
                        // en caso de ser aplicado directamente en datos.
                        if (!(mapDb.isEmpty()) && mapDb.containsKey(m.getValue().BSSID)) {
                            name = mapDb.get(m.getValue().BSSID);
                        }

                        if (Math.abs(m.getValue().level) <= 50) {
                            image = R.mipmap.ic_signal_4;
                        } else if (Math.abs(m.getValue().level) >= 50 && Math.abs(m.getValue().level) <= 60) {
                            image = R.mipmap.ic_lsignal_3;
                        } else if (Math.abs(m.getValue().level) >= 60 && Math.abs(m.getValue().level) <= 70) {
                            image = R.mipmap.ic_signal_2;
                        } else if (Math.abs(m.getValue().level) >= 70) {
                            image = R.mipmap.ic_signal_1;

                        }

                        if (m.getValue().SSID.equalsIgnoreCase("")) {
                            System.out.println(m.getValue().SSID);
                        }

                        datos.add(new Wifi(Integer.toString((m.getValue().level)), (m.getValue().SSID), m.getValue().BSSID, m.getValue().capabilities, Integer.toString(m.getValue().frequency), name, image, conn));
                        publishProgress(datos);
                        name = "";
                        conn = false;

                    }


                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }



    @Override
    protected void onProgressUpdate(ArrayList... values) {

        // Only the empty list published right after datos.clear() reaches this branch.
        if(values[0].size()==0 ){
            adaptadorWifi.notifyItemRangeRemoved(0,values[0].size());
        }

        // Swapping the same adapter back in on each update makes the RecyclerView refresh from it;
        // false keeps the views it already holds.
        recyclerView.swapAdapter(adaptadorWifi, false);
    }



    @Override
    protected void onPostExecute(Integer result) {
        // Runs only when the task was not cancelled.
        delegate.processFinish();
    }

    @Override
    protected void onCancelled(Integer result) {
        // flag tells the delegate why the task stopped.
        delegate.processFinishPermision(flag);
    }


}
