package com.domain;

import android.content.Context;

import com.domain.cache.CdnClient;
import com.domain.cache.DomainCache;
import com.domain.config.CdnConfig;
import com.domain.prefs.PrefStore;
import com.task.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @describe: 域名处理助手
 */
public final class DomainHelper
{
    /**
     * 43200 seconds is 12 hours. The counters are reset at most once per interval.
     */
    private static long clearIntervalSeconds = 43200;// 清除间隔，单位秒
    private static String lastClearTimeKey = "last_clear_key";// 最后清楚时间
    private static String failPercentKey = "fail_percent_key";// 失败得百分比
    private static String totalRequestNumKey = "total_request_num_key";// 访问总次数key
    private static String failRequestNumKey = "fail_request_num_key";// 访问失败次数key

    // 最大访问失败率，当超过此值时，重新一次从CDN获取域名信息
    private float failPercent = 0.5f;

    // 所有请求总次数
    private int totalRequestNum = 0;

    // 请求失败次数。从上一次CDN域名更新后计算
    private int failRequestNum = 0;

    /**
     * Unix seconds. A value of 0 means no clear time is recorded yet, and checkFailPercent then
     * starts the interval now.
     */
    private long lastClearTime = 0;

    // 域名对应的Key
    private String domainKey = null;

    private Context context = null;
    private PrefStore prefStore = null;

    private String domainListKey = null;
    private ArrayList domains = null;

    /**
     * Non-null while a CDN fetch runs. It is package-private so CdnUpdateThread can clear it.
     */
    volatile CdnUpdateThread updateThread = null;

    private DomainCache domainCache = null;
    private CdnClient cdnClient = null;

    public DomainHelper(Context context, String key, String defaultDomain)
    {
        this.context = context;
        this.domainKey = key;

        // 域名key合法性判断
        if (domainKey == null || "".equals(domainKey.trim()))
        {
            throw new IllegalArgumentException("域名Key是个无效参数");
        }

        // 域名列表合法性判断
        if (defaultDomain == null || "".equals(defaultDomain.trim()))
        {
            throw new IllegalArgumentException("域名列表是个无效参数");
        }

        this.domains = new ArrayList();

        if (null == domainCache)
        {
            domainCache = new DomainCache();// 所有域名缓存
        }
        cdnClient = new CdnClient(context);
        // Preference key for the stored comma-separated list. For example, key "news" gives
        // "news_domains_key".
        domainListKey = domainKey + "_domains_key";

        init(defaultDomain);

    }

    /**
     * Reloads the threshold, counters and domain list from preferences. It runs again after each
     * CDN update to pick up the values just saved.
     */
    private synchronized void init(String defaultDomain)
    {
        String tag = "DomainHelper2:init:" + domainKey;
        if (null == prefStore)
        {
            // store key is like : xxxx_domainhelper
            prefStore = new PrefStore(context, domainKey + "_domainhelper");
        }
        // read failpercent
        float temp = prefStore.preferences.getFloat(failPercentKey, 0.0f);
        // A stored value of 0, or no stored value, keeps the current threshold (0.5 at first).
        if (temp > 0)
        {
            failPercent = temp;
        }
        DebugLog.debug(tag, "Init fail percent : " + failPercent);

        // read last clean time
        lastClearTime = prefStore.preferences.getLong(lastClearTimeKey, 0L);
        DebugLog.debug(tag, "Last clear cache time : " + lastClearTime);

        // read fail request nume
        failRequestNum = prefStore.getInt(failRequestNumKey);
        DebugLog.debug(tag, "Init fail request num : " + failRequestNum);

        // read total request nume
        totalRequestNum = prefStore.getInt(totalRequestNumKey);
        DebugLog.debug(tag, "Init total request num : " + totalRequestNum);

        // read domain list
        initDomainList(defaultDomain);
    }

