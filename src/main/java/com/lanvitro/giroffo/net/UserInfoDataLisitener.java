/*
 * Static broadcast list that tells registered listeners to refresh user info. Listeners are called
 * in the order they were added, and null entries are skipped.
 */
package com.lanvitro.giroffo.net;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDataLisitener {

    /**
     * The list is shared by the whole process. Entries stay referenced until removeListener, which
     * drops one occurrence per call.
     */
    private static List<OnUserInfoListener> onUserInfoListeners = new ArrayList<>();

    public static void addListener(OnUserInfoListener onUserInfoListener) {
        onUserInfoListeners.add(onUserInfoListener);
    }

    public static void userInfoRefresh() {
        for (OnUserInfoListener onUserInfoListener : onUserInfoListeners) {
            if (onUserInfoListener != null)
                onUserInfoListener.userInfoRefresh();
        }
    }

    public static void removeListener(OnUserInfoListener onUserInfoListener) {
        onUserInfoListeners.remove(onUserInfoListener);
    }

    public interface OnUserInfoListener {
        public void userInfoRefresh();

    }
}
