/*
 * Shared mutable string values for VPN settings, held in a companion object; os defaults to
 * "android".
 */
package com.lanvitro.giroffo.openconnect.api

/**
 * Desc: Vpn相关定义
 */

class VpnConstant {

    companion object {
        var addres="addres"
        var host="host"
        var password="password"
        var type="type"
        var name="name"
        var os="android"
    }
}
