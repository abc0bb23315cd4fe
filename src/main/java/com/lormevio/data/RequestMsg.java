/*
 * Keeps a JSON answer whole and reads its code only once, when the object is built.
 */
package com.lormevio.data;

import org.json.JSONObject;

/**
 * A JSON answer of the fund service as HttpClient hands it on: its code and the whole answer.
 */
public class RequestMsg {
    public int code;
    public JSONObject result;

    public RequestMsg(JSONObject result) {
        this.result = result;
        // A missing or non-numeric code becomes -1; result must not be null.
        this.code = result.optInt("code", -1);
    }

    public int getCode() {
        return code;
    }

    public JSONObject getResult() {
        return result;
    }

    public String getDesc() {
        return result.optString("desc", "");
    }
}
