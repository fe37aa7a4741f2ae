// Working replacement for the maker's marketing library (com.smartapps.lib): shared constants.
package com.smartapps.lib.utils;

import com.smartapps.lib.models.Application;

import java.util.List;

public class MarketingConstants {
    public static final String STATUS_SUCCESS = "success";
    public static final String PREFS_NAME = "marketing_prefs";
    public static final String APP_INSTALL_KEY = "app_install";
    public static final String APP_INSTALL_VALUE = "registered";
    /**
     * The last loaded list of apps, shown by AppMarketingActivity.
     */
    public static List<Application> appList;
}
