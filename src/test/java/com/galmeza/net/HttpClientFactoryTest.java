package com.galmeza.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.TelephonyProvider;

@RunWith(RobolectricTestRunner.class)
public class HttpClientFactoryTest {

    @Test
    public void wapApnRoutesThroughTheApnProxy() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TelephonyProvider.class, TelephonyProvider.AUTHORITY);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo("cmwap");
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        ContentValues row = new ContentValues();
        row.put("proxy", "127.0.0.1");
        Uri uri = app.getContentResolver().insert(Uri.parse("content://telephony/carriers"), row);
        ContentValues prefer = new ContentValues();
        prefer.put("apn_id", Long.parseLong(uri.getLastPathSegment()));
        app.getContentResolver().update(Uri.parse("content://telephony/carriers/preferapn"), prefer, null, null);

        assertEquals(new HttpHost("127.0.0.1", 80),
                HttpClientFactory.createClient(app).getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
    }
}
