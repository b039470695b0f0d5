/*
 * Checks the home tab of the main screen against the server's own answers: the volunteer-time and
 * activity totals, the service-time ranking with its first three badges marked, and an advert
 * pager that turns by itself. It also checks that home opens with an empty ranking when the server
 * can't be reached, and that the advert timer's thread ends when the main screen is destroyed.
 * Each test logs in first, so the main screen has a stored user before it loads.
 */
package com.example.cxvolunteer;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.cxvolunteer.data.Appcontacts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HomeTest extends AppTest {

	/** A new volunteer who served in the finished sample activity 1. */
	static void servedVolunteer(String username, String idCard) {
		// volunteer() registers and logs in to get the new id, and ACTIVITY_JOIN then enrols that
		// id in activity 1, so the served time counts before home loads its ranking.
		post(Appcontacts.ACTIVITY_JOIN, "activityId", "1", "userid", volunteer(username, username, idCard));
	}

	@Test
	public void homeShowsTotalsTheRankingAndTurnsTheAdverts() throws InterruptedException {
		// Two more served volunteers make sure the ranking has at least four rows, so the loop
		// below can reach a row past the top three.
		servedVolunteer("rank3", "320501198001010011");
		servedVolunteer("rank4", "32050119800101002X");
		MainActivity main = login("vol1");
		View home = ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(0);

		// The expected totals come from the same requests the app sends, so the checks follow the
		// server's data rather than fixed numbers.
		assertEquals(String.valueOf(post(Appcontacts.GET_VOLUN_TIME).get("totalTime")), text(home, R.id.txt_time));
		assertEquals(String.valueOf(post(Appcontacts.GET_HD_COUNT, "state", "").get("totalCount")), text(home, R.id.txt_hd));

		ListView ranking = (ListView) home.findViewById(R.id.service_list);
		assertTrue(ranking.getChildCount() >= 4);
		assertEquals("1", text(ranking.getChildAt(0), R.id.txt_num));
		assertEquals("李华", text(ranking.getChildAt(0), R.id.txt_ninck));
		assertEquals("7.5", text(ranking.getChildAt(0), R.id.txt_time));
		for (int i = 0; i < 4; i++) {
			// Only the fourth row's number badge has a plain ColorDrawable background, so the
			// first three must be drawn differently.
			boolean plain = ranking.getChildAt(i).findViewById(R.id.txt_num).getBackground() instanceof ColorDrawable;
			assertEquals(i >= 3, plain);
		}

		ViewPager adverts = (ViewPager) home.findViewById(R.id.vp);
		assertEquals(4, adverts.getAdapter().getCount());
		assertEquals(0, adverts.getCurrentItem());
		// The pager is turned from another thread in real time, so the loop sleeps and idles the
		// looper to run the posted step, giving up after about five seconds (100 × 50 ms).
		for (int i = 0; i < 100 && adverts.getCurrentItem() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(1, adverts.getCurrentItem());
	}

	@Test
	public void homeOpensWithTheServerOutOfReach() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edt_name, "vol1");
		type(login, R.id.edt_psd, "123456");
		click(login, R.id.btn_login);
		// The login finished while the server was up; the main screen starts with it down, so its
		// ranking request fails and the list adapter stays empty.
		serverDown(() -> {
			MainActivity main = follow(login, MainActivity.class);
			assertEquals(0, ((ListView) main.findViewById(R.id.service_list)).getAdapter().getCount());
		});
	}

	@Test
	public void advertTimerEndsWithTheMainScreen() throws InterruptedException {
		login("vol1");
		// Threads are noted before a second main screen is built, so the one new "pool-" thread
		// found afterwards is the one that screen started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("pool-")) {
				timers.add(t);
			}
		}
		assertEquals(1, timers.size());
		controller.pause().stop().destroy();
		// join waits up to two seconds for the thread to end after destroy.
		timers.get(0).join(2000);
		assertFalse(timers.get(0).isAlive());
	}
}
