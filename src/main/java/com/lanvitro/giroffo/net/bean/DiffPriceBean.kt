/*
 * The reply of a price-difference query, with the order to pay for the upgrade.
 */
package com.lanvitro.giroffo.net.bean

/**
 * diff 1 means the account can be upgraded for needMoney, with sendDay days given on top; the
 * order for it is order_id, paid at payUrl.
 */
class DiffPriceBean : BaseBean() {
    var diff = 0
    var needMoney = 0.0
    var sendDay = 0
    var order_id = ""
    var payUrl = ""
}
