/*
 * Drives the login screen: empty fields, a wrong password and a disabled account each raise a
 * toast and leave the screen open with nothing stored, while a correct login starts the main
 * screen and saves the user's type, name and organisation.
 */
package com.example.cxvolunteer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.example.cxvolunteer.data.UserInfo;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void volunteerLogsInAfterAnEmptyNameIsRefused() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edt_psd, "123456");
		click(login, R.id.btn_login);
		assertEquals("请输入用户名", toast());
		// A refused login starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.edt_name, "vol1");
		click(login, R.id.btn_login);
		follow(login, MainActivity.class);
		// A successful login also finishes the login screen.
		assertTrue(login.isFinishing());
		UserInfo user = new UserInfo(login);
		assertEquals("1", user.getType());
		assertEquals("李华", user.getName());
		assertEquals("阳光志愿服务队", user.getH2());
	}

	@Test
	public void wrongPasswordAndDisabledAccountStayOnLogin() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edt_name, "vol1");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", toast());

		type(login, R.id.edt_psd, "wrong");
		click(login, R.id.btn_login);
		// A wrong password shows the general server-error toast rather than a password-specific
		// one.
		assertEquals("服务器错误", toast());

		type(login, R.id.edt_name, "vol3");
		type(login, R.id.edt_psd, "123456");
		click(login, R.id.btn_login);
		assertEquals("该帐号已被禁用", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// Nothing is stored for the disabled account.
		assertFalse(new UserInfo(login).IsLogined());
		assertEquals("", new UserInfo(login).getUserID());
	}
}
