/*
 * Hosts a photo editing screen: it loads the image named by the "uri" extra, hands it to an
 * ActionGroupStack that keeps the edit history, and lets EffectsBar apply effects while the
 * activity swaps between the main bottom bar and a second confirm/cancel bar with slide
 * animations. On save, the edited bitmap is either written as JPEG into the caller's "SaveURI" or
 * stored through SaveCopyTask, and the resulting URI is returned in the result intent. mOpenPhoto
 * gates the bottom-bar buttons: it is cleared in onPause and set again only after onResume has
 * reloaded the photo. finishAndClear ends every exit path and picks the transition from the flags
 * set along the way.
 */
package com.peldevia.PhotoEditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.peldevia.PhotoEditor.ui.SpinnerProgressDialog;
import com.peldevia.editor.CommonUtils;
import com.peldevia.editor.ImageQuality;
import com.peldevia.editor.R;
import com.peldevia.filter.FilterManager;
import com.peldevia.support.widget.Action;
import com.peldevia.support.widget.LabelStringAction;
import com.peldevia.support.widget.TencentActionBar;
import com.peldevia.support.widget.TextButtonAction;

import java.io.IOException;
import java.io.OutputStream;

public class PhotoEditor extends Activity implements PhotoView.Callback,
		ActionGroupStack.StackListener, EffectsBar.OnGroupChange,
		PhotoViewWrapper.OnTouchCallBack, ActionGroupStack.Callback {
	private PhotoViewWrapper mWrapper;
	private Button mButtonCancel, mButtonSave;
	private ImageView mBackButton, mForwardButton;
	private TencentActionBar mActionBar;
	private LabelStringAction mDetailText;
	private TextButtonAction mConfirmButton;

	/**
	 * True when no "uri" extra was given or the caller sent INVOKE_FROM; finishAndClear then
	 * always uses the slide-down transition.
	 */
	private boolean mNotGoShareView = false;
	private Intent mResultIntent = new Intent();
	/**
	 * Set only after the loaded bitmap reaches groupStack and cleared in onPause, so Cancel and
	 * Save ignore taps while no photo is ready.
	 */
	private boolean mOpenPhoto = false;
	/**
	 * Guards the save button: once set, later taps do nothing, so one save cannot start twice.
	 */
	private boolean mSaverRunning = false;
  /**
   * Set by quit so finishAndClear can choose the left/right slide instead of slide-down.
   */
  private boolean mCanceled;
	/**
	 * Result of the last doSave call; read right after it to choose RESULT_OK or RESULT_CANCELED.
	 */
	private boolean mSaveFailed = false;
	/**
	 * Set only by the cancel button when nothing changed; finishAndClear resets it after using it.
	 */
	private boolean mIsGiveUp = false;
	/**
	 * Single shared spinner: createProgressDialog reuses it and dismissProgressDialog nulls it, so
	 * nested show calls need only one dismiss.
	 */
	private SpinnerProgressDialog mCurrentDialog ;
	private RelativeLayout mBottomActionBar;
	private TencentActionBar mSecondActionBar;
	private BarSwitchAnimation mSwitchAnimation;
	private PhotoView mPhotoView;
	View mTipsView;

	private AlertDialog.Builder mDialogExit;
	private Toast mToast;
	private EffectsBar effectsBar;

	public static final String INVOKE_FROM = "invoke_from";
	public static final String SOURCE = "source";
	public static final String PHOTO_FRAME = "frame";
	public static final String REVIEW_ACTION = "com.android.camera.action.REVIEW";
	public Uri mHandelUri;
	/**
	 * Destination given by the caller; when set, saving writes into it, and it is later replaced
	 * by the original or saved URI before being put in the result intent.
	 */
	private Uri mSaveUri;
	private String mSelfPhotoFilter;
	private int imageQuality = ImageQuality.Medium;

	private ActionGroupStack groupStack;
  private Animation mToolbarAppear;
  private Animation mToolbarDisappear;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Stores the application context instead of the activity so the static field does not keep
		// this activity alive after it finishes.
		CommonUtils.mContext = this.getApplicationContext();

		// A missing "uri" extra or any INVOKE_FROM value both set mNotGoShareView; only a URI with
		// no INVOKE_FROM leaves it false.
		mHandelUri = (Uri) getIntent().getParcelableExtra("uri");
		if (mHandelUri == null) {
			mNotGoShareView = true;
		} else {
			String mInvokeFrom = getIntent().getStringExtra(INVOKE_FROM);
			if (mInvokeFrom != null) {
				mNotGoShareView = true;
			}
		}

		// Both extras are read before initialActionBar runs, because it relabels the cancel and
		// save buttons when mSaveUri is set.
		mSaveUri = (Uri) getIntent().getParcelableExtra("SaveURI");
		imageQuality = getIntent().getIntExtra("quality", ImageQuality.Medium);

		setContentView(R.layout.photoeditor_main);

		mBottomActionBar = (RelativeLayout) findViewById(R.id.control_bar);
		mSecondActionBar = (TencentActionBar) findViewById(R.id.second_control_bar);
		mWrapper = (PhotoViewWrapper) findViewById(R.id.outer3d);
		mWrapper.setCallBack(this);
		initialActionBar();
		mPhotoView = (PhotoView) findViewById(R.id.photo_view);
		mPhotoView.setCallback(this);
		effectsBar = (EffectsBar) findViewById(R.id.effects_bar);

		FrameLayout effectToolPanel = (FrameLayout) findViewById(R.id.effect_tool_panel);
		mSwitchAnimation = new BarSwitchAnimation();
		// groupStack needs mPhotoView to render edits and reports undo/redo changes back through
		// onStackChanged.
		groupStack = new ActionGroupStack(mPhotoView, this);
		groupStack.setCallback(this);
    effectsBar.initialize(groupStack, mPhotoView, effectToolPanel, this, this);
		if (mHandelUri != null) {
			isNeedToSave();
		}
		mButtonSave.setTextColor(0xFF426595);
		// Positive answer discards the edits through quit(false); negative just closes the dialog.
		mDialogExit = new AlertDialog.Builder(this);
		mDialogExit.setCancelable(true);
		mDialogExit.setMessage(R.string.giveup_photo_revision_ornot);
		mDialogExit.setNegativeButton(R.string.giveup_photo_revision_no, null);
		mDialogExit.setPositiveButton(R.string.giveup_photo_revision_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quit(false);
					}
				});
		FilterManager.InitializeTools(this);
	}

	private void quit(boolean save) {
		// Rendering is stopped first so the view does not draw while the activity is closing.
		mPhotoView.mRenderEnabled = false;
		setResult(RESULT_CANCELED);
    // Must be set before createBackRunnable, which leads to finishAndClear, where this flag picks
    // the transition.
    mCanceled = true;
		createBackRunnable(effectsBar, save);
	}

	private void initialActionBar() {
		mButtonCancel = (Button) mBottomActionBar
				.findViewById(R.id.topbar_cancel);
		if (mSaveUri != null) {
			mButtonCancel.setText(R.string.recamera);
		}
		if (mSelfPhotoFilter != null) {
			mButtonCancel.setText(R.string.remake_phono);
		}
    // Unchanged photo: leave at once as a give-up; changed photo: ask first through mDialogExit.
    mButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mOpenPhoto) {
					return;

				}

				if (!groupStack.isPhotoChange()) {
					mIsGiveUp = true;
					quit(false);
				} else {
					mDialogExit.show();

				}
			}
		});

		mButtonSave = (Button) mBottomActionBar.findViewById(R.id.topbar_save);
		if (mSaveUri != null) {
			mButtonSave.setText(R.string.use_photo);
		}

		// Unchanged photo: the original URI is returned as the result. Changed: write into the
		// caller's mSaveUri if given, otherwise save a new copy.
		mButtonSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mOpenPhoto) {
					return;
				}
				if (!mSaverRunning) {
					mSaverRunning = true;
					mButtonSave.setEnabled(true);

					setResult(RESULT_OK, mResultIntent);
					if (!groupStack.isPhotoChange()) {
						mSaveUri = mHandelUri;
						mResultIntent.setData(mSaveUri);
						setResult(RESULT_OK, mResultIntent);
						finishAndClear();
					} else {
						if (mSaveUri != null) {
							createSaveUriRunnable(effectsBar);
						} else {
							createSaveRunnable(effectsBar, !mNotGoShareView);
						}
					}
				}
			}
		});

		mButtonSave.setEnabled(true);

		// The second bar's cancel leaves the current effect group through effectsBar.switchCancel.
		TextButtonAction btnCancel = new TextButtonAction(
				-1, R.string.edited_cancel,
				0) {

			@Override
			public void performAction(View view) {
				effectsBar.switchCancel();
			}
		};

		mSecondActionBar.addAction(btnCancel);
		btnCancel.setEnbale(true);
		// Confirm starts disabled and is enabled by onActionClick, so a group can only be
		// confirmed after an action was picked.
		mConfirmButton = new TextButtonAction(-1,
				R.string.edited_confirm, 0) {
			@Override
			public void performAction(View view) {
				effectsBar.switchBack();
			}
		};

		mDetailText = new LabelStringAction(getResources().getString(R.string.auto));
		mDetailText.setWeight(3);

		mSecondActionBar.addAction(mDetailText);
		mSecondActionBar.addAction(mConfirmButton);

		mConfirmButton.setEnbale(false);

		mBackButton = (ImageView) mBottomActionBar.findViewById(R.id.topbar_back);
		// The spinner stays up until groupStack reports that the undo has finished applying.
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createProgressDialog();
				groupStack.undo(new OnDoneCallback() {
					@Override
					public void onDone() {
						dismissProgressDialog();
					}
				}, true);

			}
		});

		mForwardButton = (ImageView) mBottomActionBar
				.findViewById(R.id.topbar_forward);
		mForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createProgressDialog();
				groupStack.redo(new OnDoneCallback() {

					@Override
					public void onDone() {
						dismissProgressDialog();
					}
				});

			}
		});

		// Both start disabled; onStackChanged enables them as history appears.
		mForwardButton.setEnabled(false);
		mBackButton.setEnabled(false);

	}

	@Override
	public SpinnerProgressDialog createProgressDialog() {
		if (mCurrentDialog == null) {
			mCurrentDialog = SpinnerProgressDialog.show(this);
		}
		return mCurrentDialog;
	}

	@Override
	public void dismissProgressDialog() {
		if (mCurrentDialog != null) {
			mCurrentDialog.dismiss();
			mCurrentDialog = null;
		}
	}

	private void openHandleUri() {
		createProgressDialog();
		// A null bitmap means loading failed, so the editor closes; otherwise rendering is enabled
		// only after groupStack has taken the bitmap as its source.
		LoadScreennailTask.Callback callback = new LoadScreennailTask.Callback() {
			@Override
			public void onComplete(Bitmap result) {
				if (result == null) {
					mButtonSave.setEnabled(true);
					dismissProgressDialog();
					finishAndClear();
				} else {
					groupStack.setPhotoSource(result, new OnDoneCallback() {
						@Override
						public void onDone() {
							mOpenPhoto = true;
							dismissProgressDialog();
							mPhotoView.mRenderEnabled = true;
							mPhotoView.requestRender();
							mButtonSave.setEnabled(true);
						}
					}, mSelfPhotoFilter);
				}
			}
		};

		new LoadScreennailTask(PhotoEditor.this, callback)
				.execute(mHandelUri);
	}

	public boolean isOpenPhoto() {
		return mOpenPhoto;
	}

	private void openPhoto() {
		if (mHandelUri != null) {
			openHandleUri();
		}

	}

	/**
	 * A pending mSelfPhotoFilter counts as a change even if the stack has no edits.
	 */
	private boolean isNeedToSave() {
		return groupStack.isPhotoChange() || mSelfPhotoFilter != null;
	}

	/**
	 * overridePendingTransition must follow finish() to change the exit animation. Example:
	 * mNotGoShareView false, mIsGiveUp false, mCanceled true gives slide_in_left/slide_out_right;
	 * every other combination gives slide-down.
	 */
	private void finishAndClear() {

		finish();
		if (mNotGoShareView) {
			overridePendingTransition(R.anim.slide_in_down,
					R.anim.slide_out_down);
		} else {
			if (mIsGiveUp) {
				mIsGiveUp = false;
				overridePendingTransition(R.anim.slide_in_down,
						R.anim.slide_out_down);
			} else if (mCanceled) {
        overridePendingTransition(R.anim.slide_in_left,
            R.anim.slide_out_right);
      } else {
				overridePendingTransition(R.anim.slide_in_down,
						R.anim.slide_out_down);
			}
		}
	}

	/**
	 * Runs after effectsBar.exit; the final bitmap is written into mSaveUri, and the result is OK
	 * with that URI unless doSave reported failure.
	 */
	private void createSaveUriRunnable(EffectsBar effectsBar) {
		effectsBar.exit(new Runnable() {
			@Override
			public void run() {
				createProgressDialog();
				groupStack.saveBitmap(new OnDoneBitmapCallback() {

					@Override
					public void onDone(Bitmap bitmap) {
						doSave(bitmap);
						dismissProgressDialog();

						if (!mSaveFailed) {
							mResultIntent.setData(mSaveUri);
							setResult(RESULT_OK, mResultIntent);
						} else {
							setResult(RESULT_CANCELED);
						}
						finishAndClear();
					}
				});

			}
		}, false);
	}

	/**
	 * With nothing to save the editor just closes; otherwise a centered toast is shown while the
	 * copy is written.
	 */
	private void createSaveRunnable(EffectsBar effectsBar, final boolean sendURI) {
		if (!isNeedToSave()) {
			finishAndClear();
			return;
		}

		effectsBar.exit(new Runnable() {
			@Override
			public void run() {
				createProgressDialog();
				String RDurl = getString(R.string.photo_save);

				mToast = Toast.makeText(PhotoEditor.this, RDurl,
						Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 100);
				mToast.show();
				saveJpegAndBitmap((mSelfPhotoFilter != null && mSelfPhotoFilter
						.equals("LensFilter ")),
						groupStack.isPhotoChange()
								|| (mSelfPhotoFilter != null && !mSelfPhotoFilter
								.equals("LensFilter ")));

			}
		}, false);

	}

	/**
	 * The spinner is shown and the view flushed before effectsBar.exit, so the exit callback runs
	 * on a settled view.
	 */
	private void createBackRunnable(EffectsBar effectsBar, final boolean save) {
		createProgressDialog();
		mPhotoView.flush();
		effectsBar.exit(new Runnable() {
			@Override
			public void run() {
				if (mSelfPhotoFilter != null && save && mSaveUri == null) {
					saveJpegAndBitmap(mSelfPhotoFilter
							.equals("LensFilter "),
							!mSelfPhotoFilter
									.equals("LensFilter "));
				} else {
					finishAndClear();
				}

			}
		}, false);

	}

	/**
	 * When the copy task completes, each non-null URI is put on the clipboard as text and the
	 * first one becomes the returned result. A null result array leaves the spinner up and the
	 * activity open.
	 */
	private void saveJpegAndBitmap(final boolean saveJpeg,
			final boolean saveBitmap) {
		SaveCopyTask.Callback callback = new SaveCopyTask.Callback() {

			@Override
			public void onComplete(Uri[] result) {

				if (result != null) {
					for (Uri r : result) {
						if (r != null) {
							// add uri to Clipdata
							CommonUtils.saveURItoClipText(PhotoEditor.this, r);
						}
					}

					dismissProgressDialog();
					if (mToast != null) {
						mToast.cancel();

					}
					mSaveUri = result[0];
					mResultIntent.setData(mSaveUri);
					setResult(RESULT_OK, mResultIntent);
					finishAndClear();

				}

			}
		};

		final SaveCopyTask task = new SaveCopyTask(PhotoEditor.this, null,
				null, callback);

		// The task only runs once groupStack has produced the final bitmap, which is set on the
		// task before execute.
		if (saveBitmap) {
			groupStack.saveBitmap(new OnDoneBitmapCallback() {

				@Override
				public void onDone(Bitmap bitmap) {
					task.setBitmap(bitmap);
					task.execute();
				}
			});
		}
	}

	/**
	 * Opens the system chooser to send the image at uri with an image MIME type.
	 */
	public void shareUri(Uri uri) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
	}

	/**
	 * Inside an effect group, back only cancels the group. Outside it, an unchanged photo quits at
	 * once and a changed one asks for confirmation.
	 */
	@Override
	public void onBackPressed() {
		if (effectsBar.isInGroup()) {
			effectsBar.switchCancel();
		} else {
			if (!groupStack.isPhotoChange()) {
				quit(true);
			} else {
				mDialogExit.show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing this makes the bottom-bar buttons ignore taps until onResume has reloaded the
		// photo.
		mOpenPhoto = false;
		groupStack.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		groupStack.onResume();
		effectsBar.refreshFilterList();
		// Reloads the photo on every resume, which sets mOpenPhoto again when done.
		openPhoto();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a spinner from outliving the activity.
		dismissProgressDialog();
		mHandelUri = null;
		super.onDestroy();
	}

	public void addAction(Action action) {
		if (mActionBar != null) {
			mActionBar.addAction(action);
		}
	}

	/**
	 * Acts only when visibility actually changes; the enter/exit animations are loaded once and
	 * shared with the top bar.
	 */
	public void setBottomActionVisibility(int visibility) {
		if (mBottomActionBar != null && mBottomActionBar.getVisibility() != visibility){
			mBottomActionBar.setVisibility(visibility);
			if (visibility == View.VISIBLE){
				if (mToolbarAppear == null){
					mToolbarAppear = AnimationUtils.loadAnimation(this,
							R.anim.on_screen_hint_enter);
				}
				mBottomActionBar.startAnimation(mToolbarAppear);
			}else {
				if (mToolbarDisappear == null){
					mToolbarDisappear = AnimationUtils.loadAnimation(this,
							R.anim.on_screen_hint_exit);
				}
				mBottomActionBar.startAnimation(mToolbarDisappear);
			}
		}
	}

	/**
	 * Same pattern as the bottom bar; with mActionBar null this does nothing.
	 */
	public void setTopActionVisibility(int visibility) {
		if (mActionBar != null && mActionBar.getVisibility() != visibility){
			mActionBar.setVisibility(visibility);
			if (visibility == View.VISIBLE){
				if (mToolbarAppear == null){
					mToolbarAppear = AnimationUtils.loadAnimation(this,
							R.anim.on_screen_hint_enter);
				}
				mActionBar.startAnimation(mToolbarAppear);
			}else {
				if (mToolbarDisappear == null){
					mToolbarDisappear = AnimationUtils.loadAnimation(this,
							R.anim.on_screen_hint_exit);
				}
				mActionBar.startAnimation(mToolbarDisappear);
			}
		}
	}

	public void show() {
		setTopActionVisibility(View.VISIBLE);
		setBottomActionVisibility(View.VISIBLE);
	}

	public void hide() {
		setTopActionVisibility(View.INVISIBLE);
		setBottomActionVisibility(View.INVISIBLE);
	}

	public void clear() {
		if (mActionBar != null) {
			mActionBar.removeAllActions();
		}
	}

	public void setTitle(String title) {
	}

	@Override
	public void setTitle(int titleId) {
	}

	public void setSubtitle(String title) {
	}

	public void setNavigationMode(int mode) {
	}

	/**
	 * Reports 0 when there is no top action bar.
	 */
	public int getHeight() {
		return mActionBar == null ? 0 : mActionBar.getHeight();
	}

	/**
	 * mSaveFailed is reset first, then set if compress returns false or opening, writing or
	 * closing the stream throws. A null bitmap or null mSaveUri writes nothing and leaves it
	 * false. JPEG quality is 90.
	 */
	private void doSave(Bitmap dstBitmap) {
		final ContentResolver contentResolver = getContentResolver();
		mSaveFailed = false;
		if (mSaveUri != null) {
			OutputStream os = null;
			try {
				os = contentResolver.openOutputStream(mSaveUri);
				if (dstBitmap != null) {
					mSaveFailed = !dstBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				}
			} catch (IOException e) {
				mSaveFailed = true;
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					mSaveFailed = true;
				}
			}
		}
	}

	public boolean setSelectedAction(int action) {
		return false;
	}

	@Override
	public void onPhotoViewChange(RectF bound) {
		mWrapper.setPhotoViewBounds(bound);
	}

	/**
	 * Redo state drives the forward button and undo state the back button.
	 */
	@Override
	public void onStackChanged(boolean isUndoEnable, boolean isRedoEnable) {
		mForwardButton.setEnabled(isRedoEnable);
		mBackButton.setEnabled(isUndoEnable);
	}

	private String getTitle(int id) {

		return null;

	}

	/**
	 * The bottom bar slides from -1 to 0 while hiddenView slides from 0 to -1; final visibilities
	 * are applied only when the animation ends.
	 */
	public void showBottomActionBar(final View hiddenView) {
		mSwitchAnimation.setShowView(mBottomActionBar, -1f, 0f);
		mSwitchAnimation.setHideView(hiddenView, 0f, -1f);
		mSwitchAnimation.setCallback(new BarSwitchAnimation.Callback() {

			@Override
			public void onAnimationEnd() {
				mBottomActionBar.setVisibility(View.VISIBLE);
				if (hiddenView != null) {
					hiddenView.setVisibility(View.INVISIBLE);
				}

			}
		});

		mSwitchAnimation.startSwhich();

	}

	/**
	 * Only showView is animated in; the null hide target means no view slides out.
	 */
	public void hiddenSecondActionBar(final View showView) {

		BarSwitchAnimationManager.addBarSwitchAnimation(null, 0f, -1f,
				showView, -1f, 0f, new BarSwitchAnimation.Callback() {

					@Override
					public void onAnimationEnd() {
						showView.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Final visibilities are set in the end callback so the views stay in place while the
	 * animation runs.
	 */
	public void showSecondActionBar(final View hiddenView) {

		BarSwitchAnimationManager.addBarSwitchAnimation(hiddenView, 0f, -1f,
				mSecondActionBar, -1f, 0f, new BarSwitchAnimation.Callback() {
					@Override
					public void onAnimationEnd() {
						mSecondActionBar.setVisibility(View.VISIBLE);
						if (hiddenView != null) {
							hiddenView.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	/**
	 * Entering an effect group resets confirm to disabled and swaps the bottom bar out for the
	 * second bar.
	 */
	@Override
	public void onChangeToSecond(int id) {

		mConfirmButton.setEnbale(false);
		mDetailText.updateString(getTitle(id));
		BarSwitchAnimationManager.addBarSwitchAnimation(mBottomActionBar, 0f,
				-1f, mSecondActionBar, -1f, 0f,
				new BarSwitchAnimation.Callback() {
					@Override
					public void onAnimationEnd() {
						mSecondActionBar.setVisibility(View.VISIBLE);
						mBottomActionBar.setVisibility(View.INVISIBLE);
					}
				});
	}

	@Override
	public void onActionClick() {
		mConfirmButton.setEnbale(true);
	}

	@Override
	public void onActionCancel() {
		mConfirmButton.setEnbale(false);
	}

	/**
	 * Returns from the second bar to the bottom bar and turns off continuous display of the
	 * original.
	 */
	@Override
	public void onBack() {
		mSwitchAnimation.setShowView(mBottomActionBar, -1f, 0f);
		mSwitchAnimation.setHideView(mSecondActionBar, 0f, -1f);
		mSwitchAnimation.setCallback(new BarSwitchAnimation.Callback() {

			@Override
			public void onAnimationEnd() {
				mBottomActionBar.setVisibility(View.VISIBLE);
				mSecondActionBar.setVisibility(View.INVISIBLE);
			}
		});

		mSwitchAnimation.startSwhich();
		mWrapper.setContinuousShow(false);

	}

	/**
	 * While an effect group is open, pressing shows the photo without the current effect and
	 * releasing restores it.
	 */
	@Override
	public void onDown() {
		if (effectsBar.isInGroup()) {
			groupStack.switchToOriginal(effectsBar.getEffectId());
		}
	}

	@Override
	public void onUp() {
		if (effectsBar.isInGroup()) {
			groupStack.switchBack(effectsBar.getEffectId());
		}
	}

	@Override
	public void showTag() {
		mWrapper.addOriginalView();
	}

	@Override
	public void hiddenTag() {
		mWrapper.removeOriginalView();

	}

	@Override
	public void showOriginalTag(boolean show) {
		mWrapper.setContinuousShow(show);

	}
}
