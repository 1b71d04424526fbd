/*
 * Shows the parameters of the current Wi-Fi connection. onCreateView inflates the layout, binds
 * the text views, and fills them with labelled values read from WifiInfo, DhcpInfo and the
 * interface list. At the same time a background thread fetches the public IP over HTTP and
 * reverse-resolves it. It passes the handler one Bundle string under the key "state": either
 * "error", or the address and host name separated by a newline. The handler fills the public-IP
 * and domain views, so those views must be bound before the thread starts.
 */
package company.juandedios.wifibssid.Fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import company.juandedios.wifibssid.Component.Wifi;
import company.juandedios.wifibssid.DetailsWifi;
import company.juandedios.wifibssid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Fragment_Network_Parameter extends Fragment {
    private static final String KEY_REG_TEXT="texto";
    private RecyclerView recView;
    Context context;
    NetworkInfo networkInfo;
    TextView bssid,ssid,ippublic,domain,ipNetwork,ipBroadcast,hiddenSSID,linkSpeed,networkId,rssi,gateway,
            ipaddr,dns1,dns2,dhcpServer,lease,netmask,macAddress,roamin;
    private int mPage;
    Context contentToast;
    ProgressBar progressBar;
    Thread ipPublicThread;
    public static Fragment_Network_Parameter newInstance() {
        return new Fragment_Network_Parameter();
    }

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment. When that is the main thread, its messages run only after
     * onCreateView has returned, and so after the resolving texts have been set.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.INVISIBLE);
            // Any payload other than "error" is split on the newline into address and host name.
            // For example, body X resolved to host Y arrives as "X\nY" and becomes ipAndHost {X,
            // Y}.
            if(!msg.getData().getString("state").equalsIgnoreCase("error")){
                String[] ipAndHost=msg.getData().getString("state").split("\n");
                // A reverse lookup that comes back containing "localhost" is shown as no internet
                // instead of as a host name. The text comes from the application context, which
                // stays when the fragment is left before the answer arrives.
                if(msg.getData().getString("state").contains("localhost")) {
                    ippublic.setText(" " + context.getString(R.string.netword_no_connected_internet));
                    domain.setText(" error");
                }else{
                    ippublic.setText(" " + ipAndHost[0]);
                    domain.setText(" " + ipAndHost[1]);
                }
            }else{
                // Reached when there is no active connection, when the URL is malformed, or when
                // any I/O fails while fetching or resolving.
                ippublic.setText(" error");
                domain.setText(" error");
            }


        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity as context here. onCreateView later replaces it with the application
        // context, which the handler then uses.
        context = getActivity();
        DetailsWifi detailsWifi= new DetailsWifi(context);
        // The return value is discarded. The same DetailsWifi calls are made again in onCreateView
        // to fill the network and broadcast views.
        detailsWifi.calculateIpBroadcast(detailsWifi.countOneMask());

    }



    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_network_parameter, container, false);
        context = getActivity().getApplicationContext();

        progressBar=rootView.findViewById(R.id.progressBar);
        bssid=  rootView.findViewById(R.id.BSSID);
        bssid.setTextIsSelectable(true);
        ssid=rootView.findViewById(R.id.SSID);
        ssid.setTextIsSelectable(true);
        macAddress=rootView.findViewById(R.id.MacAddress);
        macAddress.setTextIsSelectable(true);
        ippublic=rootView.findViewById(R.id.ippublic);
        domain=rootView.findViewById(R.id.netword_domain_public);
        ipNetwork=rootView.findViewById(R.id.IPNetwork);
        ipBroadcast=rootView.findViewById(R.id.IPBroadcast);
        hiddenSSID=rootView.findViewById(R.id.HiddenSSID);
        linkSpeed=rootView.findViewById(R.id.LinkSpeed);
        networkId=rootView.findViewById(R.id.NetworkId);
        rssi=rootView.findViewById(R.id.Rssi);
        roamin=rootView.findViewById(R.id.roamin);
        //Range Address
        ipaddr=rootView.findViewById(R.id.IpAddress);
        gateway=rootView.findViewById(R.id.gateway);
        netmask=rootView.findViewById(R.id.netmask);
        dns1=rootView.findViewById(R.id.dns1);
        dns2=rootView.findViewById(R.id.dns2);
        dhcpServer=rootView.findViewById(R.id.DHCPserver);
        lease=rootView.findViewById(R.id.lease);

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network can be of any type, so the public-IP request below also runs over a
        // non-Wi-Fi connection.
        networkInfo = connMgr.getActiveNetworkInfo();


        // Android keeps network I/O off the main thread, so the request runs here. The catch
        // blocks and the no-connection branch each send a single "error" message.
        ipPublicThread=new Thread(new Runnable() {
            @Override
            public void run() {

                if (networkInfo != null && networkInfo.isConnected()) {
                    String url = "http://icanhazip.com";
                    try {
                        URL obj = new URL(url);
                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                        InputStream is = con.getInputStream();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        String data = null;
                        String webPage = "";
                        // readLine drops line terminators, so a body ending in a newline yields a
                        // bare address that getByName accepts as a literal.
                        while ((data = reader.readLine()) != null){
                            webPage += data;
                        }
                        reader.close();
                        con.disconnect();
                        // An address literal needs no forward lookup. getHostName then does a
                        // reverse lookup and falls back to the literal text when none is found, so
                        // the domain view can show the address itself.
                        InetAddress addr = InetAddress.getByName(webPage);

                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putString("state",webPage+"\n"+addr.getHostName() );
                        m.setData(b);
                        handler.sendMessage(m);
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putString("state","error");
                        m.setData(b);
                        handler.sendMessage(m);
                    } catch (IOException e1) {
                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putString("state","error");
                        m.setData(b);
                        handler.sendMessage(m);
                        e1.printStackTrace();
                    }
                } else {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("state","error");
                    m.setData(b);
                    handler.sendMessage(m);// display error
                }
            }
        });
        // Started only after every view field is bound, because the handler writes to progressBar,
        // ippublic and domain.
        ipPublicThread.start();

        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifiInfo=null;
        // Both branches read connection info only when the Wi-Fi NetworkInfo reports connected.
        // Otherwise wifiInfo stays null and the not-connected branch at the end runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mWifi.isConnected()) {
                wifiInfo = wifi.getConnectionInfo();
            }
        } else {
            if (conManager != null && mWifi.isConnected()) {
                wifiInfo = wifi.getConnectionInfo();
            }
        }

        // DHCP data is read even without a Wi-Fi connection. Its values reach the views only
        // inside the connected branch.
        DhcpInfo d = wifi.getDhcpInfo();
        InetAddress[] dns=null;

        try {
            // Formatter.formatIpAddress takes the int's lowest byte as the first octet, so an int
            // whose lowest byte is 10 prints as an address starting with 10.
            dns = InetAddress.getAllByName(Formatter.formatIpAddress(d.serverAddress));
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }



        if(wifiInfo!=null){

            bssid.setText(getString(R.string.netword_bssid) + " " + wifiInfo.getBSSID());
            // Placeholders until the handler's message replaces them. The handler note explains
            // why they cannot overwrite its result.
            ippublic.setText(" " + getString(R.string.netword_ipaddress_public_resolving));
            domain.setText(" " + getString(R.string.netword_domain_public_resolving));
            ssid.setText(getString(R.string.netword_ssid) + " " + wifiInfo.getSSID());
            macAddress.setText(getString(R.string.netword_macaddress) + " " + Wifi.getMacAddr());
            if(wifiInfo.getHiddenSSID()) {
                hiddenSSID.setText(getString(R.string.netword_hidenssid) + " " + getString(R.string.hiden));
            }else{
                hiddenSSID.setText(getString(R.string.netword_hidenssid) + " " + getString(R.string.hiden_no));
            }
            linkSpeed.setText(getString(R.string.netword_linkspeed)+" "+wifiInfo.getLinkSpeed()+" Mbps");
            networkId.setText(getString(R.string.netword_networkid)+" "+wifiInfo.getNetworkId());
            rssi.setText(getString(R.string.netword_rssi)+" "+wifiInfo.getRssi()+" dBm");

            ipaddr.setText(getString(R.string.netword_ipaddress)+" "+ Formatter.formatIpAddress(d.ipAddress));
            gateway.setText(getString(R.string.netword_gateway)+" "+Formatter.formatIpAddress(d.gateway));
            String maskk=null;
            // A netmask of zero is treated as unknown, so the mask is derived from the interface
            // prefix lengths instead.
            if(d.netmask !=0){
                maskk=Formatter.formatIpAddress(d.netmask);
            }else {

                Enumeration<NetworkInterface> interfaces = null;
                try {
                    interfaces = NetworkInterface.getNetworkInterfaces();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                // Dotted netmask for each prefix length
                Map<String,Integer> masck= new HashMap<>();
                // Only prefixes 6 to 30 are listed. Any other prefix, such as 64 on an IPv6
                // address, matches nothing.
                masck.put("255.255.255.252",30);
                masck.put("255.255.255.248",29);
                masck.put("255.255.255.240",28);
                masck.put("255.255.255.224",27);
                masck.put("255.255.255.192",26);
                masck.put("255.255.255.128",25);
                masck.put("255.255.255.0",24);
                masck.put("255.255.254.0",23);
                masck.put("255.255.252.0",22);
                masck.put("255.255.248.0",21);
                masck.put("255.255.240.0",20);
                masck.put("255.255.224.0",19);
                masck.put("255.255.192.0",18);
                masck.put("255.255.128.0",17);
                masck.put("255.255.0.0",16);
                masck.put("255.254.0.0",15);
                masck.put("255.252.0.0",14);
                masck.put("255.248.0.0",13);
                masck.put("255.240.0.0",12);
                masck.put("255.224.0.0",11);
                masck.put("255.192.0.0",10);
                masck.put("255.128.0.0",9);
                masck.put("255.0.0.0",8);
                masck.put("254.0.0.0",7);
                masck.put("252.0.0.0",6);

                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    try {
                        if (networkInterface.isLoopback())
                            continue;    // Skip the loopback interface
                    } catch (SocketException e) {
                        // If the loopback check throws, the interface is scanned anyway.
                        e.printStackTrace();
                    }
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        int mascara=interfaceAddress.getNetworkPrefixLength();
                        for(Map.Entry<String,Integer> i:masck.entrySet()) {
                            if (mascara == i.getValue()) {

                                maskk = i.getKey();
                            }
                        }


                    }

                }

            }
            netmask.setText(getString(R.string.netword_masc)+" "+maskk);
            DetailsWifi detailsWifi= new DetailsWifi(context);
            // The mask found above is not passed in. The network and broadcast texts come from
            // DetailsWifi's own countOneMask result.
            ipNetwork.setText(getString(R.string.netword_ip_network)+" "+detailsWifi.calculateIpNetwork(detailsWifi.countOneMask()));
            ipBroadcast.setText(getString(R.string.netword_ip_broadcast)+" "+detailsWifi.calculateIpBroadcast(detailsWifi.countOneMask()));

            dns1.setText(getString(R.string.netword_serverdns1)+" "+Formatter.formatIpAddress(d.dns1));
            dns2.setText(getString(R.string.netword_serverdns2)+" "+Formatter.formatIpAddress(d.dns2));
            dhcpServer.setText(getString(R.string.netword_serverdhcp)+" "+Formatter.formatIpAddress(d.serverAddress));
            lease.setText(getString(R.string.netword_lease)+" "+ Integer.toString(d.leaseDuration)+" ms");

            // Roaming is read from the Wi-Fi NetworkInfo, not from wifiInfo. It uses the same two
            // strings as the hidden-SSID line.
            if(mWifi.isRoaming()){
                roamin.setText(getString(R.string.network_roaming)+" "+getString(R.string.hiden));
            }else{
                roamin.setText(getString(R.string.network_roaming)+" "+getString(R.string.hiden_no));
            }


        }else{
            // Without a Wi-Fi connection, only this view is changed here. ippublic and domain are
            // still set later by the handler, and the other views keep their layout text.
            ipaddr.setText(getString(R.string.netword_no_connected));



        }


        return rootView;
    }



}
