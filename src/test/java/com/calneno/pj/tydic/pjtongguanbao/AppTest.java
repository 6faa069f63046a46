/*
 * Base for the app's Robolectric tests. Before each test it starts CustomsServiceStub, points
 * ApiService at it, makes AsyncTask work run inline and resets the User singleton; after each test
 * it stops the stub. Its helpers act as a user does: starting activities, typing, clicking,
 * switching tabs, tapping grid cells, scrolling lists, answering the camera and the scanner, and
 * following to the next started activity. Most helpers idle the main looper, so replies and UI
 * updates have landed before a test reads the screen.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.camera.CaptureActivity;
import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.main.LoginActivity;
import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import stubservice.CustomsServiceStub;

/** Shared steps: the service stand-in on a free port, a fresh user, and the way a user moves through the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Three test accounts that share one password. UNBOUND is the account with no IC card bound.
	 */
	public static final String VIP = "13800000001", PLAIN = "13800000002", UNBOUND = "13800000003", PASSWORD = "123456";
	protected CustomsServiceStub stub;

	@Before
	public void startService() throws Exception {
		// Port 0 lets the stub pick a free port; url() then carries the one it got.
		stub = CustomsServiceStub.start(0);
		// ApiService.URL is static, so every request the app makes in this test goes to this stub.
		ApiService.URL = stub.url();
		// background work runs at once; its result is delivered when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clears the private static user field so that state from an earlier test cannot leak in.
		// getInstance then builds a new user with no one logged in.
		Field user = User.class.getDeclaredField("user");
		user.setAccessible(true);
		user.set(null, null);
		User.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopService() {
		// startService starts a new stub for every test, so no two tests share one.
		stub.stop();
	}

	protected static void idle() {
		// Runs every task due on the main looper, including results posted by background work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// attached before idle runs posted work.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Logs in through LoginActivity, then opens the launcher again as the app does. */
	protected MainActivity login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		// setText fires the field's TextWatchers, as typed input does.
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		// what the login screen started is done with here
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// A new launcher shows the state the login left behind.
		return start(MainActivity.class, null);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		// performClick runs the listeners directly; idle then delivers posted work and replies.
		a.findViewById(id).performClick();
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		// Null when no toast has been shown since the last reset.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Shows a tab of the launcher (0 首页 .. 3 预约排队). */
	protected static void tab(MainActivity main, int index) {
		int[] tabs = { R.id.tv_tab_home, R.id.tv_tab_ywbl, R.id.tv_tab_gqhd, R.id.tv_tab_yypd };
		main.findViewById(tabs[index]).performClick();
		// Runs the platform FragmentManager's pending transactions, so the tab's fragment is in
		// place before the test looks for its views.
		main.getFragmentManager().executePendingTransactions();
		idle();
	}

	/** Taps the grid cell of the shown tab whose name is the given text. */
	protected static void cell(MainActivity main, String name) {
		tap(main, name);
		idle();
	}

	/** Taps the grid cell, the replies of what it asks for not yet delivered. */
	protected static void tap(MainActivity main, String name) {
		// main_GV is the grid of the tab currently shown.
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.main_GV);
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each cell afresh from the adapter rather than reading laid-out children, so
			// cells off screen can be found too.
			View v = adapter.getView(i, null, grid);
			if (name.equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString())) {
				// The position doubles as the id. performItemClick calls the grid's item click
				// listener as a real tap does.
				grid.performItemClick(v, i, i);
				return;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	/** Scrolls the list to its last row and lets go, as a user does to load the next page. */
	protected static void scrollToEnd(RefreshableListView list) {
		// Selection alone does not update visible positions. Measuring and laying out at a fixed
		// 480×800 makes getLastVisiblePosition report the last row.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Called directly with IDLE, as when a scroll ends, so RefreshableListView checks the last
		// visible row and asks for the next page; idle then delivers it.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	/** The position of the list's first row shown, once the screen has laid it out. */
	protected static int firstShown(AbsListView list) {
		// Idles first, so a pending layout pass or scroll has run.
		idle();
		return list.getFirstVisiblePosition();
	}

	/** Lets the app use the camera and storage, with FileProvider's roots left by an earlier test dropped. */
	protected static void allowCamera() throws Exception {
		// Granting on the application covers the permission checks of every activity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The app saves photos to external storage, which must report mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// sCache is FileProvider's static cache of path roots per authority. Clearing it makes the
		// provider read its roots again for this test's application.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** Answers the camera app that activity started: a picture written where EXTRA_OUTPUT points, and OK. */
	protected static void answerCamera(Activity activity) throws Exception {
		// The camera request is the last activity this activity started for a result.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app shares the output file through FileProvider, so the URI must be a content URI.
		assertEquals("content", output.getScheme());
		// A 64×48 picture in one solid colour; later checks rely on its 64-pixel width.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(30, 131, 211));
		// the provider's "myPic" root is <external storage>/myPic
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getPath().substring(1)));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// RESULT_OK with no data Intent, as camera apps return when EXTRA_OUTPUT was given, so the
		// app must read the written file.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
	}

	/** Shows a QR code of the text to the CaptureActivity that from started for a result, and hands its result back. */
	protected static void scan(Activity from, String text) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// CaptureActivity needs camera permission and at least one camera, which addCameraInfo
		// registers as camera 0.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CaptureActivity capture = start(CaptureActivity.class, started.intent);
		// Reads CaptureActivity's private camera field to learn its preview size and to feed its
		// preview callback.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is square and sized to the shorter side, so 640×480 gives a 480×480 code in the
		// top-left corner.
		int side = Math.min(size.width, size.height);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// A YUV 4:2:0 frame holds width × height luminance bytes followed by half as many chroma
		// bytes: 460800 bytes for 640×480.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, so the frame is grey-scale.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules get luminance 0 and everything else 255, giving a high-contrast
				// code.
				frame[y * size.width + x] = (byte) (x < side && y < side && qr.get(x, y) ? 0 : 255);
			}
		}
		// Hands the frame to the preview callback that CaptureActivity registered.
		shadowOf(camera).invokePreviewCallback(frame);
		// Passes the capture activity's result code and data back to the starter, as the platform
		// would.
		shadowOf(from).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		idle();
	}

	/** The activity that the given one started last, created and shown. */
	protected static Activity next(Activity from) {
		// Pops the next started intent; returns null when nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			// The class comes from the intent's component, so only explicit intents can be
			// followed.
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			// An unknown class fails the test.
			throw new AssertionError(e);
		}
	}
}
