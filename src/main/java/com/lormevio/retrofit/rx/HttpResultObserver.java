/*
 * Turns each response envelope into a success or failure callback and maps transport and parsing
 * exceptions to fixed error codes and messages. The subscription is registered in
 * DisposableManager on subscribe and dropped again on error or completion. Because of this,
 * DisposableManager.clear reaches only requests still in flight. Subclasses must supply onSuccess
 * and may override onFailure.
 */
package com.lormevio.retrofit.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.lormevio.common.log.Logger;
import com.lormevio.retrofit.model.HttpResults;
import com.google.gson.stream.MalformedJsonException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

import javax.net.ssl.SSLHandshakeException;

/**
 * Unwraps the HttpResults envelope and routes it to onSuccess or onFailure. A finished request
 * leaves DisposableManager. By default onFailure only logs.
 */
public abstract class HttpResultObserver<T> implements Observer<HttpResults<T>> {
    public abstract void onSuccess(T results, String desc);

    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
        DisposableManager.add(d);
    }

    @Override
    public void onNext(HttpResults<T> response) {
        if (response != null) {
            // Code 1 means success; a null desc becomes an empty string there, while on failure
            // desc is passed on even if null.
            if (response.code == 1) {
                onSuccess(response.results, response.desc != null ? response.desc : "");
            } else {
                onFailure(response.code, response.desc);
            }
        } else {
            // A null envelope is reported as code -1.
            onFailure(-1, "empty results msg");
        }
    }

    @Override
    public void onError(Throwable e) {
        // Dropped before any callback, so the entry is gone however onFailure behaves.
        DisposableManager.remove(disposable);
        if (e != null) {
            if (e instanceof CancellationException) {
                // 取消的请求不回调失败
            } else if (e instanceof SocketTimeoutException) {
                // None of these exception types extends another, so the order of the checks does
                // not change which code is chosen: 1000 timeout, 1001 connect, 1002 unknown host,
                // 1020 malformed JSON, 1003 TLS handshake.
                onFailure(1000, "网络连接超时，请检查您的网络状态，稍后重试");
            } else if (e instanceof ConnectException) {
                onFailure(1001, "网络连接异常，请检查您的网络状态");
            } else if (e instanceof UnknownHostException) {
                onFailure(1002, "无法访问该主机");
            } else if (e instanceof MalformedJsonException) {
                onFailure(1020, "数据解析错误");
            } else if (e instanceof SSLHandshakeException) {
                onFailure(1003, "证书错误");
            } else {
                // Any other throwable gives -1 with its own message, which may be null.
                onFailure(-1, e.getMessage());
            }
        } else {
            onFailure(-1, "empty error msg");
        }
    }

    @Override
    public void onComplete() {
        // onNext does not remove the subscription; only this and onError do.
        DisposableManager.remove(disposable);
    }

    public void onFailure(final int errorCode, String errorMsg) {
        Logger.d("errorCode: " + errorCode + ", errorMsg: " + errorMsg);
    }
}
