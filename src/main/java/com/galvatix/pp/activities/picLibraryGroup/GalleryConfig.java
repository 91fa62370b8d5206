/*
 * Static screen width and height values shared by gallery code.
 */
package com.galvatix.pp.activities.picLibraryGroup;

/**
 * 屏幕宽高配置
 */
public class GalleryConfig {
	public static int screenWidth;
	public static int screenHeight;
}
