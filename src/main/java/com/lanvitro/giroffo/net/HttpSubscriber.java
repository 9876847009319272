/*
 * Base RxJava subscriber for network calls whose onError turns any failure into a short Chinese
 * toast and a log entry. onCompleted and onNext are empty, so results are dropped unless a
 * subclass overrides onNext.
 */
package com.lanvitro.giroffo.net;

import com.alibaba.fastjson.JSONException;
import com.norveren.log.LogUtils;
import com.norveren.util.Notifier;
import com.lanvitro.giroffo.application.MeApplication;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.Subscriber;

public abstract class HttpSubscriber<T> extends Subscriber<T> {
    private boolean isShowErrorMsg = true;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        String msg = "";
        // The checks run in order and the first match sets the text. An UnknownHostException
        // matches none of them and gets the generic request-failed text.
        if (e instanceof HttpException) { msg = "网络连接出错";
        } else if (e instanceof JSONException || e instanceof org.json.JSONException) { msg = "数据解析出错";
        } else if (e instanceof ConnectException) { msg = "网络连接失败";
        } else if (e instanceof SocketTimeoutException) { msg = "网络连接超时";
        } else { msg = "请求失败";
        }
        if(isShowErrorMsg)
            Notifier.showShortMsg(MeApplication.Companion.getInstance(), msg);

        // Host lookup failures are logged only in their string form, and every other error is
        // passed whole to the logger.
        if (e instanceof UnknownHostException)
            LogUtils.e( " Throwable : " +e);
        else
            LogUtils.e(e);
    }

    @Override
    public void onNext(T data) {

    }
}
