/*
 * Small helpers shared by the platform sharers.
 */
package com.zaltevel.plugin.share.tool;

public class HTUtils {
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
