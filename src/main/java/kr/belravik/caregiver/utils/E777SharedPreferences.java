/*
 * Provides one process-wide store for the app's user, token, contact, version, location, key and
 * flag values, backed by a single SharedPreferences file opened on the first getInstance call. The
 * typed getters and setters delegate to the inherited setSharedPreferences and
 * getSharedPreferences helpers with a key constant and a default. A change listener can be
 * attached to and detached from that same file.
 */
package kr.belravik.caregiver.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class E777SharedPreferences extends SharedPrefHelper {

    /**
     * Created by the first getInstance call and then shared by every caller.
     */
    private static E777SharedPreferences instance = null;

    private E777SharedPreferences() {
    }

    /**
     * The splash-type preference key is the string "A", which is also the default getSplashType
     * returns.
     */
    public static final String SPLASH_TYPE = "A";

    /**
     * File name opened with MODE_PRIVATE, so the file is private to the app.
     */
    public static final String PREFERENCE_NAME = "POLIC_USER_PREF";

    public static final String USER_ID = "USER_ID";

    public static final String USER_TOKEN = "USER_TOKEN";

    public static final String COMPANY_PHONE = "COMPANY_PHONE";

    public static final String RECOMMEND_PHONE = "RECOMMEND_PHONE";

    public static final String LAST_APP_VERSION = "LAST_APP_VERSION";

    public static final String FIRST_CHECK = "FIRST_CHECK";

    public static final String PERMISSIONS_CHECK = "PERMISSIONS_CHECK";

    public static final String LAT = "LAT";

    public static final String LON = "LON";

    public static final String AUTHORIZATION = "AUTHORIZATION";

    public static final String RSA_PUBLIC_KEY = "RSA_PUBLIC_KEY";

    /**
     * Overwritten by every getInstance call, though only the first call's context is used to open
     * prefs.
     */
    private static Context mCtx;

    private SharedPreferences.OnSharedPreferenceChangeListener prefObserver;

    public static E777SharedPreferences getInstance(Context context) {
        mCtx = context;

        if (instance == null) {
            instance = new E777SharedPreferences();
            // prefs is bound once; later calls with another Context still get this same file.
            instance.prefs = mCtx.getSharedPreferences(PREFERENCE_NAME,
                    Context.MODE_PRIVATE);
        }
        return instance;
    }

    public void setLat(String lat) {
        setSharedPreferences(LAT, lat);
    }

    public String getLat() {
        // Latitude and longitude default to an empty string when unset, while the other String
        // getters return null, so callers of those must check for null.
        return getSharedPreferences(LAT, "");
    }

    public void setLon(String lon) {
        setSharedPreferences(LON, lon);
    }

    public String getLon() {
        return getSharedPreferences(LON, "");
    }

    public void setUserToken(String userToken) {
        setSharedPreferences(USER_TOKEN, userToken);
    }

    public String getUserToken() {
        return getSharedPreferences(USER_TOKEN, null);
    }

    public void setLastAppVersion(String app_version) {
        setSharedPreferences(LAST_APP_VERSION, app_version);
    }

    public String getLastAppVersion() {
        return getSharedPreferences(LAST_APP_VERSION, null);
    }


    public void setCompanyPhone(String codeVal) {
        setSharedPreferences(COMPANY_PHONE, codeVal);
    }

    public void setRecommendPhone(String codeVal) {
        setSharedPreferences(RECOMMEND_PHONE, codeVal);
    }

    public String getCompanyPhone() {
        return getSharedPreferences(COMPANY_PHONE,  null);
    }

    public void setUserId(String id) {
        setSharedPreferences(USER_ID, id);
    }

    public String getUserId() {
        return getSharedPreferences(USER_ID, null);
    }


    public void setAuthorization(String token) {
        setSharedPreferences(AUTHORIZATION, token);
    }

    public String getAuthorization() {
        return getSharedPreferences(AUTHORIZATION, null);
    }

    public void setRSAPublicKey(String keyVal) {
        setSharedPreferences(RSA_PUBLIC_KEY, keyVal);
    }

    public String getRSAPublicKey() {
        return getSharedPreferences(RSA_PUBLIC_KEY, null);
    }

    public String getRecommendPhone() {
        return getSharedPreferences(RECOMMEND_PHONE, null);
    }

    public void setFirstCheck(boolean firstCheck) {
        setSharedPreferences(FIRST_CHECK, firstCheck);
    }

    public boolean isFirstCheck() {
        // Boolean flags read false until first set.
        return getSharedPreferences(FIRST_CHECK, false);
    }

    public boolean isPermissionsCheck() {
        return getSharedPreferences(PERMISSIONS_CHECK, false);
    }

    public void setPermissionsCheck(boolean permissionsCheck) {
        setSharedPreferences(PERMISSIONS_CHECK, permissionsCheck);
    }



    public String getSplashType() { return getSharedPreferences(SPLASH_TYPE, "A"); }

    public void setSplashType(String splashType) {
        setSharedPreferences(SPLASH_TYPE, splashType);
    }




    /**
     * A null observer is ignored; a non-null one replaces the stored reference, so only the most
     * recent observer is kept for unRegisterPrefObserver.
     */
    public void registerPrefObserver(SharedPreferences.OnSharedPreferenceChangeListener observer) {
        if (observer != null) {
            prefObserver = observer;
            instance.prefs.registerOnSharedPreferenceChangeListener(prefObserver);
        }
    }

    /**
     * Detaches only the last registered observer and leaves the field set; another register call
     * is needed before changes are observed again.
     */
    public void unRegisterPrefObserver() {
        if (prefObserver != null) {
            instance.prefs.unregisterOnSharedPreferenceChangeListener(prefObserver);
        }
    }


}
