/*
 * Shows scanned Wi-Fi access points as rows and reports a tapped row's Wifi object through
 * AdapterCallback. Each row shows level, SSID, BSSID, capabilities, stored name and frequency with
 * localized labels, plus a signal image and a connected marker.
 */
package company.juandedios.wifibssid.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import company.juandedios.wifibssid.Component.Wifi;
import company.juandedios.wifibssid.R;

import java.util.ArrayList;

public class AdaptadorWifi extends RecyclerView.Adapter<AdaptadorWifi.WifiViewHolder> {
    private ArrayList<Wifi> datos;
    /**
     * Static, so the static WifiViewHolder can read label strings from it. Every new adapter
     * overwrites it, so all holders use the context of the most recently built adapter.
     */
    static Context context;
    private AdapterCallback mAdapterCallback;
    public AdaptadorWifi(ArrayList<Wifi> datos, Context context, AdapterCallback callback) {
        this.datos = datos;
        this.context = context;
        this.mAdapterCallback = callback;
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.layout_wifi_item, viewGroup, false);
        return new WifiViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WifiViewHolder viewHolder, int pos) {
        // The listener is set on every bind and captures the item now at this position, so a
        // recycled row reports the right Wifi.
        final Wifi wifi = datos.get(pos);
        viewHolder.bindWifi(wifi);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAdapterCallback.elementSelect(wifi);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }


    public static class WifiViewHolder extends RecyclerView.ViewHolder {
        private TextView Nivel;
        private TextView SSID;
        private TextView BSSID;
        private TextView NameAP;
        private TextView Frecuencia;
        private TextView Capabilities;
        private TextView isConnected;
        private ImageView img;
        private ImageView imgConnected;

        public WifiViewHolder(View itemView){
            super(itemView);
            Nivel = itemView.findViewById(R.id.Nivel);
            SSID = itemView.findViewById(R.id.SSID);
            BSSID = itemView.findViewById(R.id.BSSID);
            Capabilities = itemView.findViewById(R.id.Capabilities);
            NameAP = itemView.findViewById(R.id.NameAP);
            Frecuencia = itemView.findViewById(R.id.Frecuencia);
            img = itemView.findViewById(R.id.img);
            imgConnected = itemView.findViewById(R.id.imgConnected);
        }

        public void bindWifi(Wifi wifi) {
            // Level is shown in dBm and frequency in MHz. For example, a level of -67 gives the
            // level label followed by "-67 dBm", and a frequency of 2437 gives "2437 MHz".
            Nivel.setText(context.getString(R.string.level_ap)+" "+wifi.getNivel()+" dBm");
            SSID.setText("SSID : " + wifi.getSSID());
            BSSID.setText("BSSID : " + wifi.getBSSID());
            Capabilities.setText(context.getString(R.string.capabilities_ap)+" "+wifi.getCapabilities());
            NameAP.setText(context.getString(R.string.name_ap)+" "+wifi.getNameAP());
            Frecuencia.setText(context.getString(R.string.frequency_ap)+" "+wifi.getFrecuencia()+" MHz");
            // getImg is used as a drawable resource id.
            img.setImageResource(wifi.getImg());
            // The transparent image in the else branch clears a connected icon left over from the
            // row's previous item, since holders are recycled.
            if(wifi.getIsConnected())
                imgConnected.setImageResource(R.mipmap.ic_connected);
            else
                imgConnected.setImageResource(android.R.color.transparent);
        }
    }

    public interface AdapterCallback {
        void elementSelect(Wifi wifi);
    }
}
