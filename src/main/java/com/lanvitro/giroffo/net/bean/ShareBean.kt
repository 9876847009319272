/*
 * A reply that carries a share address in share_url.
 */
package com.lanvitro.giroffo.net.bean

class ShareBean : BaseBean() {
    var share_url = ""
}
