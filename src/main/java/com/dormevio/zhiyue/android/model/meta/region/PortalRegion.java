/*
 * Carries only a region name, set from outside and read through getName.
 */
package com.dormevio.zhiyue.android.model.meta.region;

/**
 * The user's region.
 */
public class PortalRegion {

	String name;

	public String getName() {
		return name;
	}
}
