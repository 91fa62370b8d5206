// The app's host here: a small stand-in for the device's activity manager on top of Robolectric. It
// launches activities from intents, keeps them in a back stack, starts what they start, delivers
// results to the activity that asked for them, and runs the main looper (and its clock) with real
// time, so that the app's background tasks and timers come through. Used by the start command and
// the tests, which drive the real screens through it.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.os.Parcel;

public final class AppHost {

	private static final class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Entry caller;
		Intent intent;
		int requestCode;
		boolean stopped;
	}

	private final List<Entry> stack = new ArrayList<>();

	/** Starts the launcher activity of the manifest, as tapping the app's icon does. */
	public static AppHost launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		AppHost host = new AppHost();
		host.push(intent, null, -1);
		return host;
	}

	/** Starts the activity of an explicit intent, as another app or a notification would. */
	public static AppHost start(Intent intent) {
		AppHost host = new AppHost();
		host.push(intent, null, -1);
		return host;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** The top activity destroyed and made anew from its saved state, as a turn of the screen does. */
	public AppHost recreate() {
		Entry e = stack.get(stack.size() - 1);
		e.controller.recreate();
		e.activity = e.controller.get();
		return run(50);
	}

	/** Runs the app for the given time. */
	public AppHost run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do
			step();
		while (System.currentTimeMillis() < end);
		return this;
	}

	/** Runs the app until the condition holds; false if it did not within the time. */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
		}
	}

	/** Runs the app until an activity of the class is on top, and returns it. */
	public <T extends Activity> T waitFor(Class<T> type) {
		if (!runUntil(() -> type.isInstance(top()), 20000))
			throw new AssertionError("expected " + type.getSimpleName() + " on top, but it is "
					+ (top() == null ? "nothing" : top().getClass().getSimpleName()) + ": " + screenText());
		return type.cast(top());
	}

	public AppHost click(int id) {
		View v = find(id);
		if (!v.isShown())
			throw new AssertionError("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
					+ " is not shown");
		v.performClick();
		return run(50);
	}

	public AppHost type(int id, String text) {
		((EditText) find(id)).setText(text);
		return this;
	}

	/** A quick horizontal swipe over the top activity (dx < 0: to the left). */
	public AppHost swipe(int dx) {
		long t = SystemClock.uptimeMillis();
		float x = dx < 0 ? 400 : 100, y = 300;
		Activity a = top();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		return run(50);
	}

	public AppHost back() {
		top().onBackPressed();
		return run(50);
	}

	private View find(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		if (v == null)
			v = top().findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
					+ " on " + top().getClass().getSimpleName());
		return v;
	}

	/**
	 * The sign-in page of a WebView screen: Robolectric's WebView shows nothing, so the host acts as
	 * its browser. It submits the page's form with the account typed in, and hands each redirect to
	 * the screen's WebViewClient as the WebView would (shouldOverrideUrlLoading, then onPageStarted of
	 * what gets loaded).
	 */
	public AppHost signInOnWebPage(String account) throws Exception {
		WebView view = findWebView(top().getWindow().getDecorView());
		WebViewClient client = shadowOf(view).getWebViewClient();
		String url = shadowOf(view).getLastLoadedUrl() + "&account=" + URLEncoder.encode(account, "UTF-8");
		for (int i = 0; i < 5 && url.startsWith("http"); i++) {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			String location = c.getHeaderField("Location");
			int status = c.getResponseCode();
			c.disconnect();
			if (status / 100 != 3 || location == null)
				break;
			if (client.shouldOverrideUrlLoading(view, location) && !location.equals(shadowOf(view).getLastLoadedUrl()))
				break;
			client.onPageStarted(view, location, null);
			url = location;
		}
		return run(50);
	}

	private static WebView findWebView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	/** Leaves the app: every activity still open is finished and destroyed. */
	public void close() {
		for (Entry e : stack)
			e.activity.finish();
		run(50);
		for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> c : services.values())
			c.destroy();
		services.clear();
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts shown: those of the top activity and of a dialog over it. */
	public String screenText() {
		StringBuilder out = new StringBuilder();
		if (top() != null)
			texts(top().getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null)
			texts(dialog.getWindow().getDecorView(), out.append(" | dialog:"));
		return out.toString().trim();
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0)
				out.append(" [").append(t).append(']');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** A picture of the top activity's window, as a PNG file. */
	public void screenshot(File png) throws Exception {
		View root = top().getWindow().getDecorView().getRootView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** One turn: the main looper's due work, then what the activities started or finished. */
	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		frame();
		services();
		alarms();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowActivity.IntentForResult started;
		while (top() != null
				&& (started = shadowOf(top()).getNextStartedActivityForResult()) != null)
			push(started.intent, stack.get(stack.size() - 1), started.requestCode);
		List<Intent> startedAsItFinished = new ArrayList<>();
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.activity.isFinishing()) {
				pop(e);
				// what it started on its way out (e.g. on the result it got) still starts
				while ((started = shadowOf(e.activity).getNextStartedActivityForResult()) != null)
					startedAsItFinished.add(started.intent);
			}
		}
		for (Intent intent : startedAsItFinished)
			push(intent, null, -1);
	}

	private void push(Intent intent, Entry caller, int requestCode) {
		if (intent.getComponent() == null && !viewsOwnLink(intent))
			return; // an implicit intent for another app (share, installer, camera): nothing here answers it
		if (toRunning(intent))
			return;
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		Entry e = new Entry();
		e.caller = caller;
		e.intent = intent;
		e.requestCode = requestCode;
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.stopped)
			below.controller.pause();
		stack.add(e);
		e.controller = Robolectric.buildActivity(type, parcelled(intent));
		e.activity = e.controller.get();
		e.controller.create();
		// one that finishes in onCreate is destroyed without being started, as on a device
		if (e.activity.isFinishing())
			e.stopped = true;
		else
			e.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	private void pop(Entry e) {
		boolean wasTop = top() == e.activity;
		stack.remove(e);
		if (!e.stopped)
			e.controller.pause().stop();
		e.controller.destroy();
		if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
			ShadowActivity finished = shadowOf(e.activity);
			shadowOf(e.caller.activity).receiveResult(e.intent, finished.getResultCode(), parcelled(finished.getResultIntent()));
		}
		Entry now = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (wasTop && now != null && now.stopped && !now.activity.isFinishing()) {
			now.controller.restart().resume();
			now.stopped = false;
		}
	}

	private Bitmap frame;

	/**
	 * Draws the top window, as the device does on each frame: Robolectric draws nothing by itself,
	 * and smooth scrolls and view animations only move on when their view is drawn.
	 */
	private void frame() {
		if (top() == null || top().getWindow() == null)
			return;
		View root = top().getWindow().getDecorView();
		if (root.getWidth() <= 0 || root.getHeight() <= 0)
			return;
		if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
			frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(frame));
	}

	/** The shown view of the top activity (or of a dialog over it) whose text is the given one. */
	public View withText(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = dialog != null && dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
		if (v == null)
			v = withText(top().getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no text " + text + " on screen: " + screenText());
		return v;
	}

	private static View withText(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View w = withText(((ViewGroup) v).getChildAt(i), text);
				if (w != null)
					return w;
			}
		return null;
	}

	/** A finger's tap on the middle of the view, through the window's touch dispatch. */
	public AppHost tap(View v) {
		// a finger taps what is on the screen: a view still sliding in (the main menu's pages) is
		// waited for
		runUntil(() -> onScreen(v), 3000);
		int[] p = middle(v);
		long t = SystemClock.uptimeMillis();
		top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		top().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		// a list clicks its item once the pressed state has shown, on the looper's clock
		long clicked = t + android.view.ViewConfiguration.getPressedStateDuration() + 20;
		while (SystemClock.uptimeMillis() < clicked)
			step();
		return run(50);
	}

	/** A long press on one view, then a drag onto another and the release there. */
	public AppHost drag(View from, View to) {
		int[] a = middle(from), b = middle(to);
		long t = SystemClock.uptimeMillis();
		top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
		// the looper's clock moves on by a step at a time, not with the wall clock
		long pressed = t + android.view.ViewConfiguration.getLongPressTimeout() + 100;
		while (SystemClock.uptimeMillis() < pressed)
			step();
		t = SystemClock.uptimeMillis();
		for (int i = 1; i <= 5; i++) {
			top().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					a[0] + (b[0] - a[0]) * i / 5f, a[1] + (b[1] - a[1]) * i / 5f, 0));
			run(20);
		}
		top().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, b[0], b[1], 0));
		return run(50);
	}

	private boolean onScreen(View v) {
		int[] p = middle(v);
		View root = top().getWindow().getDecorView();
		return p[0] >= 0 && p[1] >= 0 && p[0] < root.getWidth() && p[1] < root.getHeight()
				&& v.getGlobalVisibleRect(new android.graphics.Rect());
	}

	private static int[] middle(View v) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		return new int[] { p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2 };
	}

	/** The services running, by class name. */
	private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.LinkedHashMap<>();
	private int startId;

	/**
	 * Runs the services the app starts, as the device does: the first start creates one, each start
	 * hands it its intent, and a stop (by the app or by the service itself) destroys it.
	 */
	private void services() {
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStoppedService()) != null)
			if (intent.getComponent() != null && services.containsKey(intent.getComponent().getClassName()))
				services.remove(intent.getComponent().getClassName()).destroy();
		while ((intent = app.getNextStartedService()) != null) {
			if (intent.getComponent() == null)
				continue;
			String name = intent.getComponent().getClassName();
			org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(name);
			if (c == null) {
				try {
					c = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				services.put(name, c);
			}
			c.withIntent(parceled(intent)).startCommand(0, ++startId);
		}
		for (java.util.Iterator<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> i = services.values().iterator(); i.hasNext();) {
			org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = i.next();
			if (shadowOf(c.get()).isStoppedBySelf()) {
				i.remove();
				c.destroy();
			}
		}
	}

	// The device has its memory card in, with room to spare (Robolectric reports external storage
	// as removed, and no free space anywhere).
	{
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
				1 << 20, 1 << 19, 1 << 19);
	}

	/** Fires the alarms that are due, as the device's alarm manager does. */
	private void alarms() {
		org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(
				(android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
			boolean wall = a.getType() == android.app.AlarmManager.RTC || a.getType() == android.app.AlarmManager.RTC_WAKEUP;
			if (a.getTriggerAtMs() <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime()) && a.operation != null) {
				((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE))
						.cancel(a.operation);
				try {
					a.operation.send();
				} catch (android.app.PendingIntent.CanceledException e) {
					// cancelled meanwhile: nothing to deliver
				}
			}
		}
	}

	/**
	 * The intent as the service receives it on the device: written to a parcel and read back, so its
	 * extras are copies and not the caller's own objects.
	 */
	static Intent parceled(Intent intent) {
		android.os.Parcel p = android.os.Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(p);
			copy.setExtrasClassLoader(AppHost.class.getClassLoader());
			return copy;
		} finally {
			p.recycle();
		}
	}

	/** The running service of the class, or null. */
	public <T extends android.app.Service> T service(Class<T> type) {
		org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(type.getName());
		return c == null ? null : type.cast(c.get());
	}

	/**
	 * The launch modes and flags that bring back an activity already in the stack (singleTask,
	 * singleTop on top, FLAG_ACTIVITY_CLEAR_TOP): those above it finish and it gets the intent
	 * (onNewIntent), or, for a plain CLEAR_TOP, it finishes too and a new one starts.
	 */
	private boolean toRunning(Intent intent) {
		int mode;
		try {
			mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
		Entry running = null;
		for (Entry e : stack)
			if (e.activity.getClass().getName().equals(intent.getComponent().getClassName()) && !e.activity.isFinishing())
				running = e;
		if (running == null)
			return false;
		boolean singleTop = mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		boolean clearTop = mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
				|| mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		if (!clearTop && !(singleTop && running.activity == top()))
			return false;
		for (int i = stack.indexOf(running) + 1; i < stack.size(); i++)
			stack.get(i).activity.finish();
		if (mode == android.content.pm.ActivityInfo.LAUNCH_MULTIPLE && !singleTop) {
			running.activity.finish();
			return false;
		}
		running.controller.newIntent(intent);
		return true;
	}

	/** Taps a notification (or any pending intent): the activity it names starts or comes back. */
	public AppHost open(android.app.PendingIntent pending) {
		push(shadowOf(pending).getSavedIntent(), null, -1);
		return run(50);
	}

	/** Taps the row (or tile) at the position of a list or grid, on the screen or in a dialog. */
	public AppHost clickItem(int id, int position) {
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(id);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(rowView(list, position), position, list.getItemIdAtPosition(position));
		return run(50);
	}

	/** Long-presses the row at the position of a list. */
	public AppHost longClickItem(int id, int position) {
		android.widget.AbsListView list = (android.widget.AbsListView) find(id);
		View row = rowView(list, position);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		return run(50);
	}

	/** The view shown for a position of a list or grid (laid out, or made by its adapter). */
	public static View rowView(android.widget.AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** Taps the item of a dialog's list (AlertDialog setItems) at the position. */
	public AppHost clickDialogItem(int position) {
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(position);
		return run(50);
	}

	/** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the AlertDialog shown last. */
	public AppHost clickDialogButton(int which) {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		return run(50);
	}

	/**
	 * A long press on the view: on a list row (the row that holds the view) the list's long-press
	 * handling runs, as it does when a finger rests on the row; elsewhere a finger held on the middle
	 * of the view past the long-press time, then lifted.
	 */
	public AppHost longPress(View v) {
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView))
			row = (View) row.getParent();
		if (row.getParent() instanceof android.widget.AdapterView) {
			row.performLongClick();
			return run(50);
		}
		int[] p = middle(v);
		long t = SystemClock.uptimeMillis();
		top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		// a list waits the tap time first, then the long-press time
		long pressed = t + android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 200;
		while (SystemClock.uptimeMillis() < pressed)
			step();
		top().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p[0], p[1], 0));
		return run(50);
	}


	/**
	 * Another app (camera, album) answers the request the top activity made of it: the activity is
	 * stopped under that app, gets the result, and comes back to the front.
	 */
	public AppHost answer(Intent request, int resultCode, Intent data) {
		Entry e = stack.get(stack.size() - 1);
		e.controller.pause().stop().restart();
		shadowOf(e.activity).receiveResult(request, resultCode, data);
		e.controller.resume();
		return run(50);
	}

	/**
	 * An intent as the other side gets it on a device: written to a parcel and read back, so that the
	 * two activities do not share the objects in its extras.
	 */
	private static Intent parcelled(Intent intent) {
		if (intent == null)
			return null;
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** The device's media provider, through which the camera and the album hand pictures over. */
	public final MediaProvider media = MediaProvider.install();

	/**
	 * A click on the shown text (a dialog's first): on a list row the list's item click, else the
	 * view's own click.
	 */
	public AppHost clickText(String text) {
		View v = withText(text), row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView))
			row = (View) row.getParent();
		if (row.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else
			v.performClick();
		return run(50);
	}

	/** A finger drawn down from the top of the view and lifted: a pull-to-refresh list's pull. */
	public AppHost pullDown(View v) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		float x = p[0] + v.getWidth() / 2f, y = p[1] + 10;
		long t = SystemClock.uptimeMillis();
		top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			top().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
			run(20);
		}
		top().dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y + 400, 0));
		return run(50);
	}

	/**
	 * A link to view that only this app's manifest answers (e.g. link://userlink/?uid=@name): aimed
	 * at that activity, as the device would. Other implicit intents are left alone.
	 */
	private static boolean viewsOwnLink(Intent intent) {
		if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null
				|| intent.getData().getScheme() == null || intent.getData().getScheme().startsWith("http"))
			return false;
		android.content.pm.ResolveInfo own = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0);
		if (own == null || !RuntimeEnvironment.getApplication().getPackageName().equals(own.activityInfo.packageName))
			return false;
		intent.setClassName(own.activityInfo.packageName, own.activityInfo.name);
		return true;
	}
}
