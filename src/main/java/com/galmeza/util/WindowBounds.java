package com.galmeza.util;

public final class WindowBounds {
	
	private DeviceInfoProvider owner;
	
	public WindowBounds(DeviceInfoProvider owner) {
		this.owner = owner;
	}

	public int left;
	public int top;
	public int right;
	public int bottom;

}
