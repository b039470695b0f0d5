/*
 * Walks the "my" tab for a volunteer and for an organisation: each checks its profile fields,
 * opens the help, safety, score and about pages, changes the head picture and logs out. The two
 * shared helpers take the tab's view together with the main screen, since clicks inside the
 * fragment start their screens through the activity that hosts it.
 */
package com.example.cxvolunteer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.example.cxvolunteer.data.Appcontacts;
import com.example.cxvolunteer.data.UserInfo;

import org.junit.Test;

import java.util.Map;

public class InfoTest extends AppTest {

	/** Opens the help, safety, score and about pages from an info page. */
	static void openPages(Activity host, View page) {
		// The three arrays line up by index: row i opens screen i, and that screen's content must
		// be string i.
		int[] rows = { R.id.rela_help, R.id.rela_safe, R.id.rela_score, R.id.rela_about };
		Class<?>[] screens = { HelpActivity.class, SafeActivity.class, ScoreActivity.class, AboutActivity.class };
		int[] texts = { R.string.help, R.string.safe, R.string.score, R.string.about };
		for (int i = 0; i < rows.length; i++) {
			click(page.findViewById(rows[i]));
			Activity shown = follow(host, screens[i].asSubclass(Activity.class));
			assertEquals(host.getString(texts[i]), text(shown.getWindow().getDecorView(), R.id.txt_content));
		}
	}

	/** Changes the head picture, then logs out after first cancelling. */
	static void pictureAndLogOut(MainActivity main, View page, String uid) {
		click(page.findViewById(R.id.img_hd));
		pickPicture(main);
		assertEquals("修改头像成功", toast());
		// After the upload, the server's record for that uid must hold a non-empty h4.
		assertFalse("".equals(((Map<?, ?>) post(Appcontacts.GET_USER_INFO, "uid", uid).get("user")).get("h4")));

		// The first exit row is cancelled and the screen stays; then the exit button is confirmed,
		// which finishes the main screen and clears the stored login.
		click(page.findViewById(R.id.rela_exit));
		answer(false);
		assertFalse(main.isFinishing());
		click(page.findViewById(R.id.btn_exit));
		answer(true);
		assertTrue(main.isFinishing());
		assertEquals("", new UserInfo(main).getUserID());
		assertFalse(new UserInfo(main).IsLogined());
	}

	@Test
	public void volunteerInfoRefreshesChangesPictureOpensPagesAndLogsOut() {
		MainActivity main = login("vol2");
		// A different name is saved locally first, so the page's name can only come from the
		// server's answer.
		new UserInfo(main).setName("旧名字");
		View page = tab(main, R.id.btn_my);
		assertEquals("姓名：王芳", text(page, R.id.txt_name));
		assertEquals("我的组织：阳光志愿服务队", text(page, R.id.txt_my_zz));
		assertEquals("性别：女", text(page, R.id.txt_sex));
		assertEquals("审核状态：正常使用", text(page, R.id.txt_state));
		assertEquals("服务时间：3", text(page, R.id.txt_service_time));
		assertEquals("服务所得积分：3", text(page, R.id.txt_score));
		openPages(main, page);
		// "3" is the uid the server gives vol2.
		pictureAndLogOut(main, page, "3");
	}

	@Test
	public void organisationInfoShowsItsFieldsAndWorksTheSame() {
		MainActivity main = login("org1");
		View page = tab(main, R.id.btn_my);
		assertEquals("组织负责人：张明", text(page, R.id.txt_fz_name));
		assertEquals("组织：阳光志愿服务队", text(page, R.id.txt_zz));
		assertEquals("组织类型：社区志愿服务队", text(page, R.id.txt_type));
		assertEquals("成立日期：2015-03-12", text(page, R.id.txt_date));
		openPages(main, page);
		pictureAndLogOut(main, page, "1");
	}
}
