package company.juandedios.wifibssid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens database "ApDb" at version 1.
 */
public class SQLiteCreateAP extends SQLiteOpenHelper {

    private static int version = 1;
    private static String name = "ApDb";
    private static SQLiteDatabase.CursorFactory factory = null;

    public SQLiteCreateAP(Context context) {

        // Se llama al constructor padre, pasando como argumentos
        // el nombre y la versión de la base de datos
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(getClass().toString(), "Creando base de datos");
        // The table has no key or unique constraint, so DataBBDD filters duplicates itself.
        // DataBBDD reads mac and nameAP by column index 0 and 1.
        db.execSQL("CREATE TABLE AP( mac TEXT,  nameAP TEXT )");
        Log.d("SQLiteCreateHelper", "Tabla AP creada");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVers) {
        // no tenemos que incluir ningún código aquí
    }
}
