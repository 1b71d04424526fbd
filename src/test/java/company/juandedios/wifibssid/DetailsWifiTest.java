/*
 * Feeds DetailsWifi a lease through the WifiManager shadow and checks the netmask text, the count
 * of mask bits, and the network and broadcast addresses derived from them.
 */
package company.juandedios.wifibssid;

import android.net.DhcpInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static company.juandedios.wifibssid.Host.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The address arithmetic of the Network screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailsWifiTest {

    /**
     * DetailsWifi is built after the lease is set, so it reads this address and mask.
     */
    static DetailsWifi details(int address, int netmask) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = address;
        dhcp.netmask = netmask;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        return new DetailsWifi(app());
    }

    @Test
    public void maskEndingInsideAnOctet() {
        // 10.20.37.200/20, stored low byte first as DhcpInfo does.
        DetailsWifi details = details(0xC825140A, 0x00F0FFFF);

        assertEquals("255.255.240.0", details.getNetmask());
        assertEquals(20, details.countOneMask());
        assertEquals("10.20.32.0", details.calculateIpNetwork(20));
        assertEquals("10.20.47.255", details.calculateIpBroadcast(20));
    }

    @Test
    public void maskOnAnOctetBoundary() {
        DetailsWifi details = details(0xC825140A, 0x0000FFFF);

        assertEquals(16, details.countOneMask());
        assertEquals("10.20.0.0", details.calculateIpNetwork(16));
        assertEquals("10.20.255.255", details.calculateIpBroadcast(16));
    }

    @Test
    public void intToIpReadsTheLowByteFirst() {
        assertEquals("192.168.1.1", details(0, 0xFFFFFF).intToIp(0x0101A8C0));
    }
}
