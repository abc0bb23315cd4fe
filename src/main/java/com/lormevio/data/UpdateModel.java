/*
 * Holds the newest app version, its url and a type code.
 */
package com.lormevio.data;

import java.io.Serializable;

/**
 * The newest app version (APP_UPDATE_INFO); rides the intent to AppUpdateService.
 */
public class UpdateModel implements Serializable {
    public String appversion;
    public String url;
    public int type;
}
