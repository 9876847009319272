/*
 * Builds one shared Retrofit client and exposes each server endpoint declared in HXService as an
 * RxJava Observable. The init block sets OkHttp timeouts, derives a second client that carries a
 * header interceptor and two logging interceptors, and wires Retrofit with a Fastjson converter,
 * the RxJava call adapter and HttpConstant.releaseUrl. Callers get the object through instance()
 * and call a wrapper, which passes its arguments unchanged, in the same order, to the HXService
 * method of the same name. No request is sent until the returned Observable is subscribed.
 */
package com.lanvitro.giroffo.net

import android.util.Log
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
import com.lanvitro.giroffo.util.TransformUtils
import com.lanvitro.max.net.HttpLoggerInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.Observable
import java.util.concurrent.TimeUnit

class HttpUtils {

    /**
     * Read and write limits are in seconds (5 s each), while the connect limit below is in
     * milliseconds.
     */
    private val DEFAULT_READ_TIMEOUT = 5
    private val DEFAULT_WRITE_TIMEOUT = 5

    /**
     * 15 * 1000 = 15000, used only as the connect timeout in TimeUnit.MILLISECONDS, giving 15
     * seconds.
     */
    private var timeout: Long = 15 * 1000 //超时时间

    /**
     * Holds the base client, which has timeouts and retry but no interceptors; Retrofit is given
     * the copy built from clientBuilder, not this instance.
     */
    private var mOkHttpClient: OkHttpClient? = null

    /**
     * HXService协议
     */
    private val mHXService: HXService

