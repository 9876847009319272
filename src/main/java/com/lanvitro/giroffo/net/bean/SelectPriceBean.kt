/*
 * The reply of a price query; its figures sit in the nested Data object.
 */
package com.lanvitro.giroffo.net.bean

class SelectPriceBean : BaseBean() {
    /**
     * Null when the reply has no data object.
     */
    var data: Data? = null

    class Data {
        var siglePrice = ""
        var sendDay = 0
        var endTime = ""
        var payPrice = 0.0
    }
}
