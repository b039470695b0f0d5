/*
 * Covers an organisation publishing an activity, deleting and editing its pending activities, and
 * the pending list's paging. pending reads up to 100 of org1's state "1" activities straight from
 * the server to see what the app saved, and openPendingList logs in as org1 and opens the pending
 * screen from the activities tab. Each save is first tried with the server down to check the
 * failure toast, then repeated with the server back.
 */
package com.example.cxvolunteer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.example.cxvolunteer.data.Appcontacts;
import com.example.cxvolunteer.weel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PublishTest extends AppTest {

	static void choose(int item) {
		// The click goes to the newest AlertDialog, and idling runs what the choice sets off.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** org1's activity with that name, as the server lists it. */
	static Map<?, ?> pending(String name) {
		List<?> rows = (List<?>) post(Appcontacts.ACTIVITY, "page", "1", "rows", "100", "state", "1", "beginTime", "",
				"typeId", "", "organizeId", "1").get("list");
		for (Object row : rows) {
			if (name.equals(((Map<?, ?>) row).get("name"))) {
				return (Map<?, ?>) row;
			}
		}
		// Returns null when no row has the name, which the delete and edit tests rely on.
		return null;
	}

	/** The screen for org1's pending activities, opened from the activities tab. */
	static HuoDongCheckActivity openPendingList() {
		MainActivity main = login("org1");
		click(tab(main, R.id.btn_hd).findViewById(R.id.btn_edit));
		return follow(main, HuoDongCheckActivity.class);
	}

	@Test
	public void organisationPublishesAnActivity() {
		MainActivity main = login("org1");
		click(tab(main, R.id.btn_hd).findViewById(R.id.btn_menu));
		click(popup(main).findViewById(R.id.btn_post));
		HuoDongZMActivity zm = follow(main, HuoDongZMActivity.class);

		// An empty form is refused on the name first.
		click(zm, R.id.btn_submit);
		assertEquals("请输入活动名称", toast());

		type(zm, R.id.edt_name, "新发布的活动");
		click(zm, R.id.btn_type);
		choose(1);
		type(zm, R.id.edt_fz_name, "张明");
		type(zm, R.id.edt_phone, "13800000001");
		int[] times = { R.id.btn_start_time, R.id.btn_end_time, R.id.btn_astart_time, R.id.btn_asend_time };
		for (int i = 0; i < times.length; i++) {
			click(zm, times[i]);
			Dialog wheel = ShadowDialog.getLatestDialog();
			((WheelView) wheel.findViewById(R.id.date)).setCurrentItem(0);
			// A drag of -36 pixels moves a wheel one row forward, as the checks at the end expect:
			// only the first time gets next year, and the hour wheel moves 0, 1, 2 and 3 rows, so
			// the fourth time ends three hours after the first.
			drag(wheel.findViewById(R.id.year), i == 0 ? -36 : 0);
			drag(wheel.findViewById(R.id.hour), -36 * i);
			click(wheel.findViewById(R.id.confirm_bt));
		}
		type(zm, R.id.edt_address, "幸福路");
		click(zm, R.id.btn_service);
		choose(2);
		click(zm, R.id.btn_safe);
		choose(1);
		click(zm, R.id.btn_tj);
		// Items 0 and 2 are ticked, which the server saves as "1,3", and the negative button then
		// closes the dialog.
		choose(0);
		choose(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		type(zm, R.id.edt_number, "12");
		type(zm, R.id.edt_content, "内容");
		click(zm, R.id.up_iv);
		pickPicture(zm);
		// With the server down the submit fails and the form stays filled in, so the next submit
		// sends the same entries.
		serverDown(() -> click(zm, R.id.btn_submit));
		assertEquals("提交活动失败", toast());
		assertFalse(zm.isFinishing());
		click(zm, R.id.btn_submit);
		assertEquals("已提交活动", toast());
		assertTrue(zm.isFinishing());

		Map<?, ?> saved = pending("新发布的活动");
		assertEquals("1", saved.get("isUrgent"));
		assertEquals("3", saved.get("typeId"));
		assertEquals("2", saved.get("guaranteeId"));
		assertEquals("1,3", saved.get("matchingDemand"));
		assertEquals("幸福路", saved.get("address"));
		assertFalse("".equals(saved.get("h4")));
		String start = (String) saved.get("enrollStartTime"), end = (String) saved.get("endTime");
		assertTrue(start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
		assertTrue(start.startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));
		// Characters 11 to 13 are the hour of "yyyy-MM-dd HH:mm:ss"; e.g. a start at 22 gives an
		// end at (22 + 3) % 24 = 1.
		assertEquals((Integer.parseInt(start.substring(11, 13)) + 3) % 24, Integer.parseInt(end.substring(11, 13)));
	}

	@Test
	public void organisationDeletesTickedPendingActivitiesAfterConfirming() {
		// Added through the server before the screen opens, so the first load lists it.
		ActivitiesTest.publish("待删除的活动", "2", "");
		HuoDongCheckActivity check = openPendingList();
		ListView list = (ListView) check.findViewById(R.id.list);
		// Delete with nothing ticked is refused with a toast.
		click(check, R.id.btn_del);
		assertEquals("请先选择活动", toast());

		int p = position(list, "name", "待删除的活动");
		click(row(list, p).findViewById(R.id.checkBox1));
		click(check, R.id.btn_del);
		// Cancelling the dialog leaves the activity on the server.
		answer(false);
		assertNotNull(pending("待删除的活动"));
		// A confirmed delete while the server is down removes nothing, and the tick stays for the
		// next try.
		serverDown(() -> {
			click(check, R.id.btn_del);
			answer(true);
		});
		assertNotNull(pending("待删除的活动"));
		click(check, R.id.btn_del);
		answer(true);
		assertNull(pending("待删除的活动"));
		// The list reloads after the delete, so position 1 no longer holds the removed activity.
		assertFalse(((Map<?, ?>) list.getItemAtPosition(1)).get("name").equals("待删除的活动"));
	}

	@Test
	public void pendingListRecoversAndShowsItsFirstPageOnReturn() {
		// Twenty-one extra pending activities give more than the first page of 20 that the list
		// shows again on resume.
		for (int i = 0; i < 21; i++) {
			ActivitiesTest.publish("待审核的活动" + i, "2", "");
		}
		login("org1");
		ActivityController<HuoDongCheckActivity> controller = Robolectric.buildActivity(HuoDongCheckActivity.class).setup();
		idle();
		ListView list = (ListView) controller.get().findViewById(R.id.list);
		ActivitiesTest.publish("下拉后出现的活动", "2", "");
		pullRecovers(list, "name", "下拉后出现的活动");
		// Scrolling to the end and dragging up 100 pixels at the bottom loads the next page, which
		// brings the list to 23 rows.
		list.setSelection(rows(list));
		idle();
		drag(list, -100);
		assertEquals(23, rows(list));
		// Pausing and resuming reloads from the first page only.
		controller.pause().resume();
		idle();
		assertEquals(20, rows(list));
	}

	@Test
	public void organisationEditsAPendingActivity() {
		ActivitiesTest.publish("待修改的活动", "2", "");
		HuoDongCheckActivity check = openPendingList();
		ListView list = (ListView) check.findViewById(R.id.list);
		tapRow(list, position(list, "name", "待修改的活动"));
		EditHDActivity edit = follow(check, EditHDActivity.class);
		View root = edit.getWindow().getDecorView();
		assertEquals("测试员", text(root, R.id.edt_fz_name));
		// The form is filled from the stored activity before any change.
		assertEquals("2026-01-03 09:00:00", text(root, R.id.btn_astart_time));
		assertEquals("助老助残", text(root, R.id.btn_service));
		assertEquals(" 签到打卡员", text(root, R.id.btn_tj));

		// An empty name is refused before anything is sent.
		type(edit, R.id.edt_name, "");
		click(edit, R.id.btn_submit);
		assertEquals("请输入活动名称", toast());

		type(edit, R.id.edt_name, "修改后的活动");
		type(edit, R.id.edt_number, "9");
		// A failed save leaves the form open with the entered values.
		serverDown(() -> click(edit, R.id.btn_submit));
		assertEquals("修改活动失败", toast());
		click(edit, R.id.btn_submit);
		assertEquals("修改活动成功", toast());
		assertTrue(edit.isFinishing());
		Map<?, ?> saved = pending("修改后的活动");
		assertEquals("9", saved.get("planNumber"));
		assertEquals("测试员", saved.get("h1"));
		assertEquals("2026-01-03 09:00:00", saved.get("startTime"));
		// The edit renames the same record instead of adding a new one.
		assertNull(pending("待修改的活动"));
	}
}
