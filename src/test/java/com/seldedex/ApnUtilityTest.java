package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.TelephonyProvider;

@RunWith(RobolectricTestRunner.class)
public class ApnUtilityTest {

	private static final String PERMISSION = "android.permission.WRITE_APN_SETTINGS";
	private final Application app = RuntimeEnvironment.getApplication();
	private ApnUtility apn;

	/** The telephony stand-in, keeping every cursor that it hands out. */
	public static class RecordingProvider extends TelephonyProvider {
		/**
		 * The list is static and shared across tests, so setUp clears it before each one.
		 */
		static final List<Cursor> handedOut = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
			handedOut.add(c);
			return c;
		}
	}

	@Before
	public void setUp() {
		RecordingProvider.handedOut.clear();
		// A fresh provider is registered each test so the APN rows start empty.
		Robolectric.setupContentProvider(RecordingProvider.class, TelephonyProvider.AUTHORITY);
		apn = new ApnUtility(app);
	}

	private void simOperator(String operator) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
	}

	/**
	 * Returns the first row's name, apn, mcc, mnc and numeric joined by spaces. The cursor is
	 * closed even when the assert fails.
	 */
	private String row(Uri uri) {
		Cursor c = app.getContentResolver().query(uri, null, null, null, null);
		try {
			assertTrue(c.moveToFirst());
			return c.getString(c.getColumnIndex("name")) + " " + c.getString(c.getColumnIndex("apn")) + " "
					+ c.getString(c.getColumnIndex("mcc")) + " "
					+ c.getString(c.getColumnIndex("mnc")) + " " + c.getString(c.getColumnIndex("numeric"));
		} finally {
			c.close();
		}
	}

	@Test
	public void defaultApnIsInsertedFoundAndPreferred() {
		shadowOf(app).grantPermissions(PERMISSION);
		// Operator 46007 is expected to split into mcc 460 and mnc 07, with 46007 kept as numeric.
		simOperator("46007");
		int id = apn.insertDefaultApn();
		assertTrue(id > 0);
		assertEquals("cmnet cmnet 460 07 46007", row(Uri.parse("content://telephony/carriers/" + id)));
		// Looking up the same default fields gives back the inserted id.
		assertEquals(id, apn.findApnId(apn.getDefaultApn()));

		// the LIKE match only narrows: a name, apn or type that differs finds nothing
		ApnInfo other = apn.getDefaultApn();
		other.setApn("cmne");
		assertEquals(-1, apn.findApnId(other));

		// After setting it preferred, reading preferapn returns the same row.
		assertTrue(apn.setPreferredApn(id));
		assertEquals("cmnet cmnet 460 07 46007", row(Uri.parse("content://telephony/carriers/preferapn")));
		// every lookup closes its cursor, found or not
		for (Cursor c : RecordingProvider.handedOut) {
			assertTrue(c.isClosed());
		}
	}

	@Test
	public void unknownSimOperatorGetsTheDefaultMccMnc() {
		shadowOf(app).grantPermissions(PERMISSION);
		simOperator("");
		int id = apn.insertDefaultApn();
		// An empty operator gives mcc 460 and mnc 02, and numeric stays empty, so the row text
		// ends in a space.
		assertEquals("cmnet cmnet 460 02 ", row(Uri.parse("content://telephony/carriers/" + id)));
	}

	@Test
	public void nothingIsWrittenWithoutWriteApnSettings() {
		shadowOf(app).denyPermissions(PERMISSION);
		simOperator("46007");
		// Without the permission, the insert reports -1 and setting the preferred APN reports
		// false.
		assertEquals(-1, apn.insertDefaultApn());
		assertFalse(apn.setPreferredApn(1));
	}

	@Test
	public void isCmwapOnlyForTheCmwapApn() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(info).setExtraInfo("cmwap");
		// An active mobile network whose extra info is cmwap counts as cmwap.
		assertTrue(ApnUtility.isCmwap(app));
		shadowOf(info).setExtraInfo("cmnet");
		assertFalse(ApnUtility.isCmwap(app));
		// With no active network the answer is false, and the call doesn't throw.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(ApnUtility.isCmwap(app));
	}
}
