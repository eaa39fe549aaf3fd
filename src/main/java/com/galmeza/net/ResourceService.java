package com.galmeza.net;

import android.content.Context;

import com.evvanix.net.DeviceInfo;
import com.galmeza.model.AirPush;
import com.galmeza.model.AppListItem;
import com.galmeza.model.ResourceDetail;
import com.galmeza.model.ResourceInfo;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.push.PushConstants;
import com.galmeza.push.PushDomainManager;
import com.galmeza.util.AppLogger;
import com.galmeza.util.AppUtils;
import com.galmeza.util.DeviceInfoProvider;
import com.galmeza.util.ServingCell;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service client for communicating with the push/resource service.
 * Handles push lists, resource fetching, stats reporting, and configuration retrieval.
 *
 */
public final class ResourceService {

    private Context context = null;
    private static ResourceService instance = null;

    private HttpJsonClient httpHelper;
    private ResourceRequests urlBuilder = null;
    private ResourceParser parser;

    private DeviceInfoProvider deviceInfo = null;

    /**
     * Each instance builds its own HTTP client, URL builder and parser. The static instance field
     * is not set here.
     */
    public ResourceService(Context ctx) {
        this.context = ctx;
        httpHelper = new HttpJsonClient(ctx);
        urlBuilder = new ResourceRequests(ctx);
        parser = new ResourceParser();
    }

    /**
     * Makes at most three attempts and returns the first non-null body, or null after the third.
     * The domain is re-read on each pass because a thrown failure passes the failed URL to
     * reportFailedDomain before the next try.
     */
    private String postWithRetry(String apiPath, JSONObject payload) {
        String result = null;
        for (int attempt = 0; attempt < 3; attempt++) {
            String baseUrl = PushDomainManager.getInstance(context).getHttpDomain();
            if (!baseUrl.endsWith("/")) {
                baseUrl = baseUrl + "/";
            }
            String url = baseUrl + apiPath;
            // A null payload becomes an empty object so the device fields can be added. The same
            // object is refilled on every attempt, so repeated keys are overwritten, not
            // duplicated.
            if (payload == null) {
                payload = new JSONObject();
            }
            try {
                payload.put("sys_language", AppUtils.getCountryCode());
                DeviceInfo.getInstance(context).appendDeviceInfo(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The provider is created lazily and kept for later calls. If reading the serving
            // cell fails, only the four fields below are left out.
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfoProvider(context);
            }
            ServingCell servingCell = null;
            try {
                servingCell = deviceInfo.getServingCell();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (servingCell != null) {
                try {
                    payload.put(PushConstants.lacKey, servingCell.lac);
                    payload.put(PushConstants.cidKey, servingCell.cid);
                    payload.put(PushConstants.mccKey, servingCell.mcc);
                    payload.put(PushConstants.mncKey, servingCell.mnc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                result = httpHelper.postJson(url, payload);
                // A null body is not treated as an error, so the loop retries without touching the
                // domain.
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                AppLogger.logWarn("CollectResource:requestPushService", url + " " + e.getMessage());
                PushDomainManager.getInstance(context).reportFailedDomain(url);
            }
        }
        return result;
    }

    // 根据id获取关联资源的详细信息
    public final ResourceDetail fetchResourceDetail(String resourceId) {
        // Uses the fixed fetch URL with no retry. Any failure is logged and yields null.
        String url = null;
        ResourceDetail detail = null;
        try {
            url = urlBuilder.getFetchUrl();
            JSONObject obj = ResourceRequests.buildIdJson(resourceId);
            String detailJson = httpHelper.postJson(url, obj);
            if (detailJson != null) {
                detail = ResourceParser.parseResourceDetail(detailJson);
            }
        } catch (Exception e) {
            AppLogger.logWarn("exception", url + " " + e.getMessage());
        }
        return detail;
    }

    // 获得要拉取的push列表
    public final ArrayList<AirPush> getPushList() {
        // Returns null when the response is empty, the "data" array is empty, or anything throws.
        // The toggle defaults to toggleValueOne, and protocol version 2 is always sent.
        ArrayList<AirPush> result = null;
        JSONObject obj = new JSONObject();
        try {
            PrefsHelper settings = AppUtils.getAirpushStore(context);
            String lon = settings.getString(PushConstants.lonKey, "");
            String lat = settings.getString(PushConstants.latKey, "");
            String toggle = settings.getString(PushConstants.toggleKey,
                    PushConstants.toggleValueOne);

            obj.put(PushConstants.lonKey, lon);
            obj.put(PushConstants.latKey, lat);
            obj.put(PushConstants.protocolVersionKey, 2);
            obj.put(PushConstants.localToggleKey, toggle);
            AppLogger.logInfo("getPushList:", "setting menu state:" + toggle);
            String json = postWithRetry(PushConstants.getPushPath, obj);
            result = ResourceParser.parsePushList(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // update resource statistic
    public final void reportStats(String resourceId, String actionType) {
        // The response is ignored, and every exception is only logged, never passed on.
        String url = null;
        try {
            url = urlBuilder.getStatsUrl();
            JSONObject obj = ResourceRequests.buildResourceJson(resourceId, actionType);
            httpHelper.postJson(url, obj);
        } catch (IOException e) {
            AppLogger.logWarn("exception", url + " " + e.getMessage());
        } catch (JSONException e) {
            AppLogger.logWarn("exception", url + " " + e.getMessage());
        } catch (Exception e) {
            AppLogger.logWarn("exception", url + " " + e.getMessage());
        }
    }

    // pull setting info
    public final ResourceInfo fetchConfig() {
        // Sends no payload of its own, only the device fields added by postWithRetry. The result
        // is null on an empty response, and errors are swallowed.
        ResourceInfo result = null;
        try {
            String json = postWithRetry(PushConstants.pushSettingPath, null);
            result = ResourceParser.parseSettings(json);
        } catch (Exception e) {
        }
        return result;
    }

    public final ArrayList<ResourceDetail> getPushResourceList(String pushId) {
        // Starts as an empty list, but a null from the parser replaces it, so callers can still
        // receive null.
        ArrayList<ResourceDetail> downloadList = new ArrayList<ResourceDetail>();
        try {
            JSONObject obj = ResourceRequests.buildPushIdJson(pushId);
            String json = postWithRetry("getPushResourceList.do", obj);
            downloadList = ResourceParser.parseDownloadList(json);
        } catch (Exception e) {
        }
        return downloadList;
    }

    public final ArrayList<AppListItem> fetchResourceList(String pushId) {
        ArrayList<AppListItem> list = null;
        // The body is built outside the try. The result is null when the response is empty, holds
        // no items, or fails to parse.
        JSONObject obj = ResourceRequests.buildPushJson(pushId);
        try {
            String json = postWithRetry(PushConstants.getPushResourceListPath, obj);
            list = ResourceParser.parseResourceList(json);
        } catch (Exception e) {
            return list;
        }
        return list;
    }
}
