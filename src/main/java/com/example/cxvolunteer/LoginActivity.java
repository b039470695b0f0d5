/*
 * Signs a user in. The login button checks that the name and password are filled in and that the
 * network is up, then shows a loading dialog and runs LoginTask, which posts both fields to the
 * login endpoint off the UI thread. When the task ends, the parsed reply is copied field by field
 * into the shared UserInfo store. A state of "-2" undoes that copy and keeps the user on this
 * screen; any other state opens MainActivity and closes this one. The register button opens
 * ChooseRegister instead.
 */
package com.example.cxvolunteer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.cxvolunteer.data.Appcontacts;
import com.example.cxvolunteer.data.SettingData;
import com.example.cxvolunteer.data.UserInfo;
import com.example.cxvolunteer.util.CommParseHandler;
import com.example.cxvolunteer.util.HttpClientGetMsg;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

	/**
	 * Set to the current instance in onCreate so code outside this class can reach the login
	 * screen through a static field.
	 */
	public static Activity content = null;
	private EditText edt_name, edt_psd;
	private SettingData sett;
	private UserInfo userInfo;
	private Dialog loadingDialog;
	private LoginTask loginTask;
	private LinearLayout fwRootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content = this;
		sett = new SettingData(this);
		userInfo = new UserInfo(this);
		setContentView(R.layout.activity_login);
		// Runs after userInfo is built, because it fills the name field from it.
		initViews();
	}

	private void initViews() {
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_psd = (EditText) findViewById(R.id.edt_psd);
		// Shows the user name kept in UserInfo, which onPostExecute overwrites after each accepted
		// login.
		edt_name.setText(userInfo.getUserName());
		fwRootLayout=(LinearLayout)findViewById(R.id.fwRootLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only warns each time the screen comes to the front and blocks nothing; the login button
		// repeats the check before sending anything.
		if (!sett.isNetWorkEffect()) {
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_res:
			Intent register = new Intent(this, ChooseRegister.class);
			startActivity(register);
			break;
		case R.id.btn_login:
			// The checks run in this order and stop at the first failure: empty name, empty
			// password, no network. The task starts only when all three pass.
			if (edt_name.getText().toString().equals("")) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else if (edt_psd.getText().toString().equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (!sett.isNetWorkEffect()) {
				Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is kept in a field so that LoginTask can dismiss it when the request
				// returns.
				loadingDialog = sett.createLoadingDialog(this);
				loadingDialog.show();
				// A new task is made for each click, since an AsyncTask instance can execute only
				// once. doInBackground never reads the argument string.
				loginTask = new LoginTask();
				loginTask.execute("");
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginTask != null) {
			loginTask.cancel(loginTask.isCancelled());
		}
	}

	/**
	 * Inner, non-static task, so it can read the input fields and write to userInfo and
	 * loadingDialog of the enclosing activity.
	 */
	class LoginTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("USERNAME", edt_name.getText().toString());
			map.put("PASSWORD", edt_psd.getText().toString());
			// Returns the raw response text, which is passed unchanged to onPostExecute for
			// parsing.
			String result = HttpClientGetMsg.doPost(
					Appcontacts.LOGIN, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the loading dialog before the reply is handled, on every outcome.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
			// A null map leads to the server-error toast at the end. Any non-null map is stored as
			// a logged-in user.
			HashMap<String, String> data = CommParseHandler.getUserInfo(result);
			if (data != null) {
				// Every field is stored before the state check, so the disabled-account branch has
				// to clear them again.
				userInfo.setIsLogined(true);
				userInfo.setAddress(data.get("address"));
				userInfo.setType(data.get("type"));
				userInfo.setH4(data.get("h4"));
				userInfo.setName(data.get("name"));
				userInfo.setState(data.get("state"));
				userInfo.setUserID(data.get("id"));
				userInfo.setUserName(data.get("username"));
				userInfo.setParentID(data.get("parentId"));
				userInfo.setIDCard(data.get("idCard"));
				userInfo.setPhone(data.get("phone"));
				userInfo.setsex(data.get("sex"));
				userInfo.setBirthday(data.get("birthday"));
				userInfo.setEmail(data.get("email"));
				userInfo.setCreateTime(data.get("createTime"));
				userInfo.setH1(data.get("h1"));
				userInfo.setH2(data.get("h2"));
				userInfo.setH3(data.get("h3"));
				userInfo.setH5(data.get("h5"));
				userInfo.setH6(data.get("h6"));
				userInfo.setH7(data.get("h7"));
				userInfo.setH8(data.get("h8"));
				userInfo.setH9(data.get("h9"));
				userInfo.setAreaId(data.get("areaId"));
				userInfo.setPhotoId(data.get("photoId"));
				userInfo.setOrganizeName(data.get("organizeName"));
				userInfo.setHeadId(data.get("headId"));
				userInfo.setOrganizeTypeId(data.get("organizeTypeId"));
				userInfo.setOrganizeWeb(data.get("organizeWeb"));
				userInfo.setOrganizeWeibo(data.get("organizeWeibo"));
				userInfo.setOrganizeDescription(data.get("organizeDescription"));
				userInfo.setIDCardSn(data.get("idCardSn"));
				userInfo.setTitleId(data.get("titleId"));
				userInfo.setProfile(data.get("profile"));
				userInfo.setNation(data.get("nation"));
				userInfo.setEducation(data.get("education"));
				userInfo.setSchool(data.get("school"));
				userInfo.setProfession(data.get("profession"));
				userInfo.setpolidice(data.get("polidice"));
				userInfo.setHealth(data.get("health"));
				userInfo.setBlood(data.get("blood"));
				userInfo.setQQ(data.get("qq"));
				userInfo.setIskeeper(data.get("iskeeper"));
				userInfo.setKeeperName(data.get("keeperName"));
				userInfo.setKeeperSex(data.get("keeperSex"));
				userInfo.setKeeperPhone(data.get("keeperPhone"));
				userInfo.setKeeperAddress(data.get("keeperAddress"));
				userInfo.setKeeperRelation(data.get("keeperRelation"));
				// State "-2" marks a disabled account: the stored data is wiped, a toast is shown,
				// and the user stays on the login screen.
				if ("-2".equals(data.get("state"))) {
					userInfo.clear();
					Toast.makeText(LoginActivity.this, "该帐号已被禁用", Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					Intent login_org = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(login_org);
					// Finishing removes the login screen from the back stack, so pressing back
					// from MainActivity does not return here.
					finish();
				}

			} else {
				Toast.makeText(LoginActivity.this, "服务器错误", Toast.LENGTH_LONG)
						.show();
			}
		}

	}
}
