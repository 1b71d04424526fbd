/*
 * Deletes the saved name of one access point from the AP table on a background thread, then starts
 * a fresh AsyncTaskWifi scan so the list shows the change. doInBackground returns -1 on any
 * exception. onPostExecute shows the database error toast for that result, and then rescans either
 * way, with MainActivity as the scan's delegate.
 */
package company.juandedios.wifibssid.AsynckTask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import company.juandedios.wifibssid.Activitys.MainActivity;
import company.juandedios.wifibssid.Adapter.AdaptadorWifi;
import company.juandedios.wifibssid.Component.Wifi;
import company.juandedios.wifibssid.R;
import company.juandedios.wifibssid.SQLiteCreateAP;

import java.util.ArrayList;

public class AsynckTask_BBDD_Delete extends AsyncTask<String,Float,Integer> {
    Context context;
    Wifi wifi;
    RecyclerView recyclerView;
    AdaptadorWifi adaptadorWifi;
    MainActivity m;
    ArrayList<Wifi> datos=null;
    int success=0;


    public AsynckTask_BBDD_Delete(Context context, Wifi wifi, ArrayList<Wifi> datos, RecyclerView recyclerView, AdaptadorWifi adaptadorWifi, MainActivity m){
        this.context=context;
        this.wifi = wifi;
        this.datos= datos;
        this.recyclerView = recyclerView;
        this.adaptadorWifi = adaptadorWifi;
        this.m= m;
    }

    @Override
    protected Integer doInBackground(String... variableNoUsada) {

        String macAp = wifi.getBSSID();
        String nameAp = wifi.getNameAP();
        String mac = "mac";
        String namea = "nameAP";
        try {
            SQLiteCreateAP bdd = new SQLiteCreateAP(context);
            SQLiteDatabase dbSQLiteDatabase = bdd.getWritableDatabase();
            // A row is removed only when both mac and nameAP match the Wifi's values; if the Wifi
            // holds a name other than the stored one, nothing is deleted and the result is still
            // 0.
            dbSQLiteDatabase.execSQL("DELETE FROM " +
                    "AP WHERE "+ mac+" = ? AND "+ namea+" = ?", new Object[]{macAp, nameAp});
            dbSQLiteDatabase.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // 0 when the statement ran, -1 when it failed.
        return success; //return value
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == -1) {
            Toast.makeText(context, R.string.error_bbdd, Toast.LENGTH_LONG).show();
        }
        // The rescan runs even after a failure, so the list is rebuilt from the database either
        // way.
        new AsyncTaskWifi(context,datos,  recyclerView,  adaptadorWifi,m).execute();
    }

}
