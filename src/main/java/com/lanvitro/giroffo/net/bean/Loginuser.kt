/*
 * Declares a class whose constructor takes ret, msg, id, username and creationdate.
 */
package com.lanvitro.giroffo.net.bean

class Loginuser(
    ret:Int,
    msg:String,
    id:Int,
    username:String,
    creationdate:String
) {
}
