/*
 * The reply of the app's version check, with BaseBean's status.
 */
package com.lanvitro.giroffo.net.bean

/**
 * ret 1 means a version is offered; fc_update 1 forces it. download is the APK address.
 */
class AppCheck : BaseBean() {
    var fc_update = 0
    var now_vp = ""
    var info = ""
    var download = ""
}
