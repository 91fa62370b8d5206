/*
 * Shows one local image full screen in a web view, with a back button and a save button that a
 * single tap hides or shows. onCreate builds the page through initView before wiring any
 * listeners. Touches on the web view go to a gesture detector. Saving sets a flag that onDestroy
 * passes on when it clears old files.
 */
package com.galvatix.pp.activities.ui.model.showView;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.utils.FileUtil;
import com.galvatix.pp.views.MyWebView;

public class PPWebViewImageActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	private MyWebView webView;
	private Button back;
	private Button save;
	private String url;
	private GestureDetector gestureScanner;
	private String orgUrl;
	/**
	 * Set after the save button gets past the storage check; onDestroy passes its negation to
	 * BigImageShowActivity.delOldFile, so it stays false if nothing was saved.
	 */
	private boolean savePic;
	final String mimeType = "text/html";
	final String encoding = "utf-8";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Must run before the web view gets its touch listener below, because it is what assigns
		// webView.
		initView();
		back = (Button) findViewById(R.id.btn_menu);
		save = (Button) findViewById(R.id.btn_function);
		save.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.pp_xml_imageshow_back);
		save.setBackgroundResource(R.drawable.pp_xml_imageshow_save);
		save.setText("保存");
		findViewById(R.id.top).setBackgroundDrawable(null);
		save.setTextColor(getResources().getColor(R.color.save_btn));
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		webView.setOnTouchListener(this);
		// Only the double-tap callbacks matter here: a confirmed single tap toggles the buttons
		// through displayTop, and a double tap is only logged and consumed.
		gestureScanner = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener());
		gestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			public boolean onDoubleTap(MotionEvent e) {
				Log.e("test", "onDoubleTap");
				return true;
			}

			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.e("test", "onSingleTapConfirmed");
				displayTop();
				return true;
			}
		});
	}

	/**
	 * Toggles both buttons together but reads only the back button's state; INVISIBLE keeps the
	 * space they take in the layout.
	 */
	private void displayTop() {
		if (back.getVisibility() == View.VISIBLE) {
			back.setVisibility(View.INVISIBLE);
			save.setVisibility(View.INVISIBLE);
		} else {
			back.setVisibility(View.VISIBLE);
			save.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {

		orgUrl = getIntent().getStringExtra("url");
		url = "<html><center><img src=\"" + "file://" + orgUrl
				+ "\" /></html>";
		webView = (MyWebView) findViewById(R.id.webview);
		try {
			webView.loadDataWithBaseURL(null, url, mimeType, encoding, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			finish();
			break;
		case R.id.btn_function:
			// When this check returns true, a short toast is shown and nothing is saved; otherwise
			// the image is saved with the type "gif" whatever the file is.
			if (FileUtil.getAvailableStore(this, "ppmypicpath")) {
				Toast.makeText(this, "没有内存卡或容量不足", Toast.LENGTH_SHORT).show();
				return;
			}
			FileUtil.saveImage2PhotoBook(this, orgUrl, "gif");
			savePic = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		System.gc();
		BigImageShowActivity.delOldFile(!savePic);
		super.onDestroy();
	}

	/**
	 * Returns the detector's result, and a true return consumes the event, so the web view does
	 * not also handle it.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return gestureScanner.onTouchEvent(event);
	}
}
