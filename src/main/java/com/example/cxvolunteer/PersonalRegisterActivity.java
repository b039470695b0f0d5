/*
 * Collects a personal registration form, checks it field by field on the UI thread, and posts it
 * to the server in a background task. OnClick handles the form's buttons. Submit runs the checks
 * in a fixed order and stops at the first failure with a toast. The birthday button opens a wheel
 * dialog whose confirm and cancel buttons route to onClick. timeDialog and the year, month and
 * date wheels are shared between getTime and onClick, and ResTask reads the form views, sends
 * them, and acts on the returned result code.
 */
package com.example.cxvolunteer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.example.cxvolunteer.data.Appcontacts;
import com.example.cxvolunteer.data.SettingData;
import com.example.cxvolunteer.data.UserInfo;
import com.example.cxvolunteer.util.CustomDialog;
import com.example.cxvolunteer.util.HttpClientGetMsg;
import com.example.cxvolunteer.util.JsonUtil;
import com.example.cxvolunteer.util.Tools;
import com.example.cxvolunteer.weel.NumericWheelAdapter;
import com.example.cxvolunteer.weel.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class PersonalRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edt_name, edt_psd, edt_xm, edt_psd_sure, edt_id_card,
			edt_phone, edt_mail, edt_address;
	/**
	 * btn_sex and btn_birth hold the chosen values as their button text, which submit checks and
	 * ResTask sends.
	 */
	private Button btn_sex, btn_pro, btn_birth;
	private CheckBox checkBox1;
	/**
	 * Created and shown just before ResTask starts, and dismissed when the task posts its result.
	 */
	private Dialog loadingDialog;

	/**
	 * Rebuilt on each birthday click; getTime binds the three wheels from its layout, and onClick
	 * reads them when confirm is pressed.
	 */
	private CustomDialog timeDialog;
	private WheelView year;
	private WheelView month;
	private WheelView date;
	private Button cancelButton;
	private Button confirmButton;
	/**
	 * Created in onCreate after initViews; OnClick uses it for the network check and to build the
	 * loading dialog.
	 */
	private SettingData sett;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_register);
		initViews();
		sett = new SettingData(this);
		userInfo = new UserInfo(this);
	}

	private void initViews() {
		btn_sex = (Button) findViewById(R.id.btn_sex);
		btn_pro = (Button) findViewById(R.id.btn_pro);
		btn_birth = (Button) findViewById(R.id.btn_birth);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_psd_sure = (EditText) findViewById(R.id.edt_psd_sure);
		edt_psd = (EditText) findViewById(R.id.edt_psd);
		edt_xm = (EditText) findViewById(R.id.edt_xm);
		edt_id_card = (EditText) findViewById(R.id.edt_id_card);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_mail = (EditText) findViewById(R.id.edt_mail);
		edt_address = (EditText) findViewById(R.id.edt_address);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		btn_pro.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		btn_pro.getPaint().setAntiAlias(true);// 抗锯齿

	}

	/**
	 * Submit checks run in this order: network, username, name, sex, password, confirmation,
	 * password match, ID card empty then valid, phone empty then valid, agreement box. Email,
	 * address and birthday are not checked and are sent as they stand. Each failing check shows
	 * one toast and breaks out of the switch, so the task starts only when every check passes.
	 */
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			if (!sett.isNetWorkEffect()) {
				Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
			if (edt_name.getText().toString().equals("")) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				break;
			}
			if (edt_xm.getText().toString().equals("")) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			if (btn_sex.getText().toString().equals("")) {
				Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
				break;
			}
			if (edt_psd.getText().toString().equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (edt_psd_sure.getText().toString().equals("")) {
				Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!edt_psd.getText().toString()
					.equals(edt_psd_sure.getText().toString())) {
				Toast.makeText(this, "密码确认不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			if (edt_id_card.getText().toString().equals("")) {
				Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Tools.validateIdCard(edt_id_card.getText().toString())) {

				Toast.makeText(this, "身份证号码输入有误", Toast.LENGTH_SHORT).show();
				break;
			}
			if (edt_phone.getText().toString().equals("")) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!Tools.validatePhone(edt_phone.getText().toString())) {
				Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!checkBox1.isChecked()) {
				Toast.makeText(this, "您还未同意长兴志愿者APP相关协议",
						Toast.LENGTH_SHORT).show();
				break;
			}
			loadingDialog = sett.createLoadingDialog(PersonalRegisterActivity.this);
			loadingDialog.show(); 
			resTask = new ResTask();
			resTask.execute("");
			break;
		case R.id.btn_pro:
			Intent procotol = new Intent(this, ProcotolActivity.class);
			startActivity(procotol);
			break;
		case R.id.btn_sex:
			selectSex();
			break;
		case R.id.btn_birth:
			timeDialog = new CustomDialog(PersonalRegisterActivity.this, 500,
					400, R.layout.time_wheel, R.style.Theme_dialog);
			timeDialog.show();
			getTime();
			cancelButton = (Button) timeDialog.findViewById(R.id.cancel_bt);
			confirmButton = (Button) timeDialog.findViewById(R.id.confirm_bt);
			// Both buttons use this activity as listener, so their clicks reach onClick below
			// rather than OnClick.
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
			break;

		default:
			break;
		}
	}

	private void selectSex() {
		String[] sex_str = { "男", "女" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(sex_str, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the list index, 0 or 1, so the button shows the matching entry of
				// sex_str.
				btn_sex.setText(sex_str[which]);
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_bt:
			timeDialog.dismiss();
			break;
		case R.id.confirm_bt:
			// Wheel item i shows value i+1 because each adapter starts at 1; for example year item
			// 1989 means year 1990, and month item 2 means March.
			int year_i = year.getCurrentItem() + 1;// 获取年份id和实际偏移了一年,所以要加1
			int month_i = month.getCurrentItem() + 1;// 获取月id和实际偏移了一月,所以要加1
			int date_i = date.getCurrentItem() + 1;// 获取日子id和实际偏移了一天,所以要加1
			// Rejects days the month lacks; GregorianCalendar takes a 0-based month, so month_i -
			// 1 is passed. For year 2001 month 2 the maximum is 28, so a chosen day 30 leaves the
			// dialog open with a toast.
			if (date_i > new GregorianCalendar(year_i, month_i - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)) {
				Toast.makeText(this, "该月没有这一天，请重新选择", Toast.LENGTH_SHORT).show();
				break;
			}
			// Builds year-MM-DD with zero-padded month and day; year 1990, month 3, day 7 gives
			// 1990-03-07.
			StringBuilder birthday = new StringBuilder();
			birthday.append(String.valueOf(year_i)).append("-")
					.append(String.format("%02d", month_i)).append("-")
					.append(String.format("%02d", date_i));
			btn_birth.setText(birthday.toString());
			timeDialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void getTime() {
		// The upper year bound comes from the current time in GMT+8, so the year wheel lists 1
		// through that year.
		Time t = new Time("GMT+8");
		t.setToNow();// 取得系统时间。
		int c_year = t.year;
		year = (WheelView) timeDialog.findViewById(R.id.year);
		year.setAdapter(new NumericWheelAdapter(1, c_year));
		year.setLabel("年");
		month = (WheelView) timeDialog.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setLabel("月");
		month.setCyclic(true);
		date = (WheelView) timeDialog.findViewById(R.id.date);
		date.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		date.setLabel("日");
		date.setCyclic(true);

		// 设置当前时间
		Calendar c = Calendar.getInstance();
		// Wheel indexes are value minus one, so subtracting one from the year and day selects
		// today; Calendar.MONTH is already 0-based and needs no shift.
		int curYear = c.get(Calendar.YEAR) - 1;
		int curMonth = c.get(Calendar.MONTH);
		int curDate = c.get(Calendar.DATE) - 1;

		year.setCurrentItem(curYear);
		month.setCurrentItem(curMonth);
		date.setCurrentItem(curDate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only set once a submit has passed all checks and started a task.
		if (resTask != null) {
			resTask.cancel(resTask.isCancelled());
		}
	}

	private ResTask resTask;

	class ResTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Keys are the server's parameter names; each value is the current text of the
			// matching view or button.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("birthday", btn_birth.getText().toString());
			map.put("phone", edt_phone.getText().toString());
			map.put("sex", btn_sex.getText().toString());
			map.put("idCard", edt_id_card.getText().toString());
			map.put("username", edt_name.getText().toString());
			map.put("address", edt_address.getText().toString());
			map.put("password", edt_psd.getText().toString());
			map.put("email", edt_mail.getText().toString());
			map.put("name", edt_xm.getText().toString());
			// The response string is returned unchanged and handed to onPostExecute.
			String result = HttpClientGetMsg
					.doPost(
							Appcontacts.ADD_USER,
							map);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Guards against a dialog that was never created.
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
			// Result codes: 1 registered, 2 username taken, 3 ID card taken, -1 server error. Any
			// other code under the result key shows nothing, and a null map or one without that
			// key shows the generic failure toast.
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			if (data != null && data.containsKey("result")) {

				if ("1".equals(Tools.formatString(data.get("result")))) {
                    //跳转登陆界面
					userInfo.setUserName(edt_name.getText().toString());
					Intent login = new Intent(PersonalRegisterActivity.this,
							LoginActivity.class);
					startActivity(login);
					ChooseRegister.content.finish();
					LoginActivity.content.finish();
					finish();
				}else if("2".equals(Tools.formatString(data.get("result")))){
					Toast.makeText(PersonalRegisterActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
				}else if("3".equals(Tools.formatString(data.get("result")))){
					Toast.makeText(PersonalRegisterActivity.this, "身份证号码已存在", Toast.LENGTH_SHORT).show();
				}else if("-1".equals(Tools.formatString(data.get("result")))){
					Toast.makeText(PersonalRegisterActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(PersonalRegisterActivity.this, "注册失败,请重试", Toast.LENGTH_SHORT).show();
			}

		}

	}
}
