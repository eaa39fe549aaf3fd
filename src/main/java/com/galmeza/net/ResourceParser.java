package com.galmeza.net;

import android.net.Uri;
import android.text.TextUtils;

import com.c.text.StringUtils;
import com.galmeza.model.AirPush;
import com.galmeza.model.AppListItem;
import com.galmeza.model.ResourceDetail;
import com.galmeza.model.ResourceInfo;
import com.galmeza.push.PushConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON responses from the resource service into resource model objects.
 */
public final class ResourceParser {
    // parse resources list
    public static ArrayList<AppListItem> parseResourceList(String json) {
        // Returns null for null or blank input, and also when "data" has no items, so callers
        // never get an empty list. A missing "data" array or a bad field type throws the
        // JSONException unchecked. An element that is not an object throws ClassCastException.
        ArrayList<AppListItem> result = null;
        if (json != null && !json.trim().equals("")) {
            result = new ArrayList<AppListItem>();
            JSONArray dataArray = null;
            try {
                JSONObject response = new JSONObject(json);
                dataArray = response.getJSONArray("data");
                int size = dataArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsob = (JSONObject) dataArray.opt(i);

                    AppListItem resource = new AppListItem();
                    // res_id
                    if (jsob.has("id")) {
                        resource.id = jsob.getString("id");
                    }
                    // 应用名称
                    if (jsob.has("name")) {
                        resource.name = jsob.getString("name");
                    }
                    // icon_url 图标地址
                    if (jsob.has("icon_url")) {
                        resource.iconUrl = jsob.getString("icon_url");
                    }
                    // 评分
                    if (jsob.has("recommend")) {
                        // The value is read as text and then parsed, so both 4.5 and "4.5" give
                        // 4.5. A non-numeric value throws NumberFormatException out of the method.
                        resource.recommend = Float.valueOf(jsob
                                .getString("recommend"));
                    }
                    // package_name 便名
                    if (jsob.has("package_name")) {
                        resource.packageName = jsob.getString("package_name");
                    }
                    // 应用下载地址
                    if (jsob.has("package_url")) {
                        resource.packageUrl = jsob.getString("package_url");
                        // apkUrl is the "apk_url" query parameter of packageUrl, or null when it
                        // is absent.
                        resource.apkUrl = extractApkUrl(resource.packageUrl);
                    }
                    // 资源大小
                    if (jsob.has("size")) {
                        resource.size = jsob.getString("size");
                    }
                    // 资源的分类
                    if (jsob.has("category_name")) {
                        resource.categoryName = jsob.getString("category_name");
                    }
                    if (jsob.has("recommend_type")) {
                        resource.recommendType = jsob.getString("recommend_type");
                    }
                    // recommend_number 好评
                    if (jsob.has("recommend_number")) {
                        resource.recommendNumber = jsob
                                .getString("recommend_number");
                    }
                    // unrecommend_number 差评
                    if (jsob.has("unrecommend_number")) {
                        resource.unrecommendNumber = jsob
                                .getString("unrecommend_number");
                    }

                    // 版本号
                    if (jsob.has("version_code")) {
                        // optInt gives 0 for a non-numeric version_code instead of throwing.
                        resource.versionCode = jsob.optInt("version_code");
                    }
                    if (jsob.has("version_name")) {
                        resource.versionName = jsob.getString("version_name");
                    }
                    // download_number 资源下载次数
                    if (jsob.has("download_number")) {
                        resource.downloadNumber = jsob
                                .getString("download_number");
                    }
                    // update_date 更新时间
                    if (jsob.has("update_date")) {
                        resource.updateDate = jsob.getString("update_date");
                    }
                    if (jsob.has("res_type")) {
                        resource.resType = jsob.getString("res_type");
                    }
                    if (jsob.has("ad_text")) {
                        resource.adText = jsob.getString("ad_text");
                    }
                    if (jsob.has(ConfigKeys.showTypeKey)) {
                        resource.showType = jsob
                                .getString(ConfigKeys.showTypeKey);
                    }
                    if (jsob.has(ConfigKeys.downloadControlKey)) {
                        resource.downloadControl = jsob.getString(ConfigKeys.downloadControlKey);
                    }
                    if (jsob.has(ConfigKeys.downloadCountKey)) {
                        resource.downloadCount = jsob.getString(ConfigKeys.downloadCountKey);
                    }
                    if (jsob.has(ConfigKeys.isMainAdKey)) {
                        resource.isMainAd = jsob.getString(ConfigKeys.isMainAdKey);
                    }
                    // Package name and version code joined as text, so "com.a.b" with 12 gives
                    // "com.a.b12".
                    resource.packageKey = resource.packageName
                            + resource.versionCode;
                    result.add(resource);
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            // An empty list is mapped to null so that callers see the same result as for blank
            // input.
            if (result.isEmpty()) {
                result = null;
            }

        }
        return result;
    }

    // parse resource package url list
    public static ArrayList<ResourceDetail> parseDownloadList(String json) {
        // Unlike the other list parsers, errors here are swallowed. A failure partway through
        // returns the items parsed so far, and an empty list is returned as is, not null.
        ArrayList<ResourceDetail> result = null;
        if (json != null && !json.trim().equals("")) {
            result = new ArrayList<ResourceDetail>();
            JSONArray dataArray = null;
            try {
                JSONObject response = new JSONObject(json);
                dataArray = response.getJSONArray("data");
                int size = dataArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsob = (JSONObject) dataArray.opt(i);
                    ResourceDetail resourceInfo = new ResourceDetail();
                    //获取是否为广告位
                    if ("1".equals(jsob.optString(ConfigKeys.isMainAdKey))) {
                        continue;
                    }
                    if (jsob.has(ConfigKeys.isMainAdKey)) {
                        resourceInfo.isMainAd = jsob
                                .getString(ConfigKeys.isMainAdKey);
                    }
                    if (jsob.has("id")) {
                        resourceInfo.id = jsob.getString("id");
                    }
                    // 应用名称
                    if (jsob.has("name")) {
                        resourceInfo.appName = jsob.getString("name");
                    }
                    // icon_url 图标地址
                    if (jsob.has("icon_url")) {
                        resourceInfo.iconUrl = jsob.getString("icon_url");
                    }
                    if (jsob.has(ConfigKeys.downloadCountKey)) {
                        // In this shape, downloadNumber comes from download_count and size comes
                        // from res_size.
                        resourceInfo.downloadNumber = jsob.getString(ConfigKeys.downloadCountKey);
                    }
                    if (jsob.has("version_name")) {
                        resourceInfo.versionName = jsob
                                .getString("version_name");
                    }
                    if (jsob.has("version_code")) {
                        resourceInfo.versionCode = jsob.optInt("version_code");
                    }
                    if (jsob.has("res_size")) {
                        resourceInfo.size = jsob.getString("res_size");
                    }
                    if (jsob.has(ConfigKeys.downloadControlKey)) {
                        resourceInfo.downloadControl = jsob
                                .getString(ConfigKeys.downloadControlKey);
                    }
                    if (jsob.has("package_name")) {
                        resourceInfo.packageName = jsob
                                .getString("package_name");
                    }
                    if (jsob.has(ConfigKeys.showTypeKey)) {
                        resourceInfo.showType = jsob.getString(ConfigKeys.showTypeKey);
                    }
                    // 应用下载地址
                    if (jsob.has("package_url")) {
                        resourceInfo.packageUrl = jsob.getString("package_url");
                        resourceInfo.apkUrl = extractApkUrl(resourceInfo.packageUrl);
                    }
                    if (jsob.has("res_type")) {
                        resourceInfo.resType = jsob.getString("res_type");
                    }
                    result.add(resourceInfo);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static ResourceDetail parseResourceDetail(String json) {
        // Reads the single "data" object. The result is null only for null or blank input, and a
        // missing "data" object throws unchecked.
        ResourceDetail resource = null;
        if (json != null && !json.trim().equals("")) {
            resource = new ResourceDetail();
            JSONObject jsOb = null;
            try {
                JSONObject response = new JSONObject(json);
                jsOb = response.getJSONObject("data");
                if (jsOb.has("id")) {
                    resource.id = jsOb.getString("id");
                }
                // 应用名称
                if (jsOb.has("name")) {
                    resource.appName = jsOb.getString("name");
                }
                // icon_url 图标地址
                if (jsOb.has("icon_url")) {
                    resource.iconUrl = jsOb.getString("icon_url");
                }
                // category_id: 应用分类id
                if (jsOb.has("category_id")) {
                    resource.categoryId = jsOb.getString("category_id");
                }
                // category_name: 应用分类名称
                if (jsOb.has("category_name")) {
                    resource.categoryName = jsOb.getString("category_name");
                }

                // download_number 应用安装数
                if (jsOb.has("download_number")) {
                    resource.downloadNumber = jsOb.getString("download_number");
                }

                // 推荐分数
                if (jsOb.has("recommend")) {
                    resource.recommend = Float.valueOf(jsOb
                            .getString("recommend"));
                }
                // 应用信息
                if (jsOb.has("desc")) {
                    resource.desc = jsOb.getString("desc");
                }

                // update_date 最后更新时间
                if (jsOb.has("update_date")) {
                    resource.updateInfo = jsOb.getString("update_date");
                }

                if (jsOb.has("version_name")) {
                    resource.versionName = jsOb.getString("version_name");
                }
                if (jsOb.has("version_code")) {
                    resource.versionCode = jsOb.optInt("version_code");
                }

                // size 大小
                if (jsOb.has("size")) {
                    resource.size = jsOb.getString("size");
                }
                // share_str 分享信息
                if (jsOb.has("share_str")) {
                    resource.shareStr = jsOb.getString("share_str");
                }
                // package_name 包名
                if (jsOb.has("package_name")) {
                    resource.packageName = jsOb.getString("package_name");
                }
                // 应用下载地址
                if (jsOb.has("package_url")) {
                    resource.packageUrl = jsOb.getString("package_url");
                    resource.apkUrl = extractApkUrl(resource.packageUrl);
                }
                // recommend_number 好评人数
                if (jsOb.has("recommend_number")) {
                    resource.recommendNumber = jsOb
                            .getString("recommend_number");
                }
                // unrecommend_number 差评人数
                if (jsOb.has("unrecommend_number")) {
                    resource.unRecommendNumber = jsOb
                            .getString("unrecommend_number");
                }
                if (jsOb.has("res_type")) {
                    resource.resType = jsOb.getString("res_type");
                }
                if (jsOb.has(ConfigKeys.downloadControlKey)) {
                    resource.downloadControl = jsOb.getString(ConfigKeys.downloadControlKey);
                }
                if (jsOb.has(ConfigKeys.showTypeKey)) {
                    resource.showType = jsOb.getString(ConfigKeys.showTypeKey);
                }
                // screen_shot 预览图对象
                // large 大图
                // small 小图
                if (jsOb.has("screen_shot")) {
                    resource.screenShot = new ArrayList<String>();
                    resource.screenShotSmall = new ArrayList<String>();
                    JSONArray array = jsOb.getJSONArray("screen_shot");
                    for (int i = 0; i < array.length(); i++) {
                        String largeUrl = String.valueOf(array.get(i));
                        // Blank entries are skipped in both lists, which keeps screenShot and
                        // screenShotSmall the same length and order.
                        if (StringUtils.isBlank(largeUrl)) {
                            continue;
                        }
                        resource.screenShot.add(largeUrl);
                        // small image url: "_small" inserted before the extension
                        int index = largeUrl.lastIndexOf(".");
                        String prefix = largeUrl.substring(0, index);
                        String postfix = largeUrl.substring(index);
                        String smallUrl = prefix + "_small" + postfix;
                        resource.screenShotSmall.add(smallUrl);
                    }
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            // Computed once parsing is done, so "com.a.b" with version 12 gives "com.a.b12".
            resource.packageKey = resource.packageName + resource.versionCode;
        }
        return resource;
    }

    /**
     * 将系统配置参数装入ResourceInfo中
     */
    public static ResourceInfo parseSettings(String json) throws JSONException {
        // Settings come from the top-level object, not "data". Each setting is stored in a
        // ResourceInfo field by fixed position: delay time in id, receive days in name, receive
        // number in iconUrl, check period in size, the open toggle in packageName and the icon
        // flag in packageUrl. Readers must use the same mapping. Null or blank input returns null,
        // and a JSONException is declared and rethrown.
        ResourceInfo result = null;
        if (json != null && !json.trim().equals("")) {
            JSONObject jsOb = null;
            try {
                result = new ResourceInfo();
                jsOb = new JSONObject(json);
                if (jsOb.has(PushConstants.pushDelayTimeKey)) {
                    result.id = jsOb.getString(PushConstants.pushDelayTimeKey);
                }
                if (jsOb.has(PushConstants.pushReceiveDaysKey)) {
                    result.name = jsOb.getString(PushConstants.pushReceiveDaysKey);
                }
                if (jsOb.has(PushConstants.pushReceiveNumberKey)) {
                    result.iconUrl = jsOb.getString(PushConstants.pushReceiveNumberKey);
                }
                if (jsOb.has(PushConstants.pushCheckPeriodKey)) {
                    result.size = jsOb.getString(PushConstants.pushCheckPeriodKey);
                }
                if (jsOb.has(PushConstants.rmdOpenToggleKey)) {
                    result.packageName = jsOb.getString(PushConstants.rmdOpenToggleKey);
                }
                if (jsOb.has(PushConstants.showSettingIconKey)) {
                    result.packageUrl = jsOb.getString(PushConstants.showSettingIconKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw e;
            }
        }
        return result;
    }

    /**
     * 将push列表装入Pushresource List中
     */
    public static ArrayList<AirPush> parsePushList(String json) {
        // Uses opt getters, so a missing field becomes "" (or 0 for version_code) instead of
        // throwing. Only unparsable text or a missing "data" array throws, unchecked, and an empty
        // array returns null.
        ArrayList<AirPush> result = null;
        if (json != null && !json.trim().equals("")) {
            result = new ArrayList<AirPush>();
            JSONArray dataArray = null;
            try {
                JSONObject response = new JSONObject(json);
                dataArray = response.getJSONArray("data");
                int size = dataArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject pushResource = (JSONObject) dataArray
                            .opt(i);
                    AirPush resource = new AirPush();
                    resource.pushId = pushResource.optString("pid");
                    resource.pushType = pushResource.optString("push_new_type");
                    resource.iconUrl = pushResource.optString("icon_url");
                    resource.title = pushResource.optString("title");
                    resource.pushUrl = pushResource.optString("push_url");
                    resource.packageName = pushResource.optString("package_name");
                    resource.packageUrl = pushResource.optString("package_url");
                    // An empty packageUrl gives a null apkUrl.
                    resource.apkUrl = extractApkUrl(resource.packageUrl);
                    resource.versionCode = pushResource.optInt("version_code");
                    resource.desc = pushResource.optString("desc");
                    resource.resId = pushResource.optString("res_id");
                    resource.resName = pushResource.optString("res_name");
                    resource.size = pushResource.optString("res_size");
                    resource.resType = pushResource.optString("res_type");
                    resource.downLoadControl = pushResource
                            .optString(ConfigKeys.downloadControlKey);
                    resource.downLoadCount = pushResource.optString(ConfigKeys.downloadCountKey);
                    resource.versionName = pushResource.optString("version_name");
                    resource.isMainAd = pushResource.optString(ConfigKeys.isMainAdKey);
                    resource.showType = pushResource.optString(ConfigKeys.showTypeKey);
                    resource.noticeType = pushResource.optString("notice_type");
                    resource.bannerUrl = pushResource.optString("banner_url");
                    resource.destUri = pushResource.optString("dest_uri");
                    resource.destAction = pushResource.optString("dest_action");
                    resource.dialogTitle = pushResource.optString("dialog_title");
                    resource.activeType = pushResource.optString("active_type");
                    result.add(resource);
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            if (result.isEmpty()) {
                result = null;
            }

        }
        return result;
    }

    /**
     * Returns null for null or empty input. Otherwise it returns the decoded "apk_url" query
     * value, which is null when that parameter is absent.
     */
    private static String extractApkUrl(String packageUrl) {
        if (packageUrl == null || TextUtils.isEmpty(packageUrl)) {
            return null;
        }
        return Uri.parse(packageUrl).getQueryParameter("apk_url");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at the call site, as RuntimeException here, so the checked exception
        // propagates without a throws clause. The return type only exists so callers can write
        // "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
