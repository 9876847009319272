/*
 * A reply that carries only the ret and msg status.
 */
package com.lanvitro.giroffo.net.bean

class BackPwd : BaseBean()
