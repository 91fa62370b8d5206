/*
 * Three mutable static int quality levels, each 0 until assigned.
 */
package com.peldevia.editor;

public class ImageQuality {
	
	public static int Low;
	public static int Medium;
	public static int High;
}
