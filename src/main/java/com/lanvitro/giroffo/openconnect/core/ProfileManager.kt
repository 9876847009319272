/*
 * Builds the connection account that OpenVpnService needs from the strings stored in preferences,
 * taking the stored values again at every connect.
 */
package com.lanvitro.giroffo.openconnect.core

import android.content.Context
import com.lanvitro.giroffo.openconnect.api.VpnConstant
import com.lanvitro.giroffo.util.SharedPreferenceUtil

/**
 * Desc: VPN 账号资料，取自 saveVpnData 存在 VpnConstant 键下的数据
 */
object ProfileManager {

    /**
     * Nothing to hold yet: saveVpnData writes the account after sign-in, later than this, so
     * getAuthData reads it at each connect.
     */
    fun init(context: Context) {
    }

    fun getAuthData(): AuthData {
        // Read fresh on each call; a key that was never saved comes back as an empty string.
        return AuthData(SharedPreferenceUtil.getString(VpnConstant.name, ""),
                SharedPreferenceUtil.getString(VpnConstant.addres, ""),
                SharedPreferenceUtil.getString(VpnConstant.host, ""),
                SharedPreferenceUtil.getString(VpnConstant.password, ""),
                SharedPreferenceUtil.getString(VpnConstant.type, ""))
    }
}
