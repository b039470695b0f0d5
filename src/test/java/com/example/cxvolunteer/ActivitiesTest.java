/*
 * Robolectric tests of the activities tab and the details screen, driven through AppTest helpers
 * against a server that publish fills directly through post. They check refresh and filtering by
 * type, state and time, every field of the details page and its picture, enrolment from a row and
 * from details, the missing enrol button for an organisation account, and paging in steps of
 * twenty.
 */
package com.example.cxvolunteer;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.cxvolunteer.data.Appcontacts;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivitiesTest extends AppTest {

	/** Publishes an activity for org1 straight to the server, as the publish screen sends it. */
	static void publish(String name, String typeId, String photo) {
		// Plan number 3 and guarantee id 1 are what the details test later expects as "需要3人/已有0人"
		// and the no-insurance text.
		post(Appcontacts.ADD_ACTIVITY, "activityName", name, "activityTypeId", typeId, "isUrgent", "0",
				"name", "测试员", "phone", "13800000009", "enrollStartTime", "2026-01-01 09:00:00",
				"enrollEndTime", "2026-01-02 09:00:00", "startTime", "2026-01-03 09:00:00",
				"endTime", "2026-01-03 12:00:00", "activityAddress", "测试地址", "content", "测试内容",
				"planNumber", "3", "guaranteeId", "1", "matchingDemand", "1", "photo", photo, "userId", "1");
	}

	/** The activities tab showing those in recruitment. */
	static ListView recruiting(MainActivity main) {
		View page = tab(main, R.id.btn_hd);
		click(page.findViewById(R.id.btn_service_state));
		pick(main, 1);
		return (ListView) page.findViewById(R.id.hd_list);
	}

	@Test
	public void activitiesListRefreshesAndFilters() {
		MainActivity main = login("vol1");
		View page = tab(main, R.id.btn_hd);
		ListView list = (ListView) page.findViewById(R.id.hd_list);
		// Seeded data is expected to give at least six rows before anything is published.
		assertTrue(rows(list) >= 6);

		publish("下拉后出现的活动", "1", "");
		pullRecovers(list, "name", "下拉后出现的活动");
		// Position 1 is the first data row; position 0 is taken by a header, which
		// getItemAtPosition(25) in the paging test also assumes.
		assertEquals(1, position(list, "name", "下拉后出现的活动"));

		click(page.findViewById(R.id.btn_service_type));
		// The fourth type and fourth state entries together narrow the seeded list to one row, and
		// the filter labels show the chosen names.
		pick(main, 3);
		click(page.findViewById(R.id.btn_service_state));
		pick(main, 3);
		assertEquals("环境保护", text(page, R.id.textView1));
		assertEquals("已完成", text(page, R.id.textView2));
		assertEquals(1, rows(list));
		assertEquals(1, position(list, "name", "社区环境清扫"));

		click(page.findViewById(R.id.btn_service_type));
		pick(main, 0);
		click(page.findViewById(R.id.btn_service_state));
		pick(main, 1);
		click(page.findViewById(R.id.btn_service_time));
		// State and time filters combine with type reset to its first entry.
		pick(main, 2);
		assertEquals(1, rows(list));
		assertEquals(1, position(list, "name", "社区义诊协助"));
	}

	@Test
	public void detailsShowEveryFieldTheTabsAndThePicture() {
		// A non-empty photo is published so the details page shows linear_img and ImageActivity
		// has a picture to display.
		publish("带图片的活动", "4", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
		MainActivity main = login("vol2");
		ListView list = (ListView) tab(main, R.id.btn_hd).findViewById(R.id.hd_list);
		serverDown(() -> drag(list, 400));
		tapRow(list, position(list, "name", "带图片的活动"));
		HuoDongDetailActivity detail = follow(main, HuoDongDetailActivity.class);
		View root = detail.getWindow().getDecorView();
		assertEquals("标题：带图片的活动", text(root, R.id.txt_name));
		// Type id 4 from publish is expected to show under this type name.
		assertEquals("类型：文化教育", text(root, R.id.txt_type));
		assertEquals("联系方式：13800000009", text(root, R.id.txt_contact));
		assertEquals("开始时间：2026-01-03 09:00:00", text(root, R.id.txt_start_time));
		assertEquals("结束时间：2026-01-03 12:00:00", text(root, R.id.txt_end_time));
		assertEquals("活动地址：测试地址", text(root, R.id.txt_address));
		assertEquals("需要3人/已有0人", text(root, R.id.txt_number));
		assertEquals("保险说明：本活动不为参与者购买保险。", text(root, R.id.txt_safe));

		click(detail, R.id.radio1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_mes).getVisibility());
		// radio1 switches to the message panel and hides the introduction.
		assertEquals(View.GONE, detail.findViewById(R.id.linear_intro).getVisibility());

		assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_img).getVisibility());
		click(detail, R.id.img_hd);
		ImageActivity image = follow(detail, ImageActivity.class);
		// A drawable set on the image view shows that the photo string was turned into a bitmap.
		assertNotNull(((ImageView) image.findViewById(R.id.img)).getDrawable());
	}

	@Test
	public void volunteerEnrolsFromARowAndFromTheDetails() {
		MainActivity main = login("vol2");
		ListView list = recruiting(main);
		View row = row(list, position(list, "name", "社区义诊协助"));
		click(row.findViewById(R.id.btn_post));
		assertEquals("报名成功", toast());
		click(row.findViewById(R.id.btn_post));
		// A second tap on the same row reports an existing enrolment instead of enrolling twice.
		assertEquals("已经报过名", toast());

		tapRow(list, position(list, "name", "城市马拉松赛事服务"));
		HuoDongDetailActivity detail = follow(main, HuoDongDetailActivity.class);
		String before = text(detail.getWindow().getDecorView(), R.id.txt_number);
		click(detail, R.id.btn_join);
		assertEquals("报名成功", toast());
		// The count is read before joining, so it shows 0 enrolled even though the join succeeds.
		assertEquals("需要30人/已有0人", before);
		// After joining, the server's record for activity id 5 has h8 equal to "1".
		assertEquals("1", ((java.util.Map<?, ?>) post(Appcontacts.ACTIVITY_INFO, "id", "5").get("activity")).get("h8"));
	}

	@Test
	public void organisationGetsNoEnrolButton() {
		MainActivity main = login("org1");
		ListView list = recruiting(main);
		int p = position(list, "name", "社区义诊协助");
		// Both the row's enrol area and the details join button are hidden for org1.
		assertEquals(View.GONE, row(list, p).findViewById(R.id.linear_post).getVisibility());
		tapRow(list, p);
		HuoDongDetailActivity detail = follow(main, HuoDongDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.btn_join).getVisibility());
	}

	@Test
	public void nextPageOfTwentyLoadsOnlyWhileOneIsLeft() {
		// These 24 published activities plus one seeded activity of type 5 give 25 in that type,
		// one more page than the first 20.
		for (int i = 0; i < 24; i++) {
			publish("赛会服务" + i, "5", "");
		}
		MainActivity main = login("vol1");
		View page = tab(main, R.id.btn_hd);
		ListView list = (ListView) page.findViewById(R.id.hd_list);
		click(page.findViewById(R.id.btn_service_type));
		pick(main, 5);
		assertEquals(20, rows(list));
		// While the server is down, the load-more drag adds nothing and the row count stays at 20.
		serverDown(() -> drag(list, -100));
		assertEquals(20, rows(list));
		drag(list, -100);
		// With the server back, the same drag loads the remaining 5, and the seeded activity ends
		// up last at position 25.
		assertEquals(25, rows(list));
		assertEquals("城市马拉松赛事服务", ((java.util.Map<?, ?>) list.getItemAtPosition(25)).get("name"));

		ShadowToast.reset();
		drag(list, -100);
		assertEquals(25, rows(list));
		// With nothing left to load, a further drag adds no rows and shows no toast.
		assertNull(toast());
	}
}
