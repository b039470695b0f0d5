/*
 * Checks the main screen's tab switching, its two-press back exit, that recreating it doesn't
 * duplicate fragments, and the older home screens for volunteers and organisations, which open
 * each feature screen. back calls onKeyDown directly and reads isFinishing, so it works on any
 * screen that handles back in onKeyDown. The older-home tests reuse the list helpers from AppTest
 * and add data through other tests' helpers after a list has loaded, so a pull is needed before it
 * appears.
 */
package com.example.cxvolunteer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.cxvolunteer.data.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTest {

	/** Presses back once and tells whether the screen closed. */
	static boolean back(Activity a) {
		// onKeyDown is called directly, so the result depends only on the activity's own handler.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return a.isFinishing();
	}

	/** The first back only warns; a second one right after closes. */
	static void backTwiceCloses(Activity a, String hint) {
		// The second press follows at once with no clock advance, so it lands inside the time the
		// screen allows after the warning.
		assertFalse(back(a));
		assertTrue(toast().startsWith(hint));
		assertTrue(back(a));
	}

	@Test
	public void eachTabShowsItsFragmentAndBackTwiceCloses() {
		MainActivity main = login("vol1");
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		View home = container.getChildAt(0);
		// Switching tabs hides the previous fragment instead of removing it, so the home view
		// stays in the container and turns GONE.
		View activities = tab(main, R.id.btn_hd);
		assertNotNull(activities.findViewById(R.id.hd_list));
		assertEquals(View.GONE, home.getVisibility());
		assertTrue(main.findViewById(R.id.btn_hd).isSelected());
		assertFalse(main.findViewById(R.id.btn_home).isSelected());
		assertNotNull(tab(main, R.id.btn_org).findViewById(R.id.btn_tservice_type));
		assertEquals(View.GONE, activities.getVisibility());
		assertNotNull(tab(main, R.id.btn_my).findViewById(R.id.txt_my_zz));
		click(main, R.id.btn_home);
		assertEquals(View.VISIBLE, home.getVisibility());
		// After each tab has been shown once, the container holds four fragments, one per tab, and
		// going back to home reuses the first.
		assertEquals(4, container.getChildCount());
		backTwiceCloses(main, "再按一次退出");
	}

	@Test
	public void recreatedMainScreenHoldsOneFragmentATab() {
		login("vol1");
		// A second main screen is built after login and then recreated; its container must hold
		// only the restored home fragment, not a second copy.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.recreate().get();
		idle();
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		assertEquals(1, container.getChildCount());
		tab(main, R.id.btn_hd);
		// Showing another tab must hide that single restored fragment.
		assertEquals(View.GONE, container.getChildAt(0).getVisibility());
	}

	@Test
	public void olderVolunteerHomeOpensItsScreens() {
		login("vol1");
		MainPersonalActivity home = start(MainPersonalActivity.class);
		click(home, R.id.imb_activity);
		HuoDongActivity activities = follow(home, HuoDongActivity.class);
		ListView list = (ListView) activities.findViewById(R.id.hd_list);
		// Added after the list loaded, so only the pull that works after the failed one shows it.
		ActivitiesTest.publish("旧界面下拉后的活动", "1", "");
		pullRecovers(list, "name", "旧界面下拉后的活动");
		click(activities, R.id.btn_service_state);
		// Item 3 of the state popup filters the list to finished activities, which leaves two
		// rows.
		pick(activities, 3);
		assertEquals("已完成", text(activities.getWindow().getDecorView(), R.id.textView2));
		assertEquals(2, rows(list));
		// vol1 already joined this activity, so its join button only shows a toast.
		click(row(list, position(list, "name", "敬老院探访")).findViewById(R.id.btn_post));
		assertEquals("已经报过名", toast());

		click(home, R.id.imb_team);
		TeamActivity teams = follow(home, TeamActivity.class);
		TeamsTest.organisation("oldorg", "旧界面服务队");
		// The organisation is added after the team list loaded, so it shows up only after the pull
		// that works.
		pullRecovers((ListView) teams.findViewById(R.id.list), "organizeName", "旧界面服务队");
		click(teams, R.id.btn_tservice_type);
		// Type filter item 1 leaves one team.
		pick(teams, 1);
		assertEquals(1, rows((ListView) teams.findViewById(R.id.list)));
		click(teams, R.id.btn_search);
		follow(teams, SearchTeamActivity.class);

		click(home, R.id.imb_activty_come);
		follow(home, HuoDongZMActivity.class);
		click(home, R.id.imb_activity_check);
		follow(home, HuoDongCheckActivity.class);

		click(home, R.id.imb_my_info);
		MyInfoActivity info = follow(home, MyInfoActivity.class);
		assertEquals("姓名：李华", text(info.getWindow().getDecorView(), R.id.txt_name));
		click(info, R.id.btn_exit);
		answer(true);
		// Logging out from the info screen finishes it and the home screen that started it.
		assertTrue(info.isFinishing() && home.isFinishing());
		assertEquals("", new UserInfo(info).getUserID());
	}

	@Test
	public void olderOrganisationHomeOpensItsScreens() {
		login("org1");
		MainOrganizeActivity home = start(MainOrganizeActivity.class);
		click(home, R.id.imb_activity);
		follow(home, HuoDongActivity.class);
		click(home, R.id.imb_team);
		VolunteerActivity members = follow(home, VolunteerActivity.class);
		// The organisation has at least two member rows.
		assertTrue(rows((ListView) members.findViewById(R.id.list)) >= 2);
		click(home, R.id.imb_new);
		follow(home, VolunteerCheckActivity.class);
		click(home, R.id.imb_my_info);
		OrgInfoActivity info = follow(home, OrgInfoActivity.class);
		assertEquals("组织：阳光志愿服务队", text(info.getWindow().getDecorView(), R.id.txt_zz));
		backTwiceCloses(home, "再按一次退出");
	}
}
