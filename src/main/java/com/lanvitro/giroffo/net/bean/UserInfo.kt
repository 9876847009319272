/*
 * The account reply parsed by fastjson. The outer object carries BaseBean's status, and data
 * exposes the nested Data through a backing field that starts as an empty Data. Data holds the
 * token, the times, the login details and the VIP fields the screens show.
 */
package com.lanvitro.giroffo.net.bean

class UserInfo : BaseBean() {
    /**
     * A failed reply sends "data":"", which fastjson turns into a null passed to setData; that null
     * keeps the empty default, so data is never null.
     */
    private var info = Data()
    val data: Data
        get() = info

    fun setData(data: Data?) {
        if (data != null) info = data
    }

    /**
     * expire_time and end_time are in seconds; free_time is in seconds and stored as milliseconds.
     */
    class Data {
        var token = ""
        var expire_time = 0
        var end_time = 0
        var creationdate = ""
        var ip = ""
        var username = ""
        var password = ""
        var unique_ident = 0
        var vip_type = 0
        var vip_status = ""
        var free_time = 0L
        var vip_desc = ""
        var usetime = ""
    }
}
