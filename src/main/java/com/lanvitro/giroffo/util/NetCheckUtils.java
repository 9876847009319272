/*
 * Detects an active VPN by scanning the device's network interfaces for one that is up, has at
 * least one address, and is named tun0 or ppp0.
 */
package com.lanvitro.giroffo.util;

import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class NetCheckUtils {
    public static boolean isVpnUsed(){
        try {
            Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces, and this case
            // falls through to false.
            if (en != null) {
                for (NetworkInterface intf : Collections.list(en)){
                    // Interfaces that are down or have no addresses are skipped, even when they
                    // carry a VPN-style name.
                    if (intf.isUp()&&intf.getInterfaceAddresses().size()!=0) {
                        Log.e("--------------Network","isVpnUsed() NetworkInterface Name: "+intf.getName());
                        // VPN 接口名为 tun0 或 ppp0
                        if ("tun0".equals(intf.getName())||"ppp0".equals(intf.getName()))
                            return true; // The VPN is up
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure while enumerating is printed and swallowed, so the caller then gets
            // false.
            t.printStackTrace();
        }
        return false;
    }
}
