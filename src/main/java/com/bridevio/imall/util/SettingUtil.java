/*
 * Holds the settings key for the business-hours description.
 */
package com.bridevio.imall.util;

public class SettingUtil {

	

	/** 营业时间 */
	public static final String KEY_PARAM_MAINTAIN_DESC = "maintain_desc";
	

}
