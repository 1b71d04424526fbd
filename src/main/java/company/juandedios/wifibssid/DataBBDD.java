/*
 * Loads every row of the AP table into a map and adds imported pairs that are not stored yet,
 * guarding both paths with one read-write lock per instance. An import holds the write lock and
 * then calls the read method to learn which keys already exist. This works because a thread
 * holding this lock's write side may also take its read side. Each method opens and closes its own
 * database.
 */
package company.juandedios.wifibssid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DataBBDD {

    Context context;
    /**
     * Both public methods share this lock, so only threads using the same instance wait for each
     * other.
     */
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock r = rwl.readLock();
    private final Lock w = rwl.writeLock();
    
    public DataBBDD(Context context) {
        this.context = context;
    }

    public Map<String, String> getWifiBBDD() {
        r.lock();
        try{
            Cursor linea;
            SQLiteCreateAP helper = new SQLiteCreateAP(context.getApplicationContext());
            SQLiteDatabase db = helper.getWritableDatabase();

            // Creamos el Map
            Map<String, String> mapDb = new HashMap<String, String>();

            //introducimos los datos
            linea = db.rawQuery(
                    " SELECT * FROM AP ", null);
            if (linea.moveToFirst()) {
                do {

                    // Column 0 (mac) becomes the key and column 1 (nameAP) the value; if two rows
                    // share a mac, the later row wins.
                    mapDb.put(linea.getString(0), linea.getString(1));


                } while (linea.moveToNext());

            }
            linea.close();
            db.close();
            return mapDb;
        }finally {
            r.unlock();
        }

    }

    public void importArchive(Map<String, String> mapJson) {
        w.lock();
        try {

            //Obtenemos los datos de la BBDD
            Map<String, String> mapDb = getWifiBBDD();

            //Eliminamos todos los elementos que coincidan para evitar duplicados
            for (String mac : mapDb.keySet()) {
                // Keys are removed from the caller's own map, so after the call it holds only the
                // pairs that were inserted.
                if (mapJson.containsKey(mac))
                    mapJson.remove(mac);
            }

            SQLiteCreateAP helper = new SQLiteCreateAP(context);
            // abrimos la base de datos para escribir en ella
            SQLiteDatabase db = helper.getWritableDatabase();

            for (String mac : mapJson.keySet()) {
                //Insertamos los datos
                db.execSQL("INSERT INTO AP( mac, nameAP) " +
                        "VALUES(?,?)", new Object[]{mac, mapJson.get(mac)});
            }
            db.close();
        }finally {
            w.unlock();
        }


    }
}
