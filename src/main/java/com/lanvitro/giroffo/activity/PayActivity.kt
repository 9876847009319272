/*
 * Shows a purchase screen with three plan buttons and a code box, sending purchases to other
 * activities and redeeming codes through network calls. On start it asks the server for
 * price-difference data and keeps it in diffBean. That value decides whether the second button
 * starts a full super-plan purchase or an upgrade dialog that leads to a QR payment screen.
 * Purchase screens are started with request code pay, and their result calls back into the host
 * TvHomeActivity and refreshes diffBean. Text typed in ed_code is sorted by its form into a
 * transfer or redeem confirmation, and both confirmations send it to the same usetransfer request.
 */
package com.lanvitro.giroffo.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.norveren.util.StringUtils
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseFragment
import com.lanvitro.giroffo.dialog.MessageDialog
import com.lanvitro.giroffo.fragment.BackListener
import com.lanvitro.giroffo.local.bean.SharedKey
import com.lanvitro.giroffo.net.HttpSubscriber
import com.lanvitro.giroffo.net.HttpUtils
import com.lanvitro.giroffo.net.bean.BaseBean
import com.lanvitro.giroffo.net.bean.DiffPriceBean
import com.lanvitro.giroffo.util.CodeUtils
import com.lanvitro.giroffo.util.SharedPreferenceUtil
import kotlinx.android.synthetic.main.frg_pay.*
import org.jetbrains.anko.toast

class PayActivity : BaseFragment() {
	companion object {
		/**
		 * Request code used by both netOrder and startCodeQr. It sits in the companion, so every
		 * instance shares one value.
		 */
		var pay = 2
	}
	
	/**
	 * Built once in initData. The other three dialogs are rebuilt on demand just before they are
	 * shown.
	 */
	var mDialogPrivate: MessageDialog? = null//私有用户切换
	var mDialogNumber: MessageDialog? = null
	var mDialogUsed: MessageDialog? = null
	var mDialogDiff: MessageDialog? = null
	/**
	 * Set by each button handler before netOrder reads it. It is overwritten with the upgrade
	 * amount when the difference dialog is confirmed.
	 */
	var price: Double = 0.00
	/**
	 * Assigned in onAttach by a cast, so the host activity must implement BackListener or
	 * attaching throws ClassCastException.
	 */
	var back: BackListener? = null
	var orderTitle: String = ""
	var orderId: String = ""
	/**
	 * Null until the first checkDifference response arrives. While it is null, showDifference
	 * takes the full-price path, because null?.diff is not 1.
	 */
	var diffBean: DiffPriceBean? = null
	override fun getUI(): Int {
		return R.layout.frg_pay;
	}
	