    /**
     * checkFailPercent
     * <p>
     * Method function : 检测请求错误率
     * <p>
     */
    private void checkFailPercent()
    {
        String tag = "DomainHelper2:computerFailPercent:" + domainKey;
        // Evaluates only once there are more requests than domains; with zero requests nothing
        // happens. For example, 3 domains, 4 requests and 2 failures give 0.5, which meets the
        // default threshold.
        if ((domains == null || totalRequestNum > domains.size()) && totalRequestNum != 0)
        {
            // Failures are counted separately and can exceed the total. Raising the total caps the
            // ratio at 1.
            if (totalRequestNum < failRequestNum)
            {
                totalRequestNum = failRequestNum;
            }
            float temp = (float) failRequestNum / totalRequestNum;
            DebugLog.debug(tag, failRequestNum + " / " + totalRequestNum + " Fail percent " + temp + " default is " + failPercent);
            if (temp >= failPercent)
            {
                // Only one update thread runs at a time, and it clears this field when done.
                if (null == updateThread)
                {
                    // update from cdn
                    // start one thread to getcdn config
                    updateThread = new CdnUpdateThread(this);
                    updateThread.start();
                }
            }

            tag = "DomainHelper2:tryToClearCache:" + domainKey;
            if (totalRequestNum > domains.size())
            {
                long now = System.currentTimeMillis() / 1000;
                // The first pass only records the start of the interval and leaves the counters
                // alone.
                if (0 == lastClearTime)
                {
                    // set last clear time is now
                    lastClearTime = now;
                    prefStore.setLong(lastClearTimeKey, lastClearTime);
                    prefStore.commit();
                }
                else if (now - lastClearTime >= clearIntervalSeconds)
                {
                    // Once clearIntervalSeconds has passed, both counters restart at zero so old
                    // failures stop counting.
                    DebugLog.debug(tag, "Try to reset total request and fail request num!!!");
                    lastClearTime = now;
                    totalRequestNum = 0;
                    prefStore.setInt(totalRequestNumKey, totalRequestNum);
                    failRequestNum = 0;
                    prefStore.setInt(failRequestNumKey, failRequestNum);
                    prefStore.setLong(lastClearTimeKey, lastClearTime);
                    prefStore.commit();
                }
            }
        }
    }

    /**
     * initDomainList
     * <p>
     * Method function : 初始化域名列表
     * <p>
     * 
     * @param defaultDomains
     *            指定域名
     */
    private void initDomainList(String defaultDomains)
    {
        String tag = "DomainHelper2:initDomainList:" + domainKey;
        DebugLog.debug(tag, "Init domain list for : " + domainKey);
        String domainList = prefStore.preferences.getString(domainListKey, null);
        DebugLog.debug(tag, "Get domain list From share store is : " + domainList);
        // The stored list wins. defaultDomains is used only when nothing non-blank is saved.
        if (domainList == null || "".equals(domainList.trim()))
        {
            domainList = defaultDomains;
        }

        if (domainList != null)
        {
            if (null != domains)
            {
                domains.clear();
            }
            // init domains
            String[] temp = domainList.split(",");
            if (temp != null)
            {
                for (String nd : temp)
                {
                    // Skips blank entries from doubled or trailing commas.
                    if (nd == null || "".equals(nd.trim()))
                    {
                        continue;
                    }
                    if (!nd.startsWith("http://"))
                    {
                        nd = "http://" + nd;
                    }

                    if (!nd.endsWith("/"))
                    {
                        nd = nd + "/";
                    }
                    DebugLog.debug(tag, "Add domain:" + nd + " into list ");
                    domains.add(nd);
                }
            }
            // save doain list
            prefStore.setString(domainListKey, domainList);
            // The raw string is saved, so a default list becomes the stored list from then on.
            prefStore.commit();
        }
    }

    /**
     * getDomain
     * <p>
     * Method function : 获取域名
     * <p>
     * 
     * @return
     */
    public final synchronized String getDomain()
    {
        String result = null;
        String tag = "DomainHelper2:getDomain:" + domainKey;
        if (null == domains || domains.isEmpty())
        {
            DebugLog.debug(tag, "Domain List is null or empty,can no give domain");
            return result;
        }
        // 获取时间片
        long now = System.currentTimeMillis();
        int size = domains.size();
        // Picks a domain by the current milliseconds modulo the list size. For example, 3 domains
        // at a time ending in 1001 give index 2.
        int index = (int) (now % size);
        if (index >= 0 && index < size)
        {
            result = (String) domains.get(index);
        }

        // Checked before this request is counted, so the ratio covers earlier requests only.
        checkFailPercent();

        this.totalRequestNum++;
        this.prefStore.setInt(totalRequestNumKey, totalRequestNum);
        this.prefStore.commit();
        return result;
    }

