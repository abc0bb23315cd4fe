/*
 * Builds the fund service's endpoint addresses by appending a fixed path to getDomain().
 * getDomain() reads SP_DOMAIN from PrefsUtils on every call, so a changed setting applies to the
 * next address built.
 */
package com.lormevio.utils;

/**
 * Addresses of the fund service, under the SP_DOMAIN setting as RetrofitManager reads it.
 */
public class UrlConfig {
    private static final UrlConfig INSTANCE = new UrlConfig();

    public static UrlConfig getInstance() {
        return INSTANCE;
    }

    /** SP_DOMAIN when set, else the fixed host; ends with '/'. */
    public String getDomain() {
        String domain = PrefsUtils.getString("SP_DOMAIN");
        domain = StringUtils.isEmpty(domain) ? "https://api.example/" : domain;
        // The '/' is added only when missing, so a configured domain with or without it joins to
        // the same paths.
        return domain.endsWith("/") ? domain : domain + "/";
    }

    public String getSplashConfigUrl() {
        return getDomain() + "app/splash";
    }

    public String getAppConfigUrl() {
        return getDomain() + "app/config";
    }

    public String getBannerUrl() {
        return getDomain() + "gjj/banner";
    }

    public String getBranchUrl() {
        return getDomain() + "gjj/branches";
    }

    public String getOrgsUrl() {
        return getDomain() + "gjj/orgs";
    }
}
