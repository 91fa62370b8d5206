/*
 * Lets the user attach a picture to a message from the camera, the gallery or the built-in picture
 * library, and shows it as a thumbnail. excute offers the three sources. camera() saves a temp
 * file path under "temppath" in CacheOperate before capture, and callBack dispatches each result
 * by its request code. When CPUUtil reports support, camera and gallery images first pass through
 * PhotoEditor and return as REQUEST_EDIT. processEdittedPhoto then uses isTakePhotoBack to tell a
 * camera shot from a gallery pick. setBitMap checks the file and writes the chosen path into the
 * shared message state.
 */
package com.galvatix.pp.activities.sendMessageModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.peldevia.PhotoEditor.PhotoEditor;
import com.peldevia.editor.ImageQuality;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.picLibraryGroup.PicCategoryActivity;
import com.galvatix.pp.config.CacheOperate;
import com.galvatix.pp.utils.FileUtil;
import com.galvatix.pp.utils.ImageUtil;
import com.galvatix.pp.utils.cpu.CPUUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 针对摄像头和图片库的处理
 * @classname ListenerHandler_Photo.java
 */


public class ListenerHandler_Photo extends ListenerHandler {
	
	
	/** 用来标识请求照相功能的activity */
	public static final int REQUEST_TAKE_PICTURE = 200;
	/** 用来标识从本地相册选择的activity */
	public static final int PHOTOBOX = 201;
	/** 选择图片库里图片 **/
	public static final int PICFLAG_REQUESTCODE = 202;
	/** 内置图片库返回数据key **/
	public static final String PICFURL = "picturl";
	/**
	 * Extra returned by the picture library together with PICFURL. Its value ends up in
	 * serviceUrl.
	 */
	public static final String SERVICEPICFURL = "servicepicturl";
	/**
	 * Set to true on the intent that opens PicCategoryActivity from here.
	 */
	public final static String sendFromActivityBool = "sendFromActivity";
	
	//照相返回数据处理
		private boolean isTakePhotoBack = false;
	
	//photoEditor 请求
		public static final int REQUEST_EDIT = 0x0004;
	
	public ListenerHandler_Photo(Activity activity, SendMessageViewHelp help, int whichTask) {
		super(activity, help, whichTask);
	}

