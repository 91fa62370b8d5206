/*
 * Shows a decoded image file with drag, pinch and button zoom, all applied through one image
 * Matrix. onCreate decodes the bitmap with retries, and initImage fits and centres it. onTouch
 * runs a NONE/DRAG/ZOOM state machine. After each change CheckView limits the scale and re-centres
 * the image. Double tap resets the view and single tap toggles the toolbar. On close, the
 * temporary file is deleted unless the save button succeeded.
 */
package com.galvatix.pp.activities.ui.model.showView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.galvatix.pp.R;
import com.galvatix.pp.activities.BaseActivity;
import com.galvatix.pp.utils.FileUtil;

public class ImageShowActivity extends BaseActivity implements View.OnTouchListener,
		View.OnClickListener {
	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts; moves and pinches are applied to a copy of it so they
	 * do not accumulate per event.
	 */
	Matrix savedMatrix = new Matrix();
	/** 最大缩放级别 */
	final float MAX_SCALE = 4f;
	/** 初始状态 */
	final int NONE = 0;
	/** 拖动 */
	final int DRAG = 1;
	/** 缩放 */
	final int ZOOM = 2;
	Button save, back;
	DisplayMetrics dm;
	ZoomControls zoomControls;
	int mode = NONE;
	float minScaleR;// 最小缩放比例
	/** 用于记录开始时候的坐标位置 */
	PointF prev = new PointF();
	PointF mid = new PointF();
	/** 缩放开始的距离 */
	float dist = 1f;
	String url;
	Bitmap bitmap;
	ImageView imgView;
	private int tryTime = 0;
	boolean savePic;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageshow);
		imgView = (ImageView) findViewById(R.id.imag);
		zoomControls = (ZoomControls) findViewById(R.id.zoomcontrols);
		back = (Button) findViewById(R.id.btn_menu);
		save = (Button) findViewById(R.id.btn_function);
		save.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		findViewById(R.id.top).setBackgroundDrawable(null);
		back.setBackgroundResource(R.drawable.pp_xml_imageshow_back);
		save.setBackgroundResource(R.drawable.pp_xml_imageshow_save);
		save.setTextColor(this.getResources().getColor(R.color.save_btn));
		save.setText("保存");
		url = this.getIntent().getStringExtra("url");
		gestureScanner = new GestureDetector(new GestureDetector.SimpleOnGestureListener());
		gestureScanner
				.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

					public boolean onDoubleTap(MotionEvent e) {
						Log.e("test", "onDoubleTap");
						matrix = new Matrix();
						savedMatrix = new Matrix();
						initImage();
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
		// At most three decode attempts. tryTime rises before each one, so an out-of-memory
		// failure waits 1, 2, then 3 seconds before the next try. After the third failure the
		// activity finishes before any view setup.
		while (bitmap == null) {
			if (tryTime == 3) {
				this.finish();
				return;
			}
			tryTime++;
			reload();
		}
		initImage();

		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Setting ZOOM makes CheckView apply the scale limits. The snapshot lets it
				// restore the previous matrix when 1.2 steps pass MAX_SCALE.
				mode = ZOOM;
				savedMatrix.set(matrix);
				matrix.set(savedMatrix);
				matrix.postScale(1.2f, 1.2f); // 长宽都放大1.2f倍
				imgView.setImageMatrix(matrix);
				CheckView();
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = ZOOM;
				savedMatrix.set(matrix);
				matrix.set(savedMatrix);
				matrix.postScale(0.8f, 0.8f); // 长宽都缩小为0.8f倍
				imgView.setImageMatrix(matrix);
				CheckView();

			}

		});

	}

	private void displayTop() {
		if (back.getVisibility() == View.VISIBLE) {
			back.setVisibility(View.INVISIBLE);
			save.setVisibility(View.INVISIBLE);
			zoomControls.setVisibility(View.INVISIBLE);
		} else {
			back.setVisibility(View.VISIBLE);
			save.setVisibility(View.VISIBLE);
			zoomControls.setVisibility(View.VISIBLE);
		}
	}

	private void reload() {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(url, opt);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			clearCache();
			System.gc();
			try {
				Thread.sleep(tryTime * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/* 清除图片占用的内存 */
	private void clearCache() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void initImage() {
		imgView.setImageBitmap(bitmap);
		imgView.setOnTouchListener(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		minZoom();
		center(true);
		imgView.setImageMatrix(matrix);
	}

	private GestureDetector gestureScanner;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 双击事件处理
		if (!gestureScanner.onTouchEvent(event)) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				prev.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				dist = spacing(event);
				// Fingers closer than 10 pixels do not start a zoom, which keeps the later
				// division by dist away from tiny values.
				if (spacing(event) > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					Matrix m = new Matrix();
					m.set(matrix);
					RectF rect = new RectF(0, 0, bitmap.getWidth(),
							bitmap.getHeight());
					m.mapRect(rect);
					// When the image spans exactly the screen width, horizontal movement is
					// dropped and only vertical panning is applied.
					if ((int) rect.left == 0
							&& (int) rect.right == dm.widthPixels) {
						matrix.postTranslate(0, event.getY() - prev.y);
					} else {
						matrix.postTranslate(event.getX() - prev.x, event.getY()
								- prev.y);
					}

				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// The ratio is taken against the distance at pinch start. Fingers moving
						// from 100 to 150 pixels apart give 1.5, applied around their midpoint.
						float tScale = newDist / dist;
						matrix.postScale(tScale, tScale, mid.x, mid.y);
					}
				}
				break;
			}
			imgView.setImageMatrix(matrix);
			CheckView();
		}
		return true;
	}

	/**
	 * 限制最大最小缩放比例
	 */
	private void CheckView() {
		// 缩放边界设置
		float p[] = new float[9];
		matrix.getValues(p);
		if (mode == ZOOM) {
			// p[0] is the horizontal scale. Below the minimum, setScale also drops any
			// translation, and center then repositions the image. Above MAX_SCALE, the pre-gesture
			// matrix is restored.
			if (p[0] < minScaleR) {
				matrix.setScale(minScaleR, minScaleR);
			}
			if (p[0] > MAX_SCALE) {
				matrix.set(savedMatrix);
			}
		}
		center(false);

	}

	/**
	 * 最小缩放比例，最大为100%
	 */
	private void minZoom() {
		// The fit scale is the smaller screen-to-bitmap ratio. A 2160x1080 bitmap on a 1080x1920
		// screen gives min(0.5, 1.78) = 0.5. It is applied only when below 1, so small images are
		// not enlarged here.
		minScaleR = Math.min(
				(float) dm.widthPixels / (float) bitmap.getWidth(),
				(float) dm.heightPixels / (float) bitmap.getHeight());
		if (minScaleR < 1.0) {
			matrix.postScale(minScaleR, minScaleR);
		}
	}

	/**
	 * 图片居中
	 */

	private void center(boolean init) {
		center(true, true, init);

	}

	protected void center(boolean horizontal, boolean vertical, boolean init) {
		if (bitmap == null) {
			this.finish();
		} else {

			Matrix m = new Matrix();
			m.set(matrix);
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			m.mapRect(rect);

			float height = rect.height();
			float width = rect.width();

			float deltaX = 0, deltaY = 0;

			boolean hasInit = false;
			if (init) {
				// 初始化时图片宽度小于屏幕，则放大到屏幕宽度
				if (width < dm.widthPixels) {
					// A 540-pixel-wide image on a 1080-pixel screen is scaled by 2. hasInit then
					// skips horizontal centring and the bottom-gap shift, because the new size is
					// not reflected in rect.
					float scaleR = dm.widthPixels / width;
					matrix.postScale(scaleR, scaleR);
					height = height * scaleR;
					width = width * scaleR;
					hasInit = true;
				}

			}

			// 图片小于屏幕大小，则居中显示。大于屏幕时，上方留空则往上移，下方留空则往下移
			if (vertical) {
				int screenHeight = dm.heightPixels;
				// A shorter image is centred vertically. A taller one is shifted to close a gap at
				// the top or the bottom.
				if (height < screenHeight) {
					deltaY = (screenHeight - height) / 2 - rect.top;
				} else if (rect.top > 0) {
					deltaY = -rect.top;
				} else if (rect.bottom < screenHeight && !hasInit) {
					deltaY = screenHeight - rect.bottom;
				}
			}

			if (horizontal && !hasInit) {

				int screenWidth = dm.widthPixels;
				if (width < screenWidth) {
					deltaX = (screenWidth - width) / 2 - rect.left;
				} else if (rect.left > 0) {
					deltaX = -rect.left;
				} else if (rect.right < screenWidth) {
					deltaX = screenWidth - rect.right;
				}
			}

			matrix.postTranslate(deltaX, deltaY);
		}
	}

	private float spacing(MotionEvent event) {
		float x = 0;
		float y = 0;
		try {
			// If reading the second pointer throws, x and y stay 0 and the distance is 0.
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// 计算两点之间的距离，勾股定理
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	protected void onDestroy() {
		this.clearCache();
		System.gc();
		// Deletes the temporary download unless the save button stored the image, in which case
		// only the cache key is cleared.
		BigImageShowActivity.delOldFile(!savePic);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			this.finish();
			break;
		case R.id.btn_function:
			// 开始保存图片
			if (FileUtil.getAvailableStore(this, "ppmypicpath")) {
				Toast.makeText(this, "没有内存卡或容量不足", Toast.LENGTH_SHORT).show();
			} else {
				FileUtil.saveImage2PhotoBook(this, url, "");
				savePic = true;
			}
			break;
		default:
			break;
		}
	}
}
