/*
 * Holds the details of one Wi-Fi network as plain fields, each with a getter and setter, plus a
 * static helper that reads the MAC address of the interface named wlan0. The network-parameter
 * fragment calls that helper directly, without an instance.
 */
package company.juandedios.wifibssid.Component;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Wifi {
    String Nivel;
    String SSID;
    String BSSID;
    String Capabilities;
    String Frecuencia;
    String NameAP;
    int img;
    /**
     * Stays false when the empty constructor is used and no setter is called.
     */
    boolean isConnected=false;

public Wifi(){}

    public Wifi(String nivel, String SSID, String BSSID, String capabilities, String frecuencia, String nameAP, int img, boolean isConnected) {
        Nivel = nivel;
        this.SSID = SSID;
        this.BSSID = BSSID;
        Capabilities = capabilities;
        Frecuencia = frecuencia;
        NameAP = nameAP;
        this.img = img;
        this.isConnected = isConnected;
    }

    public String getNivel() {
        return Nivel;
    }

    public void setNivel(String nivel) {
        Nivel = nivel;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getCapabilities() {
        return Capabilities;
    }

    public void setCapabilities(String capabilities) {
        Capabilities = capabilities;
    }

    public String getFrecuencia() {
        return Frecuencia;
    }

    public void setFrecuencia(String frecuencia) {
        Frecuencia = frecuencia;
    }

    public String getNameAP() {
        return NameAP;
    }

    public void setNameAP(String nameAP) {
        NameAP = nameAP;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(boolean connected) {
        isConnected = connected;
    }


    /**
     * Scans the network interfaces for one named wlan0, ignoring case, and formats its hardware
     * address as colon-separated hex. Returns an empty string when no such interface exists, when
     * it has no hardware address, or when enumeration throws, because the exception is swallowed.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Masking with 0xFF turns negative bytes into 0 to 255. No zero padding is
                        // added, so bytes 0x0A and 0x1B become "a:1b".
                        res1.append(Integer.toHexString(b & 0xFF) + ":");
                    }

                    // Drops the trailing colon left by the loop. The check covers an empty address
                    // array.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }




}
