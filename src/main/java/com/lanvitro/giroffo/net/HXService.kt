/*
 * Declares the app's HTTP API as a Retrofit interface, with one method per endpoint. Each method
 * posts form fields to a path relative to the base URL set when the Retrofit instance is built.
 * The result is parsed into the given bean and returned as an RxJava 1 Observable, which needs an
 * Rx call adapter. Most calls carry the user's token, and the request is sent only when the
 * Observable is subscribed.
 */
package com.lanvitro.giroffo.net

import com.lanvitro.giroffo.local.bean.GetOrderBean
import com.lanvitro.giroffo.local.bean.TransferBean
import com.lanvitro.giroffo.net.bean.AppCheck
import com.lanvitro.giroffo.net.bean.AppTvCheck
import com.lanvitro.giroffo.net.bean.BackPwd
import com.lanvitro.giroffo.net.bean.BaseBean
import com.lanvitro.giroffo.net.bean.Changeeredeem
import com.lanvitro.giroffo.net.bean.CheckCode
import com.lanvitro.giroffo.net.bean.CheckPay
import com.lanvitro.giroffo.net.bean.DiffPriceBean
import com.lanvitro.giroffo.net.bean.HotBean
import com.lanvitro.giroffo.net.bean.PayBean
import com.lanvitro.giroffo.net.bean.RedCodeBean
import com.lanvitro.giroffo.net.bean.RegInfo
import com.lanvitro.giroffo.net.bean.SelectPriceBean
import com.lanvitro.giroffo.net.bean.ShareBean
import com.lanvitro.giroffo.net.bean.TopMessage
import com.lanvitro.giroffo.net.bean.TranaceCode
import com.lanvitro.giroffo.net.bean.TvOrderInfo
import com.lanvitro.giroffo.net.bean.UserInfo

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import rx.Observable

interface HXService {
    @FormUrlEncoded
    @POST("register")
    fun register(
        @Field("username") username: String,
        @Field("pass") pass: String,
        @Field("email") email: String
    ): Observable<RegInfo>

    @FormUrlEncoded
    @POST("userInfo")
    fun userInfo(@Field("token") token: String): Observable<UserInfo>

    @FormUrlEncoded
    @POST("userInfoForTv")
    fun userInfoForTv(@Field("token") token: String): Observable<UserInfo>

    @FormUrlEncoded
    @POST("share")
    fun share(@Field("token") token: String): Observable<ShareBean>

    /**
     * This shares its name with the three-argument transfer below, which posts to usetransfer
     * instead, so adding or dropping an argument at a call site can change the endpoint without a
     * compile error.
     */
    @FormUrlEncoded
    @POST("transfer")
    fun transfer(@Field("token") token: String): Observable<TranaceCode>

    /**
     * This posts to the same path as the three-argument transfer, but parses the reply as
     * TranaceCode rather than TransferBean.
     */
    @FormUrlEncoded
    @POST("usetransfer")
    fun usetransfer(@Field("token") token: String, @Field("transfer") transfer: String): Observable<TranaceCode>

    /**
     * usetransfer as BuyDetailFragment calls it, with the user id too.
     */
    @FormUrlEncoded
    @POST("usetransfer")
    fun transfer(
        @Field("token") token: String,
        @Field("user_id") userId: String,
        @Field("transfer") transfer: String
    ): Observable<TransferBean>

    @FormUrlEncoded
    @POST("getOrder")
    fun getOrder(@Field("token") token: String): Observable<GetOrderBean>

    @FormUrlEncoded
    @POST("diffPrice")
    fun diffPrice(@Field("token") token: String): Observable<DiffPriceBean>

    /**
     * Int fields are sent as decimal text, so vipType 2 and buyMonth 12 go out as
     * vipType=2&buyMonth=12.
     */
    @FormUrlEncoded
    @POST("judgeInfo")
    fun judgeInfo(
        @Field("token") token: String,
        @Field("vipType") vipType: Int,
        @Field("buyMonth") buyMonth: Int
    ): Observable<SelectPriceBean>

