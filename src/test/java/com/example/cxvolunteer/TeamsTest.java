/*
 * Drives the app's team screens under Robolectric: the team tab of MainActivity, the team and
 * member searches, and the organisation's review screen. Each test creates accounts, organisations
 * and applications directly on the server through post(), then logs in and checks list rows, texts
 * and toasts. Data that a list should show must therefore exist before the screen loads, or be
 * fetched by a pull or a further page. Steps wrapped in serverDown are expected to fail, as the
 * 审核失败 toast after one shows, and the screen must keep working after them.
 */
package com.example.cxvolunteer;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.example.cxvolunteer.data.Appcontacts;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

public class TeamsTest extends AppTest {

	/**
	 * The id is read from the LOGINUSER of a login answer rather than from the registration
	 * answer, so registration is followed by a login. Organisations made here all have password
	 * 123456 and type 3.
	 */
	static String organisation(String username, String name) {
		post(Appcontacts.ADD_ORG, "username", username, "password", "123456", "name", "负责人", "organizeName", name,
				"organizeTypeId", "3", "birthday", "2020-01-01", "phone", "13600000000", "email", "", "address", "");
		return (String) ((Map<?, ?>) post(Appcontacts.LOGIN, "USERNAME", username, "PASSWORD", "123456")
				.get("LOGINUSER")).get("id");
	}

	/**
	 * Finds the row whose organizeName equals the team and presses its apply button; the callers
	 * then read the toast.
	 */
	static void apply(ListView list, String team) {
		click(row(list, position(list, "organizeName", team)).findViewById(R.id.btn_post));
	}

	/** org1's applications waiting for review. */
	static List<?> waiting() {
		// rows 100 keeps every waiting application on one page, and organizeId 1 is org1.
		return (List<?>) post(Appcontacts.CHECK_VOLUNTEER, "page", "1", "rows", "100", "state", "1",
				"organizeId", "1", "volunteerName", "").get("list");
	}

	@Test
	public void volunteerFiltersTeamsAndApplies() {
		volunteer("joiner", "申请人甲", "320501198001010038");
		organisation("listorg", "列表服务队");
		MainActivity main = login("joiner");
		View page = tab(main, R.id.btn_org);
		ListView list = (ListView) page.findViewById(R.id.list);
		// At least 阳光志愿服务队 and 列表服务队 exist at this point.
		assertTrue(rows(list) >= 2);
		// This team is created after the list has loaded, so it can only appear after a pull
		// refresh.
		organisation("pullorg", "下拉后的服务队");
		pullRecovers(list, "organizeName", "下拉后的服务队");
		// A newly registered organisation has no members yet.
		assertEquals("组织成员：0人", text(row(list, position(list, "organizeName", "列表服务队")), R.id.txt_address));
		assertEquals(View.GONE, page.findViewById(R.id.btn_menu).getVisibility());
		// After the pick, the heading names 社区志愿服务队 and only 阳光志愿服务队 is left, because the teams
		// made by organisation() are type 3.
		click(page.findViewById(R.id.btn_tservice_type));
		pick(main, 1);
		assertEquals("社区志愿服务队", text(page, R.id.textView1));
		assertEquals(1, rows(list));
		View row = row(list, 1);
		assertEquals("阳光志愿服务队", text(row, R.id.txt_name));
		assertEquals("组织管理员：张明", text(row, R.id.txt_start_time));

		// A second application to the same team is refused while the first is still waiting.
		apply(list, "阳光志愿服务队");
		assertEquals("加入成功", toast());
		apply(list, "阳光志愿服务队");
		assertEquals("无法重复申请加入同一组织", toast());
	}

	@Test
	public void joinAnswersAreToldForEachCase() {
		String refused = volunteer("refused", "被拒者", "320501198001010046");
		organisation("otherorg", "第二服务队");
		// The application is made and then refused (state 2) directly on the server, so the app
		// sees only the outcome.
		post(Appcontacts.ADD_TEAM, "organizeId", "1", "userId", refused);
		for (Object l : waiting()) {
			if (refused.equals(((Map<?, ?>) l).get("volunteerId"))) {
				post(Appcontacts.ACCEPT_VOLUNTEER, "attendOrgLogId", (String) ((Map<?, ?>) l).get("id"), "state", "2");
			}
		}
		MainActivity main = login("refused");
		ListView list = (ListView) tab(main, R.id.btn_org).findViewById(R.id.list);
		// A team that once refused this volunteer refuses again, while another team accepts the
		// application.
		apply(list, "阳光志愿服务队");
		assertEquals("曾被组织拒绝", toast());
		apply(list, "第二服务队");
		assertEquals("加入成功", toast());
		// With an application still waiting at 第二服务队, applying to a different team is refused.
		apply(list, "阳光志愿服务队");
		assertEquals("无法重复申请(申请过一个组织,无法再申请加入其它组织)", toast());

		// vol1 already belongs to a team, so the application is refused for that reason.
		list = (ListView) tab(login("vol1"), R.id.btn_org).findViewById(R.id.list);
		apply(list, "第二服务队");
		assertEquals("已有加入的组织", toast());
	}

