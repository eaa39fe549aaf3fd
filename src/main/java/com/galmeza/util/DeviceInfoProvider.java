package com.galmeza.util;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * Reads the serving cell: WindowBounds carries lac in right, cid in bottom, mcc in left and mnc
 * in top (the order ResourceService sends them in).
 */
public final class DeviceInfoProvider {

	private Context context;

	public DeviceInfoProvider(Context context) {
		this.context = context;
	}

	/**
	 * Fields stay 0 when the operator code or a GSM cell is not known.
	 */
	public final WindowBounds getWindowBounds() {
		WindowBounds bounds = new WindowBounds(this);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		if (operator != null && operator.length() > 3) {
			bounds.left = Integer.parseInt(operator.substring(0, 3));
			bounds.top = Integer.parseInt(operator.substring(3));
		}
		CellLocation location = tm.getCellLocation();
		if (location instanceof GsmCellLocation) {
			bounds.right = ((GsmCellLocation) location).getLac();
			bounds.bottom = ((GsmCellLocation) location).getCid();
		}
		return bounds;
	}
}
