// Stand-in for the Baidu location SDK's BDLocation: one location fix (bd09ll coordinates plus address parts).
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String cityCode;
	private final String addrStr;
	private String district;

	/** Not in the app's calls: builds a fix, e.g. for LocationClient.setDefaultLocation. */
	public BDLocation(double latitude, double longitude, String province, String city, String cityCode, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.cityCode = cityCode;
		this.addrStr = addrStr;
	}

	/** Not in the app's calls: the same with the district (区县), e.g. 海淀区. */
	public BDLocation(double latitude, double longitude, String province, String city, String district, String cityCode, String addrStr) {
		this(latitude, longitude, province, city, cityCode, addrStr);
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}

	@Override
	public String toString() {
		return "BDLocation(" + latitude + "," + longitude + " " + province + " " + city + " " + cityCode + " " + addrStr + ")";
	}
}
