package company.juandedios.wifibssid.AsynckTask;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import company.juandedios.wifibssid.DataBBDD;
import company.juandedios.wifibssid.R;
import company.juandedios.wifibssid.SQLiteCreateAP;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exports the saved access points to a JSON file on external storage, then offers that file
 * through a share intent in onPostExecute.
 */
public class AsyncTasckFileExport extends AsyncTask<String, String, Integer> {
    Context context;
    static final String NAMEFOLDER = "WifiAp" ;
    static final String NAMEFILE = "exportWifi.txt";
    File fileAp;
    int flag=0;

    public AsyncTasckFileExport (Context context){
        this.context = context;
    }

    public void createFile() {



    }

    /***************************************
     *
     *
     * Writes the saved access points as JSON
     * to the export file
     *
     *
     **************************************/
    @Override
    protected Integer doInBackground(String... statuses) {

        try {
            // From API 23 write storage permission is checked at runtime. When it is missing, the
            // request is raised, flag is set to 1 and the task is cancelled, so onCancelled shows
            // the permission message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                     // The context must be an AppCompatActivity here, or this cast throws
                     // ClassCastException.
                     ActivityCompat.requestPermissions((AppCompatActivity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    flag=1;
                    cancel(true);
                } else{
                    fileAp = Environment.getExternalStorageDirectory();
                    fileAp = new File(fileAp+"/"+NAMEFOLDER);
                    if(!fileAp.exists()){
                        fileAp.mkdirs();
                    }
                    System.out.println(fileAp.getAbsolutePath());
                    System.out.println(fileAp.exists());
                }
            } else{
                fileAp = Environment.getExternalStorageDirectory();
                fileAp = new File(fileAp+"/"+NAMEFOLDER);
                if(!fileAp.exists()){
                    fileAp.mkdirs();
                }
                System.out.println(fileAp.getAbsolutePath());
                System.out.println(fileAp.exists());

            }


        } catch (NoSuchFieldError e) {
            e.printStackTrace();
            // When a NoSuchFieldError stops the first folder, the Downloads folder is tried next
            // and then Pictures. Each holds a NAMEFOLDER subfolder.
            try {

                    /*
                    * Fall back to a folder in the Downloads directory
                    */
                fileAp = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), NAMEFOLDER);
                fileAp.mkdirs();


            }catch (NoSuchFieldError er){
                er.printStackTrace();
                /*
                * Fall back to a folder in the DIRECTORY_PICTURES
                 */
                fileAp =  new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), NAMEFOLDER);
                fileAp.mkdirs();

            }

        }

        try {
            SQLiteCreateAP bdd = new SQLiteCreateAP(context);
            bdd.getWritableDatabase();
            Map<String, String> map = new DataBBDD(context).getWifiBBDD();
                    // Opening the writer replaces any earlier export. A missing folder raises
                    // FileNotFoundException, which is caught below: nothing is written and the
                    // task is cancelled, so nothing is shared.
                    PrintWriter writer = new PrintWriter(""+ fileAp+"/"+  NAMEFILE, "UTF-8");

            // The output has the shape {"Aps":[{"bssid":...,"name":...},...]} with one entry per
            // map key. An empty map gives {"Aps":[]}.
            JSONArray jsonArray = new JSONArray();
            JSONObject apsJson = new JSONObject();
            try {
                for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {

                    String keyObj = iterator.next();
                    JSONObject apJson = new JSONObject();
                    apJson.put("bssid", keyObj);
                    apJson.put("name", map.get(keyObj));
                    jsonArray.put(apJson);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                apsJson.put("Aps", jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole document goes on a single line.
            writer.println(apsJson.toString());

                    writer.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            cancel(true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            cancel(true);
        }
        return null;
    }

    /****************************************
     *
     *
     * share the exported file
     *
     *
     ***************************************/
    @Override
    protected void onPostExecute(Integer result) {
        // The file is shared from the same path the background step wrote.
        File filee = new File(fileAp+"/"+  NAMEFILE);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", filee)
                : Uri.fromFile(filee);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // This grant lets the receiving app open the content URI.
        sharingIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
        sharingIntent.setType("text/*");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text) + " BBSID" );
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_text) + " BBSID" );
        // The app picked in the chooser opens in a task of its own.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(sharingIntent, "WIFI BSSID"));

    }

    @Override
    protected void onCancelled(Integer result) {
        // The message shows when a rationale is due or when this task raised the request itself
        // (flag 1). Otherwise the file could not be written.
        if (ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity)context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) || flag==1) {
            Toast.makeText(context,R.string.permission_file,Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context,R.string.error_export,Toast.LENGTH_LONG).show();
        }
    }

}
