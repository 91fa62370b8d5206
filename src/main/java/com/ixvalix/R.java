package com.ixvalix;

/**
 * Central registry of all resource IDs.
 */
public final class R {

	public static final class style {
		public static final int AppTheme = 0x7f0a0031;
	}

	/* 字符串值
	 */
	public static final class string {
		public static final int app_name = 0x7f0b0067;
	}
}