	@Test
	public void volunteerSearchesTeamsByNameAndApplies() {
		volunteer("seeker", "搜索者", "320501198001010054");
		// 21 matching teams exceed the first page of 20, so the last one needs a further page
		// load.
		for (int i = 0; i < 21; i++) {
			organisation("paged" + i, "翻页服务队" + i);
		}
		MainActivity main = login("seeker");
		click(tab(main, R.id.btn_org).findViewById(R.id.btn_search));
		SearchTeamActivity search = follow(main, SearchTeamActivity.class);
		click(search, R.id.btn_search);
		assertEquals("请输入组织名称", toast());

		type(search, R.id.edit, "翻页");
		click(search, R.id.btn_search);
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals(20, rows(list));
		// A page load that fails while the server is down must not stop the next drag from loading
		// the 21st row.
		serverDown(() -> drag(list, -100));
		drag(list, -100);
		assertEquals(21, rows(list));

		type(search, R.id.edit, "阳光");
		click(search, R.id.btn_search);
		assertEquals(1, rows(list));
		apply(list, "阳光志愿服务队");
		assertEquals("加入成功", toast());
	}

	@Test
	public void organisationSeesAndSearchesItsMembers() {
		MainActivity main = login("org1");
		View page = tab(main, R.id.btn_org);
		// Organisations get the menu in place of the team search.
		assertEquals(View.GONE, page.findViewById(R.id.btn_search).getVisibility());
		click(page.findViewById(R.id.btn_menu));
		click(popup(main).findViewById(R.id.btn_member));
		VolunteerActivity members = follow(main, VolunteerActivity.class);
		ListView list = (ListView) members.findViewById(R.id.list);
		assertTrue(rows(list) >= 2);
		View row = row(list, position(list, "name", "王芳"));
		assertEquals("性别：女", text(row, R.id.txt_start_time));
		assertEquals("联系方式：13800000003", text(row, R.id.txt_address));
		// Member rows seen by an organisation have no apply area.
		assertEquals(View.GONE, row.findViewById(R.id.linear_post).getVisibility());

		// 21 extra members make the name search span two pages. The approval loop accepts every
		// application waiting at org1, not only these 21.
		for (int i = 0; i < 21; i++) {
			post(Appcontacts.ADD_TEAM, "organizeId", "1", "userId", volunteer("member" + i, "队员" + i, ""));
		}
		for (Object l : waiting()) {
			post(Appcontacts.ACCEPT_VOLUNTEER, "attendOrgLogId", (String) ((Map<?, ?>) l).get("id"), "state", "0");
		}
		click(members, R.id.btn_search);
		SearchVolunteerActivity search = follow(members, SearchVolunteerActivity.class);
		click(search, R.id.btn_search);
		assertEquals("请输入成员姓名", toast());
		type(search, R.id.edit, "队员");
		click(search, R.id.btn_search);
		list = (ListView) search.findViewById(R.id.list);
		// One drag loads the second page, bringing all 21 队员 rows into the list.
		drag(list, -100);
		assertEquals(21, rows(list));
		// The search narrows to the single member 王芳.
		type(search, R.id.edit, "王");
		click(search, R.id.btn_search);
		assertEquals(1, rows(list));
		assertEquals("姓名：王芳", text(row(list, 1), R.id.txt_name));
	}

	@Test
	public void organisationApprovesAndRefusesApplicationsAfterConfirming() {
		String applicant = volunteer("applicant", "申请人乙", "320501198001010062");
		post(Appcontacts.ADD_TEAM, "organizeId", "1", "userId", applicant);
		MainActivity main = login("org1");
		click(tab(main, R.id.btn_org).findViewById(R.id.btn_menu));
		click(popup(main).findViewById(R.id.btn_check));
		VolunteerCheckActivity check = follow(main, VolunteerCheckActivity.class);
		ListView list = (ListView) check.findViewById(R.id.list);
		// before counts the waiting applications shown, which include 申请人乙 and 陈静.
		int before = rows(list);

		// Declining the confirm dialog must leave the list unchanged and close every dialog.
		click(row(list, position(list, "name", "申请人乙")).findViewById(R.id.btn_refush));
		answer(false);
		assertEquals(before, rows(list));
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
		// Confirming the refusal sends it and reloads the list one row shorter.
		click(row(list, position(list, "name", "申请人乙")).findViewById(R.id.btn_refush));
		answer(true);
		assertEquals("审核成功", toast());
		assertEquals(before - 1, rows(list));

		View chen = row(list, position(list, "name", "陈静"));
		// Approving while the server is down gives 审核失败 and keeps 陈静's row, so the same row view
		// can be pressed again.
		serverDown(() -> {
			click(chen.findViewById(R.id.btn_ok));
			answer(true);
		});
		assertEquals("审核失败", toast());
		click(chen.findViewById(R.id.btn_ok));
		answer(true);
		assertEquals(before - 2, rows(list));
		// The screen and the server agree on how many applications are still waiting.
		assertEquals(before - 2, waiting().size());
		// Approval sets account 5 (陈静) to parentId 1, while the refused applicant keeps an empty
		// parentId.
		assertEquals("1", ((Map<?, ?>) post(Appcontacts.GET_USER_INFO, "uid", "5").get("user")).get("parentId"));
		assertEquals("", ((Map<?, ?>) post(Appcontacts.GET_USER_INFO, "uid", applicant).get("user")).get("parentId"));
	}
}
