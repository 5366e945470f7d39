/*
 * Stand-in for AMap's location SDK 1.x class com.amap.api.location.AMapLocation: an
 * android.location.Location that also carries the province, city and city code of the fix and
 * its error (getAMapException().getErrorCode() is 0 unless setAMapException says otherwise).
 * Whoever delivers a fix (a test or the launcher, through LocationManagerProxy.deliver) fills it
 * with the setters, the coordinates with Location's setLatitude/setLongitude.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private String province;
	private String city;
	private String cityCode;
	private AMapLocException aMapException = new AMapLocException();

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public AMapLocException getAMapException() {
		return aMapException;
	}

	public void setAMapException(AMapLocException aMapException) {
		this.aMapException = aMapException;
	}
}
