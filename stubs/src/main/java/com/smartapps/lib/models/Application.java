// Working replacement for the maker's marketing library (com.smartapps.lib): one advertised app.
package com.smartapps.lib.models;

import com.google.gson.annotations.SerializedName;

public class Application {
    private String name;
    @SerializedName("package_name")
    private String packageName;
    private String icon;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }
}
