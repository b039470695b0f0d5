package com.example.cxvolunteer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cxvolunteer.data.Appcontacts;
import com.example.cxvolunteer.util.HttpClientGetMsg;
import com.example.cxvolunteer.util.JsonUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import volunteer.VolunteerServer;

/**
 * Starts the stand-in server, points the app at it through volunteer.server, gives each test the
 * sample data alone on the same port, and runs the app's AsyncTasks at once on the main thread so
 * that idling the main looper finishes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static VolunteerServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = VolunteerServer.start(0);
			System.setProperty("volunteer.server", server.getUrl());
		} else {
			int port = server.getPort();
			server.stop();
			server = VolunteerServer.start(port);
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Robolectric's clock starts in 1970; the date wheels read it, the Calendar beside them doesn't
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
	}

	/** Runs the steps while the server is out of reach, then has it answer again with its data. */
	static void serverDown(Runnable steps) {
		int port = server.getPort();
		server.stop();
		try {
			steps.run();
		} finally {
			try {
				server.listen(port);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A pull that fails while the server is out of reach, then one that shows the row that it has. */
	static void pullRecovers(ListView list, String key, String value) {
		serverDown(() -> drag(list, 400));
		drag(list, 400);
		position(list, key, value);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the screen that the given one started last, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(next);
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the login screen and opens the main screen that it starts. */
	static MainActivity login(String user) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edt_name, user);
		type(login, R.id.edt_psd, "123456");
		click(login, R.id.btn_login);
		return follow(login, MainActivity.class);
	}

	/** Shows a main tab and returns its fragment's view. */
	static View tab(MainActivity main, int tabId) {
		click(main, tabId);
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		return container.getChildAt(container.getChildCount() - 1);
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Presses the confirm (or cancel) button of the app's own alert dialog. */
	static void answer(boolean ok) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(ok ? R.id.tv_ok : R.id.tv_cancel));
	}

	/** The last window that a popup opened. */
	static View popup(Activity a) {
		ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = wm.getViews();
		return views.get(views.size() - 1);
	}

	/** Taps item i of the list in the last popup window. */
	static void pick(Activity a, int i) {
		ListView list = find(popup(a), ListView.class);
		list.performItemClick(list.getChildAt(i), i, i);
		idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger dragged over the view by dy pixels and lifted. */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : 10 - dy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}

	/** The list position whose row has that value under that key. */
	static int position(ListView list, String key, String value) {
		for (int p = 0; p < list.getCount(); p++) {
			Object item = list.getItemAtPosition(p);
			if (item instanceof Map && value.equals(((Map<?, ?>) item).get(key))) {
				return p;
			}
		}
		throw new AssertionError("no row with " + key + "=" + value);
	}

	static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	/** Rows of a list with a header and a footer. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Answers a pick from the album started by the screen with a picture. */
	static void pickPicture(Activity a) {
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/1");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {
				(byte) 0x89, 'P', 'N', 'G' }));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** A new volunteer, registered straight with the server; returns the id. */
	static String volunteer(String username, String name, String idCard) {
		post(Appcontacts.ADD_USER, "username", username, "password", "123456", "name", name, "sex", "女", "birthday", "2000-01-01",
				"idCard", idCard, "phone", "13700000000", "email", "", "address", "");
		return (String) ((Map<?, ?>) post(Appcontacts.LOGIN, "USERNAME", username, "PASSWORD", "123456")
				.get("LOGINUSER")).get("id");
	}

	/** Sends one request to the stand-in server as the app does. */
	static HashMap<String, Object> post(String url, String... params) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return JsonUtil.parseJsonFinal(HttpClientGetMsg.doPost(url, map));
	}
}
