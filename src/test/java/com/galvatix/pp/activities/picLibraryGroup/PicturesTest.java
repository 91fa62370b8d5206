/*
 * Drives the picture features end to end under Robolectric, from the launcher through the library,
 * its grids, viewers, search, local library and a post's picture. Before each test, device()
 * starts the stub server and mounts a memory card with room. Most tests then log a fresh member in
 * through mainMenu(), and openLibrary() and openCategory() build on that. Each test drives screens
 * through the host and checks grids, toasts, intents and files under the external storage
 * directory. leave() closes the host, and postedPicture() and scale() support the tests for a
 * post's picture.
 */
package com.galvatix.pp.activities.picLibraryGroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bean.PicHallCatDetailModel;
import com.galvatix.pp.R;
import com.galvatix.pp.activities.LoginActivity;
import com.galvatix.pp.activities.MainMenuActivity;
import com.galvatix.pp.activities.PPLoginAndRegisterActivity;
import com.galvatix.pp.activities.sendMessageGroup.PPMessageSendNowActivity;
import com.galvatix.pp.activities.ui.model.showView.BigImageShowActivity;
import com.galvatix.pp.activities.ui.model.showView.ImageShowActivity;
import com.galvatix.pp.activities.ui.model.showView.PPWebViewImageActivity;
import com.galvatix.pp.config.CacheOperate;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import apphost.AppHost;
import stubserver.PPBackend;
import stubserver.Posts;
import stubserver.StubServer;

