package com.domain;

import com.domain.prefs.PrefStore;

/**
 * 
 * @describe: 域名注册器
 */
public final class DomainHelperRegistry
{
    private static PrefStore prefStore = null;
    /**
     * Shared static slots, both starting as null.
     */
    private static DomainHelperRegistry instance = null;
}
