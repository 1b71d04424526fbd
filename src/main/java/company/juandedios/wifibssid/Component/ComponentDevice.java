package company.juandedios.wifibssid.Component;

/**
 * A device found on the network, as AdapterDevice shows it: its IP, its name and an icon resource.
 */
public class ComponentDevice {
    String ip;
    String name;
    int img;

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }
}
