/*
 * Holds one nearby branch office, filled field by field from a JSON object.
 */
package com.lormevio.data;

import org.json.JSONObject;

/**
 * A branch office near the user.
 */
public class GjjLocData {
    public String cname;
    public String caddress;
    public String ctel;
    public String cdistance;

    /**
     * optString returns an empty string for a missing key, so after a call no field is left null.
     */
    public void fromJson(JSONObject object) {
        cname = object.optString("cname");
        caddress = object.optString("caddress");
        ctel = object.optString("ctel");
        cdistance = object.optString("cdistance");
    }
}
