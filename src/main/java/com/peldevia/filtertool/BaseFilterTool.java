package com.peldevia.filtertool;

/**
 * One entry of the filter bar: its name, icon and the colour change it makes. The change is a
 * 256-entry table per channel (tone curves with brightness folded in, built by FilterManager)
 * followed by a saturation/hue colour matrix. Tools compare by identity.
 */
public class BaseFilterTool {
	private final String mDescription;
	private final int mIcon;
	// null: channel unchanged
	private final int[] mRed;
	private final int[] mGreen;
	private final int[] mBlue;
	// 3x3 row-major, null when saturation is 1 and hue 0
	private final float[] mMatrix;

	/**
	 * @param saturation 1 keeps the colours, 0 gives grey
	 * @param hue degrees the hue is turned by
	 */
	public BaseFilterTool(String description, int icon, int[] red, int[] green, int[] blue,
			float saturation, float hue) {
		mDescription = description;
		mIcon = icon;
		mRed = red;
		mGreen = green;
		mBlue = blue;
		mMatrix = (saturation == 1f && hue == 0f) ? null : colorMatrix(saturation, hue);
	}

	public String GetDescription() {
		return mDescription;
	}

	/** Drawable id of the icon. */
	public int getIcon() {
		return mIcon;
	}

	/**
	 * Changes ARGB pixels in place; alpha is kept.
	 */
	public void apply(int[] argb) {
		float[] m = mMatrix;
		for (int i = 0; i < argb.length; i++) {
			int p = argb[i];
			int r = (p >> 16) & 0xff;
			int g = (p >> 8) & 0xff;
			int b = p & 0xff;
			if (mRed != null) r = mRed[r];
			if (mGreen != null) g = mGreen[g];
			if (mBlue != null) b = mBlue[b];
			if (m != null) {
				int nr = clamp(m[0] * r + m[1] * g + m[2] * b);
				int ng = clamp(m[3] * r + m[4] * g + m[5] * b);
				int nb = clamp(m[6] * r + m[7] * g + m[8] * b);
				r = nr;
				g = ng;
				b = nb;
			}
			argb[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
		}
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : (v > 255 ? 255 : (int) (v + 0.5f));
	}

	/**
	 * Hue rotation about the grey axis times saturation, both with the luminance weights
	 * 0.213/0.715/0.072 (as in the CSS/SVG filter definitions), so grey stays grey.
	 */
	private static float[] colorMatrix(float s, float hue) {
		float[] sat = {
				0.213f + 0.787f * s, 0.715f - 0.715f * s, 0.072f - 0.072f * s,
				0.213f - 0.213f * s, 0.715f + 0.285f * s, 0.072f - 0.072f * s,
				0.213f - 0.213f * s, 0.715f - 0.715f * s, 0.072f + 0.928f * s };
		double rad = Math.toRadians(hue);
		float c = (float) Math.cos(rad);
		float n = (float) Math.sin(rad);
		float[] rot = {
				0.213f + c * 0.787f - n * 0.213f, 0.715f - c * 0.715f - n * 0.715f, 0.072f - c * 0.072f + n * 0.928f,
				0.213f - c * 0.213f + n * 0.143f, 0.715f + c * 0.285f + n * 0.140f, 0.072f - c * 0.072f - n * 0.283f,
				0.213f - c * 0.213f - n * 0.787f, 0.715f - c * 0.715f + n * 0.715f, 0.072f + c * 0.928f + n * 0.072f };
		float[] m = new float[9];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				m[i * 3 + j] = rot[i * 3] * sat[j] + rot[i * 3 + 1] * sat[3 + j] + rot[i * 3 + 2] * sat[6 + j];
			}
		}
		return m;
	}
}
