/*
 * A reply that carries a transfer code and its expiry.
 */
package com.lanvitro.giroffo.net.bean

/**
 * transfer is the code itself; endTime is when it expires, in seconds.
 */
class TranaceCode : BaseBean() {
    var transfer = ""
    var endTime = 0L
}
