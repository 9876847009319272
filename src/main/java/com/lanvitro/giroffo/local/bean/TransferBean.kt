/*
 * A reply that carries only the ret and msg status of BaseBean.
 */
package com.lanvitro.giroffo.local.bean

import com.lanvitro.giroffo.net.bean.BaseBean

class TransferBean : BaseBean()
