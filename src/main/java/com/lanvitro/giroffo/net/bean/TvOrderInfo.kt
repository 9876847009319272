/*
 * The reply of a new order: its id and its pay address.
 */
package com.lanvitro.giroffo.net.bean

class TvOrderInfo : BaseBean() {
    var order_id = ""
    var payUrl = ""
}
