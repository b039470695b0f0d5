/*
 * Runs the volunteer and organisation register screens as a new user reaches them from login,
 * checking the field checks, the agreement box, name and ID clashes reported by the server, and
 * what the server stores after a good registration. pickDate relies on AppTest setting the
 * Robolectric clock to now, because the wheels read that clock while the check below reads the
 * Calendar. openRegister goes through the choose screen, so each register screen is started the
 * way the app starts it.
 */
package com.example.cxvolunteer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.example.cxvolunteer.data.Appcontacts;
import com.example.cxvolunteer.weel.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;

public class RegisterTest extends AppTest {

	/** Opens the date wheel of the given button, turns the year two rows back and confirms. */
	static void pickDate(Activity a, int buttonId) {
		click(a, buttonId);
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.date)).setCurrentItem(0); // the 1st, which every month has
		// A downward drag of 80 pixels ends two years back, which the check below expects.
		drag(wheel.findViewById(R.id.year), 80);
		click(wheel.findViewById(R.id.confirm_bt));
		assertTrue(text(a.getWindow().getDecorView(), buttonId)
				.startsWith((Calendar.getInstance().get(Calendar.YEAR) - 2) + "-"));
	}

	/** Opens a register screen from the login screen as a new user does. */
	static <T extends Activity> T openRegister(int buttonId, Class<T> screen) {
		LoginActivity login = start(LoginActivity.class);
		// The register button opens the screen that chooses between volunteer and organisation.
		click(login, R.id.btn_res);
		ChooseRegister choose = follow(login, ChooseRegister.class);
		click(choose, buttonId);
		return follow(choose, screen);
	}

	@Test
	public void volunteerRegistersAndReturnsToLoginWithTheName() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btn_res);
		ChooseRegister choose = follow(login, ChooseRegister.class);
		click(choose, R.id.btn_personl);
		PersonalRegisterActivity reg = follow(choose, PersonalRegisterActivity.class);

		type(reg, R.id.edt_name, "newvol");
		type(reg, R.id.edt_xm, "周新");
		click(reg, R.id.btn_sex);
		// Item 1 shows as "女" on the button; the server later stores it as sex "0".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(reg.getWindow().getDecorView(), R.id.btn_sex));
		pickDate(reg, R.id.btn_birth);
		type(reg, R.id.edt_psd, "pw1234");
		type(reg, R.id.edt_psd_sure, "pw1234");
		// This ID number is refused by the screen's own check; the one below, differing only in
		// its last character, passes.
		type(reg, R.id.edt_id_card, "110105199001011233");
		type(reg, R.id.edt_phone, "13800000001");
		click(reg, R.id.btn_submit);
		assertEquals("身份证号码输入有误", toast());

		type(reg, R.id.edt_id_card, "110105199001011232");
		click(reg, R.id.btn_submit);
		// All fields now pass, but the agreement box is unticked.
		assertTrue(toast().startsWith("您还未同意"));

		((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
		click(reg, R.id.btn_submit);
		LoginActivity back = follow(reg, LoginActivity.class);
		// Registering finishes the login, choose and register screens and opens a fresh login
		// screen with the new user name filled in.
		assertTrue(login.isFinishing() && choose.isFinishing() && reg.isFinishing());
		assertEquals("newvol", text(back.getWindow().getDecorView(), R.id.edt_name));
		HashMap<String, Object> user = post(Appcontacts.LOGIN, "USERNAME", "newvol", "PASSWORD", "pw1234");
		assertEquals("1", String.valueOf(user.get("result")));
		// A login with the new password works, so the account was stored.
		assertEquals("0", ((HashMap<?, ?>) user.get("LOGINUSER")).get("sex"));
	}

	@Test
	public void takenUserNameOrIdNumberIsTold() {
		PersonalRegisterActivity reg = openRegister(R.id.btn_personl, PersonalRegisterActivity.class);
		type(reg, R.id.edt_name, "vol1");
		type(reg, R.id.edt_xm, "重名");
		click(reg, R.id.btn_sex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(reg, R.id.edt_psd, "pw");
		type(reg, R.id.edt_psd_sure, "pw");
		type(reg, R.id.edt_id_card, "110105199102022344");
		type(reg, R.id.edt_phone, "13800000002");
		((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
		// With the server down the screen shows a retry toast; with it back, the same form is
		// refused because vol1 is already taken.
		serverDown(() -> click(reg, R.id.btn_submit));
		assertEquals("注册失败,请重试", toast());
		click(reg, R.id.btn_submit);
		assertEquals("用户名已存在", toast());

		type(reg, R.id.edt_name, "idclash");
		// A new user name with an ID number the server already holds.
		type(reg, R.id.edt_id_card, "110105199003071239");
		click(reg, R.id.btn_submit);
		assertEquals("身份证号码已存在", toast());
		// None of these refusals starts a screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void organisationRegistersWithTypeAndFoundingDate() {
		OrganizeRegisterActivity reg = openRegister(R.id.btn_org, OrganizeRegisterActivity.class);

		type(reg, R.id.edt_name, "neworg");
		type(reg, R.id.edt_orz_name, "绿色家园服务队");
		type(reg, R.id.edt_fz_name, "吴刚");
		type(reg, R.id.edt_psd, "pw1234");
		type(reg, R.id.edt_psd_sure, "pw1234");
		click(reg, R.id.btn_type);
		// Item 1 of the type popup fills the type button.
		pick(reg, 1);
		assertEquals("高校志愿服务队", text(reg.getWindow().getDecorView(), R.id.btn_type));
		pickDate(reg, R.id.btn_date);
		// A ten-digit number is refused as a mobile number.
		type(reg, R.id.edt_phone, "2800000001");
		((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
		click(reg, R.id.btn_submit);
		assertEquals("请输入有效的手机号码", toast());

		type(reg, R.id.edt_phone, "13900000001");
		click(reg, R.id.btn_submit);
		follow(reg, LoginActivity.class);
		HashMap<?, ?> org = (HashMap<?, ?>) post(Appcontacts.LOGIN, "USERNAME", "neworg", "PASSWORD", "pw1234")
				.get("LOGINUSER");
		// The account is stored with type "2", together with the chosen type name and the
		// organisation name.
		assertEquals("2", org.get("type"));
		assertEquals("高校志愿服务队", org.get("h3"));
		assertEquals("绿色家园服务队", org.get("organizeName"));
	}

	@Test
	public void agreementOpensFromBothRegisterScreens() {
		// Started directly, without going through login, to show the agreement link works on each
		// register screen.
		PersonalRegisterActivity personal = start(PersonalRegisterActivity.class);
		click(personal, R.id.btn_pro);
		ProcotolActivity page = follow(personal, ProcotolActivity.class);
		assertEquals("用户协议", text(page.getWindow().getDecorView(), R.id.txt_title));
		assertTrue(text(page.getWindow().getDecorView(), R.id.txt_content).startsWith("注册即表示您同意"));
		click(page, R.id.btn_back);
		assertTrue(page.isFinishing());

		OrganizeRegisterActivity org = start(OrganizeRegisterActivity.class);
		click(org, R.id.btn_pro);
		follow(org, ProcotolActivity.class);
	}
}
