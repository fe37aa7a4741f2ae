// Working replacement for the maker's marketing library (com.smartapps.lib): install-count answer.
package com.smartapps.lib.models;

public class AppCount {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
