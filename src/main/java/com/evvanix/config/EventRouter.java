/*
 * Maps event names to event codes and event codes to a domain group, then asks DomainStore for
 * that group's domain or reports one of its domains as failed. Most names map to themselves, while
 * "getSession" maps to SessionLogConfig.sessionLogName. Both tables are filled once in the private
 * constructor, which getInstance runs on its first call. reportFailedDomainForEvent takes a name
 * and translates it first; getDomainValue and reportFailedDomain take a code directly.
 */
package com.evvanix.config;

import android.content.Context;

import java.util.HashMap;

/**
 * Only getInstance creates it, and the DomainStore it builds is created at that point.
 */
public final class EventRouter {

    private static EventRouter instance = null;
    /**
     * Event name to event code; a name absent here translates to null in getEventName.
     */
    private HashMap eventNames = null;
    /**
     * Event code to DomainStore group key, either logDomainKey or sessionDomainKey; a code absent
     * here yields a null key, which DomainStore treats as no group.
     */
    private HashMap eventDomains = null;
    /**
     * Built with the first caller's context; every domain lookup and failure report goes through
     * it.
     */
    private DomainStore domainStore = null;

    private EventRouter(Context context) {

        if (eventNames == null) {
            eventNames = new HashMap();
        }

        if (eventDomains == null) {
            eventDomains = new HashMap();
        }

        // Created once per router, so both DomainHelpers are built together with the single
        // instance.
        domainStore = new DomainStore(context);

        eventNames.put("firstStart", "firstStart");// 首次启动
        eventNames.put("marketStart", "marketStart");// 应用市场启动
        eventNames.put("marketClose", "marketClose");// 关闭市场
        eventNames.put("marketError", "marketError");// 错误信息
        eventNames.put("cmsApi", "cmsApi");// cms信息

        eventNames.put("mobileInfo", "mobileInfo");// 手机信息
        eventNames.put("appInstallOrRemove", "appInstallOrRemove");// 检测应用列表
        eventNames.put("sysLanguage", "sysLanguage");

        eventNames.put("receiveAirpush", "receiveAirpush");// 收到推送
        eventNames.put("activeApp", "activeApp");// 激活程序

        eventNames.put("showRes", "showRes");// 资源展示
        eventNames.put("clickRes", "clickRes");// 资源点击
        eventNames.put("downloadSuccessRes", "downloadSuccessRes");// 资源下载成功
        eventNames.put("installRes", "installRes");// 资源安装成功
        eventNames.put("downloadError", "downloadError");// 下载错误
        eventNames.put("installError", "installError");// 安装错误

        eventNames.put("popInstallScreenAd", "popInstallScreenAd");// 浮屏广告
        eventNames.put("popInstallScreenRes", "popInstallScreenRes");// 浮屏资源
        eventNames.put("downloadRes", "downloadRes");

        eventNames.put("showAd", "showAd");// 广告展示
        eventNames.put("clickAd", "clickAd");// 广告点击

        eventNames.put("downloadSuccessAd", "downloadSuccessAd");// 广告下载成功
        eventNames.put("installAd", "installAd");// 广告安装成功

        eventNames.put("action", "action");// 用户行为
        eventNames.put("userFeedBack", "userFeedBack");// 用户反馈

        // The one entry whose code differs from its name: getEventName("getSession") returns
        // "sessionLog".
        eventNames.put("getSession", SessionLogConfig.sessionLogName);// 获取session
        eventNames.put("recommendStart", "recommendStart");
        eventNames.put("marketInstalled", "marketInstalled");// 是否有应用市场
        eventNames.put("downloadAd", "downloadAd");

        eventNames.put("audition", "audition");// 试听
        eventNames.put("downloadMusic", "downloadMusic");//下载歌曲
        eventNames.put("downloadedMusic", "downloadedMusic");//已下载铃声
        eventNames.put("musicPayResult", "musicPayResult");//音乐支付
        eventNames.put("musicSetting", "musicSetting");//音乐设置

        eventNames.put("clickBanner", "clickBanner");//点击banner 通用
        eventNames.put("clickInstallMust", "clickInstallMust");//点击必装
        eventNames.put("clickChangeBtn", "clickChangeBtn");//点击换一换
        eventNames.put("clickJoinBtn", "clickJoinBtn");//点击立即加入
        eventNames.put("joinSuccess", "joinSuccess");//加入成功
        eventNames.put("startPay", "startPay");//发起支付
        eventNames.put("clickCategory", "clickCategory");//点击分类
        eventNames.put("startMusicPay", "startMusicPay");//开始支付

        // Every code in this table maps to the log group except the two session entries; for
        // example, eventDomains.get("showAd") is "log_domain", so getDomainValue("showAd") asks
        // the log helper.
        eventDomains.put("firstStart", DomainStore.logDomainKey);
        eventDomains.put("marketStart", DomainStore.logDomainKey);
        eventDomains.put("marketClose", DomainStore.logDomainKey);
        eventDomains.put("marketError", DomainStore.logDomainKey);
        // Keyed by the code rather than the name: reportFailedDomainForEvent("getSession") looks up
        // "sessionLog" here. Without this entry, session events would get a null group.
        eventDomains.put(SessionLogConfig.sessionLogName,
                DomainStore.sessionDomainKey);
        // Also keyed by the raw name, for callers that pass "getSession" directly to
        // getDomainValue or reportFailedDomain.
        eventDomains.put("getSession", DomainStore.sessionDomainKey);
        eventDomains.put("cmsApi", DomainStore.logDomainKey);

        eventDomains.put("mobileInfo", DomainStore.logDomainKey);
        eventDomains.put("appInstallOrRemove", DomainStore.logDomainKey);
        eventDomains.put("sysLanguage", DomainStore.logDomainKey);

        eventDomains.put("receiveAirpush", DomainStore.logDomainKey);
        eventDomains.put("activeApp", DomainStore.logDomainKey);

        eventDomains.put("showRes", DomainStore.logDomainKey);
        eventDomains.put("clickRes", DomainStore.logDomainKey);
        eventDomains.put("downloadSuccessRes", DomainStore.logDomainKey);
        eventDomains.put("installRes", DomainStore.logDomainKey);
        eventDomains.put("installAd", DomainStore.logDomainKey);
        eventDomains.put("downloadError", DomainStore.logDomainKey);
        eventDomains.put("installError", DomainStore.logDomainKey);
        eventDomains.put("downloadRes", DomainStore.logDomainKey);

        eventDomains.put("showAd", DomainStore.logDomainKey);
        eventDomains.put("clickAd", DomainStore.logDomainKey);

        eventDomains.put("downloadSuccessAd", DomainStore.logDomainKey);

        eventDomains.put("action", DomainStore.logDomainKey);
        eventDomains.put("userFeedBack", DomainStore.logDomainKey);

        eventDomains.put("recommendStart", DomainStore.logDomainKey);
        eventDomains.put("marketInstalled", DomainStore.logDomainKey);
        eventDomains.put("downloadAd", DomainStore.logDomainKey);
        // Names added after the first block of domains still get their domain entries below; the
        // order of the puts does not matter as long as both tables are filled before getInstance
        // returns.
        eventNames.put("showBanner", "showBanner");//通用banner
        eventNames.put("payResult", "payResult");//支付结果
        eventNames.put("pageView", "pageView");//页面浏览
        eventNames.put("searchKeyword", "searchKeyword");//搜索
        eventNames.put("clickLink", "clickLink");//点击链接
        eventNames.put("linkLoadFinished", "linkLoadFinished");

        eventNames.put("downloadedUnmatched", "downloadedUnmatched");

        eventNames.put("clickMobileAssistant", "clickMobileAssistant");
        eventNames.put("showTopicOrActivity", "showTopicOrActivity");
        eventNames.put("immediatelyCleanUp", "immediatelyCleanUp");

        eventDomains.put("showBanner", DomainStore.logDomainKey);
        eventDomains.put("payResult", DomainStore.logDomainKey);
        eventDomains.put("pageView", DomainStore.logDomainKey);
        eventDomains.put("searchKeyword", DomainStore.logDomainKey);
        eventDomains.put("clickLink", DomainStore.logDomainKey);
        eventDomains.put("linkLoadFinished", DomainStore.logDomainKey);

        eventDomains.put("popInstallScreenAd", DomainStore.logDomainKey);// 浮屏广告
        eventDomains.put("popInstallScreenRes", DomainStore.logDomainKey);// 浮屏资源

        eventDomains.put("audition", DomainStore.logDomainKey);//试听
        eventDomains.put("downloadMusic", DomainStore.logDomainKey);//下载
        eventDomains.put("downloadedMusic", DomainStore.logDomainKey);//已下载
        eventDomains.put("musicPayResult", DomainStore.logDomainKey);//支付
        eventDomains.put("musicSetting", DomainStore.logDomainKey);//设置
        eventDomains.put("clickBanner", DomainStore.logDomainKey);
        eventDomains.put("clickInstallMust", DomainStore.logDomainKey);
        eventDomains.put("clickChangeBtn", DomainStore.logDomainKey);
        eventDomains.put("clickJoinBtn", DomainStore.logDomainKey);
        eventDomains.put("joinSuccess", DomainStore.logDomainKey);
        eventDomains.put("startPay", DomainStore.logDomainKey);
        eventDomains.put("clickCategory", DomainStore.logDomainKey);
        eventDomains.put("startMusicPay", DomainStore.logDomainKey);


        eventDomains.put("downloadedUnmatched", DomainStore.logDomainKey);
        eventDomains.put("clickMobileAssistant", DomainStore.logDomainKey);
        eventDomains.put("showTopicOrActivity", DomainStore.logDomainKey);
        eventDomains.put("immediatelyCleanUp", DomainStore.logDomainKey);

    }

