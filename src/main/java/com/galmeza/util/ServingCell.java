package com.galmeza.util;

public final class ServingCell {
	
	private DeviceInfoProvider owner;
	
	public ServingCell(DeviceInfoProvider owner) {
		this.owner = owner;
	}

	public int mcc;
	public int mnc;
	public int lac;
	public int cid;

}