/** The picture library, its viewers, the local library and a post's picture, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	/**
	 * Added to every generated name. It is static so it keeps counting across the new instance
	 * JUnit makes for each test, which keeps members and Sina users apart even if the time
	 * remainder repeats.
	 */
	private static int serial;
	/**
	 * Set only by mainMenu(), so it stays null in a test that fails before the launch.
	 */
	private AppHost host;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Root of the memory card; the tests expect pp/ppdownload and pp/ppmypicpath under it.
	 */
	private final File sd = Environment.getExternalStorageDirectory();

	@Before
	public void device() throws Exception {
		StubServer.start();
		// a phone with a memory card that has room
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same count for total, free and available blocks makes the whole card free, which the
		// viewer and the local library need before they open.
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
	}

	@After
	public void leave() {
		// Skipped when the test never got as far as launching.
		if (host != null)
			host.close();
	}

	/** A member with a bound Tencent account logs in and reaches the main menu. */
	private void mainMenu() {
		// Concatenation runs left to right, so a time remainder of 4821 with serial 3 gives
		// "pic48213".
		String name = "pic" + System.nanoTime() % 100000 + serial++;
		PPBackend.Member member = StubServer.pp.addMember(name, name + "@mail.example", "pass123");
		// Gives the member a bound Tencent account, taking its name from a stub Tencent user
		// called the member name plus "_qq".
		StubServer.pp.bind(member, "tencent", StubServer.tencent.user(name + "_qq").name, "t-token");
		// commit() writes synchronously, so the value is stored before the launch reads
		// preferences.
		app.getSharedPreferences("navigater", 0).edit().putString("navigaterFlag", "99").commit();
		host = AppHost.launch();
		// Each wait comes before the next click because the ids belong to the activity being
		// waited for.
		host.waitFor(PPLoginAndRegisterActivity.class);
		host.click(R.id.login_bt);
		host.waitFor(LoginActivity.class);
		host.type(R.id.actv_user, name).type(R.id.et_password, "pass123").click(R.id.loginSubmit);
		host.waitFor(MainMenuActivity.class);
	}

	/** Main menu, then the slider's picture library: the categories the server keeps. */
	private void openLibrary() {
		mainMenu();
		host.click(R.id.button_pic);
		// runUntil gives false when the text never appears within its limit, which fails the
		// assertion instead of hanging.
		assertTrue(host.runUntil(() -> host.screenText().contains("[风景] [动物] [美食]"), 5000));
	}

	/** A category of the library, with as many pictures as its first load brings. */
	private void openCategory(int position, int pictures) {
		host.clickItem(R.id.picList, position);
		host.waitFor(PicCategoryDetailActivity.class);
		// The grid's adapter count is the number of pictures loaded so far, so this waits for the
		// first load to finish.
		assertTrue(host.runUntil(() -> count(R.id.pic_hall_cat_gridview) == pictures, 5000));
	}

	private int count(int id) {
		// Reads the adapter of whichever activity is on top, so the id must name an AdapterView
		// there or the cast fails.
		return ((AdapterView<?>) host.top().findViewById(id)).getAdapter().getCount();
	}

	private boolean shown(int id) {
		// isShown is true only when the view and all its ancestors are visible and attached.
		return host.top().findViewById(id).isShown();
	}

	private boolean fetched(String url) {
		// Addresses are given without a scheme, as the stub picture server records them.
		return host.runUntil(() -> StubServer.pictures.fetched.contains(url), 5000);
	}

	@Test
	public void categoriesThenAGridThatLoadsTwoPagesAtOnceAndMoreOnRequest() throws Exception {
		openLibrary();
		// Opening the library stores the category names in this preference.
		assertTrue(app.getSharedPreferences("OfflineDownloadCache", 0).getString("pictureFlag", "").contains("动物"));

		// a category that fits in one page has no "more"
		openCategory(0, 3);
		// Three pictures make less than a full page, so the "more" button stays hidden.
		assertFalse(shown(R.id.add_more_btn));
		host.back();

		// a full first page brings the second one at once; the third waits for "more"
		openCategory(1, 40);
		// The regex keeps the first bracketed text after the back label, which is the category
		// title.
		assertEquals("动物", host.screenText().replaceFirst(".*\\[返回\\] \\[(.*?)\\].*", "$1"));
		assertTrue(shown(R.id.add_more_btn));
		// Grid thumbnails come from the media host with a ".thumb.jpg" suffix; cat01 is the
		// category's first picture.
		assertTrue(fetched("img2.media.example/attachment/weibo/2013/05/02/cat01.jpg.thumb.jpg"));
		host.click(R.id.add_more_btn);
		// The grid held 40 after its first load; one press of "more" adds the last 5 for 45, and
		// then nothing is left to load.
		assertTrue(host.runUntil(() -> count(R.id.pic_hall_cat_gridview) == 45, 5000));
		assertFalse(shown(R.id.add_more_btn));
		// Two backs leave the grid and then the library.
		host.back().back();
		host.waitFor(MainMenuActivity.class);
	}

	@Test
	public void searchFindsByKeywordAndKeepsItsHistoryNewestFirst() {
		openLibrary();
		host.click(R.id.btn_function);
		host.waitFor(PicSearchActivity.class);
		host.click(R.id.btn_function);
		// An empty keyword gets a toast and no search.
		assertEquals("搜索内容不能为空", AppHost.latestToast());

		host.type(R.id.searchEditText, "日落").click(R.id.btn_function);
		host.waitFor(PicCategoryDetailActivity.class);
		// This keyword matches two pictures on the stub server.
		assertTrue(host.runUntil(() -> count(R.id.pic_hall_cat_gridview) == 2, 5000));
		assertTrue(host.screenText().contains("[搜索结果]"));
		host.back();
		host.type(R.id.searchEditText, "火星").click(R.id.btn_function);
		host.waitFor(PicCategoryDetailActivity.class);
		// A keyword with no matches gives a toast and the empty-content view rather than a grid.
		assertTrue(host.runUntil(() -> "没有图片了".equals(AppHost.latestToast()), 5000));
		assertTrue(shown(R.id.null_content));
		host.back();
		host.waitFor(PicSearchActivity.class);
		// The screen text is also the failure message, so a wrong order shows what was on screen.
		assertTrue(host.screenText(), host.screenText().contains("[火星] [日落]"));

		// a row searches again and comes first; a long press deletes it
		host.clickItem(R.id.searchList, 1);
		// Row 1 holds the older keyword; searching it again moves it to the top of the history.
		host.waitFor(PicCategoryDetailActivity.class);
		assertTrue(host.runUntil(() -> count(R.id.pic_hall_cat_gridview) == 2, 5000));
		host.back();
		assertTrue(host.screenText().contains("[日落] [火星]"));
		// After the reorder, row 1 is the keyword with no matches; button1 confirms the delete.
		host.longClickItem(R.id.searchList, 1);
		host.click(android.R.id.button1);
		assertEquals(1, count(R.id.searchList));
		// The remaining history is kept in this preference, whose name is used as it stands.
		assertEquals("日落", app.getSharedPreferences("pic_search_keyeords", 0).getString("pic_search_keyeords", null));
	}

	@Test
	public void theViewerFlipsAndLoadsTheNextPageWhichTheGridThenShows() throws Exception {
		openLibrary();
		openCategory(1, 40);
		// Position 38 is the 39th picture, cat39.
		host.clickItem(R.id.pic_hall_cat_gridview, 38);
		MyGallery gallery = host.waitFor(GalleryNetWorkActivity.class).findViewById(R.id.gallery);
		// the picture comes from the gallery host into the download folder
		assertTrue(fetched("img2.gallery.example/attachment/weibo/2013/05/02/cat39.jpg"));
		// More than 100 bytes means the download actually wrote the picture rather than leaving an
		// empty file.
		assertTrue(host.runUntil(() -> new File(sd, "pp/ppdownload/cat39.jpg").length() > 100, 5000));

		host.click(R.id.after);
		// One step forward from position 38 reaches 39, the last of the 40 loaded.
		assertEquals(39, gallery.getSelectedItemPosition());
		// at the last one, "next" fetches the following page
		host.click(R.id.after);
		// Pressing "next" on the last loaded picture fetches the following page, so the gallery
		// grows from 40 to 45.
		assertTrue(host.runUntil(() -> gallery.getAdapter().getCount() == 45, 5000));
		host.click(R.id.after);
		// Position 40 is cat41, the first picture of the new page.
		assertEquals(40, gallery.getSelectedItemPosition());
		assertTrue(fetched("img2.gallery.example/attachment/weibo/2013/05/02/cat41.jpg"));

		// back in the grid: the longer list, with nothing more to load
		host.back();
		host.waitFor(PicCategoryDetailActivity.class);
		// The grid shows the 45 the viewer loaded, so nothing is left for "more".
		assertTrue(host.runUntil(() -> count(R.id.pic_hall_cat_gridview) == 45, 5000));
		assertFalse(shown(R.id.add_more_btn));
		((AdapterView<?>) host.top().findViewById(R.id.pic_hall_cat_gridview)).setSelection(44);
		// Selecting the last item makes its thumbnail load.
		assertTrue(fetched("img2.media.example/attachment/weibo/2013/05/02/cat45.jpg.thumb.jpg"));
	}

	@Test
	public void theViewersUseStartsANewPostWithThePicture() throws Exception {
		openLibrary();
		openCategory(0, 3);
		host.clickItem(R.id.pic_hall_cat_gridview, 1);
		host.waitFor(GalleryNetWorkActivity.class);
		assertTrue(host.runUntil(() -> new File(sd, "pp/ppdownload/sunset01.jpg").length() > 100, 5000));
		host.click(R.id.use);
		Intent post = host.waitFor(PPMessageSendNowActivity.class).getIntent();
		// "pic" carries the downloaded local file, and "servicepic" the picture's path on the
		// server.
		assertEquals(new File(sd, "pp/ppdownload/sunset01.jpg").getPath(), post.getStringExtra("pic"));
		assertEquals("2013/05/01/sunset01.jpg", post.getStringExtra("servicepic"));
		assertTrue(shown(R.id.addonpic));
	}

	@Test
	public void theViewerAddsToTheLocalLibraryOnceAndSharesToWeChat() throws Exception {
		openLibrary();
		openCategory(0, 3);
		host.clickItem(R.id.pic_hall_cat_gridview, 0);
		host.waitFor(GalleryNetWorkActivity.class);
		File downloaded = new File(sd, "pp/ppdownload/lake01.jpg");
		assertTrue(host.runUntil(() -> downloaded.length() > 100, 5000));

		host.click(R.id.del);
		// Adding copies the same bytes the server holds into pp/ppmypicpath.
		assertEquals("已添加到本地图片库", AppHost.latestToast());
		assertArrayEquals(StubServer.pictures.file("2013/05/01/lake01.jpg"),
				Files.readAllBytes(new File(sd, "pp/ppmypicpath/lake01.jpg").toPath()));
		host.click(R.id.del);
		// A second add of the same picture is refused with a toast.
		assertEquals("该图片已被添加！", AppHost.latestToast());

		// SENT is static, so the counts are taken relative to this size and requests from earlier
		// tests do not matter.
		int before = WXAPIFactory.SENT.size();
		host.click(R.id.share_to_wx).clickDialogItem(0);
		assertTrue(host.runUntil(() -> WXAPIFactory.SENT.size() == before + 1, 5000));
		host.click(R.id.share_to_wx).clickDialogItem(1);
		assertTrue(host.runUntil(() -> WXAPIFactory.SENT.size() == before + 2, 5000));
		SendMessageToWX.Req toFriend = (SendMessageToWX.Req) WXAPIFactory.SENT.get(before);
		SendMessageToWX.Req toMoments = (SendMessageToWX.Req) WXAPIFactory.SENT.get(before + 1);
		// Dialog item 0 sends to a chat and item 1 to the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, toFriend.scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, toMoments.scene);
		assertArrayEquals(StubServer.pictures.file("2013/05/01/lake01.jpg"), ((WXImageObject) toMoments.message.mediaObject).imageData);
	}

	@Test
	public void theLocalLibraryTakesCameraAndAlbumPicturesShowsAndDeletesThem() throws Exception {
		openLibrary();
		host.click(R.id.btn_mypic);
		host.waitFor(PicCategoryDetailLocalActivity.class);
		assertTrue(host.screenText().contains("[我的图片库]"));
		// Read relative to the working directory the tests run in.
		byte[] cat = Files.readAllBytes(Paths.get("stubs/pictures/cat.jpg"));

		// the camera writes where it is asked to
		host.click(R.id.btn_function).click(android.R.id.button2);
		// Button2 in the source dialog chose the camera, whose intent is checked here.
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Plays the camera's part by writing the picture to the uri the app asked for.
		try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(cat);
		}
		host.answer(camera, Activity.RESULT_OK, null);
		assertTrue(host.runUntil(() -> count(R.id.pic_hall_cat_gridview) == 1, 5000));
		// The saved capture path is cleared to an empty string once the result has been handled.
		assertEquals("", CacheOperate.getCacheOperate(app).getString("temppath"));

		// the album hands back a picture of its own, or a file
		File photo = new File(sd, "DCIM/dog.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), Files.readAllBytes(Paths.get("stubs/pictures/dog.jpg")));
		host.click(R.id.btn_function).click(android.R.id.button1);
		Intent album = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// A content uri from the host's media store, as an album would hand back.
		host.answer(album, Activity.RESULT_OK, new Intent().setData(host.media.add(photo)));
		assertTrue(host.runUntil(() -> count(R.id.pic_hall_cat_gridview) == 2, 5000));
		// The album picture is copied into the local library under its own name.
		assertTrue(new File(sd, "pp/ppmypicpath/dog.jpg").exists());
		File saved = new File(sd, "Download/cake.jpg");
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), Files.readAllBytes(Paths.get("stubs/pictures/cake.jpg")));
		host.click(R.id.btn_function).click(android.R.id.button1);
		host.answer(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(saved)));
		assertTrue(host.runUntil(() -> count(R.id.pic_hall_cat_gridview) == 3, 5000));
		// Camera, album and file pictures each leave one file in the folder.
		assertEquals(3, new File(sd, "pp/ppmypicpath").list().length);

		// a long press shows the delete marks; one of them deletes its picture after asking
		host.longClickItem(R.id.pic_hall_cat_gridview, 0);
		AdapterView<?> grid = host.top().findViewById(R.id.pic_hall_cat_gridview);
		// The path is read before the delete so the file can be checked afterwards.
		File first = new File(((PicHallCatDetailModel) grid.getItemAtPosition(0)).getUrl());
		// Child 0 is position 0 only while the grid is scrolled to the top.
		grid.getChildAt(0).findViewById(R.id.del).performClick();
		host.click(android.R.id.button1);
		// The item goes only after button1 confirms.
		assertEquals(2, count(R.id.pic_hall_cat_gridview));
		assertFalse(first.exists());
		assertEquals(2, new File(sd, "pp/ppmypicpath").list().length);

		// the viewer: "use" starts a new post with the picture, "delete" removes it after asking
		host.back();
		host.clickItem(R.id.pic_hall_cat_gridview, 0);
		host.waitFor(GalleryLocalActivity.class);
		String path = ((PicHallCatDetailModel) grid.getItemAtPosition(0)).getUrl();
		host.click(R.id.use);
		// The local viewer passes its file path on unchanged.
		assertEquals(path, host.waitFor(PPMessageSendNowActivity.class).getIntent().getStringExtra("pic"));
		assertTrue(shown(R.id.addonpic));
		host.back();
		// Leaving the new post asks first, and this button returns to the viewer.
		host.withText("取消").performClick();
		host.waitFor(GalleryLocalActivity.class);
		// The viewer's delete also asks, and button1 confirms.
		host.click(R.id.del).click(android.R.id.button1);
		assertFalse(new File(path).exists());
		host.back();
		host.waitFor(PicCategoryDetailLocalActivity.class);
		// Two of the three pictures are gone, so one remains.
		assertEquals(1, count(R.id.pic_hall_cat_gridview));
	}

	@Test
	public void withoutAMemoryCardTheViewerAndTheLocalLibraryDoNotOpen() {
		openLibrary();
		openCategory(0, 3);
		// The card goes only after the grid has loaded, so only the viewer's own check can stop
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.clickItem(R.id.pic_hall_cat_gridview, 0);
		assertTrue(host.runUntil(() -> "没有内存卡,或者容量不足".equals(AppHost.latestToast()), 5000));
		host.waitFor(PicCategoryDetailActivity.class);
		host.back();
		host.click(R.id.btn_mypic);
		assertTrue(host.runUntil(() -> "没有内存卡或容量不足".equals(AppHost.latestToast()), 5000));
		// Neither screen opens; the app stays where it was.
		host.waitFor(MainMenuActivity.class);
	}

	@Test
	public void aPostsPictureDownloadsZoomsAndIsKeptOnlyWhenSaved() throws Exception {
		mainMenu();
		byte[] sunset = Files.readAllBytes(Paths.get("stubs/pictures/sunset.jpg"));
		String url = postedPicture(sunset);
		// as a timeline row opens its post's picture
		host.top().startActivity(new Intent(host.top(), BigImageShowActivity.class).putExtra("bigImageUrl", url));
		ImageShowActivity show = host.waitFor(ImageShowActivity.class);
		// The path of the downloaded file is kept under this cache key.
		File temp = new File(CacheOperate.getCacheOperate(app).getString("pp_weibo_pic_tmp"));
		assertArrayEquals(sunset, Files.readAllBytes(temp.toPath()));

		ImageView image = show.findViewById(R.id.imag);
		float before = scale(image);
		ViewGroup zoom = show.findViewById(R.id.zoomcontrols);
		zoom.getChildAt(1).performClick();
		// Child 1 zooms in by 1.2 and child 0 zooms out by 0.8, so a scale of 1.0 becomes 1.2 and
		// then 0.96.
		assertEquals(before * 1.2f, scale(image), 0.001f);
		zoom.getChildAt(0).performClick();
		assertEquals(before * 1.2f * 0.8f, scale(image), 0.001f);

		host.click(R.id.btn_function);
		assertEquals("保存成功！", AppHost.latestToast());
		host.back();
		host.waitFor(MainMenuActivity.class);
		// A saved picture stays after the viewer closes.
		assertTrue(temp.exists());

		// not saved: the downloaded file goes when the viewer closes
		host.top().startActivity(new Intent(host.top(), BigImageShowActivity.class).putExtra("bigImageUrl", url));
		host.waitFor(ImageShowActivity.class);
		File second = new File(CacheOperate.getCacheOperate(app).getString("pp_weibo_pic_tmp"));
		assertTrue(second.exists());
		host.back();
		host.waitFor(MainMenuActivity.class);
		// Closing without saving deletes the download.
		assertFalse(second.exists());
	}

	/** A Sina post with the picture: the address of its large picture, as its timeline row hands it on. */
	private String postedPicture(byte[] picture) {
		Posts.Post post = StubServer.sina.posts.add(String.valueOf(StubServer.sina.user("painter" + serial++).id),
				"a picture", picture, null, null, null, null, null);
		// The large-picture address is built from the post id.
		return "http://upload.api.weibo.com/pic/large/" + post.id + ".jpg";
	}

	private static float scale(ImageView image) {
		float[] v = new float[9];
		// getValues fills the nine values of the 3x3 matrix, and MSCALE_X is the horizontal scale.
		image.getImageMatrix().getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Test
	public void aGifOpensInTheWebViewerAndAFailedDownloadIsTold() throws Exception {
		mainMenu();
		// a GIF under a .jpg address: the file's first bytes tell
		host.top().startActivity(new Intent(host.top(), BigImageShowActivity.class)
				.putExtra("bigImageUrl", postedPicture(Files.readAllBytes(Paths.get("stubs/pictures/star.gif")))));
		PPWebViewImageActivity gif = host.waitFor(PPWebViewImageActivity.class);
		String temp = CacheOperate.getCacheOperate(app).getString("pp_weibo_pic_tmp");
		assertTrue(shadowOf((android.webkit.WebView) gif.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("file://" + temp));
		host.click(R.id.btn_function);
		assertEquals("保存成功！", AppHost.latestToast());
		host.back();
		host.waitFor(MainMenuActivity.class);
		assertTrue(new File(temp).exists());

		host.top().startActivity(new Intent(host.top(), BigImageShowActivity.class)
				.putExtra("bigImageUrl", "http://upload.api.weibo.com/pic/large/999999.jpg"));
		// An id with no post fails the download, and the app reports it and returns to the main
		// menu.
		assertTrue(host.runUntil(() -> "下载失败".equals(AppHost.latestToast()), 5000));
		host.waitFor(MainMenuActivity.class);
	}
}
