package com.galmeza.push;

import android.content.Context;

import com.domain.DomainHelper;
import com.galmeza.util.AppUtils;

/**
 * One DomainHelper for the push-service domains (meta-data com.push.service.domains), shared by
 * every ResourceService.
 */
public final class PushDomainManager {

    private static String pushDomainKey = "push_domain";
    private static PushDomainManager instance = null;

    private DomainHelper helper;

    private PushDomainManager(Context context) {
        helper = new DomainHelper(context, pushDomainKey, AppUtils.getPushServiceDomains(context));
    }

    public static synchronized PushDomainManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushDomainManager(context.getApplicationContext());
        }
        return instance;
    }

    public final String getHttpDomain() {
        return helper.getDomain();
    }

    /**
     * Counts a failed request; the URL is only logged by DomainHelper.
     */
    public final void reportFailedDomain(String failedUrl) {
        helper.reportFailedDomain(failedUrl);
    }
}
