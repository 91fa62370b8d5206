package com.peldevia.PhotoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.galvatix.pp.activities.LoginActivity;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.activities.PPLoginAndRegisterActivity;
import com.galvatix.pp.activities.WelcomeActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.activities.sendMessageModel.ListenerHandler_Photo;
import com.galvatix.pp.widget.MyWidget;

import com.peldevia.editor.ImageQuality;
import com.peldevia.editor.R;
import com.peldevia.filter.FilterManager;
import com.peldevia.filtertool.BaseFilterTool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.Posts;
import stubserver.StubServer;

/**
 * The photo editor as the compose screen opens it (after a camera shot), with the intent the compose
 * screen sends (its CPU check is the device's, so this runs the same on any machine), on a picture
 * made here: 200x120 with four coloured quadrants. Each job's picture is checked pixel by pixel, on
 * screen and as saved or sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, YELLOW = 0xffffff00;
	private static final int W = 200, H = 120;

	private final Context app = RuntimeEnvironment.getApplication();
	private AppHost host;
	private PhotoEditor editor;
	private File picture;

	@After
	public void leave() {
		if (host != null)
			host.close();
	}

	/** The camera's picture: red, green / blue, yellow. */
	private Uri takePicture() throws Exception {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				b.setPixel(x, y, y < H / 2 ? (x < W / 2 ? RED : GREEN) : (x < W / 2 ? BLUE : YELLOW));
		picture = new File(Environment.getExternalStorageDirectory(), "pp/files/pp_weibo_camera_tmp1.jpg");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return Uri.fromFile(picture);
	}

	/** The intent ListenerHandler_Photo.gotoPhotoEditor sends for the camera's picture. */
	private Intent editIntent() throws Exception {
		Intent edit = new Intent();
		edit.setAction("android.photoeditor");
		edit.setClass(app, PhotoEditor.class);
		edit.putExtra("uri", takePicture());
		edit.putExtra("quality", ImageQuality.High);
		return edit;
	}

	/** Opens the editor as the compose screen does, and waits for the photo. */
	private void open() throws Exception {
		host = AppHost.start(editIntent());
		opened();
	}

	private void opened() {
		editor = host.waitFor(PhotoEditor.class);
		assertTrue(host.runUntil(() -> editor.isOpenPhoto() && shown() != null, 10000));
		settle();
	}

	/** Runs the editor until the picture's queued work is done and no bar is sliding. */
	private void settle() {
		AtomicBoolean drained = new AtomicBoolean();
		((PhotoView) editor.findViewById(R.id.photo_view)).queue(() -> drained.set(true));
		assertTrue(host.runUntil(() -> drained.get() && !moving(editor.getWindow().getDecorView()), 5000));
		host.run(50);
	}

	private static boolean moving(View v) {
		if (!v.isShown())
			return false;
		if (v.getAnimation() != null && !v.getAnimation().hasEnded())
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (moving(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	private Bitmap shown() {
		Photo p = ((PhotoView) editor.findViewById(R.id.photo_view)).getPhoto();
		return p == null ? null : p.bitmap();
	}

	/**
	 * Taps the shown text (a group of the effects menu, an item or button of a bar) and lets the
	 * bar's slide finish; an item of a scrolling bar is scrolled to first, as a finger does.
	 */
	private void tap(String text) {
		View v = host.withText(text);
		for (View p = v; p.getParent() instanceof View; p = (View) p.getParent())
			if (p.getParent() instanceof HorizontalScrollView) {
				Rect r = new Rect();
				v.getDrawingRect(r);
				((ViewGroup) p).offsetDescendantRectToMyCoords(v, r);
				((HorizontalScrollView) p.getParent()).scrollTo(r.centerX() - 160, 0);
				host.run(50);
				break;
			}
		host.tap(v);
		settle();
	}

	/** A finger on a button of the editor's top bar. */
	private void press(int id) {
		host.tap(editor.findViewById(id));
	}

	private void click(int id) {
		press(id);
		settle();
	}

	/** A finger going down on (or up from) the window at x, y. */
	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		editor.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		host.run(100);
	}

	private static int[] middle(View v) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		return new int[] { p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2 };
	}

	/** Saves: the picture the compose screen gets back, found as it finds it. */
	private Bitmap save() {
		press(R.id.topbar_save);
		assertTrue(host.runUntil(editor::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		assertNotNull(result.getData());
		// as ListenerHandler_Photo.processEdittedPhoto finds the file
		try (Cursor c = app.getContentResolver().query(result.getData(),
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null, null)) {
			assertTrue(c.moveToFirst());
			String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
			assertTrue(path, path.endsWith(".jpg") && new File(path).exists());
			return BitmapFactory.decodeFile(path);
		}
	}

	/** The colours at the middle of the four quadrants: top left, top right, bottom left, bottom right. */
	private static int[] quadrants(Bitmap b) {
		int w = b.getWidth(), h = b.getHeight();
		return new int[] { b.getPixel(w / 4, h / 4), b.getPixel(3 * w / 4, h / 4), b.getPixel(w / 4, 3 * h / 4),
				b.getPixel(3 * w / 4, 3 * h / 4) };
	}

	/** Each quadrant has about the colour given (the picture went through JPEG). */
	private static void assertQuadrants(Bitmap b, int... colours) {
		int[] q = quadrants(b);
		for (int i = 0; i < 4; i++)
			assertNear("quadrant " + i, colours[i], q[i]);
	}

	private static void assertNear(String what, int expected, int actual) {
		for (int shift = 0; shift <= 16; shift += 8)
			if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 24)
				throw new AssertionError(what + ": expected about " + Integer.toHexString(expected) + " but was "
						+ Integer.toHexString(actual));
	}

	private static void assertSize(Bitmap b, int w, int h) {
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	/** The colours the filter gives the picture's four quadrants. */
	private int[] filtered(BaseFilterTool tool) {
		int[] q = quadrants(BitmapFactory.decodeFile(picture.getPath()));
		tool.apply(q);
		return q;
	}

	private static BaseFilterTool tool(String name) {
		for (BaseFilterTool t : FilterManager.GetFilterTools())
			if (t.GetDescription().equals(name))
				return t;
		throw new AssertionError("no filter " + name);
	}

	@Test
	public void rotatesLeftAndRightAndFlipsBothWays() throws Exception {
		open();
		tap("旋转");
		tap("右转");
		assertSize(shown(), H, W);
		assertQuadrants(shown(), BLUE, RED, YELLOW, GREEN);
		tap("左转");
		tap("左转");
		assertSize(shown(), H, W);
		assertQuadrants(shown(), GREEN, YELLOW, RED, BLUE);
		tap("右转");
		tap("水平翻转");
		assertSize(shown(), W, H);
		assertQuadrants(shown(), GREEN, RED, YELLOW, BLUE);
		tap("垂直翻转");
		assertQuadrants(shown(), YELLOW, BLUE, GREEN, RED);
		// turned and mirrored together
		tap("右转");
		assertQuadrants(shown(), GREEN, YELLOW, RED, BLUE);
		tap("水平翻转");
		assertSize(shown(), H, W);
		assertQuadrants(shown(), YELLOW, GREEN, BLUE, RED);
		tap("确定");

		Bitmap saved = save();
		assertSize(saved, H, W);
		assertQuadrants(saved, YELLOW, GREEN, BLUE, RED);
	}

	@Test
	public void aPictureThatCannotBeReadClosesTheEditorWithNoResult() throws Exception {
		Intent edit = editIntent();
		picture.delete();
		host = AppHost.start(edit);
		PhotoEditor editor = (PhotoEditor) host.top();
		assertTrue(host.runUntil(editor::isFinishing, 10000));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}

	@Test
	public void cropsToEachRatioAndFreely() throws Exception {
		open();
		String[] ratios = { "1:1", "2:3", "3:2", "3:4", "4:3", "5:7", "7:5", "9:16", "16:9" };
		for (String ratio : ratios) {
			tap("裁剪");
			tap(ratio);
			tap("确定");
			// the picture zooms from the frame to the whole view (20 steps of 10 ms)
			host.run(600);
			Bitmap cut = shown();
			String[] wh = ratio.split(":");
			float expected = Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]);
			assertEquals(ratio, expected, cut.getWidth() / (float) cut.getHeight(), 0.03f);
			assertTrue(ratio, cut.getWidth() < W || cut.getHeight() < H);
			// the crop keeps the middle of the picture
			assertNear(ratio, BLUE, cut.getPixel(cut.getWidth() / 2 - 4, cut.getHeight() / 2 + 4));
			assertNear(ratio, GREEN, cut.getPixel(cut.getWidth() / 2 + 4, cut.getHeight() / 2 - 4));
			click(R.id.topbar_back);
			assertSize(shown(), W, H);
		}

		tap("裁剪");
		tap("自由");
		// the frame's bottom right corner dragged to the middle of the picture: the red quarter is left
		View frame = editor.findViewById(R.id.fullscreen_effect_tool);
		int[] at = new int[2];
		frame.getLocationInWindow(at);
		touch(MotionEvent.ACTION_DOWN, at[0] + frame.getWidth() - 2, at[1] + frame.getHeight() - 2);
		touch(MotionEvent.ACTION_MOVE, at[0] + frame.getWidth() * 0.75f, at[1] + frame.getHeight() * 0.75f);
		touch(MotionEvent.ACTION_MOVE, at[0] + frame.getWidth() / 2f, at[1] + frame.getHeight() / 2f);
		touch(MotionEvent.ACTION_UP, at[0] + frame.getWidth() / 2f, at[1] + frame.getHeight() / 2f);
		tap("确定");
		host.run(600);
		assertSize(shown(), W / 2, H / 2);

		Bitmap saved = save();
		assertSize(saved, W / 2, H / 2);
		assertQuadrants(saved, RED, RED, RED, RED);
	}

	@Test
	public void appliesEachFilterOfTheFilterBar() throws Exception {
		open();
		tap("滤镜");
		assertEquals(19, FilterManager.GetFilterTools().size());
		int[] original = quadrants(BitmapFactory.decodeFile(picture.getPath()));
		for (BaseFilterTool tool : FilterManager.GetFilterTools()) {
			int[] expected = filtered(tool);
			assertFalse(tool.GetDescription(), java.util.Arrays.equals(original, expected));
			tap(tool.GetDescription());
			assertTrue(tool.GetDescription(), host.runUntil(() -> java.util.Arrays.equals(expected, quadrants(shown())), 3000));
		}
		// Inkwell (raw/inkwell.txt): curve 0:10 .. 255:246, then no colour; red becomes (246, 10, 10),
		// then grey of its lightness, 0.213 * 246 + 0.787 * 10 = 60
		tap("Inkwell");
		for (int c : quadrants(shown()))
			assertTrue(Integer.toHexString(c), (c >> 16 & 0xff) == (c & 0xff) && (c >> 8 & 0xff) == (c & 0xff));
		assertNear("red in Inkwell", 0xff3c3c3c, quadrants(shown())[0]);
		tap("Lo-Fi");
		tap("确定");

		int[] lofi = filtered(tool("Lo-Fi"));
		Bitmap saved = save();
		assertSize(saved, W, H);
		assertQuadrants(saved, lofi);
	}

	@Test
	public void comparesUndoesRedoesAndCancelsAGroup() throws Exception {
		open();
		int[] grey = filtered(tool("Inkwell"));
		tap("滤镜");
		tap("Inkwell");
		assertQuadrants(shown(), grey);
		assertTrue(host.screenText().contains("对比"));
		// pressing the picture shows the original, letting go the filtered one again
		int[] p = middle(editor.findViewById(R.id.outer3d));
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		assertQuadrants(shown(), RED, GREEN, BLUE, YELLOW);
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		assertQuadrants(shown(), grey);
		tap("确定");

		tap("旋转");
		tap("右转");
		tap("确定");
		int[] greyTurned = { grey[2], grey[0], grey[3], grey[1] };
		assertQuadrants(shown(), greyTurned);
		assertTrue(editor.findViewById(R.id.topbar_back).isEnabled());
		assertFalse(editor.findViewById(R.id.topbar_forward).isEnabled());

		click(R.id.topbar_back);
		assertSize(shown(), W, H);
		assertQuadrants(shown(), grey);
		assertTrue(editor.findViewById(R.id.topbar_forward).isEnabled());
		click(R.id.topbar_forward);
		assertSize(shown(), H, W);
		assertQuadrants(shown(), greyTurned);
		assertFalse(editor.findViewById(R.id.topbar_forward).isEnabled());

		// a crop begun and cancelled leaves the picture, and nothing to redo
		tap("裁剪");
		tap("1:1");
		tap("取消");
		assertSize(shown(), H, W);
		assertQuadrants(shown(), greyTurned);
		assertFalse(editor.findViewById(R.id.topbar_forward).isEnabled());

		Bitmap saved = save();
		assertSize(saved, H, W);
		assertQuadrants(saved, greyTurned);
	}

	@Test
	public void cancellingAnEditAsksFirstThenReturnsNoPictureAndSavesNothing() throws Exception {
		open();
		tap("旋转");
		tap("右转");
		tap("确定");
		click(R.id.topbar_cancel);
		assertTrue(host.screenText().contains("放弃对照片的修改吗？"));
		host.withText("继续编辑").performClick();
		host.run(100);
		assertFalse(host.screenText().contains("放弃对照片的修改吗？"));
		assertFalse(editor.isFinishing());
		click(R.id.topbar_cancel);
		host.withText("放弃").performClick();
		assertTrue(host.runUntil(editor::isFinishing, 5000));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertNull(shadowOf(editor).getResultIntent());
		String[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				app.getString(R.string.edited_photo_bucket_name)).list();
		assertTrue(saved == null || saved.length == 0);
		assertQuadrants(BitmapFactory.decodeFile(picture.getPath()), RED, GREEN, BLUE, YELLOW);
	}

	/** A member with a Sina account, logged in once; then the widget's write button: the compose screen. */
	private PPMessageSendNowActivity compose() throws Exception {
		String name = "pe" + System.nanoTime() % 100000;
		StubServer.start();
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		sinaUid = String.valueOf(StubServer.sina.user(name).id);
		StubServer.pp.bind(member, "sina", sinaUid, StubServer.sina.signIn(name));
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		host = AppHost.launch();
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(com.galvatix.pp.R.id.login_bt);
		host.waitFor(LoginActivity.class);
		host.type(com.galvatix.pp.R.id.actv_user, name).type(com.galvatix.pp.R.id.et_password, "pass123")
				.click(com.galvatix.pp.R.id.loginSubmit);
		host.waitFor(MainMenuActivity.class);
		host.close();
		host = AppHost.start(new Intent(app, WelcomeActivity.class).putExtra(MyWidget.WIDGET_TAG, MyWidget.SENDWEIBO)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		return host.waitFor(PPMessageSendNowActivity.class);
	}

	private String sinaUid;

	/** The camera's picture goes to the editor as ListenerHandler_Photo sends it (on an ARMv7 CPU). */
	private void edit(PPMessageSendNowActivity compose) throws Exception {
		compose.startActivityForResult(editIntent(), ListenerHandler_Photo.REQUEST_EDIT);
		opened();
	}

	private boolean attached(PPMessageSendNowActivity compose) {
		return compose.findViewById(com.galvatix.pp.R.id.addonpic).isShown();
	}

	@Test
	public void theEditedPictureIsAttachedOnTheComposeScreenAndSentWithThePost() throws Exception {
		PPMessageSendNowActivity compose = compose();
		edit(compose);
		tap("旋转");
		tap("右转");
		tap("确定");
		press(R.id.topbar_save);
		host.waitFor(PPMessageSendNowActivity.class);
		assertTrue(attached(compose));

		host.type(com.galvatix.pp.R.id.send_et, "修好的照片");
		host.click(com.galvatix.pp.R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		Posts.Post post = StubServer.sina.posts.latest(sinaUid);
		assertEquals("修好的照片", post.text);
		Bitmap sent = BitmapFactory.decodeByteArray(post.picture, 0, post.picture.length);
		assertTrue(sent.getWidth() < sent.getHeight());
		assertQuadrants(sent, BLUE, RED, YELLOW, GREEN);
	}

	@Test
	public void cancelAttachesNothingAndSavingUnchangedAttachesThePictureAsTaken() throws Exception {
		PPMessageSendNowActivity compose = compose();
		edit(compose);
		press(R.id.topbar_cancel);
		host.waitFor(PPMessageSendNowActivity.class);
		assertFalse(attached(compose));

		// unchanged, the editor hands back the picture's own address (file://), nothing is written
		edit(compose);
		press(R.id.topbar_save);
		host.waitFor(PPMessageSendNowActivity.class);
		assertEquals(Uri.fromFile(picture), shadowOf(editor).getResultIntent().getData());
		assertTrue(host.screenText() + " " + AppHost.latestToast(), attached(compose));
		host.type(com.galvatix.pp.R.id.send_et, "原图");
		host.click(com.galvatix.pp.R.id.btn_function);
		assertTrue(host.runUntil(() -> host.screenText().contains("发送成功!"), 10000));
		byte[] sent = StubServer.sina.posts.latest(sinaUid).picture;
		assertQuadrants(BitmapFactory.decodeByteArray(sent, 0, sent.length), RED, GREEN, BLUE, YELLOW);
	}
}
