/*
 * Builds a retryWhen handler for RxJava 1 observables that pairs each error with an attempt
 * number. Timeout and connection errors trigger a delayed resubscription, and any other error ends
 * the stream. The retry limit is fixed for each instance when it is constructed.
 */
package com.lanvitro.giroffo.util;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

// 创建重试功能
public class TimeoutRetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
    /**
     * Number of delayed retries allowed; the range below emits one extra value so that the attempt
     * after the last retry is marked as failing.
     */
    private final int mMaxRetries;

    public TimeoutRetryWithDelay() {
        mMaxRetries = 3;
    }

    public TimeoutRetryWithDelay(int maxRetries) {
        mMaxRetries = maxRetries;
    }


    /*
  重试包含两部分：
  重试次数maxRetries, 代表最多重试次数，
  重试delay, 代表多久后进行重试，单位为毫秒，按 15 的重试次数次幂递增

  达到规定的重试次数前，每次只要检测到超时或连接错误，将会在delay时间之后进行重试，否则抛出异常
   */
    @Override
    public Observable<?> call(Observable<? extends Throwable> observable) {
        //obserable.zipWith(....)代表将两个对象整合成一个对象
        //range(1, n) 创建从1到n的对象
        //call(Throwable throwable, Integer) ： 整合这两个对象，一个是原对象，一个是重试次数的类表
        return observable.zipWith(
                Observable.range(1, mMaxRetries + 1),
                new Func2<Throwable, Integer, Object>() {
                    @Override
                    public Object call(Throwable throwable, Integer integer) {

                        // For example, with three retries the fourth timeout gets attempt 4, which
                        // exceeds the limit and is passed on as a final error.
                        if (integer > mMaxRetries
                                || !(
                                        throwable instanceof SocketTimeoutException// 如果是超时
                                          || throwable instanceof ConnectException)) {// 如果是连接异常
                            return throwable;
                        }

                        com.norveren.log.LogUtils.e(throwable);
                        return integer;
                    }
                }).flatMap(
                        new Func1<Object, Observable<?>>() {
                            @Override
                            public Observable<?> call(Object o) {
                                if (o instanceof Throwable) {
                                    // Emitting an error here makes retryWhen stop and deliver the
                                    // original throwable downstream.
                                    return Observable.error((Throwable) o);
                                }

                                // 指数退避毫秒数
                                int retryCount = (Integer) o;
                                // The delay grows as 15 raised to the attempt number: 15, 225 and
                                // 3375 milliseconds for attempts 1 to 3.
                                long delay = (long) Math.pow(15.0, retryCount);
                                com.norveren.log.LogUtils.e("get error, it will try after %s millisecond, retry count %s", delay, retryCount);
                                // Once the timer emits, retryWhen resubscribes to the source.
                                return Observable.timer(delay, TimeUnit.MILLISECONDS);
                            }
                        }
        );
    }
}
