/*
 * Provides a reusable transformer that runs an Observable's work on the IO scheduler and delivers
 * its results on the Android main thread.
 */
package com.cytebex.fonebackup.http;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxTransformerHelper {
    public RxTransformerHelper() {
    }

    public static <T> ObservableTransformer<T, T>  observableIO2Main(final Context context){

        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn puts the subscription, and so the network call, on an IO thread, and
                // observeOn delivers onNext and onError on the main thread.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };

    }
}
