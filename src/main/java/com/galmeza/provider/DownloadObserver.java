/*
 * Defines a ContentObserver whose change callback only passes the event on to the base class,
 * delivering it on the handler given at construction.
 */
package com.galmeza.provider;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.HashMap;

/**
 * 下载监视器
 * 
 */
public final class DownloadObserver extends ContentObserver {
    /**
     * Static and public, so one map is shared by every instance and by any class that can reach
     * it.
     */
    public static HashMap observers = new HashMap();

    public DownloadObserver(Handler handler) {
        super(handler );
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }
}
