/*
 * Shows pictures from a list of local files in a swipeable gallery, with buttons to step back and
 * forward, use the selected picture or delete it. The list, a flag and a start index arrive as
 * intent extras, and are saved and restored under the same keys, so initIntent reads either source
 * the same way. onCreate must load the list before building the adapter, and must bind the buttons
 * in initButtonAction before initCurrentStaus touches them. The use button either hands the
 * picture's path back to the caller or opens the message-send screen, depending on the flag. The
 * delete button removes a picture from both the list and the disk after the user confirms.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bean.PicHallCatDetailModel;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;

import java.io.File;
import java.util.ArrayList;

public class GalleryLocalActivity extends BaseActivity{

	private MyGallery gallery;
	private GalleryAdapter adapter;
	private LinearLayout pre;
	private LinearLayout after;
	private LinearLayout use;
	private LinearLayout del;
	/**
	 * Index to select at start, taken from "around_index"; it is 0 when absent.
	 */
	private int picPostion;
	private ArrayList<PicHallCatDetailModel> picUrlLibrarys = new ArrayList<PicHallCatDetailModel>();
	/**
	 * When true, "use" returns the path as an activity result; when false, it starts
	 * PPMessageSendNowActivity.
	 */
	private boolean finishOver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		picUrlLibrarys = new ArrayList<PicHallCatDetailModel>();
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		GalleryConfig.screenWidth = this.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		GalleryConfig.screenHeight = this.getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		// Must run before the adapter is built, since the adapter is handed the list this call
		// loads.
		initIntent(savedInstanceState);
		adapter = new GalleryAdapter(picUrlLibrarys,
				this,"ppmypicpath");
		gallery.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		initButtonAction();
		gallery.setSelection(picPostion, false);
		initCurrentStaus(picPostion);
	}

	private void initIntent(Bundle savedInstanceState) {
		if (savedInstanceState != null){
			picUrlLibrarys = savedInstanceState
					.getParcelableArrayList("url_around");
			finishOver = savedInstanceState.getBoolean("sendFromActivity");
			picPostion = savedInstanceState.getInt("around_index", 0);
		}else{
			Intent intent = getIntent();
			picUrlLibrarys = intent.getParcelableArrayListExtra("url_around");
			finishOver = intent.getBooleanExtra("sendFromActivity", false);
			picPostion = intent.getIntExtra("around_index", 0);
		}
		// Guards against a missing extra, so size() and get() below never hit a null list.
		if(picUrlLibrarys==null)
			picUrlLibrarys = new ArrayList<PicHallCatDetailModel>();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("url_around", picUrlLibrarys);
		outState.putBoolean("sendFromActivity", finishOver);
		// Saves the live selection rather than picPostion, so a restart returns to the picture
		// being viewed.
		outState.putInt("around_index", gallery.getSelectedItemPosition());
	}

	private void initCurrentStaus(int position) {
		// Disables "after" only when position is past the last index: with 3 pictures, position 3
		// disables it and position 2 leaves it enabled.
		if (position > picUrlLibrarys.size() - 1)
			after.setEnabled(false);
		else {
			after.setEnabled(true);
		}
	}

	private void initButtonAction() {
		pre = (LinearLayout) this.findViewById(R.id.pre);
		after = (LinearLayout) this.findViewById(R.id.after);
		use = (LinearLayout) this.findViewById(R.id.use);
		del = (LinearLayout) this.findViewById(R.id.del);
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int index = gallery.getSelectedItemPosition();
				if (index <= 0) {
					Toast.makeText(GalleryLocalActivity.this, "已经到第一张！",
							Toast.LENGTH_SHORT).show();
				} else {
					gallery.setSelection(index - 1, true);
					initCurrentStaus(index);
				}
			}
		});
		after.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int index = gallery.getSelectedItemPosition();
				// With 3 pictures, index 2 is the last, so the toast shows and the button is
				// disabled instead of moving.
				if (index >= picUrlLibrarys.size() - 1) {
					Toast.makeText(GalleryLocalActivity.this, "已经到最后一张！",
							Toast.LENGTH_SHORT).show();
					after.setEnabled(false);
				} else {
					gallery.setSelection(index + 1, true);
					after.setEnabled(true);
				}
			}
		});

		use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int index = gallery.getSelectedItemPosition();
				// The model's URL is a local file path here and is passed on unchanged.
				String dirPath = picUrlLibrarys.get(index).getUrl();
				if (finishOver) {
					Intent data = new Intent();
					data.putExtra("picturl", dirPath);
					setResult(Activity.RESULT_OK, data);
					finish();
				} else {
					Intent data = new Intent(GalleryLocalActivity.this,
							PPMessageSendNowActivity.class);
					data.putExtra("pic", dirPath);
					startActivity(data);
				}
			}
		});

		del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GalleryLocalActivity.this);
				String showMessage = "您确定要删除该图片!";
				builder.setIcon(R.drawable.ic_dialog_alert);
				builder.setTitle("删除");
				builder.setMessage(showMessage);
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int index = gallery.getSelectedItemPosition();
								// The path is read before the entry is removed, because
								// remove(index) shifts the list and the file is deleted
								// afterwards.
								String filePath = picUrlLibrarys.get(index).getUrl();
								picUrlLibrarys.remove(index);
								// Deleting the last picture closes the screen, since an empty
								// gallery has nothing to show; the file below is still deleted
								// because finish() does not return.
								if(picUrlLibrarys.size() == 0){
									finish();
								}else{
									adapter.notifyDataSetChanged();
								}
								File file = new File(filePath);
								if(file.exists()){
									file.delete();
								}
							}
						});
				builder.setNegativeButton(getResources().getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}
}
