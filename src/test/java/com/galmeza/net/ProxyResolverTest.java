package com.galmeza.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.apache.http.HttpHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.TelephonyProvider;

@RunWith(RobolectricTestRunner.class)
public class ProxyResolverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(TelephonyProvider.class, TelephonyProvider.AUTHORITY);
	}

	private void network(int type, String extra) {
		// A connected network of the given type. Its extra info is the APN name the resolver
		// reads.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(extra);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private void preferApnWithProxy(String proxy) {
		ContentValues row = new ContentValues();
		row.put("name", "wap");
		row.put("proxy", proxy);
		// The insert returns a URI ending in the new row's id, and preferapn is then pointed at
		// that id.
		Uri uri = app.getContentResolver().insert(Uri.parse("content://telephony/carriers"), row);
		ContentValues prefer = new ContentValues();
		prefer.put("apn_id", Long.parseLong(uri.getLastPathSegment()));
		app.getContentResolver().update(Uri.parse("content://telephony/carriers/preferapn"), prefer, null, null);
	}

	@Test
	public void wapApnUsesThePreferredApnProxyOrElseTheTable() {
		network(ConnectivityManager.TYPE_MOBILE, "ctwap");
		preferApnWithProxy("127.0.0.1");
		HttpHost host = ProxyResolver.resolveHost(app);
		// The stored proxy has no port, and the resolver is expected to use port 80.
		assertEquals("127.0.0.1:80", host.getHostName() + ":" + host.getPort());
		// With the second preferred row, the test expects a host other than the stored proxy text:
		// the table's entry for ctwap.
		preferApnWithProxy("wap.proxy");
		assertEquals("10.0.0.200", ProxyResolver.resolveHost(app).getHostName());
	}

	@Test
	public void wifiAndUnlistedApnsGiveNoProxy() {
		preferApnWithProxy("127.0.0.1");
		// Wi-Fi gives no proxy even though a preferred APN with a proxy exists.
		network(ConnectivityManager.TYPE_WIFI, "cmwap");
		assertNull(ProxyResolver.resolveHost(app));
		// A mobile connection on cmnet also gives no proxy.
		network(ConnectivityManager.TYPE_MOBILE, "cmnet");
		assertNull(ProxyResolver.resolveHost(app));
	}
}
