package com.peldevia.filter;

import android.content.Context;
import android.util.Log;

import com.peldevia.editor.R;
import com.peldevia.filtertool.BaseFilterTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The filters of the filter bar, each read from its own text file in res/raw (R.raw.amaro is
 * res/raw/amaro.txt, and so on).
 *
 * File format (ASCII, one setting per line, '#' starts a comment, blank lines are skipped):
 * <pre>
 * rgb 0:0 64:56 192:206 255:255   tone curve for all three channels
 * r 0:12 255:248                  tone curve for red, applied after the rgb curve
 * g ...                           green
 * b ...                           blue
 * brightness 6                    added to every channel after the curves (-255..255)
 * saturation 1.2                  1 keeps the colours, 0 gives grey
 * hue -5                          degrees the hue is turned by
 * </pre>
 * A curve is two or more control points input:output (0..255) with rising inputs; between the
 * points it is a monotone cubic (it never overshoots), outside them it keeps the end values.
 * Every line is optional; a missing curve leaves its channel as it is.
 */
public class FilterManager {
	private static final String TAG = "FilterManager";

	/** The unchanged photo; its name is the one PhotoEditor compares with. */
	public static final BaseFilterTool lensFilter = new BaseFilterTool("LensFilter ",
			R.drawable.edit_filters_normal, null, null, null, 1f, 0f);

	private static final String[] NAMES = { "Amaro", "Brannan", "Earlybird", "1977", "Hefe",
			"Hudson", "Inkwell", "Kelvin", "Lo-Fi", "Mayfair", "Nashville", "Rise", "Sierra",
			"Sutro", "Toaster", "Valencia", "Walden", "Willow", "X-Pro II" };

	// {raw file, icon} in the order of NAMES
	private static final int[][] FILES = {
			{ R.raw.amaro, R.drawable.edit_filters_amaro },
			{ R.raw.brannan, R.drawable.edit_filters_brannan },
			{ R.raw.earlybird, R.drawable.edit_filters_earlybird },
			{ R.raw.f1977, R.drawable.edit_filters_1977 },
			{ R.raw.hefe, R.drawable.edit_filters_hefe },
			{ R.raw.hudson, R.drawable.edit_filters_hudson },
			{ R.raw.inkwell, R.drawable.edit_filters_inkwell },
			{ R.raw.kelvin, R.drawable.edit_filters_kelvin },
			{ R.raw.lofi, R.drawable.edit_filters_lofi },
			{ R.raw.mayfair, R.drawable.edit_filters_mayfair },
			{ R.raw.nashville, R.drawable.edit_filters_nashville },
			{ R.raw.rise, R.drawable.edit_filters_rise },
			{ R.raw.sierra, R.drawable.edit_filters_sierra },
			{ R.raw.sutro, R.drawable.edit_filters_sutro },
			{ R.raw.toaster, R.drawable.edit_filters_toaster },
			{ R.raw.valencia, R.drawable.edit_filters_valencia },
			{ R.raw.walden, R.drawable.edit_filters_walden },
			{ R.raw.willow, R.drawable.edit_filters_willow },
			{ R.raw.xpro2, R.drawable.edit_filters_xproii } };

	private static Vector<BaseFilterTool> sTools;

	/**
	 * Reads the filter files once; later calls keep the list already read. A file that cannot
	 * be read is left out.
	 */
	public static void InitializeTools(Context context) {
		if (sTools != null) {
			return;
		}
		Vector<BaseFilterTool> tools = new Vector<BaseFilterTool>();
		for (int i = 0; i < FILES.length; i++) {
			try {
				tools.add(readTool(context, NAMES[i], FILES[i][0], FILES[i][1]));
			} catch (IOException e) {
				Log.e(TAG, "cannot read filter " + NAMES[i], e);
			}
		}
		sTools = tools;
	}

	/** null until InitializeTools has run. */
	public static Vector<BaseFilterTool> GetFilterTools() {
		return sTools;
	}

