/*
 * Bean extending BaseBean with result and urladdress strings, both starting empty.
 */
package com.lanvitro.giroffo.net.bean

class TopMessage : BaseBean() {
    var result=""
    var urladdress=""
}
