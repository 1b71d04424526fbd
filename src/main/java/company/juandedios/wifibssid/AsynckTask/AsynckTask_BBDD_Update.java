/*
 * Renames the saved access point whose mac equals the Wifi's BSSID on a background thread. It then
 * starts a fresh AsyncTaskWifi scan with MainActivity as delegate to show the new name. Any
 * exception gives -1, which onPostExecute reports with the database error toast before the rescan.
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

public class AsynckTask_BBDD_Update  extends AsyncTask<String,Float,Integer> {
    Context context;
    Wifi wifi;
    RecyclerView recyclerView;
    AdaptadorWifi adaptadorWifi;
    MainActivity m;
    ArrayList<Wifi> datos=null;
    int success=0;


    public AsynckTask_BBDD_Update(Context context, Wifi wifi, ArrayList<Wifi> datos, RecyclerView recyclerView, AdaptadorWifi adaptadorWifi, MainActivity m){
        this.context=context;
        this.wifi = wifi;
        this.datos= datos;
        this.recyclerView = recyclerView;
        this.adaptadorWifi = adaptadorWifi;
        this.m= m;
    }

    @Override
    protected Integer doInBackground(String... variableNoUsada) {

        // Unlike the delete, the row is matched by mac alone, so every row with this mac takes the
        // new name whatever it was called before.
        String macAp = wifi.getBSSID();
        String nameAp = wifi.getNameAP();


        try {
            SQLiteCreateAP bdd = new SQLiteCreateAP(context);
            SQLiteDatabase dbSQLiteDatabase = bdd.getWritableDatabase();
            // With no matching row nothing changes, and no row is inserted. On any exception -1
            // is returned.
            dbSQLiteDatabase.execSQL("UPDATE " +
                    " AP SET nameAP = ? WHERE mac = ?", new Object[]{nameAp, macAp});
            dbSQLiteDatabase.close();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // 0 when the statement ran.
        return success; //return value
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == -1) {
            Toast.makeText(context, R.string.error_bbdd, Toast.LENGTH_LONG).show();
        }
        // The rescan reloads the saved names, so a renamed AP shows its new name in the rebuilt
        // list.
        new AsyncTaskWifi(context,datos,  recyclerView,  adaptadorWifi,m).execute();
    }

}
