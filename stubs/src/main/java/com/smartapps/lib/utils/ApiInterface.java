// Working replacement for the maker's marketing library (com.smartapps.lib): the API calls.
package com.smartapps.lib.utils;

import com.smartapps.lib.models.AppCount;
import com.smartapps.lib.models.ApplicationList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * Counts one install of the app with this package name.
     */
    @FormUrlEncoded
    @POST("api/app_count")
    Call<AppCount> postApplicationCount(@Field("package_name") String packageName);

    /**
     * The apps to advertise in the app with this id.
     */
    @GET("api/app_list")
    Call<ApplicationList> getAppListByAppId(@Query("app_id") int appId);
}
