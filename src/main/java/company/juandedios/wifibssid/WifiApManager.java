/*
 * Lists devices from the kernel ARP table, optionally keeping only those that answer a
 * reachability probe, and wraps each as a ClientScanResult of address, hardware address, device
 * and reachability.
 */
package company.juandedios.wifibssid;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

public class WifiApManager {

	private final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public ArrayList<ClientScanResult> getClientList(boolean onlyReachables) {
		// Uses a default probe timeout of 300 ms.
		return getClientList(onlyReachables, 300);
	}

	public ArrayList<ClientScanResult> getClientList(boolean onlyReachables, int reachableTimeout) {
		BufferedReader br = null;
		ArrayList<ClientScanResult> result = null;

		try {
			result = new ArrayList<ClientScanResult>();
			br = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = br.readLine()) != null) {
				// Pieces split on runs of spaces: 0 is the IP, 3 the hardware address, 5 the
				// device; the header line fails the pattern below.
				String[] splitted = line.split(" +");

				if (splitted != null && splitted.length >= 4) {
					// Basic sanity check
					String mac = splitted[3];

					if (mac.matches("..:..:..:..:..:..")) {
					
						// Each matching entry is probed even when onlyReachables is false, so a
						// call can block up to the timeout per entry; any exception ends the scan
						// and returns what was collected.
						boolean isReachable = InetAddress.getByName(splitted[0]).isReachable(reachableTimeout);

						if (!onlyReachables || isReachable) {
							result.add(new ClientScanResult(splitted[0], splitted[3], splitted[5], isReachable));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			}
			catch (IOException e) {
				Log.e(this.getClass().toString(), e.getMessage());
			}
		}		

		return result;
	}
}