	@Override	
	public void excute()
	{
		// The index onClick receives follows this order: 0 is the camera, 1 is the local gallery
		// and 2 is the picture library.
		final CharSequence[] items = { "相机", "本地相册" ,"图片库"};
		
		// The keyboard and the face panel are hidden before the dialog so neither covers it.
		help.getView().dismissSoftKeyboard();
		help.getView().face_layout.setVisibility(View.GONE);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				switch (item) {
					case 0:
						// 调用系统照相机
						camera();
						break;
					case 1:
						// 选择本地相册
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setType("image/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
						intent.setAction(Intent.ACTION_GET_CONTENT);
						/* 取得相片后返回本画面 */
						activity.startActivityForResult(intent, PHOTOBOX);// 选择本地图片
						break;
					case 2:
						Intent photoBox_intetn = new Intent(activity, PicCategoryActivity.class);
						photoBox_intetn.putExtra(sendFromActivityBool, true);
						activity.startActivityForResult(photoBox_intetn, PICFLAG_REQUESTCODE);
						break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void callBack(final int requestCode, final int resultCode, final Intent data)
	{
		
		// Checked once for each result. When true, camera and gallery images detour through
		// PhotoEditor and come back later as REQUEST_EDIT.
		final boolean isSupportGPU = CPUUtil.isCPUArchitectualSupport();
		if(resultCode == Activity.RESULT_OK)
		{
			switch (requestCode){
				// The editor returns the edited image as a Uri in data. A null data is ignored.
				case REQUEST_EDIT:{//得到还回来的photoEditor图片地址
					if (data == null) {
                        break;
                    }
                    Uri imageUri = data.getData();
                    processEdittedPhoto(imageUri);
					break;
                }
				case REQUEST_TAKE_PICTURE:{//照相返回
					// Set before any early return, so that if the editor path is taken,
					// processEdittedPhoto treats its result as a camera shot.
					isTakePhotoBack = true;
					final CacheOperate co = CacheOperate.getCacheOperate(activity);
					// camera() stored this path before starting the capture.
					final String tempPath = co.getString("temppath");
					// Cancelling inside the camera app can leave the temp file missing or empty.
					// That file is deleted and nothing is shown.
					File imageFile=new File(tempPath);
					// 文件已经创建但是此时没有拍照，所以这种情况下，要将该空文件删除掉
					if (!imageFile.exists()||imageFile.length()<=0) {
						// 文件不存在,或者文件大小小于等于0
						imageFile.delete();
						return;
					}
					// The editor takes over here. temppath stays set and is cleared later in
					// processEdittedPhoto.
					if (isSupportGPU) {
						gotoPhotoEditor(Uri.fromFile(imageFile));
						return;
					}
					// temppath is cleared once it has been copied into picTmpPath.
					co.set("temppath", "");
					help.getElem().picTmpPath =tempPath;
					Log.e("ListenerHandler_Photo_camera","拍照得到照片地址"+help.getElem().picTmpPath);
					// A null bitmap means the file could not be decoded, so both picture paths are
					// reset and nothing is displayed.
					Bitmap bitmap = ImageUtil.resizeBitmap(help.getElem().picTmpPath, 100);
					if (bitmap == null) {
						help.getElem().picTmpPath = "";
						help.getElem().serviceUrl="";
						return;
					}
					help.getView().addonPic.setImageBitmap(bitmap);
					help.getView().smallpic.setImageBitmap(bitmap);
					// setBitMap decodes the file again, makes the picture frame visible and sets
					// localPic.
					setBitMap(tempPath, "");
					
					// A new picture replaces any earlier original. Its address is cleared both on
					// the launching intent and in the shared state.
					activity.getIntent().putExtra("oldPhotoUrl", "");// 清除原图地址
					help.getElem().oldPhotoUrl = "";// 清除原图地址
					help.getElem().serviceUrl="";// 清除原图地址
					break;
				}
				case PHOTOBOX:// 本地相册
					// Gallery picks are not camera shots, so a later REQUEST_EDIT result is
					// treated as a plain file.
					isTakePhotoBack = false;
					if (data == null) {
                        break;
                    }
                    String tempPath = "";
                    Uri uri = data.getData();// 取得图片Uri，作为PicLibraryActivity的intent参数
					// The editor reads the gallery Uri directly, so no path lookup is needed on
					// this route.
					if (isSupportGPU) {
						this.gotoPhotoEditor(uri);
						return;
					}
                    ContentResolver mResolver = activity.getContentResolver();
                    String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
                    // The Uri is resolved to a file path through the MediaStore DATA column. If
                    // the resolver returns nothing, the path is taken from the Uri text instead.
                    Cursor c = mResolver.query(uri, projection, null, null, null);
					if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        tempPath = c.getString(c.getColumnIndex(projection[1]));
                        setBitMap(tempPath, "");
                    } else {
                        String uriStr = uri.toString();
                        if (uriStr != null) {
                            if (uriStr.startsWith("file://")) {
                                tempPath = uriStr.replace("file://", "");
                            }
                            setBitMap(tempPath, "");
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                    activity.getIntent().putExtra("oldPhotoUrl", "");// 清除原图地址
					help.getElem().oldPhotoUrl = "";// 清除原图地址
					help.getElem().serviceUrl="";// 清除原图地址
					break;
				case PICFLAG_REQUESTCODE:// 返回选择图片库里的图片
					isTakePhotoBack = false;
					// serviceUrl is set by setBitMap from servicePicName, which is why it is not
					// cleared in this case.
					String picName = data.getStringExtra(PICFURL);
					String servicePicName = data.getStringExtra(SERVICEPICFURL);
					setBitMap(picName, servicePicName);
					activity.getIntent().putExtra("oldPhotoUrl", "");// 清除原图地址
					help.getElem().oldPhotoUrl = "";// 清除原图地址
					break;
			}
		} 
		else
			CacheOperate.getCacheOperate(activity).set("temppath", "");
	}
	
	/**
	 * Opens PhotoEditor with the source Uri at high quality. Its result returns to callBack as
	 * REQUEST_EDIT, and the slide animation is applied right after the start.
	 */
	private void gotoPhotoEditor(final Uri uri){
		Intent edit_intent = new Intent();
		edit_intent.setAction("android.photoeditor");
		edit_intent.setClass(activity, PhotoEditor.class);
		edit_intent.putExtra("uri", uri);
		edit_intent.putExtra("quality", ImageQuality.High);
		activity.startActivityForResult(edit_intent, REQUEST_EDIT);
		activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}
	
	/**
	 * Resolves the edited image to a path in the same way as the gallery case. A camera shot also
	 * clears temppath and shows a preview before setBitMap. Every path that does not return early
	 * ends by clearing the original and service addresses.
	 */
	private void processEdittedPhoto(final Uri uri) {
        final ContentResolver mResolver = activity.getContentResolver();
        final String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
        final Cursor c = mResolver.query(uri, projection, null, null, null);
        String tempPath = "";
		if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            tempPath = c.getString(c.getColumnIndex(projection[1]));
            // The cursor is closed on both branches before the path is used.
            c.close();
            // isTakePhotoBack holds whatever the most recent camera, gallery or library result
            // set.
            if (isTakePhotoBack) {// 照相返回的时候的时候
				CacheOperate.getCacheOperate(activity).set("temppath", "");
				help.getElem().picTmpPath =tempPath;
				Log.e("ListenerHandler_Photo_camera","拍照得到照片地址"+help.getElem().picTmpPath);
				Bitmap bitmap = ImageUtil.resizeBitmap(help.getElem().picTmpPath, 100);
				if (bitmap == null) {
					help.getElem().picTmpPath = "";
					help.getElem().serviceUrl="";
					return;
				}
				help.getView().addonPic.setImageBitmap(bitmap);
				help.getView().smallpic.setImageBitmap(bitmap);
				setBitMap(tempPath, "");
				
				help.getElem().oldPhotoUrl = "";// 清除原图地址
				help.getElem().serviceUrl="";// 清除原图地址
			}
            else
                setBitMap(tempPath, "");
        } else {
            if (c != null) {
                c.close();
            }
            String uriStr = uri.toString();
            if (uriStr != null) {
                if (uriStr.startsWith("file://")) {
                    tempPath = uriStr.replace("file://", "");
                }
                setBitMap(tempPath, "");
            }
        }
        help.getElem().oldPhotoUrl = "";// 清除原图地址
		help.getElem().serviceUrl="";// 清除原图地址
    }
	
	
	/**
	 * 根据图片路径，设置缩略图
	 * @param tempPath
	 * @param servicePicName
	 */
	private void setBitMap(final String tempPath, final String servicePicName){
		// Only these extensions are accepted: jpg, jpge, png, bmp, gif and jpeg. An empty name, or
		// a name with no dot (which includes an empty path), gets a toast before any state
		// changes.
		final File file=new File(tempPath);
		String fileName=file.getName();
		Log.e("ListenerHandler_Photo_album","相册得到照片名"+fileName+"  tempPath:"+tempPath);
		if(fileName.trim().equals("")||!fileName.contains(".")){
			Toast.makeText(activity, "您选择的必须是图片文件！", Toast.LENGTH_LONG).show();
			return;
		}
		// The extension is taken from the last dot and lowercased, so a.b.PNG gives .png.
		String end=fileName.substring(fileName.lastIndexOf("."),fileName.length()).toLowerCase();
		if(end.equals(".jpg")||end.equals(".jpge")||end.equals(".png")||end.equals(".bmp")
				||end.equals(".gif")||end.equals(".jpeg")){
			if(file.exists()){//添加图片，并设置按钮
				// Both image views are cleared before the new thumbnail is set.
				help.getView().addonPic.setImageBitmap(null);//先清除背景图
				help.getView().smallpic.setImageBitmap(null);//先清除背景图
				Log.e("ListenerHandler_Photo_album","设置相册图片");
				Bitmap bitmap = ImageUtil.resizeBitmap(tempPath, 100);
				help.getView().addonPic.setImageBitmap(bitmap);
				help.getView().smallpic.setImageBitmap(bitmap);
				showAddonPic();
				// picTmpPath and serviceUrl are written only on this path. A rejected or missing
				// file leaves the earlier picture's values in place.
				help.getElem().picTmpPath=tempPath;
				help.getElem().serviceUrl=servicePicName;
				help.getElem().isPPServicePic = false;
			}else{//图片不存在
				Toast.makeText(activity, "图片" + file.getName() + "不存在,或已被删除!", Toast.LENGTH_LONG).show();
				return;
			}
		}else{
			Toast.makeText(activity, "您选择的必须是图片文件！", Toast.LENGTH_LONG).show();
		}
	}
	
	//显示选择好了的，需要添加的图片
	private void showAddonPic(){
		// Shows the frame and both thumbnail views, and marks the picture as local.
		help.getView().addonPicFrame.setVisibility(View.VISIBLE);
		help.getView().addonPic.setVisibility(View.VISIBLE);
		help.getView().smallpic.setVisibility(View.VISIBLE);
		help.getElem().localPic=true;
	}
	
	public void camera() { 
		// The camera writes straight to a file on external storage, so the capture is refused when
		// storage is not mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(activity, "SD卡不存在", Toast.LENGTH_LONG).show();
		} else {
			// The path is kept in CacheOperate under temppath, and callBack reads it back when the
			// capture returns.
			String temppath = FileUtil.createFile(activity,
					"pp_weibo_camera_tmp", "jpg");
			CacheOperate.getCacheOperate(activity).set("temppath", temppath);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app write the photo to this file, and the result comes
			// back as REQUEST_TAKE_PICTURE.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(temppath)));
			activity.startActivityForResult(camera, REQUEST_TAKE_PICTURE);
		}
	}
	
	/**
	 * 旋转图片
	 * 
	 * @param path
	 */
	private void rotaingImage(final String path) {
		// inSampleSize 8 decodes the image at one eighth of each dimension. Work is done only when
		// the EXIF angle is non-zero; the bitmap is then rotated and written back over the same
		// path by upload.
		final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = 8;
		final File file = new File(path);
		final int degree = readPictureDegree(file.getAbsolutePath());
		if (degree != 0) {// 旋转照片角度，防止头像横着显示
			Bitmap cameraBitmap = BitmapFactory
					.decodeFile(path, bitmapOptions);
			cameraBitmap = rotaingImageView(degree, cameraBitmap);
			upload(path, cameraBitmap);
		}
	}
	
	public static Bitmap rotaingImageView(final int angle, final Bitmap bitmap) {
		// 旋转图片 动作
		final Matrix matrix = new Matrix();
		// Rotates by angle degrees about the origin. createBitmap with filtering returns a new
		// bitmap and leaves the input unchanged.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		final Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	/**
	 * 读取照片exif信息中的旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readPictureDegree(final String path) {
		// Only ORIENTATION_ROTATE_90, 180 and 270 give a non-zero angle. A missing tag falls back
		// to ORIENTATION_NORMAL, and an IOException also gives 0.
		int degree = 0;
		try {
			final ExifInterface exifInterface = new ExifInterface(path);
			final int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	private void upload(final String imageUrl, final Bitmap bitmap) {
		try {
			// Writes the bitmap as PNG over the given path. PNG is lossless, so the quality value
			// of 100 has no effect.
			final FileOutputStream outputStream = new FileOutputStream(
					imageUrl);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
