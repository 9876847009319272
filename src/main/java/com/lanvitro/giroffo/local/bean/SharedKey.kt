/*
 * Holds string constants used as key names; each is a var in the companion object, so any code can
 * reassign it at runtime, and some names differ from their values, as first holds "first_click".
 */
package com.lanvitro.giroffo.local.bean

class SharedKey {
    companion object {
        var token = "token"
        var expire_time = "expire_time"
        var user = "user"
        var pwd = "pwd"
        var product_type = "product_type"
        var end_time = "end_time"
        var first="first_click"
        var create_time = "create_time"
        var vip_type_code = "vip_type_code"
        var vip_type = "vip_type"
        var vip_status = "vip_status"
        var products = "products"
        var ip = "ip"
        var freeTime="free_time"
        var trancCodeEndTime="trancCodeEndTime"
        var trancCode="trancCode"
        var freereceive="freereceive"
        var unique_id = "unique_ident"
        var vip_desc = "vip_desc"
        var is_change = "is_change"
    }
}
