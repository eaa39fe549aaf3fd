/*
 * Returns a domain for a group key by delegating to one DomainHelper for log events and one for
 * session events, each built from a domain list read from settings in the constructor. A failed
 * domain is reported back to the helper of the same group.
 */
package com.evvanix.config;

import android.content.Context;

import com.domain.DomainHelper;
import com.evvanix.settings.SettingsUtils;

/**
 * Holds one DomainHelper per group. The keys below are the only values getValue and
 * reportFailedDomain act on.
 */
public final class DomainStore {

    /**
     * Group keys; EventRouter maps each event code to one of these two values.
     */
    public static String logDomainKey = "log_domain";
    public static String sessionDomainKey = "session_domain";

    private DomainHelper logStore = null;
    private DomainHelper sessionStore = null;

    private Context context;

    public DomainStore(Context context) {
        this.context = context;
        String logDomains = SettingsUtils.getLogDomains(this.context);
        if (logStore == null) {

            logStore = new DomainHelper(this.context, logDomainKey, logDomains);
        }

        String sessionDomains = SettingsUtils.getSessionDomains(this.context);
        if (sessionStore == null) {

            sessionStore = new DomainHelper(this.context, sessionDomainKey,
                    sessionDomains);

        }
    }

    /**
     * Returns null for a null, empty or unknown key; otherwise it returns the current domain from
     * that group's helper.
     */
    public final String getValue(String key) {

        String domain = null;
        if (key == null || "".equals(key)) {

            return null;
        }
        if (logDomainKey.equals(key)) {

            domain = logStore.getDomain();
        } else if (sessionDomainKey.equals(key)) {

            domain = sessionStore.getDomain();

        }

        return domain;
    }

    /**
     * A key matching neither group, including null, does nothing.
     */
    public final void reportFailedDomain(String domain, String key) {

        if (logDomainKey.equals(key)) {

            logStore.reportFailedDomain(domain);
        } else if (sessionDomainKey.equals(key)) {

            sessionStore.reportFailedDomain(domain);

        }

    }

}