    init {
        // 日志拦截器
        val mLoggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.i("RetrofitLog", message) })
        // BASIC level logs only the request line and the reply's status and size under the tag
        // RetrofitLog: bodies and headers carry passwords and tokens, and stay out of the log.
        mLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // 同样okhttp3后也使用建造者模式
        mOkHttpClient = OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)// 错误重连
                .build()

        // newBuilder() starts from the base client's settings, so the copy keeps its timeouts and
        // retry flag while the interceptors are added to it alone.
        val clientBuilder = mOkHttpClient?.newBuilder()
        // Application interceptors run in the order they are added, so both logging interceptors
        // see the request as this first interceptor passes it on.
        clientBuilder?.addInterceptor(CommonInterceptor.Builder().build())//添加头文件拦截器
        clientBuilder?.addInterceptor(HttpLoggerInterceptor())//添加自定义日志拦截器
        clientBuilder?.addInterceptor(mLoggingInterceptor)//添加系统日志拦截器

        // 创建Retrofit2所需要的RxJavaCallAdapterFactory,为的是支持RxJava操作
        val adapterFactory = RxJavaCallAdapterFactory.create()

        // The converter turns the JSON replies into the bean types, and the adapter lets HXService
        // methods return rx Observables instead of Call objects.
        val retrofit = Retrofit.Builder().client(clientBuilder?.build())
                .addConverterFactory(FastjsonConverterFactory.create())
                .addCallAdapterFactory(adapterFactory).baseUrl(HttpConstant.releaseUrl)
                .build()
        // create() returns a proxy whose methods build requests from HXService's annotations; this
        // single service object is shared by every wrapper below.
        mHXService = retrofit.create(HXService::class.java)
    }

    /**
     * 获得实例
     * @return HttpUtils
     */
    companion object {
        private var instance: HttpUtils? = null
        /**
         * Builds the HttpUtils on the first call and returns the same object after that, so the
         * client, interceptors and service are set up only once per process.
         */
        fun instance(): HttpUtils {
            if (instance == null) {
                instance = HttpUtils()
            }
            return instance as HttpUtils
        }
    }


    fun login(username: String, pass: String): Observable<UserInfo>? {
        // Every wrapper here applies the same TransformUtils.defaultSchedulersAndTimeout()
        // transformer, so callers get the same scheduling and timeout behaviour for every
        // endpoint.
        return mHXService.login(username, pass)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun diffPrice(token: String): Observable<DiffPriceBean>? {
        return mHXService.diffPrice(token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun freereceive(token: String, imei: String): Observable<BaseBean>? {
        return mHXService.freereceive(token, imei)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * type and buyMonth are sent as given; no range check happens here.
     */
    fun judgeInfo(token: String, type: Int, buyMonth: Int): Observable<SelectPriceBean>? {
        return mHXService.judgeInfo(token, type, buyMonth)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun redeemcode(token: String, code: String): Observable<RedCodeBean>? {
        return mHXService.redeemcode(token, code)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }


    fun checkmobile(token: String): Observable<BaseBean>? {
        return mHXService.checkmobile(token).compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * Sends the mobile number, the redeem code and the received code in that order; sendcode below
     * takes the same first two values.
     */
    fun checkcode(mobile: String, redeemCode: String, code: String): Observable<CheckCode>? {
        return mHXService.checkcode(mobile, redeemCode, code).compose(TransformUtils.defaultSchedulersAndTimeout())
    }


    fun sendcode(mobile: String, redeemCode: String): Observable<BaseBean>? {
        return mHXService.sendcode(mobile, redeemCode)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * Argument order is username, redeemCode, token, unlike most wrappers, which put the token
     * first.
     */
    fun changeredeem(username: String, redeemCode: String, token: String): Observable<CheckCode>? {
        return mHXService.changeredeem(username, redeemCode, token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }


    fun userInfo(token: String): Observable<UserInfo>? {
        return mHXService.userInfo(token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * Uses its own endpoint and returns the same UserInfo type as userInfo.
     */
    fun userInfoForTv(token: String): Observable<UserInfo>? {
        return mHXService.userInfoForTv(token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun huodonggress(token: String): Observable<HotBean>? {
        return mHXService.huodonggress(token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }


    fun orderForTv(type: String, token: String): Observable<TvOrderInfo>? {
        return mHXService.orderForTv(type, token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * Same as orderForTv with an extra count passed through to the service.
     */
    fun orderForTvNew(type: String, token: String, count: Int): Observable<TvOrderInfo>? {
        return mHXService.orderForTvNew(type, token, count)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * payType is accepted as nullable but unwrapped with !!, so a null value throws
     * NullPointerException here, before any Observable exists.
     */
    fun order(vipType: Int, token: String, payType: Int?): Observable<PayBean>? {
        return mHXService.order(vipType, token, payType!!)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun checkOrder(orderId: String, token: String): Observable<CheckPay>? {
        return mHXService.checkOrder(orderId, token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun register(username: String, pass: String, email: String): Observable<RegInfo>? {
        return mHXService.register(username, pass, email)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * Takes no token: it passes the device imei and channelId and returns a UserInfo.
     */
    fun registForTv(imei: String, channelId: String): Observable<UserInfo>? {
        return mHXService.registForTv(imei, channelId)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun topmessage(token: String): Observable<TopMessage>? {
        return mHXService.topmessage(token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun findpass(inputinfo: String): Observable<BackPwd>? {
        return mHXService.findpass(inputinfo)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * The only wrapper with no arguments; the request is built from the endpoint definition alone.
     */
    fun checkVp(): Observable<AppCheck>? {
        return mHXService.checkVp()
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun checkTvp(token: String): Observable<AppTvCheck>? {
        return mHXService.checkTvp(token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun share(token: String): Observable<ShareBean>? {
        return mHXService.share(token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * This one-argument transfer and the three-argument overload below call different service
     * methods and return different types (TranaceCode here, TransferBean there); Kotlin picks one
     * by the number of arguments.
     */
    fun transfer(token: String): Observable<TranaceCode>? {
        return mHXService.transfer(token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun transfer(token: String, userId: String, code: String): Observable<TransferBean>? {
        return mHXService.transfer(token, userId, code)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    fun getOrder(token: String): Observable<GetOrderBean>? {
        return mHXService.getOrder(token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * Sends the token and the code in that order.
     */
    fun usetransfer(token: String,code:String): Observable<BaseBean>? {
        return mHXService.usetransfer(token,code)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }

    /**
     * Returns a Changeeredeem result for the token, separate from the CheckCode result that
     * changeredeem gives.
     */
    fun ifchangeredeem(token:String): Observable<Changeeredeem>? {
        return mHXService.ifchangeredeem(token)
                .compose(TransformUtils.defaultSchedulersAndTimeout())
    }




}