    /**
     * reportFailedDomain
     * <p>
     * Method function : 报告失败域名
     * <p>
     * 
     * @param url
     */
    public final synchronized void reportFailedDomain(String url)
    {
        DebugLog.debug("DomainHelper2:setFailDomain:" + domainKey, "setFailDomain : " + url);

        // 当请求url为空时，直接忽略
        if (url == null || "".equals(url))
        {
            return;
        }
        // The url is only logged. Every report counts against the whole list.
        this.failRequestNum++;
        this.prefStore.setInt(failRequestNumKey, failRequestNum);
        this.prefStore.commit();
        checkFailPercent();
    }

    public final void updateDomainFromCdn()
    {
        String tag = "DomainHelper2:updateDomainFromCDN:" + domainKey;
        JSONObject jobj = null;
        // Up to three attempts, stopping at the first response that parses as JSON.
        int tryCount = 3;
        String cdn = null;
        for (int i = 0; i < tryCount; i++)
        {
            boolean success = false;
            try
            {
                String url = CdnConfig.getCdnUrl();
                if (null != url)
                {
                    cdn = cdnClient.fetch(url);
                }

                if (null != cdn)
                {
                    jobj = new JSONObject(cdn);
                    success = true;
                    DebugLog.debug(tag, "Fetch domain from CDN ok ");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (success)
                {
                    break;
                }
            }
        }

        // If every attempt failed, the list and counters stay unchanged.
        if (null == jobj)
        {
            return;
        }

        JSONArray array = null;
        StringBuffer resultBuffer = new StringBuffer();
        float newFailPercent = 0.0f;
        try
        {
            JSONObject domainLists = jobj.optJSONObject(CdnConfig.domainsRootKey);
            if (domainLists == null)
            {
                // A missing root object leaves everything untouched, including the counters.
                return;
            }
            array = domainLists.optJSONArray(domainKey);

            if (array != null)
            {
                int len = array.length();
                for (int i = 0; i < len; i++)
                {
                    String nd = array.getString(i);
                    if (nd == null || "".equals(nd.trim()))
                    {
                        continue;
                    }
                    nd = nd.trim();
                    if (!nd.startsWith("http://"))
                    {
                        nd = "http://" + nd;
                    }

                    if (!nd.endsWith("/"))
                    {
                        nd = nd + "/";
                    }

                    if (resultBuffer.length() > 0)
                    {
                        resultBuffer.append(",");
                    }
                    DebugLog.debug(tag, "Parse new domain :" + nd);
                    resultBuffer.append(nd);
                }
            }

            // optString returns "" for an absent key. Parsing "" throws, so newFailPercent stays
            // 0.
            String fail = domainLists.optString(domainKey + "_fail_percent");
            DebugLog.debug(tag, "Get fail percent from cdn:" + fail);
            if (fail != null)
            {
                try
                {
                    newFailPercent = Float.parseFloat(fail.trim());
                }
                catch (Exception e)
                {

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String resultDomainList = resultBuffer.toString();

        // Only a positive threshold replaces the stored one.
        if (newFailPercent > 0)
        {
            prefStore.editor.putFloat(failPercentKey, newFailPercent);
        }

        // An empty result keeps the previously stored list.
        if (resultDomainList != null && !"".equals(resultDomainList))
        {
            // save new domain list
            prefStore.setString(domainListKey, resultDomainList);
        }

        // reset fail request num,total request num,last clear time
        prefStore.setInt(failRequestNumKey, 0);
        prefStore.setInt(totalRequestNumKey, 0);
        prefStore.setLong(lastClearTimeKey, System.currentTimeMillis() / 1000);
        // The following init reloads everything. An empty resultDomainList falls back to the
        // stored list inside initDomainList.
        prefStore.commit();

        // update domain info
        init(resultDomainList);
    }

}