    /**
     * vipType comes before token here, unlike most methods, so positional calls must follow this
     * order.
     */
    @FormUrlEncoded
    @POST("order")
    fun order(
        @Field("vipType") vipType: Int,
        @Field("token") token: String,
        @Field("payType") payType: Int
    ): Observable<PayBean>

    @FormUrlEncoded
    @POST("checkOrder")
    fun checkOrder(@Field("order_id") orderId: String, @Field("token") token: String): Observable<CheckPay>

    @FormUrlEncoded
    @POST("login")
    fun login(@Field("username") username: String, @Field("pass") pass: String): Observable<UserInfo>

    @FormUrlEncoded
    @POST("registForTv")
    fun registForTv(@Field("imei") imei: String, @Field("channelId") channelId: String): Observable<UserInfo>

    @FormUrlEncoded
    @POST("topmessage")
    fun topmessage(@Field("token") token: String): Observable<TopMessage>

    @FormUrlEncoded
    @POST("huodonggress")
    fun huodonggress(@Field("token") token: String): Observable<HotBean>

    @POST("checkVp")
    fun checkVp(): Observable<AppCheck>

    @FormUrlEncoded
    @POST("checkTvp")
    fun checkTvp(@Field("token") token: String): Observable<AppTvCheck>

    /**
     * vipType is a String here, while order and judgeInfo take it as an Int.
     */
    @FormUrlEncoded
    @POST("orderForTv")
    fun orderForTv(
        @Field("vipType") vipType: String,
        @Field("token") token: String
    ): Observable<TvOrderInfo>


    /**
     * This is orderForTv plus monthCount, and it returns the same TvOrderInfo type.
     */
    @FormUrlEncoded
    @POST("orderForTvNew")
    fun orderForTvNew(
        @Field("vipType") vipType: String,
        @Field("token") token: String,
        @Field("monthCount") monthCount: Int
    ): Observable<TvOrderInfo>


    @FormUrlEncoded
    @POST("checkmobile")
    fun checkmobile(@Field("token") token: String): Observable<RedCodeBean>

    /**
     * checkmobile and this call both parse into RedCodeBean, so one reply handler can serve both.
     */
    @FormUrlEncoded
    @POST("redeemcode")
    fun redeemcode(
        @Field("token") token: String,
        @Field("redeemCode") redeemCode: String
    ): Observable<RedCodeBean>

    @FormUrlEncoded
    @POST("changeredeem")
    fun changeredeem(
        @Field("username") username: String,
        @Field("redeemCode") redeemCode: String,
        @Field("token") token: String
    ): Observable<CheckCode>

    @FormUrlEncoded
    @POST("ifchangeredeem")
    fun ifchangeredeem(@Field("token") token: String): Observable<Changeeredeem>

    /**
     * Here the redeem code travels with the mobile number, and checkcode below repeats both fields
     * together with the received code.
     */
    @FormUrlEncoded
    @POST("sendcode")
    fun sendcode(
        @Field("mobile") mobile: String,
        @Field("redeemCode") redeemCode: String
    ): Observable<BaseBean>

    @FormUrlEncoded
    @POST("checkcode")
    fun checkcode(
        @Field("mobile") mobile: String,
        @Field("redeemCode") redeemCode: String,
        @Field("code") code: String
    ): Observable<CheckCode>

    @FormUrlEncoded
    @POST("findpass")
    fun findpass(@Field("inputinfo") inputinfo: String): Observable<BackPwd>

    /**
     * This posts to the same path as the SharedKey.freereceive key string, sending the device imei
     * together with the token.
     */
    @FormUrlEncoded
    @POST("freereceive")
    fun freereceive(@Field("token") token:String,@Field("imei") imei:String):Observable<BaseBean>

}
