package com.lanvitro.giroffo.net;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDataLisitener {

    /**
     * Static and unsynchronized; listeners stay held until removeListener, and duplicates are each
     * notified.
     */
    private static List<OnUserInfoListener> onNetWifiListeners = new ArrayList<>();

    public static void addListener(OnUserInfoListener onNetWifiLisitener) {
        onNetWifiListeners.add(onNetWifiLisitener);
    }

    public static void useInfoResresh() {
        // Nulls are skipped; callbacks must not add or remove listeners while this loop runs.
        for (OnUserInfoListener onNetWifiListener : onNetWifiListeners) {
            if (onNetWifiListener != null)
                onNetWifiListener.userInfoRefresh();
        }
    }

    public static void removeListener(OnUserInfoListener onNetWifiLisitener) {
        onNetWifiListeners.remove(onNetWifiLisitener);
    }

    public interface OnUserInfoListener {
        public void userInfoRefresh();

    }
}
