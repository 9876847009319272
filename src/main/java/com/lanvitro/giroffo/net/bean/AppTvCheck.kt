/*
 * A reply that holds nothing beyond BaseBean's ret and msg.
 */
package com.lanvitro.giroffo.net.bean

class AppTvCheck : BaseBean()
