/*
 * A reply that describes an optional activity banner.
 */
package com.lanvitro.giroffo.net.bean

/**
 * code 1 means there is an activity banner: message is its text and http its address.
 */
class HotBean : BaseBean() {
    var code = 0
    var http = ""
    var message = ""
}
