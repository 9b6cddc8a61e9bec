package com.telsalia.contacts.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.netease.nimlib.sdk.NIMClient;
import com.squareup.picasso.Picasso;
import com.telsalia.contacts.data.CommonData;
import com.telsalia.contacts.data.UserProfileData;

/**
 * The Application named in the manifest. Holds the login profile and the common data
 * (yz_base:index&ac=common) in memory; either may be null and callers check. The profile is also
 * kept in SharedPreferences, so a later start finds the user as it left them. onCreate sets up
 * the app-wide SDKs.
 */
public class MyApplication extends Application {

    private static final String PREFS = "my_application";
    private static final String KEY_PROFILE = "userProfile";

    /** For ApiUtils' cookie jar, which is built without a Context of its own. */
    static Context appContext;

    private UserProfileData userProfile;
    private CommonData commonData;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        CookieStore.getInstance(this);
        // pictures load through ApiUtils' client: the same api.base mapping and cookies
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(ApiUtils.getClient())).build());
        } catch (IllegalStateException e) {
            // set by an earlier Application of this process (a test runner makes one per test)
        }
        // the IM client; ShareSDK, the ad SDK and the offer wall need no set-up of the app's own
        NIMClient.init(this);
        String json = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_PROFILE, null);
        if (json != null) {
            try {
                userProfile = JSON.parseObject(json, UserProfileData.class);
            } catch (Exception e) {
                userProfile = null;
            }
        }
    }

    public UserProfileData getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfileData userProfile) {
        this.userProfile = userProfile;
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        if (userProfile == null) editor.remove(KEY_PROFILE);
        else editor.putString(KEY_PROFILE, JSON.toJSONString(userProfile));
        editor.apply();
    }

    public void clearUserProfile() {
        setUserProfile(null);
    }

    public CommonData getCommonData() {
        return commonData;
    }

    public void setCommonData(CommonData commonData) {
        this.commonData = commonData;
    }
}