    /**
     * Synchronized so only one router is built; the context is used only by that first call.
     */
    public static synchronized EventRouter getInstance(Context context) {

        if (instance == null) {

            instance = new EventRouter(context);
        }
        return instance;
    }

    /**
     * Returns the mapped code, or null for an unknown name; HashMap accepts a null key, so a null
     * name also returns null instead of throwing.
     */
    public final String getEventName(String eventName) {

        String eventCode = null;

        if (eventNames.containsKey(eventName)) {

            eventCode = (String) eventNames.get(eventName);

        }
        return eventCode;
    }

    /**
     * Translates the name before the lookup, so it takes names such as "getSession", while
     * reportFailedDomain expects codes. Example: the name "clickAd" gives the code "clickAd" and
     * the group "log_domain", so the log helper receives the domain. An unknown name gives a null
     * code, then a null group, and nothing is reported.
     */
    public final void reportFailedDomainForEvent(String domain, String eventName) {

        String eventCode = getEventName(eventName);

        reportFailedDomain(domain, eventCode);

    }

    /**
     * Expects a code, not a name; an unknown code gives a null key, for which DomainStore.getValue
     * returns null.
     */
    public final String getDomainValue(String eventCode) {

        String key = (String) eventDomains.get(eventCode);

        return domainStore.getValue(key);
    }

    /**
     * Reports the domain as failed to the group's helper. A code with no group is silently
     * ignored.
     */
    public final void reportFailedDomain(String domain, String eventCode) {

        // HashMap.get(null) returns null, so a null code takes the same no-group path as an
        // unknown one.
        String key = (String) eventDomains.get(eventCode);

        domainStore.reportFailedDomain(domain, key);
    }

}
