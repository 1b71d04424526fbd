/*
 * Saves a name for one access point as a new AP row under its BSSID on a background thread. It
 * then starts a fresh AsyncTaskWifi scan with MainActivity as delegate, so the new name appears in
 * the list. The result is 0 on success and -1 when any exception is thrown, and onPostExecute
 * turns -1 into the database error toast.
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

public class AsynckTask_BBDD_Insert  extends AsyncTask<String,Float,Integer> {
        Context context;
        Wifi wifi;
        RecyclerView recyclerView;
        AdaptadorWifi adaptadorWifi;
        MainActivity m;
        ArrayList<Wifi> datos=null;
        int success=0;


        public AsynckTask_BBDD_Insert(Context context, Wifi wifi, ArrayList<Wifi> datos, RecyclerView recyclerView, AdaptadorWifi adaptadorWifi, MainActivity m){
            this.context=context;
            this.wifi = wifi;
            this.datos= datos;
            this.recyclerView = recyclerView;
            this.adaptadorWifi = adaptadorWifi;
            this.m= m;
        }

        @Override
        protected Integer doInBackground(String... variableNoUsada) {

            // Both values are read from the Wifi as it stands when the task runs: macAp is the
            // BSSID the row is filed under, and nameAp is the name to store.
            String macAp = wifi.getBSSID();
            String nameAp = wifi.getNameAP();


            try {
                // Nothing here checks for an existing row with this mac before inserting; renaming
                // a saved row is done by AsynckTask_BBDD_Update.
                SQLiteCreateAP bdd = new SQLiteCreateAP(context);
                SQLiteDatabase dbSQLiteDatabase = bdd.getWritableDatabase();
                // Values are bound as parameters, so quotes in a name can't break the SQL. On any
                // exception -1 is returned, and the rescan below still runs.
                dbSQLiteDatabase.execSQL("INSERT INTO " +
                        "AP( mac, nameAP) VALUES(?,?)", new Object[]{macAp, nameAp});
                dbSQLiteDatabase.close();

            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            // 0 when the name was saved.
            return success; //return value
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == -1) {
                Toast.makeText(context, R.string.error_bbdd, Toast.LENGTH_LONG).show();
            }
            new AsyncTaskWifi(context,datos,  recyclerView,  adaptadorWifi,m).execute();
        }

}
