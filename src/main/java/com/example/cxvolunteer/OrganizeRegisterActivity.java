/*
 * Registers an organization account on an Android screen. Each resume with a reachable network
 * starts OrgTypeTask, which fills parallel name and id lists that feed the type drop-down. A wheel
 * dialog writes a chosen date into btn_date. OnClick handles the back, submit, type, date and
 * protocol ids, and onClick handles the dialog's cancel and confirm buttons. Submit checks the
 * fields, shows a loading dialog and starts ResTask, which posts the form and, on success, opens a
 * new login screen and finishes three activities.
 */
package com.example.cxvolunteer;

import android.app.Dialog;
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
import com.example.cxvolunteer.view.MyListAdapter;
import com.example.cxvolunteer.view.MyPopupWindow;
import com.example.cxvolunteer.weel.NumericWheelAdapter;
import com.example.cxvolunteer.weel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class OrganizeRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private CheckBox checkBox1;
	private Button btn_pro;
	private EditText edt_name, edt_psd_sure,edt_psd, edt_orz_name,
			edt_fz_name, edt_phone, edt_mail, edt_address;
	private Button btn_type, btn_date;
	private MyPopupWindow window;
	/**
	 * Index i of each list comes from the same organizeType entry, so one drop-down position gives
	 * both the shown name and the id. Both stay null until OrgTypeTask receives a non-empty list.
	 */
	private List<String> mItems_type,mItems_type_ids;
	private Dialog loadingDialog;
	private ResTask resTask;
	private SettingData sett;
	private OrgTypeTask orgTask;
	private CustomDialog timeDialog;
	/**
	 * Assigned only when a drop-down item is picked; ResTask sends whatever value it holds.
	 */
	private String organizeTypeId;
	private WheelView year;
	private WheelView month;
	private WheelView date;
	private Button confirmButton;
	private Button cancelButton;
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organize_register);
		initViews();
		sett = new SettingData(this);
		userInfo = new UserInfo(this);
	}

	private void initViews() {
		btn_type = (Button) findViewById(R.id.btn_type);
		btn_date = (Button) findViewById(R.id.btn_date);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_psd_sure = (EditText) findViewById(R.id.edt_psd_sure);
		edt_psd = (EditText) findViewById(R.id.edt_psd);
		edt_orz_name = (EditText) findViewById(R.id.edt_orz_name);
		edt_fz_name = (EditText) findViewById(R.id.edt_fz_name);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_mail = (EditText) findViewById(R.id.edt_mail);
		edt_address = (EditText) findViewById(R.id.edt_address);
		btn_pro = (Button) findViewById(R.id.btn_pro);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		btn_pro.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		btn_pro.getPaint().setAntiAlias(true);// 抗锯齿
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the type list is fetched again each time the screen returns to
		// the front.
		if (!sett.isNetWorkEffect()) {
			Toast.makeText(OrganizeRegisterActivity.this,
					"网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		} else {
			orgTask = new OrgTypeTask();
			orgTask.execute("");
		}
	}

	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			if (!sett.isNetWorkEffect()) {
				Toast.makeText(OrganizeRegisterActivity.this,
						"网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			} else {
				// Checks run in this order, and each failure shows one toast and breaks out of the
				// switch. Only the first problem is reported and no request is sent. Date, email
				// and address are never checked and may be posted empty.
				if (edt_name.getText().toString().equals("")) {
					Toast.makeText(OrganizeRegisterActivity.this, "请输入用户名",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (edt_orz_name.getText().toString().equals("")) {
					Toast.makeText(OrganizeRegisterActivity.this, "请输入组织名",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (edt_fz_name.getText().toString().equals("")) {
					Toast.makeText(OrganizeRegisterActivity.this, "请输入负责人姓名",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (edt_psd.getText().toString().equals("")) {
					Toast.makeText(OrganizeRegisterActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (edt_psd_sure.getText().toString().equals("")) {
					Toast.makeText(OrganizeRegisterActivity.this, "请确认密码",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (!edt_psd.getText().toString().equals(edt_psd_sure.getText().toString())) {
					Toast.makeText(OrganizeRegisterActivity.this, "密码确认不一致",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// A type counts as chosen by the button's text, not by organizeTypeId.
				if (btn_type.getText().toString().equals("")) {
					Toast.makeText(OrganizeRegisterActivity.this, "请选择组织类型",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (edt_phone.getText().toString().equals("")) {
					Toast.makeText(OrganizeRegisterActivity.this, "请输入手机号码",
							Toast.LENGTH_SHORT).show();
					break;
				} else { 
					if(!Tools.validatePhone(edt_phone.getText().toString())){
						Toast.makeText(OrganizeRegisterActivity.this, "请输入有效的手机号码",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
				if (!checkBox1.isChecked()){
					Toast.makeText(OrganizeRegisterActivity.this, "您还未同意长兴志愿者APP相关协议",
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					// ResTask.onPostExecute dismisses this dialog when the request ends.
					loadingDialog = sett.createLoadingDialog(OrganizeRegisterActivity.this);
					loadingDialog.show();
					resTask = new ResTask();
					resTask.execute("");
				}
				
			}
			break;
		case R.id.btn_type:
			// Tapping before the type list has loaded does nothing; each tap after that builds a
			// new popup.
			if(mItems_type!=null && mItems_type_ids!=null){
				window = new MyPopupWindow(OrganizeRegisterActivity.this, btn_type.getWidth(), mItems_type);
				window.showAsDropDown(btn_type, 0, 0);
				window.setOnItemClickListener(new MyListAdapter.onItemClickListener(){
					@Override
					public void click(int position, View view) {
						btn_type.setText(mItems_type.get(position));
						organizeTypeId = mItems_type_ids.get(position);
					}
				});
			}
			
			break;
		case R.id.btn_date:
			// getTime and the two button lookups read views from this dialog. The buttons get this
			// activity as their listener, so onClick below handles cancel and confirm.
			timeDialog = new CustomDialog(OrganizeRegisterActivity.this, 500, 400, R.layout.time_wheel,R.style.Theme_dialog);
			timeDialog.show();
			getTime();
			
			cancelButton = (Button)timeDialog.findViewById(R.id.cancel_bt);
			confirmButton = (Button)timeDialog.findViewById(R.id.confirm_bt);
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
			break;
		case R.id.btn_pro:
			Intent procotol = new Intent(OrganizeRegisterActivity.this,ProcotolActivity.class);
			startActivity(procotol);
			break;

		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_bt:
			timeDialog.dismiss();
			break;
		case R.id.confirm_bt:
			// Wheel indexes are zero-based and every adapter starts at 1, so index + 1 is the
			// shown value; year index 0 shows year 1.
			int yearInt = year.getCurrentItem() + 1;
			int monthInt = month.getCurrentItem() + 1;
			int dateInt = date.getCurrentItem() + 1;
			// The day wheel always offers 31 days, so the day is checked against the real length
			// of the month. GregorianCalendar months are zero-based, hence monthInt - 1. Example:
			// month 4 has 30 days, so day 31 gets this toast and the dialog stays open.
			if(dateInt > new GregorianCalendar(yearInt, monthInt - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)){
				Toast.makeText(OrganizeRegisterActivity.this, "该月没有这一天，请重新选择", Toast.LENGTH_SHORT).show();
				break;
			}
			// Joins year, month and day with dashes, padding month and day to two digits; month 3
			// and day 7 give "-03-07".
			String timeStr = new StringBuilder().append(yearInt).append("-")
					.append(String.format("%02d", monthInt)).append("-")
					.append(String.format("%02d", dateInt)).toString();
			btn_date.setText(timeStr);
			timeDialog.dismiss();
			break;

		default:
			break;
		}
	}
	private void getTime(){
		// The year wheel runs from 1 up to the current year read in GMT+8, so no later year can be
		// picked. The month and day wheels wrap around.
		Time time = new Time("GMT+8"); 
		time.setToNow(); 
		int c_year = time.year; 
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

		// Uses the device's default Calendar. Subtracting 1 from year and day, and using the
		// zero-based MONTH, turns today's values into wheel indexes.
		Calendar c = Calendar.getInstance();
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
		// Each task's cancel receives the task's own isCancelled() result as its
		// mayInterruptIfRunning flag.
		if(resTask!=null)
			resTask.cancel(resTask.isCancelled());
		if(orgTask!=null)
			orgTask.cancel(orgTask.isCancelled());
	}
	
	/**
	 * Posts to ORG_TYPE with no parameters off the UI thread, then builds both lists on the UI
	 * thread. A failed parse or an empty array leaves the earlier lists in place.
	 */
	class OrgTypeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = HttpClientGetMsg
					.doPost(Appcontacts.ORG_TYPE);
			
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			HashMap<String,Object> data = JsonUtil.parseJsonFinal(result);

			if (data != null) {
				// The cast assumes JsonUtil returns the organizeType array as a list of string
				// maps.
				ArrayList<HashMap<String, String>> data_result = (ArrayList<HashMap<String, String>>) data.get("organizeType");
				if (data_result != null && data_result.size() > 0) {
					mItems_type = new ArrayList<String>();
					mItems_type_ids = new ArrayList<String>();
					for(HashMap<String, String> map :data_result){
						mItems_type.add(map.get("name"));
						mItems_type_ids.add(map.get("id"));
					}
				}
			}
		}
	}
	/**
	 * Reads the form views inside doInBackground, off the UI thread. The picked date is sent as
	 * "birthday" and the responsible person's name as "name".
	 */
	class ResTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("birthday", btn_date.getText().toString());
			map.put("organizeTypeId", organizeTypeId);
			map.put("phone", edt_phone.getText().toString());
			map.put("organizeName", edt_orz_name.getText().toString());
			map.put("username", edt_name.getText().toString());
			map.put("address", edt_address.getText().toString());
			map.put("password", edt_psd.getText().toString());
			map.put("email", edt_mail.getText().toString());
			map.put("name", edt_fz_name.getText().toString());
			
			String result = HttpClientGetMsg
					.doPost(Appcontacts.ADD_ORG,map);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this dismissal at
			// once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			// A missing "result" key or a failed parse gives the generic failure toast. "1" means
			// success, "2" means the user name is taken and "-1" means a server error. Any other
			// code shows nothing.
			if(data != null && data.containsKey("result")){
				if("1".equals(Tools.formatString(data.get("result")))){
					// Stores the entered user name through UserInfo, then starts a new
					// LoginActivity. It finishes the activities held in the static
					// ChooseRegister.content and LoginActivity.content fields and then itself, so
					// both fields must be non-null here.
					userInfo.setUserName(edt_name.getText().toString());
					Intent login =new Intent(OrganizeRegisterActivity.this,LoginActivity.class);
					startActivity(login);
					ChooseRegister.content.finish();
					LoginActivity.content.finish();
					OrganizeRegisterActivity.this.finish();
				}else if("2".equals(Tools.formatString(data.get("result")))){
					Toast.makeText(OrganizeRegisterActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
				}else if("-1".equals(Tools.formatString(data.get("result")))){
					Toast.makeText(OrganizeRegisterActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(OrganizeRegisterActivity.this, "注册失败,请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
