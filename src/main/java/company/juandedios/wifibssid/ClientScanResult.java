package company.juandedios.wifibssid;

/**
 * One /proc/net/arp entry as WifiApManager.getClientList reads it: the client's IP, its MAC, the
 * interface it was seen on and whether it answered the reachability probe.
 */
public class ClientScanResult {

	private String ipAddr;
	private String hwAddr;
	private String device;
	private boolean isReachable;

	public ClientScanResult(String ipAddr, String hwAddr, String device, boolean isReachable) {
		this.ipAddr = ipAddr;
		this.hwAddr = hwAddr;
		this.device = device;
		this.isReachable = isReachable;
	}
}
