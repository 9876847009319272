/*
 * An order reply holding its payment state, amount, pay URL and last update time, alongside
 * BaseBean's ret and msg.
 */
package com.lanvitro.giroffo.local.bean

import com.lanvitro.giroffo.net.bean.BaseBean

class GetOrderBean : BaseBean() {
    /**
     * status 0 unpaid (qr_code is the pay URL), 1 paid; update_at in seconds.
     */
    var status = 0
    var dMoney = 0.0
    var qr_code = ""
    var update_at: Long? = null
}
