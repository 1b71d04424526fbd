/*
 * Lists the entries of the current folder as rows and acts as a small file browser over the
 * FileFolder object passed in. Tapping a folder replaces the list with that folder's entries, or
 * with the parent's entries when the row matches the localized "back" string. Tapping a .txt file
 * reads it as JSON, collects each access point's bssid and name, and hands that map to DataBBDD
 * for import. It then reports the file name through AdapterCallbackFolder. Any other file only
 * gets a toast that names its extension.
 */
package company.juandedios.wifibssid.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import company.juandedios.wifibssid.DataBBDD;
import company.juandedios.wifibssid.FileFolder;
import company.juandedios.wifibssid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdaptadorFolder extends RecyclerView.Adapter<AdaptadorFolder.FolderViewHolder> {
    private ArrayList<String> datos;
    Context context;
    private AdapterCallbackFolder mAdapterCallback;
    FileFolder file;
    RecyclerView recyclerFolder;
    public AdaptadorFolder(ArrayList<String> datos, Context context, AdapterCallbackFolder callback, FileFolder file, RecyclerView recyclerFolder) {
        this.datos = datos;
        this.context = context;
        this.mAdapterCallback = callback;
        this.file = file;
        this.recyclerFolder = recyclerFolder;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.component_recicler_folder, viewGroup, false);
        return new FolderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder viewHolder, int pos) {
        // The click listener is set again on every bind and captures this row's name, so a
        // recycled row acts on the entry it shows now.
        final String item = datos.get(pos);
        viewHolder.bindWifi(item);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 String salida = "";
                if(file.isFile(item)){
                    // The extension check ignores case, so "aps.TXT" is accepted as well.
                    if(file.fileExtension(item).equalsIgnoreCase("txt")) {
                        salida = context.getString(R.string.proccess_file) + " " + item;
                        Toast.makeText(context, salida, Toast.LENGTH_SHORT).show();
                        Map<String, String> mapJson = new HashMap<String, String>();
                        try {
                            String array =file.getJsonFile(item);
                            // Expected shape: an object with an "Aps" array whose items hold
                            // "bssid" and "name". optString gives "" for a missing key, and a
                            // repeated bssid keeps the name from its last entry.
                            JSONObject reader = new JSONObject(array);
                            // When "Aps" is absent, optJSONArray returns null and the length call
                            // throws NullPointerException. The catch below turns that into the
                            // same error text as malformed JSON.
                            JSONArray jsonArray = reader.optJSONArray("Aps");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                mapJson.put(jsonObject.optString("bssid"), jsonObject.optString("name"));
                            }
                            new DataBBDD(context).importArchive(mapJson);
                            // The callback runs only after the import call returns without an
                            // exception.
                            mAdapterCallback.completeImport(item);
                            salida = context.getString(R.string.import_corrected) + " " + item;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            salida = context.getString(R.string.error_open_file_txt);
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();
                            salida = context.getString(R.string.error_open_file_txt);
                        }
                    }else {
                        salida = context.getString(R.string.no_open_file) + " ."+file.fileExtension(item);
                    }
                    // This result toast follows the "processing" toast shown above, so a .txt tap
                    // shows two messages.
                    Toast.makeText(context, salida, Toast.LENGTH_SHORT).show();
                }else {
                   // Empties the current list and then points datos at the new listing from
                   // FileFolder. notifyDataSetChanged redraws every row because the whole content
                   // changed.
                   datos.clear();
                    if(item.equalsIgnoreCase(context.getString(R.string.back))){
                        datos = file.getCdFolder();
                        notifyDataSetChanged();
                    }else {
                        datos = file.getFilesFolder(item);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }


    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView SSID;
        private TextView nameFolder;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameFolder = itemView.findViewById(R.id.folder);
        }

        public void bindWifi(String wifi) {
            nameFolder.setText(wifi);
        }
    }

    public interface AdapterCallbackFolder {
        void completeImport(String fileName);
    }
}
