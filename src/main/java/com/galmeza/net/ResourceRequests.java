package com.galmeza.net;

import android.content.Context;

import com.domain.DomainHelperRegistry;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON request objects and URLs for resource service endpoints.
 */
public final class ResourceRequests {

    private Context context = null;
    private PrefsHelper settings;
    private String baseUrl = null;
    private DomainHelperRegistry helper = null;

    /**
     * The server URL for the "com.market.domain" key is read once and given a trailing slash. The
     * endpoint getters append a path directly, so a base ending in "api" becomes "api/" before
     * "service.do" is added.
     */
    public ResourceRequests(Context ctx) {
        this.context = ctx;
        this.settings = AppUtils.getSettingsStore(ctx);
        if (baseUrl == null) {
            baseUrl = AppUtils.getServerUrl(ctx, "com.market.domain");
            if (!baseUrl.endsWith("/")) {
                baseUrl = baseUrl + "/";
            }
        }
    }

    /**
     * The body holds only "push_id", the same as buildPushIdJson. If put fails, the error is
     * printed and the object is returned anyway, possibly empty.
     */
    public static JSONObject buildPushJson(String pushId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("push_id", pushId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Both keys are put in order, so a failure on "type" still returns an object carrying
     * "resource_id".
     */
    public static JSONObject buildResourceJson(String resourceId, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resource_id", resourceId);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject buildIdJson(String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject buildPushIdJson(String pushId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("push_id", pushId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Both URLs rely on the trailing slash the constructor adds to baseUrl.
     */
    public final String getFetchUrl() {
        return baseUrl + "service.do?r=Resource/Fetch";
    }

    public final String getStatsUrl() {
        return baseUrl + "service.do?r=Resource/Stats";
    }
}
