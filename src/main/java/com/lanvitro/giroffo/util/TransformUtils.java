/*
 * RxJava transformers that move a call's work to the io scheduler and its results to the main
 * thread; one of them also adds a timeout and retries.
 */
package com.lanvitro.giroffo.util;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Work runs on an io thread and results arrive on the main thread.
 */
public class TransformUtils {

    /**
     * Each attempt may take 15 s; timeouts and failed connections of the socket are retried by
     * TimeoutRetryWithDelay.
     */
    public static <T> Observable.Transformer<T, T> defaultSchedulersAndTimeout() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // timeout sits before retryWhen, so each resubscription gets its own 15 s.
                return observable.timeout(15, TimeUnit.SECONDS)
                        .retryWhen(new TimeoutRetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> Observable.Transformer<T, T> defaultSchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // No timeout or retry here; a slow call waits as long as the network does.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
