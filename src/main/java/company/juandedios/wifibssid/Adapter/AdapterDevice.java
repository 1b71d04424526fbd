/*
 * Shows network devices as rows, each with an IP, a name and an image, and passes a tapped
 * ComponentDevice to AdapterCallback. Each bind fills the holder's views and sets a click listener
 * for that row's device.
 */
package company.juandedios.wifibssid.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import company.juandedios.wifibssid.Component.ComponentDevice;
import company.juandedios.wifibssid.R;

import java.util.ArrayList;

public class AdapterDevice extends RecyclerView.Adapter<AdapterDevice.DeviceViewHolder> {
    /**
     * This empty list is replaced by the constructor's argument, which the adapter stores as its
     * data. getItemCount reads that list's size on every call.
     */
    private ArrayList<ComponentDevice> datos = new ArrayList<>();
    static Context context;
    private AdapterCallback mAdapterCallback;
    public AdapterDevice(ArrayList<ComponentDevice> datos, Context context, AdapterCallback callback) {
        this.datos = datos;
        this.context = context;
        this.mAdapterCallback = callback;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.component_device, viewGroup, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder viewHolder,  int pos) {
        final ComponentDevice componentDevice = datos.get(pos);
        viewHolder.bindWifi(componentDevice);
        // The listener is set on every bind and captures the device now at this position, so a
        // recycled row reports the right one.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAdapterCallback.elementSelect(componentDevice);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }


    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView ip;
        private TextView name;
        private ImageView img;

        public DeviceViewHolder(View itemView){
            super(itemView);
            ip = itemView.findViewById(R.id.text_ip);
            name = itemView.findViewById(R.id.text_name);
            img = itemView.findViewById(R.id.imagen);
        }

        public void bindWifi(ComponentDevice componentDevice) {
            // toString is called on both getIp and getName, so each must return a non-null value
            // or binding throws.
            ip.setText(componentDevice.getIp().toString());
            name.setText(componentDevice.getName().toString());
            // getImg is used as a drawable resource id.
            img.setImageResource(componentDevice.getImg());
        }
    }

    public interface AdapterCallback {
        void elementSelect(ComponentDevice device);
    }
}
