/*
 * Stand-in for AMap's location SDK 1.x class com.amap.api.location.AMapLocation: an
 * android.location.Location that also carries the province and city of the fix, its city code
 * (always null here) and its error (getAMapException().getErrorCode() is always 0).
 * Whoever delivers a fix (a test or the launcher, through LocationManagerProxy.deliver) fills it
 * with the setters, the coordinates with Location's setLatitude/setLongitude.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private String province;
	private String city;
	private final AMapLocException aMapException = new AMapLocException();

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
		return null;
	}

	public AMapLocException getAMapException() {
		return aMapException;
	}
}
