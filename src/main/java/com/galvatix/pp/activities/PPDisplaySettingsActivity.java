/*
 * Shows and edits two display preferences: the image-loading mode (always, never, Wi-Fi only) and
 * the text size (big, middle, small). On creation it wires every option row and the back button to
 * one click handler, then reads the stored values and marks the matching rows. Each click saves
 * the new value first and then repaints the marks with that same value, so the screen shows what
 * was just stored. The back button only finishes the screen.
 */
package com.galvatix.pp.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatix.pp.R;
import com.galvatix.pp.config.CharacterStyleConfig;
import com.galvatix.pp.utils.ImageLoadSettings;

import roboguice.inject.InjectView;

public class PPDisplaySettingsActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.btn_menu)
	Button mBackButton;

	@InjectView(R.id.btn_function)
	Button mFuncButton;

	@InjectView(R.id.windowTitle)
	TextView mTitle;

	@InjectView(R.id.always_load)
	RelativeLayout mAlwaysLoadItem;

	@InjectView(R.id.never_load)
	RelativeLayout mNeverLoadItem;

	@InjectView(R.id.wifi_load)
	RelativeLayout mWifiLoadItem;

	@InjectView(R.id.icon_always_load)
	ImageView mIconAlwaysLoad;

	@InjectView(R.id.icon_never_load)
	ImageView mIconNeverLoad;

	@InjectView(R.id.icon_wifi_load)
	ImageView mIconWifiLoad;

	@InjectView(R.id.small_fonts)
	RelativeLayout small_fonts;

	@InjectView(R.id.normal_fonts)
	RelativeLayout normal_fonts;

	@InjectView(R.id.big_fonts)
	RelativeLayout big_fonts;

	@InjectView(R.id.small_fonts_text)
	TextView small_fonts_text;

	@InjectView(R.id.normal_fonts_text)
	TextView normal_fonts_text;

	@InjectView(R.id.big_fonts_text)
	TextView big_fonts_text;

	@InjectView(R.id.icon_small_fonts)
	ImageView icon_small_fonts;

	@InjectView(R.id.icon_normal_fonts)
	ImageView icon_normal_fonts;

	@InjectView(R.id.icon_big_fonts)
	ImageView icon_big_fonts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_settings);

		// init only sets up the header and the click listeners; initLastSettings then paints the
		// check marks from the stored values.
		init();
		initLastSettings();

	}

	private void init() {

		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setBackgroundResource(R.drawable.selector_button_back);

		// This screen uses only the back button, so the function button is removed from the
		// header.
		mFuncButton.setVisibility(View.GONE);

		mTitle.setText("显示设置");

		mAlwaysLoadItem.setOnClickListener(this);

		mNeverLoadItem.setOnClickListener(this);

		mWifiLoadItem.setOnClickListener(this);

		mBackButton.setOnClickListener(this);

		big_fonts.setOnClickListener(this);

		normal_fonts.setOnClickListener(this);

		small_fonts.setOnClickListener(this);

	}

	private void initLastSettings() {
		// The stored image mode and font style drive the same painters that the click handler
		// uses, so the first display and later clicks mark rows the same way.
		int flagImage = ImageLoadSettings.getSettings(this);

		setImageCheckedIconBySettins(flagImage);

		String flagFont = CharacterStyleConfig.getCharacterStyle();

		setFontCheckedIconBySettins(flagFont);

	}

	/**
	 * 设置选中的显示图片设置
	 */
	private void setImageCheckedIconBySettins(int flag) {
		// Exactly one of the three check icons is made visible. INVISIBLE rather than GONE keeps
		// each hidden icon's space in the row. A flag that matches none of the cases changes
		// nothing, leaving the icons as the layout declares them.
		switch (flag) {
		case ImageLoadSettings.ALWAYS_LOAD:
			mIconAlwaysLoad.setVisibility(View.VISIBLE);
			mIconNeverLoad.setVisibility(View.INVISIBLE);
			mIconWifiLoad.setVisibility(View.INVISIBLE);
			break;
		case ImageLoadSettings.NEVER_LOAD:
			mIconNeverLoad.setVisibility(View.VISIBLE);
			mIconAlwaysLoad.setVisibility(View.INVISIBLE);
			mIconWifiLoad.setVisibility(View.INVISIBLE);
			break;
		case ImageLoadSettings.LOAD_ON_WIFI:
			mIconWifiLoad.setVisibility(View.VISIBLE);
			mIconAlwaysLoad.setVisibility(View.INVISIBLE);
			mIconNeverLoad.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * 设置选中的显示字体设置
	 */

	private void setFontCheckedIconBySettins(String flag) {
		// Like the image marks, the chosen size gets its icon shown and its label in the selected
		// colour, and the other two go back to the normal colour. Only "big" and "middle" are
		// tested; any other string lands in the last branch and marks the small row.
		Resources res = getResources();

		if (flag.equals("big")) {
			icon_big_fonts.setVisibility(View.VISIBLE);
			icon_normal_fonts.setVisibility(View.INVISIBLE);
			icon_small_fonts.setVisibility(View.INVISIBLE);

			big_fonts_text.setTextColor(res.getColor(R.color.config_textselect));
			normal_fonts_text.setTextColor(res.getColor(R.color.config_text));
			small_fonts_text.setTextColor(res.getColor(R.color.config_text));
		} else if (flag.equals("middle")) {
			icon_big_fonts.setVisibility(View.INVISIBLE);
			icon_normal_fonts.setVisibility(View.VISIBLE);
			icon_small_fonts.setVisibility(View.INVISIBLE);

			big_fonts_text.setTextColor(res.getColor(R.color.config_text));
			normal_fonts_text.setTextColor(res
					.getColor(R.color.config_textselect));
			small_fonts_text.setTextColor(res.getColor(R.color.config_text));
		} else {
			icon_big_fonts.setVisibility(View.INVISIBLE);
			icon_normal_fonts.setVisibility(View.INVISIBLE);
			icon_small_fonts.setVisibility(View.VISIBLE);

			big_fonts_text.setTextColor(res.getColor(R.color.config_text));
			normal_fonts_text.setTextColor(res.getColor(R.color.config_text));
			small_fonts_text.setTextColor(res
					.getColor(R.color.config_textselect));
		}

	}

	@Override
	public void onClick(View v) {
		// Each option saves before repainting. The string passed to both calls must be one that
		// setFontCheckedIconBySettins tests, or that falls into its last branch.
		switch (v.getId()) {

		case R.id.always_load:
			ImageLoadSettings.saveSettings(this, ImageLoadSettings.ALWAYS_LOAD);
			setImageCheckedIconBySettins(ImageLoadSettings.ALWAYS_LOAD);
			break;
		case R.id.never_load:
			ImageLoadSettings.saveSettings(this, ImageLoadSettings.NEVER_LOAD);
			setImageCheckedIconBySettins(ImageLoadSettings.NEVER_LOAD);
			break;
		case R.id.wifi_load:
			ImageLoadSettings.saveSettings(this, ImageLoadSettings.LOAD_ON_WIFI);
			setImageCheckedIconBySettins(ImageLoadSettings.LOAD_ON_WIFI);
			break;
		case R.id.big_fonts:
			CharacterStyleConfig.saveCharacterStyle("big");
			setFontCheckedIconBySettins("big");
			break;
		case R.id.normal_fonts:
			CharacterStyleConfig.saveCharacterStyle("middle");
			setFontCheckedIconBySettins("middle");
			break;
		case R.id.small_fonts:
			// The small row stores "samll". It is marked correctly because the font painter sends
			// every value other than "big" and "middle" to the small branch.
			CharacterStyleConfig.saveCharacterStyle("samll");
			setFontCheckedIconBySettins("samll");
			break;
		case R.id.btn_menu:
			finish();
			break;
		default:
			break;
		}
	}

}
