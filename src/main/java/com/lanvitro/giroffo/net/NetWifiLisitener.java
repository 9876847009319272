/*
 * Process-wide registry that broadcasts network connect and disconnect events to listeners kept in
 * one static list. Listeners are called in the order they were added. They stay referenced until
 * they remove themselves.
 */
package com.lanvitro.giroffo.net;

import java.util.ArrayList;
import java.util.List;

public class NetWifiLisitener {

    /**
     * The list is unsynchronized and allows duplicates: a listener added twice is called twice per
     * notice and needs two removes.
     */
    private static List<OnNetWifiListener> onNetWifiListeners = new ArrayList<>();

    public static void addNetListener(OnNetWifiListener onNetWifiListener) {
        onNetWifiListeners.add(onNetWifiListener);
    }

    public static void noticeConnection() {
        // Listeners must not add or remove during this loop, or the for-each iterator throws
        // ConcurrentModificationException.
        for (OnNetWifiListener onNetWifiListener : onNetWifiListeners) {
            if (onNetWifiListener != null)
                onNetWifiListener.netConnection();
        }
    }

    public static void noticeDisconnect() {
        for (OnNetWifiListener onNetWifiListener : onNetWifiListeners) {
            if (onNetWifiListener != null)
                onNetWifiListener.netDisconnect();
        }
    }


    public static void removeNetListener(OnNetWifiListener onNetWifiListener) {
        onNetWifiListeners.remove(onNetWifiListener);
    }

    public interface OnNetWifiListener {
        public void netConnection();

        public void netDisconnect();
    }
}
