/*
 * With no active network, the login, team search and publish screens each show the network warning
 * and do nothing else. ShadowToast.reset clears the latest toast before each action, so each check
 * sees the toast that action made, not one left from earlier.
 */
package com.example.cxvolunteer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NoNetworkTest extends AppTest {

	static final String WARNING = "网络异常，请检查网络连接";

	@Test
	public void screensWarnAndSendNothingWithoutANetwork() {
		offline();
		LoginActivity login = start(LoginActivity.class);
		// The login screen warns as soon as it opens, before any click.
		assertEquals(WARNING, toast());
		ShadowToast.reset();
		type(login, R.id.edt_name, "vol1");
		type(login, R.id.edt_psd, "123456");
		click(login, R.id.btn_login);
		assertEquals(WARNING, toast());
		assertNull(shadowOf(login).getNextStartedActivity());

		SearchTeamActivity search = start(SearchTeamActivity.class);
		type(search, R.id.edit, "阳光");
		ShadowToast.reset();
		click(search, R.id.btn_search);
		assertEquals(WARNING, toast());
		// The search adds no rows when it can't send.
		assertEquals(0, rows((ListView) search.findViewById(R.id.list)));

		HuoDongZMActivity publish = start(HuoDongZMActivity.class);
		ShadowToast.reset();
		click(publish, R.id.btn_submit);
		assertEquals(WARNING, toast());
		// The publish form stays open.
		assertFalse(publish.isFinishing());
	}
}
