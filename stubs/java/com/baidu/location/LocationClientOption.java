// Stand-in for the Baidu location SDK's LocationClientOption. Only the address flag changes
// the result: the fix is the platform's own (no bd09ll conversion), whatever the mode.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * Only Battery_Saving exists; the library also has Hight_Accuracy and Device_Sensors.
	 */
	public enum LocationMode {
		Battery_Saving
	}

	LocationMode locationMode;
	String coorType;
	boolean needDeviceDirect;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
