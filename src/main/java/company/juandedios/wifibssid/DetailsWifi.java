/*
 * Derives address details for the current Wi-Fi link from a DHCP snapshot taken once in the
 * constructor, giving address, gateway, server and netmask as dotted strings. The four octet
 * getters turn the netmask into zero-padded 8-bit strings, and countOneMask adds their set bits to
 * get the prefix length. That count is the value calculateIpNetwork and calculateIpBroadcast
 * expect; they clear or set every address bit after it. When DHCP gives a zero netmask, the mask
 * is inferred from the prefix lengths of the device's network interfaces.
 */
package company.juandedios.wifibssid;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsWifi {

    Context context;
    WifiApManager wifiApManager;
    WifiManager wifii;
    /**
     * Read once when the object is built; later calls use this snapshot, so a new instance is
     * needed to see a changed connection.
     */
    DhcpInfo d;
    String octeterOne;
    String octeterTwo;
    String octeterTree;
    String octeterFour;

    public DetailsWifi(Context context) {

        this.context = context;
        wifiApManager = new WifiApManager(context);


        wifii= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        d = wifii.getDhcpInfo();
    }

    public String getOcteterOne(){

        // Octets are 0 to 255, so the binary form has at most eight digits and left padding stops
        // at exactly eight; for example 192 becomes "11000000" and 3 becomes "00000011".
        octeterOne = Integer.toBinaryString(Integer.parseInt(getNetmask().split("[.]")[0]));
        while (octeterOne.length()!=8){
            octeterOne = "0"+octeterOne;
        }

        return octeterOne;
    }

    public String getOcteterTwo(){

        octeterTwo = Integer.toBinaryString(Integer.parseInt(getNetmask().split("[.]")[1]));
        while (octeterTwo.length()!=8){
            octeterTwo = "0"+octeterTwo;
        }

        return octeterTwo;
    }

    public String getOcteterTree(){

        octeterTree = Integer.toBinaryString(Integer.parseInt(getNetmask().split("[.]")[2]));
        while (octeterTree.length()!=8){
            octeterTree = "0"+octeterTree;
        }

        return octeterTree;
    }

    public String getOcteterFour(){

        octeterFour = Integer.toBinaryString(Integer.parseInt(getNetmask().split("[.]")[3]));
        while (octeterFour.length()!=8){
            octeterFour = "0"+octeterFour;
        }

        return octeterFour;
    }

    public int countOneMask(){

        int countOnes = 0;
        //Cogemos el primer octeter y contamos los unos
        int count =0;
        for (int i=0;i<8; i++){
            char a= getOcteterOne().charAt(i);

            if(a == '1'){
                count++;
            }
        }

        countOnes = countOnes + count;
        //Cogemos octeter dos
        count=0;
        for (int i=0;i<8;i++){
            char a=getOcteterTwo().charAt(i);

            if(a == '1'){
                count++;
            }


        }

        countOnes = countOnes + count;

        //Cogemos octeter tree
        count=0;
        for (int j=0;j<8;j++){
            char a=getOcteterTree().charAt(j);

            if(a == '1'){
                count++;
            }

        }

        countOnes = countOnes + count;

        //Cogemos octeter four
        count=0;
        for (int k=0;k<8;k++){
            char a=getOcteterFour().charAt(k);

            if(a == '1'){
                count++;
            }

        }

        countOnes = countOnes + count;



        return countOnes;
    }

    /**
     * numberZeros acts as a prefix length: count runs over all 32 bits across the octets, and from
     * bit numberZeros+1 onward every bit is replaced by 0.
     */
    public String calculateIpNetwork(int numberZeros){

        //Cogemos los octeter
        String octeterOneIp = Integer.toBinaryString(Integer.parseInt(getIpAddress().split("[.]")[0]));
        String octeterTwoIp = Integer.toBinaryString(Integer.parseInt(getIpAddress().split("[.]")[1]));
        String octeterTreeIp = Integer.toBinaryString(Integer.parseInt(getIpAddress().split("[.]")[2]));
        String octeterFourIp = Integer.toBinaryString(Integer.parseInt(getIpAddress().split("[.]")[3]));
        int count= 0;
        String ipNetwork="";

        List<String> ip = new ArrayList<>();
        ip.add(0,octeterOneIp);
        ip.add(1, octeterTwoIp);
        ip.add(2,octeterTreeIp);
        ip.add(3,octeterFourIp);


        for (String octeter: ip) {

            while (octeter.length()!=8){
                octeter = "0"+octeter;
            }

            String octeterOut = octeter;

                for(int i=0;i< octeter.length();i++){
                    count++;
                    if(count==numberZeros+1||count>numberZeros+1){
                        octeterOut = octeterOut.substring(0,i) + "0";
                    }
                }
                ipNetwork = ipNetwork + "." + Integer.parseInt(octeterOut,2);
        }

        // ipNetwork begins with a dot, so splitting yields an empty first piece; pieces 1 to 4 are
        // rejoined without it.
        ipNetwork = ipNetwork.split("[.]")[1] + "." + ipNetwork.split("[.]")[2] + "." +
                ipNetwork.split("[.]")[3] + "." + ipNetwork.split("[.]")[4];

        return ipNetwork;
    }

    public String calculateIpBroadcast(int numberZeros){

        //Cogemos los octeter
        String octeterOneIp = Integer.toBinaryString(Integer.parseInt(getIpAddress().split("[.]")[0]));
        String octeterTwoIp = Integer.toBinaryString(Integer.parseInt(getIpAddress().split("[.]")[1]));
        String octeterTreeIp = Integer.toBinaryString(Integer.parseInt(getIpAddress().split("[.]")[2]));
        String octeterFourIp = Integer.toBinaryString(Integer.parseInt(getIpAddress().split("[.]")[3]));
        int count= 0;
        String ipNetwork="";

        List<String> ip = new ArrayList<>();
        ip.add(0,octeterOneIp);
        ip.add(1, octeterTwoIp);
        ip.add(2,octeterTreeIp);
        ip.add(3,octeterFourIp);





        for (String octeter: ip) {

            while (octeter.length()!=8){
                octeter = "0"+octeter;
            }

            String octeterOut = octeter;
            for(int i=0;i< octeter.length();i++){
                count++;
                if(count==numberZeros+1||count>numberZeros+1){
                    octeterOut = octeterOut.substring(0,i) + "1";
                }
            }
            //Cogemos la red
            ipNetwork = ipNetwork + "." + Integer.parseInt(octeterOut,2);
        }

        ipNetwork = ipNetwork.split("[.]")[1] + "." + ipNetwork.split("[.]")[2] + "." +
                ipNetwork.split("[.]")[3] + "." + ipNetwork.split("[.]")[4];

        return ipNetwork;
    }

    public String getIpAddress() {

        return intToIp(d.ipAddress);
    }

    public String getGateway() {

        return intToIp(d.gateway);
    }

    public String getNetmask() {

        String mask = null;

        // When the snapshot's netmask is zero, the mask is built from interface prefix lengths
        // instead.
        if (d.netmask!=0) {
            mask = intToIp(d.netmask);
        }else {
            Enumeration<NetworkInterface> interfaces = null;
            try {
                interfaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
                e.printStackTrace();
            }


            // Maps dotted masks to prefix lengths 6 to 30; a prefix outside that range, such as 32
            // or 64, finds no entry and leaves mask as it was.
            Map<String, Integer> masck = new HashMap<String, Integer>();

            masck.put("255.255.255.252", 30);
            masck.put("255.255.255.248", 29);
            masck.put("255.255.255.240", 28);
            masck.put("255.255.255.224", 27);
            masck.put("255.255.255.192", 26);
            masck.put("255.255.255.128", 25);
            masck.put("255.255.255.0", 24);
            masck.put("255.255.254.0", 23);
            masck.put("255.255.252.0", 22);
            masck.put("255.255.248.0", 21);
            masck.put("255.255.240.0", 20);
            masck.put("255.255.224.0", 19);
            masck.put("255.255.192.0", 18);
            masck.put("255.255.128.0", 17);
            masck.put("255.255.0.0", 16);
            masck.put("255.254.0.0", 15);
            masck.put("255.252.0.0", 14);
            masck.put("255.248.0.0", 13);
            masck.put("255.240.0.0", 12);
            masck.put("255.224.0.0", 11);
            masck.put("255.192.0.0", 10);
            masck.put("255.128.0.0", 9);
            masck.put("255.0.0.0", 8);
            masck.put("254.0.0.0", 7);
            masck.put("252.0.0.0", 6);

            while (interfaces.hasMoreElements()) {

                NetworkInterface networkInterface = interfaces.nextElement();

                try {
                    // If isLoopback throws, the exception is only printed and the interface is
                    // scanned like any other.
                    if (networkInterface.isLoopback())
                        continue;
                } catch (SocketException e) {
                    e.printStackTrace();
                }

                for (InterfaceAddress interfaceAddress :
                        networkInterface.getInterfaceAddresses()) {

                    // Every address of every non-loopback interface is checked, so the last one
                    // whose prefix is in the table decides the mask; if none matches, null is
                    // returned.
                    int mascara = interfaceAddress.getNetworkPrefixLength();

                    for (Map.Entry<String, Integer> i : masck.entrySet()) {
                        if (mascara == i.getValue()) {
                            mask = i.getKey();
                        }
                    }
                }
            }


            return mask;
        }

        return mask;
    }

    public String getServerAddress() {
        return intToIp(d.serverAddress);
    }


    /**
     * DhcpInfo ints hold the first octet in the lowest byte, so bytes are read from low to high:
     * 0x0101A8C0 becomes 192.168.1.1.
     */
    public String intToIp(int i) {

        return ( i & 0xFF) + "." +
                ((i >> 8 ) & 0xFF) + "." +
                ((i >> 16 ) & 0xFF) + "." +
                ((i >> 24 ) & 0xFF);
    }
}