	private static BaseFilterTool readTool(Context context, String name, int rawId, int icon)
			throws IOException {
		int[] rgb = null, red = null, green = null, blue = null;
		int brightness = 0;
		float saturation = 1f, hue = 0f;
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources()
				.openRawResource(rawId), "US-ASCII"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int comment = line.indexOf('#');
				if (comment >= 0) {
					line = line.substring(0, comment);
				}
				String[] t = line.trim().split("\\s+");
				if (t[0].length() == 0) {
					continue;
				}
				if (t[0].equals("rgb")) {
					rgb = curve(t);
				} else if (t[0].equals("r")) {
					red = curve(t);
				} else if (t[0].equals("g")) {
					green = curve(t);
				} else if (t[0].equals("b")) {
					blue = curve(t);
				} else if (t[0].equals("brightness")) {
					brightness = Integer.parseInt(t[1]);
				} else if (t[0].equals("saturation")) {
					saturation = Float.parseFloat(t[1]);
				} else if (t[0].equals("hue")) {
					hue = Float.parseFloat(t[1]);
				}
			}
		} finally {
			reader.close();
		}
		return new BaseFilterTool(name, icon, table(rgb, red, brightness),
				table(rgb, green, brightness), table(rgb, blue, brightness), saturation, hue);
	}

	// 通道表 = channel(rgb(i)) + brightness
	private static int[] table(int[] rgb, int[] channel, int brightness) {
		int[] out = new int[256];
		for (int i = 0; i < 256; i++) {
			int v = rgb != null ? rgb[i] : i;
			v = (channel != null ? channel[v] : v) + brightness;
			out[i] = v < 0 ? 0 : (v > 255 ? 255 : v);
		}
		return out;
	}

	/**
	 * Points "in:out" from t[1] on, as a 256-entry monotone cubic (Fritsch-Carlson) table.
	 */
	private static int[] curve(String[] t) {
		int n = t.length - 1;
		float[] x = new float[n];
		float[] y = new float[n];
		for (int i = 0; i < n; i++) {
			String[] p = t[i + 1].split(":");
			x[i] = Integer.parseInt(p[0]);
			y[i] = Integer.parseInt(p[1]);
		}
		// secants, then tangents
		float[] d = new float[n - 1];
		for (int i = 0; i < n - 1; i++) {
			d[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]);
		}
		float[] m = new float[n];
		m[0] = d[0];
		m[n - 1] = d[n - 2];
		for (int i = 1; i < n - 1; i++) {
			m[i] = d[i - 1] * d[i] <= 0 ? 0 : (d[i - 1] + d[i]) / 2;
		}
		for (int i = 0; i < n - 1; i++) {
			if (d[i] == 0) {
				m[i] = 0;
				m[i + 1] = 0;
			} else {
				float a = m[i] / d[i];
				float b = m[i + 1] / d[i];
				float s = a * a + b * b;
				if (s > 9) {
					float k = 3 / (float) Math.sqrt(s);
					m[i] = k * a * d[i];
					m[i + 1] = k * b * d[i];
				}
			}
		}
		int[] out = new int[256];
		int k = 0;
		for (int i = 0; i < 256; i++) {
			float v;
			if (i <= x[0]) {
				v = y[0];
			} else if (i >= x[n - 1]) {
				v = y[n - 1];
			} else {
				while (i > x[k + 1]) {
					k++;
				}
				float h = x[k + 1] - x[k];
				float s = (i - x[k]) / h;
				float s2 = s * s;
				float s3 = s2 * s;
				v = (2 * s3 - 3 * s2 + 1) * y[k] + (s3 - 2 * s2 + s) * h * m[k]
						+ (-2 * s3 + 3 * s2) * y[k + 1] + (s3 - s2) * h * m[k + 1];
			}
			int iv = Math.round(v);
			out[i] = iv < 0 ? 0 : (iv > 255 ? 255 : iv);
		}
		return out;
	}
}
