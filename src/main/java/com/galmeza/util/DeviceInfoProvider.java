package com.galmeza.util;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * Reads the serving cell: ServingCell carries lac, cid, mcc and mnc (the order ResourceService
 * sends them in).
 */
public final class DeviceInfoProvider {

	private Context context;

	public DeviceInfoProvider(Context context) {
		this.context = context;
	}

	/**
	 * Fields stay 0 when the operator code or a GSM cell is not known.
	 */
	public final ServingCell getServingCell() {
		ServingCell cell = new ServingCell(this);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		if (operator != null && operator.length() > 3) {
			cell.mcc = Integer.parseInt(operator.substring(0, 3));
			cell.mnc = Integer.parseInt(operator.substring(3));
		}
		CellLocation location = tm.getCellLocation();
		if (location instanceof GsmCellLocation) {
			cell.lac = ((GsmCellLocation) location).getLac();
			cell.cid = ((GsmCellLocation) location).getCid();
		}
		return cell;
	}
}
