/*
 * Base class for HttpClient answers, called on the main thread; subclasses must handle a parsed
 * RequestMsg and may override onFailure, which by default only logs the code and text.
 */
package com.lormevio.nets;

import com.lormevio.common.log.Logger;
import com.lormevio.data.RequestMsg;

/**
 * Receives the answer of an HttpClient request on the main thread.
 */
public abstract class JsonCallback {

    public abstract void onSuccess(RequestMsg msg);

    /** The request failed or its answer was no JSON object; by default only logged. */
    public void onFailure(int code, String msg) {
        Logger.d("request failed: " + code + ", " + msg);
    }
}
