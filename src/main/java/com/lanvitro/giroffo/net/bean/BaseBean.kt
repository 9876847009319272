/*
 * The base of every reply bean. A reply without ret keeps 0, which none of the three checks
 * matches.
 */
package com.lanvitro.giroffo.net.bean

/**
 * The status every reply carries: ret 200 is success, 402 and 600 are the failures the screens
 * tell apart; msg is the text shown on failure.
 */
open class BaseBean {
    var ret = 0
    var msg = ""

    fun checkStatus() = ret == 200

    fun code402() = ret == 402

    fun code600() = ret == 600
}
