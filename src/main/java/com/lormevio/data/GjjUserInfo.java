/*
 * Carries the logged-in user's token, nickname and photo path under the server's field names.
 */
package com.lormevio.data;

/**
 * The logged-in user. Login answers with the token as well.
 */
public class GjjUserInfo {
    public String token;
    /** The nickname. */
    public String UGCCNICKID;
    /** Photo path as the user info call sends it. */
    public String CICON;
}
