/*
 * The reply of a payment check on an order.
 */
package com.lanvitro.giroffo.net.bean

/**
 * pay_status 1 means the order is paid.
 */
class CheckPay : BaseBean() {
    var pay_status = 0
}