	override fun initData() {
		// Runs first so the second button's label and the tip text update as soon as the server
		// replies.
		checkDifference()
		mDialogPrivate = MessageDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("是否将已有设备账户 \n 转移至此设备")
				.setNegative("否", object : DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface?, which: Int) {
						mDialogPrivate?.dismiss()
					}
				})
				.setPositive("是", object : DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface?, which: Int) {
						mDialogPrivate?.dismiss()
						useTransfer()
					}
				}).build(8)
		// Each of the three cards swaps its background and text colours when its button gains or
		// loses focus. The third card has no month or fourth-title views to recolour.
		but_but1.setOnFocusChangeListener { v, hasFocus ->
			if (!hasFocus) {
				//noFocus
				view1.setBackgroundResource(R.drawable.buy_btn_bac_not_focus)
				tv_pricetit1.setTextColor(Color.parseColor("#555555"))
				tv_price1.setTextColor(Color.parseColor("#555555"))
				tv_item1_tit1.setTextColor(Color.parseColor("#555555"))
				tv_item1_tit2.setTextColor(Color.parseColor("#555555"))
				tv_item1_tit3.setTextColor(Color.parseColor("#555555"))
				but_but1.setTextColor(resources.getColor(R.color.color_555555))
				tv_moth.setTextColor(Color.parseColor("#555555"))
				tv_item1_tit4.setTextColor(Color.parseColor("#555555"))
			} else {
				//focus
				view1.setBackgroundResource(R.drawable.buy_btn_bac_focus)
				tv_pricetit1.setTextColor(Color.parseColor("#d3312c"))
				tv_price1.setTextColor(Color.parseColor("#d3312c"))
				tv_item1_tit1.setTextColor(Color.parseColor("#d3312c"))
				tv_item1_tit2.setTextColor(Color.parseColor("#d3312c"))
				tv_item1_tit3.setTextColor(Color.parseColor("#d3312c"))
				but_but1.setTextColor(resources.getColor(R.color.white))
				tv_moth.setTextColor(Color.parseColor("#d3312c"))
				tv_item1_tit4.setTextColor(Color.parseColor("#d3312c"))
			}
			
		}
		but_but2.setOnFocusChangeListener { v, hasFocus ->
			if (!hasFocus) {
				//noFocus
				view2.setBackgroundResource(R.drawable.buy_btn_bac_not_focus)
				tv_pricetit2.setTextColor(Color.parseColor("#555555"))
				tv_price2.setTextColor(Color.parseColor("#555555"))
				tv_item2_tit1.setTextColor(Color.parseColor("#555555"))
				tv_item2_tit2.setTextColor(Color.parseColor("#555555"))
				tv_item2_tit3.setTextColor(Color.parseColor("#555555"))
				but_but2.setTextColor(resources.getColor(R.color.color_555555))
				tv_moth2.setTextColor(Color.parseColor("#555555"))
				tv_item2_tit4.setTextColor(Color.parseColor("#555555"))
			} else {
				//focus
				view2.setBackgroundResource(R.drawable.buy_btn_bac_focus)
				tv_pricetit2.setTextColor(Color.parseColor("#d3312c"))
				tv_price2.setTextColor(Color.parseColor("#d3312c"))
				tv_item2_tit1.setTextColor(Color.parseColor("#d3312c"))
				tv_item2_tit2.setTextColor(Color.parseColor("#d3312c"))
				tv_item2_tit3.setTextColor(Color.parseColor("#d3312c"))
				but_but2.setTextColor(resources.getColor(R.color.white))
				tv_moth2.setTextColor(Color.parseColor("#d3312c"))
				tv_item2_tit4.setTextColor(Color.parseColor("#d3312c"))
			}
			
		}
		but_but3.setOnFocusChangeListener { v, hasFocus ->
			if (!hasFocus) {
				//noFocus
				view3.setBackgroundResource(R.drawable.buy_btn_bac_not_focus)
				tv_pricetit3.setTextColor(Color.parseColor("#555555"))
				tv_price3.setTextColor(Color.parseColor("#555555"))
				tv_item3_tit1.setTextColor(Color.parseColor("#555555"))
				tv_item3_tit2.setTextColor(Color.parseColor("#555555"))
				tv_item3_tit3.setTextColor(Color.parseColor("#555555"))
				but_but3.setTextColor(resources.getColor(R.color.color_555555))
			} else {
				//focus
				view3.setBackgroundResource(R.drawable.buy_btn_bac_focus)
				tv_pricetit3.setTextColor(Color.parseColor("#d3312c"))
				tv_price3.setTextColor(Color.parseColor("#d3312c"))
				tv_item3_tit1.setTextColor(Color.parseColor("#d3312c"))
				tv_item3_tit2.setTextColor(Color.parseColor("#d3312c"))
				tv_item3_tit3.setTextColor(Color.parseColor("#d3312c"))
				but_but3.setTextColor(resources.getColor(R.color.white))
			}
			
		}
		// Standard plan: it sets the title and a price of 24.0, then orders with type 4.
		but_but1.setOnClickListener {
			orderTitle = "白马精灵TV标准版"
			price = 24.0
			netOrder(4)
		}
		but_but2.setOnClickListener {
			// The target of the second button depends on diffBean; see showDifference.
			showDifference()
		}
		but_but3.setOnClickListener {
			orderTitle = "订单信息：￥288元(365天/个人用户版)"
			price = 288.0
			netOrder(4)
		}
		// Every callback is empty, so typing has no effect until commit.
		ed_code.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
			}
			
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}
			
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			}
		})
		but_commit.setOnClickListener {
			val code = ed_code.text.toString()
			// Checks run in order: empty, then the special-character test, then classification.
			// Because the digits-only test comes before the prefix tests, "12345" opens the
			// transfer dialog, "O12" or "E12" opens a redeem dialog, and "X1" shows the error
			// toast.
			if (code.length == 0) {
				activity.toast("请输入转移码或优惠码")
			} else if (StringUtils.hasCrossScriptRisk(code)) {
				activity.toast("不能包含特殊字符")
			} else {
				if (CodeUtils.isNumeric(code)) {
					//转移码
					mDialogPrivate?.show()
				} else if (code.startsWith("O")) {
					//优惠码
					showRecharge(getString(R.string.tv_code_apply_title), getString(R.string.tv_code_apply_mess))
					// showRecharge has just replaced mDialogNumber with a dialog carrying this
					// title and message.
					mDialogNumber?.show()
				} else if (code.startsWith("E")) {
					//充值码
					showRecharge(getString(R.string.tv_code_experience_title), getString(R.string.tv_code_experience_mess))
					mDialogNumber?.show()
				} else {
					activity.toast("输入错误")
				}
			}
		}
	}
	
	override fun initUI() {
	
	}
	
	//请求订单
	fun netOrder(type: Int) {
		Log.i("devtagt", " pay")
		
		// Passes the title, price and type as extras, using keys from QrCodeActivity and
		// MonthSelectActivity. It starts through the host activity, so Android delivers this
		// result to the host's onActivityResult, not straight to this fragment.
		val intent = Intent(activity, MonthSelectActivity::class.java)
		intent.putExtra(QrCodeActivity.sOrderTitle, orderTitle)
		intent.putExtra(MonthSelectActivity.sPrice, price)
		intent.putExtra(QrCodeActivity.sType, type)
		activity.startActivityForResult(intent, pay)
	}
	
	//支付成功回调
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Only requestCode is compared, so the host's onPaySucc and a new difference query run
		// whenever a screen started with pay returns.
		if (requestCode == pay) {
			//充值返回
			(activity as TvHomeActivity).onPaySucc()
			checkDifference()
		}
	}
	
	override fun onAttach(context: Context?) {
		super.onAttach(context)
		back = activity as BackListener
	}
	
	//支付成功
	fun onPaySucc() {
		checkDifference()
	}
	
	//注销 登录
	fun outLogin() {
		// Zeroes the stored times and empties the token, user, password and ip. It also sets the
		// products label to the account-expired text.
		SharedPreferenceUtil.putLong(SharedKey.trancCodeEndTime, 0)
		SharedPreferenceUtil.putString(SharedKey.token, "")
		SharedPreferenceUtil.putInt(SharedKey.expire_time, 0)
		SharedPreferenceUtil.putInt(SharedKey.end_time, 0)
		SharedPreferenceUtil.putString(SharedKey.user, "")
		SharedPreferenceUtil.putString(SharedKey.pwd, "")
		SharedPreferenceUtil.putString(SharedKey.ip, "")
		SharedPreferenceUtil.putString(SharedKey.products, "账户已到期")
		SharedPreferenceUtil.putLong(SharedKey.freeTime, 0)
	}
	
	//支付超清
	fun paySuper() {
		// Orders with type 5. The caller sets price beforehand, and showDifference sets it to
		// 36.0.
		orderTitle = "白马精灵TV超清版"
		netOrder(5)
	}
	
	fun showDifference() {
		// A diff of exactly 1 means an upgrade is offered. For example, a null bean or diff 0 buys
		// the super plan at 36.0, while diff 1 with needMoney 12.0 and sendDay 30 shows the
		// upgrade dialog for 12.0.
		if (diffBean?.diff != 1) {
			price = 36.0
			paySuper()
		} else {
			var s: String = "您仅需支付￥" +
					diffBean?.needMoney + "元，即可将您的会员账户升级成为超清版，同时白马精灵TV还将再赠送您" +
					diffBean?.sendDay + "天会员时长，点击确认立即支付。"
			// The !! throws if needMoney is null.
			showDifferenceDialog(s, diffBean?.needMoney!!)
			mDialogDiff?.show()
		}
	}
	
	fun showDifferenceDialog(mess: String, money: Double) {
		// Rebuilt on every call so the message and amount match the current diffBean. Confirming
		// copies money into price before the QR screen opens.
		mDialogDiff = MessageDialog.Builder(activity)
				.setTitle("补差价升级")
				.setMessage(mess)
				.setNegative("取消", object : DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface?, which: Int) {
						mDialogDiff?.dismiss()
					}
				})
				.setPositive("确认", object : DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface?, which: Int) {
						mDialogDiff?.dismiss()
						price = money
						startCodeQr(diffBean!!)
					}
				}).build(8)
	}
	
	fun showHasUsedRecharge() {
		// Only a confirm button, which also clears the input so the used code is not sent again.
		mDialogUsed = MessageDialog.Builder(activity)
				.setTitle(R.string.tv_code_transfer)
				.setMessage(R.string.tv_code_transfer_used)
				.setPositive("确认", object : DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface?, which: Int) {
						mDialogUsed?.dismiss()
						ed_code.setText("")
					}
				})
				.build(5)
	}
	
	//弹出充值对话框
	fun showRecharge(title: String, content: String) {
		mDialogNumber = MessageDialog.Builder(activity)
				.setTitle(title)
				.setMessage(content)
				.setNegative("取消", object : DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface?, which: Int) {
						mDialogNumber?.dismiss()
					}
				})
				.setPositive("确认", object : DialogInterface.OnClickListener {
					override fun onClick(dialog: DialogInterface?, which: Int) {
						mDialogNumber?.dismiss()
						useRecharge()
					}
				}).build(8)
	}
	
	private fun checkDifference() {
		// getToken comes from the base class. onError only delegates, so a failed query leaves
		// diffBean and the labels as they were.
		HttpUtils.instance().diffPrice(getToken())?.subscribe(object : HttpSubscriber<DiffPriceBean>() {
			override fun onError(e: Throwable?) {
				super.onError(e)
			}
			
			override fun onNext(t: DiffPriceBean?) {
				super.onNext(t)
				Log.i("devtag", "aaa " + t?.diff.toString() + "  ---" + t?.order_id)
				diffBean = t
				if (diffBean?.diff != 1) {
					but_but2.text = "选购"
					but_tips.text = "优惠热销中，现在订购全年包月，每天低至五毛钱"
				} else {
					//开通成功，不用在说购买、直接显示补差
					but_but2.text = "补差价升级"
					but_tips.text = "您可以通过差价升级成为超清会员，开通后还有免费会员时长赠送"
					
				}
			}
		})
	}
	
	//补差价 购买
	fun startCodeQr(bean: DiffPriceBean) {
		// With needMoney 12.0, the title becomes "￥12.0元/包月(白马精灵TV超清版)", because the Double is
		// appended in its default text form.
		var money: StringBuffer = StringBuffer()
		var orderId = bean.order_id
		val intent = Intent(activity, QrCodeActivity::class.java)
		intent.putExtra(QrCodeActivity.sCode, bean.payUrl)
		intent.putExtra("isDiffVip", true)
		// order_id goes through toString, so a null id arrives as the text "null".
		intent.putExtra(QrCodeActivity.sOrderId, orderId.toString())
		money.append("￥").append(bean.needMoney).append("元/包月(白马精灵TV超清版)")
		intent.putExtra(QrCodeActivity.sOrderTitle, money.toString())
		intent.putExtra(MonthSelectActivity.sPrice, bean.needMoney)
		// This uses the fragment's own startActivityForResult, so its result reaches this
		// fragment's onActivityResult.
		startActivityForResult(intent, pay)
	}
	/****************使用优惠码  start******************/
	
	fun useRecharge() {
		// Sends the token and the current text of ed_code. On success it clears the box and tells
		// the host to refresh its pay state and code time.
		HttpUtils.instance().usetransfer(getToken(), ed_code.text.toString())?.subscribe(object : HttpSubscriber<BaseBean>() {
			override fun onError(e: Throwable?) {
				super.onError(e)
			}
			
			override fun onNext(t: BaseBean?) {
				super.onNext(t)
				if (t?.checkStatus()!!) {
					activity.toast("充值成功!")
					ed_code.setText("")
					val home = activity as TvHomeActivity
					home.onPaySucc()
					home.showCodeTime()
				} else {
					// A code600 response shows the already-used dialog. Any other failure shows
					// the server message and clears the input.
					if (t.code600()) {
						showHasUsedRecharge()
						mDialogUsed?.show()
					} else {
						activity.toast(t.msg)
						ed_code.setText("")
					}
				}
			}
		})
	}
	
	/***************私用账户切换*******************/
	fun useTransfer() {
		// The request and the success path match useRecharge. On failure this path shows only the
		// message and keeps the typed code.
		HttpUtils.instance().usetransfer(getToken(), ed_code.text.toString())?.subscribe(object : HttpSubscriber<BaseBean>() {
			override fun onError(e: Throwable?) {
				super.onError(e)
			}
			
			override fun onNext(t: BaseBean?) {
				super.onNext(t)
				if (t?.checkStatus()!!) {
					activity.toast("转移成功")
					ed_code.setText("")
					val home = activity as TvHomeActivity
					home.onPaySucc()
					home.showCodeTime()
				} else {
					activity.toast(t.msg)
				}
			}
		})
	}
}
