/*
 * Base RxJava observer for network calls that brackets each request with start and end hooks and
 * turns errors into a message for subclasses. Subscribing calls onRequestStart, which calls the
 * progress dialog hook. onNext and onError both call onRequestEnd before handing off to onSuccess
 * or onFailure. The dialog hooks are empty here, so subclasses override them to show progress.
 */
package com.cytebex.fonebackup.http;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public abstract class BaseObserver<T> implements Observer<T> {
	protected Context mContext;

	public BaseObserver() {
	}

	public BaseObserver(Context context) {
		mContext = context;
	}

	@Override
	public void onSubscribe(Disposable d) {
		onRequestStart();
	}

	@Override
	public void onNext(T t) {
		onRequestEnd();
		onSuccess(t);
	}

	@Override
	public void onError(Throwable e) {
		onRequestEnd();
		Log.e("ContentValues", "onError: "+e );
		String msg = "Oops, something went wrong. Please try again." ;
		try {
			String errorMessage = e.getMessage();
			// Refused connections, timeouts and unresolved hosts replace the default text with a
			// timeout message.
			if (e instanceof ConnectException
					|| e instanceof TimeoutException
					|| e instanceof NetworkErrorException
					|| e instanceof UnknownHostException
					|| e instanceof SocketTimeoutException) {
				msg = "Oops, connection timeout, please try again later";
			}
			else if(errorMessage != null && errorMessage.contains("502")){
				// When the message contains 502 or 521, a short toast is shown, and onFailure
				// still receives the default message.
				ToastUtils.showShort("服务器的连接异常,请稍后重试");
			}else if(errorMessage != null && errorMessage.contains("521")){
				ToastUtils.showShort("服务器的连接异常,请稍后重试");
			}

			onFailure(msg);

		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	@Override
	public void onComplete() {

	}

	/**
	 * 请求数据成功后的逻辑
	 *
	 * @param t return
	 */
	protected abstract void onSuccess(T t);

	/**
	 * 请求数据失败后的逻辑
	 *
	 * @param msg return
	 */
	protected abstract void onFailure(String msg);

	protected void onRequestStart() {
		showProgressDialog();
	}

	protected void onRequestEnd() {
		closeProgressDialog();
	}

	public void showProgressDialog() {

	}

	public void closeProgressDialog() {
	}
}
