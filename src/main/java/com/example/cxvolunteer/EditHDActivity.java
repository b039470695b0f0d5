/*
 * Edits an existing volunteer activity: the screen is prefilled from a HashMap passed in the
 * launching Intent, the user changes fields through pickers, and the whole form is posted back to
 * the server. On creation two AsyncTasks fetch the service-type and guarantee lists into parallel
 * name/id arrays, which the selection dialogs later read; those buttons do nothing until the
 * arrays are set. The four time buttons share one wheel dialog, and the field tag records which
 * button opened it so the confirm handler knows where to write. A picked photo is downscaled,
 * shown and kept as a string in photos. Submit checks the required fields, then PostTask sends the
 * form and closes the screen when the server answers 1.
 */
package com.example.cxvolunteer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class EditHDActivity  extends BaseActivity implements View.OnClickListener{

	private Button btn_type,btn_start_time,btn_end_time,btn_asend_time,btn_astart_time,btn_safe;
	private Button btn_tj,btn_service;
	private EditText edt_name,edt_fz_name,edt_phone,edt_address,edt_content,edt_desc,edt_number;
	private Button confirmButton, cancelButton;
	private WheelView year;
	private WheelView month;
	private WheelView date;
	private WheelView hour;
	private WheelView minute;
	private CustomDialog timeDialog;
	/**
	 * Which time button opened the wheel dialog: 1 enrollment start, 2 enrollment end, 3 activity
	 * start, 4 activity end; the confirm handler switches on it.
	 */
	private int tag = 0;
	private UserInfo userInfo;
	private SettingData sett;
	private PostTask postTask;
	private ImageView up_iv;
	
	private static final int SELECT_PHOTO_CODE = 100;//从相册选取图片标识码
	/**
	 * hdTypes/hdTypeIds and hdsafes/hdsafeIds are parallel arrays, so the index picked in a dialog
	 * selects both the label shown and the id sent. They stay null until the matching fetch task
	 * succeeds.
	 */
	private String[] hdTypes,hdTypeIds,hdsafes,hdsafeIds;
	/**
	 * One flag per volunteer-condition option, rebuilt each time the condition dialog opens.
	 */
	private boolean[] tjs;
	/**
	 * Ids sent with the update. They start empty and are overwritten from the Intent data, then by
	 * the pickers.
	 */
	private String typeId = "", safeId = "",activityId="";
	private ActivityTypeTask typeTask;
	private SafeTask safeTask;
	private Dialog loadingDialog;
	/**
	 * type is "0" for normal and "1" for urgent, tj is a comma-joined list of condition codes 1 to
	 * 7, and photos is the image string that is uploaded.
	 */
	private String type = "",tj="",photos="";
	private HashMap<String, String> dataInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_hd);
		userInfo = new UserInfo(this);
		sett = new SettingData(this);
		loadingDialog = sett.createLoadingDialog(this);
		initViews();
	}
	
	/**
	 * Binds the views, starts both list fetches, then fills every field from the "data-info"
	 * extra.
	 */
	private void initViews(){
		
		up_iv = (ImageView)findViewById(R.id.up_iv);
		btn_type = (Button)findViewById(R.id.btn_type);
		btn_start_time = (Button)findViewById(R.id.btn_start_time);
		btn_end_time = (Button)findViewById(R.id.btn_end_time);
		btn_astart_time = (Button)findViewById(R.id.btn_astart_time);
		btn_asend_time = (Button)findViewById(R.id.btn_asend_time);
		btn_tj = (Button)findViewById(R.id.btn_tj);
		btn_service = (Button)findViewById(R.id.btn_service);
		btn_safe = (Button)findViewById(R.id.btn_safe);
		
		edt_name = (EditText)findViewById(R.id.edt_name);
		edt_fz_name = (EditText)findViewById(R.id.edt_fz_name);
		edt_phone = (EditText)findViewById(R.id.edt_phone);
		edt_address = (EditText)findViewById(R.id.edt_address);
		edt_content = (EditText)findViewById(R.id.edt_content);
		edt_desc = (EditText)findViewById(R.id.edt_desc);
		edt_number = (EditText)findViewById(R.id.edt_number);
		
		typeTask = new ActivityTypeTask();
		typeTask.execute("");

		safeTask = new SafeTask();
		safeTask.execute("");
	
		// Any exception here is swallowed. If the extra is missing, the first get throws and the
		// rest of the prefill is skipped, leaving the form blank.
		try {
		dataInfo = (HashMap<String, String>) getIntent().getSerializableExtra("data-info");
		
		activityId = dataInfo.get("id");
		type = dataInfo.get("isUrgent");
		tj = dataInfo.get("matchingDemand");
		safeId = dataInfo.get("guaranteeId");
		typeId = dataInfo.get("typeId");
		// The displayed image comes from the string stored under SettingData's H4 slot, not from
		// the Intent map. An empty string means no image is shown and photos stays empty unless a
		// new photo is picked.
		photos = sett.getCheckH4();
		if(!photos.equals("")){
			up_iv.setImageBitmap(sett.stringtoBitmap(photos));
		}
		
		edt_name.setText(dataInfo.get("name"));
		if(type.equals("0")){
			btn_type.setText("一般");
		}else{
			btn_type.setText("紧急");
		}
		edt_fz_name.setText(dataInfo.get("h1"));
		edt_phone.setText(dataInfo.get("phone"));
		btn_start_time.setText(dataInfo.get("enrollStartTime"));
		btn_end_time.setText(dataInfo.get("enrollEndTime"));
		btn_asend_time.setText(dataInfo.get("endTime"));
		btn_astart_time.setText(dataInfo.get("startTime"));
		edt_address.setText(dataInfo.get("address"));
		edt_content.setText(dataInfo.get("content"));
		edt_number.setText(dataInfo.get("planNumber"));
		btn_safe.setText(dataInfo.get("h5"));
		btn_service.setText(dataInfo.get("h3"));
		
		// Rebuilds the condition label by appending one name per code found in tj. This works
		// because the codes are single digits 1 to 7, e.g. "1,3" gives " 签到打卡员 公正监督员".
		if(tj.contains("1")){
			btn_tj.setText(btn_tj.getText().toString()+" 签到打卡员");
        }
		if(tj.contains("2")){
        	btn_tj.setText(btn_tj.getText().toString()+" 协助员");
        }
        if(tj.contains("3")){
        	btn_tj.setText(btn_tj.getText().toString()+" 公正监督员");
        }
        if(tj.contains("4")){
        	btn_tj.setText(btn_tj.getText().toString()+" 后勤管理");
        }
        if(tj.contains("5")){
        	btn_tj.setText(btn_tj.getText().toString()+" 经费管理");
        }
        if(tj.contains("6")){
        	btn_tj.setText(btn_tj.getText().toString()+" 主持人");
        }
        if(tj.contains("7")){
        	btn_tj.setText(btn_tj.getText().toString()+" 宣传小组");
        }
		}catch(Exception e){		
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only warns; the actual block on submitting offline is in the submit branch.
		if(!sett.isNetWorkEffect()){
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Handles the form's own buttons by view id. It is separate from onClick below, which serves
	 * only the buttons inside the time dialog.
	 */
	public void OnClick(View v){
		
		switch(v.getId()){		
			// Clears the stored image string before leaving, so a later screen does not pick it
			// up.
			case R.id.btn_back: sett.setCheckH4(""); finish(); break;
			case R.id.btn_submit:
				// Checks run in form order and the first empty field stops submission with a
				// toast. Content and planned number are not required.
				if(!sett.isNetWorkEffect()){
					Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edt_name.getText().toString().equals("")){
					Toast.makeText(this, "请输入活动名称", Toast.LENGTH_SHORT).show();
					return;
				}
				if(btn_type.getText().toString().equals("")){
					Toast.makeText(this, "请选择活动分类", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edt_fz_name.getText().toString().equals("")){
					Toast.makeText(this, "活动负责人不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edt_phone.getText().toString().equals("")){
					Toast.makeText(this, "请输入负责人电话", Toast.LENGTH_SHORT).show();
					return;
				}
				if(btn_start_time.getText().toString().equals("")){
					Toast.makeText(this, "报名开始时间不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(btn_end_time.getText().toString().equals("")){
					Toast.makeText(this, "报名结束时间不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(btn_astart_time.getText().toString().equals("")){
					Toast.makeText(this, "活动开始时间不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(btn_asend_time.getText().toString().equals("")){
					Toast.makeText(this, "活动结束时间不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edt_address.getText().toString().equals("")){
					Toast.makeText(this, "请输入活动地址", Toast.LENGTH_SHORT).show();
					return;
				}
				if(btn_service.getText().toString().equals("")){
					Toast.makeText(this, "服务类型不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(btn_safe.getText().toString().equals("")){
					Toast.makeText(this, "志愿者保障不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(loadingDialog!=null)
					loadingDialog.show();
				postTask = new PostTask();
				postTask.execute("");
				break;
			case R.id.btn_type:
				selectHdType();
				break;
			case R.id.btn_start_time:
				tag = 1;
				// Each time button builds a fresh dialog. It must be shown before getTime and the
				// findViewById calls, because the wheels and buttons are looked up inside it.
				timeDialog = new CustomDialog(EditHDActivity.this, 500, 400, R.layout.time,R.style.Theme_dialog);						
				timeDialog.show();		
				getTime();
				cancelButton = (Button) timeDialog.findViewById(R.id.cancel_bt);
				confirmButton = (Button) timeDialog.findViewById(R.id.confirm_bt);
				cancelButton.setOnClickListener(this);
				confirmButton.setOnClickListener(this);
				break;
			case R.id.btn_end_time:
				tag = 2;
				timeDialog = new CustomDialog(EditHDActivity.this, 500, 400, R.layout.time,R.style.Theme_dialog);						
				timeDialog.show();		
				getTime();
				cancelButton = (Button) timeDialog.findViewById(R.id.cancel_bt);
				confirmButton = (Button) timeDialog.findViewById(R.id.confirm_bt);
				cancelButton.setOnClickListener(this);
				confirmButton.setOnClickListener(this);
				break;
			case R.id.btn_astart_time:
				tag = 3;
				timeDialog = new CustomDialog(EditHDActivity.this, 500, 400, R.layout.time,R.style.Theme_dialog);						
				timeDialog.show();		
				getTime();cancelButton = (Button) timeDialog.findViewById(R.id.cancel_bt);
				confirmButton = (Button) timeDialog.findViewById(R.id.confirm_bt);
				cancelButton.setOnClickListener(this);
				confirmButton.setOnClickListener(this);
				break;
			case R.id.btn_asend_time:
				tag = 4;
				timeDialog = new CustomDialog(EditHDActivity.this, 500, 400, R.layout.time,R.style.Theme_dialog);						
				timeDialog.show();		
				getTime();
				cancelButton = (Button) timeDialog.findViewById(R.id.cancel_bt);
				confirmButton = (Button) timeDialog.findViewById(R.id.confirm_bt);
				cancelButton.setOnClickListener(this);
				confirmButton.setOnClickListener(this);
				break;
			case R.id.btn_tj:selectTJ();break;
			case R.id.btn_service:
				// The service list comes from ActivityTypeTask. Until that task fills hdTypes,
				// tapping does nothing.
				if(hdTypes!=null){
						selectHdService();
				}
				break;
			case R.id.btn_safe:
				if(hdsafes!=null){
						selectHdSafe();
				}
				break;
			case R.id.up_iv: selectPhotoFromAblum(); break;
		}
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops the fetch and update tasks and clears the stored image string when the screen goes
		// away.
		if(typeTask!=null)
			typeTask.cancel(typeTask.isCancelled());
		if(safeTask!=null)
			safeTask.cancel(safeTask.isCancelled());
		if(postTask!=null)
			postTask.cancel(postTask.isCancelled());
		sett.setCheckH4("");
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.cancel_bt:
			timeDialog.dismiss();
			break;
		case R.id.confirm_bt:
			// 设置日期时间
			int yearInt = year.getCurrentItem() + 1;
			int monthInt = month.getCurrentItem() + 1;
			int dateInt = date.getCurrentItem() + 1;
			// The day wheel always offers 1 to 31, so impossible dates are rejected here. For
			// example, February in a year that isn't a leap year has a maximum of 28, so day 30
			// shows the toast and the dialog stays open.
			if(dateInt > new GregorianCalendar(yearInt, monthInt - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)){
				Toast.makeText(EditHDActivity.this, "该月没有这一天，请重新选择", Toast.LENGTH_SHORT).show();
				break;
			}
			int hourInt = hour.getCurrentItem();
			int minuteInt = minute.getCurrentItem();

			// Zero-padded, so March 5 at 9:07 gives "<year>-03-05 09:07". Seconds ":00" are
			// appended per target field below.
			String timeStr = yearInt + "-" + String.format("%02d",monthInt) + "-"+ String.format("%02d", dateInt) + " " + String.format("%02d", hourInt) + ":"+ String.format("%02d", minuteInt);
			switch (tag) {
			case 1:
				btn_start_time.setText(timeStr + ":00");
				break;
			case 2:
				btn_end_time.setText(timeStr + ":00");
				break;
			case 3:
				btn_astart_time.setText(timeStr + ":00");
				break;
			case 4:
				btn_asend_time.setText(timeStr + ":00");
				break;
			}
			timeDialog.dismiss();
			break;
		}
		
	}

	/**
	 * Configures the five wheels of the dialog just shown and points them at the current date and
	 * time. The year wheel runs from 1 to next year.
	 */
	private void getTime(){
		Time time = new Time("GMT+8");
		time.setToNow(); // 取得系统时间。
		int c_year = time.year;
		
		year = (WheelView) timeDialog.findViewById(R.id.year);
		year.setAdapter(new NumericWheelAdapter(1, c_year + 1));// 活动可以排到明年
		year.setLabel("年");
		
		month = (WheelView) timeDialog.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setLabel("月");
		month.setCyclic(true);

		date = (WheelView) timeDialog.findViewById(R.id.date);
		date.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		date.setLabel("日");
		date.setCyclic(true);

		hour = (WheelView) timeDialog.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour.setLabel("时");
		hour.setCyclic(true);

		minute = (WheelView) timeDialog.findViewById(R.id.minute);
		minute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minute.setLabel("分");
		minute.setCyclic(true);

		Calendar c = Calendar.getInstance();

		// 初始化时间
		int curYear = c.get(Calendar.YEAR) - 1;
		int curMonth = c.get(Calendar.MONTH);
		int curDate = c.get(Calendar.DATE) - 1;
		// Hour and minute wheels start at 0, so the raw Calendar values are their indexes.
		int curHour = c.get(Calendar.HOUR_OF_DAY);
		int curMinute = c.get(Calendar.MINUTE);

		year.setCurrentItem(curYear);
		month.setCurrentItem(curMonth);
		date.setCurrentItem(curDate);
		hour.setCurrentItem(curHour);
		minute.setCurrentItem(curMinute);
	}
	
	/**
	 * Lists the fetched service types. Choosing one sets typeId, which is sent as activityTypeId.
	 */
	private void selectHdService(){

	 //弹出单项选择框
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("请选择服务类型");
		dialog.setItems(hdTypes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				typeId = hdTypeIds[which];
				btn_service.setText(hdTypes[which]);
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * Sets the urgency flag: the chosen index becomes type, so "一般" sends "0" and "紧急" sends "1".
	 */
	private void selectHdType(){
		String[] type_str = {"一般","紧急"};
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("请选择活动分类");
		dialog.setItems(type_str, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				type = which+"";
				btn_type.setText(type_str[which]);
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * Multi-choice dialog for volunteer conditions. No items start checked, so confirming replaces
	 * the previous selection rather than adding to it.
	 */
	private void selectTJ(){

		final String[] tj_str = {"签到打卡员","协助员","公正监督员","后勤管理","经费管理","主持人","宣传小组"};
		 tjs = new boolean[tj_str.length];
		AlertDialog selectReasonDialog = new AlertDialog.Builder(this).setTitle("请选择志愿者条件")
				.setMultiChoiceItems(tj_str, null, new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
								tjs[whichButton] = isChecked;
							}
						}).setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener(){
					// Confirming rebuilds both the label and tj from the flags. Code i+1 is used
					// for option i, so checking the first and third gives tj "1,3".
					public void onClick(DialogInterface dialog, int whichButton) {
						StringBuffer strBuf = new StringBuffer();
						tj = "";
						if (tj_str != null && tj_str.length > 0) {
							for (int i = 0; i < tj_str.length; i++) {
								if (tjs[i]) {
									strBuf.append(tj_str[i]);
									strBuf.append(",");
									tj = tj+(i+1)+",";
								}
							}
						}
						// Both strings end with a comma when something is picked, so one trailing
						// character is trimmed. With nothing picked, both become empty.
						if(strBuf.length()>0)
							btn_tj.setText(strBuf.toString().substring(0, strBuf.length()-1));
						else
							btn_tj.setText("");
						if(tj.length()>0)
							tj = tj.substring(0, tj.length()-1);
					}
				}).create();
		selectReasonDialog.show();
	}
	
	/**
	 * Lists the fetched guarantee options. Choosing one sets safeId, which is sent as guaranteeId.
	 */
	private void selectHdSafe(){
		
		 //弹出单项选择框
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("请选择志愿者保障");
		dialog.setItems(hdsafes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				safeId = hdsafeIds[which];
				btn_safe.setText(hdsafes[which]);
			}
		}).create();
		dialog.show();
		}
	
    /**
     * 打开相册选取图片
     */
    private void selectPhotoFromAblum()
    {
        Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent,SELECT_PHOTO_CODE);
    }
	
    /**
     * 数据返回回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code isn't checked. A photo is handled only when an Intent comes back with
        // it.
        switch (requestCode) {
            //当选取成功，显示选择的图片
            case SELECT_PHOTO_CODE:
            	if(data!=null){
            		// Decodes from the returned content Uri at sample size 4, a quarter of the
            		// width and height. The bitmap is then shown and encoded into photos for
            		// upload.
            		Bitmap bm = compressBitmap(null, null, this, data.getData(), 4, false);
                    up_iv.setImageBitmap(bm);
                    photos = sett.bitmaptoString(bm);
            	}
                
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Fetches the guarantee list and fills hdsafes/hdsafeIds from the "guarantee" array. Parsing
	 * runs in onPostExecute on the UI thread.
	 */
	class SafeTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			
			String result = HttpClientGetMsg.doPost(Appcontacts.SAFE_TYPE);
			return result;
		}
		
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			
			if(data != null){
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> data_result
				= (ArrayList<HashMap<String, String>>) data.get("guarantee");
				// A missing or empty array leaves the previous arrays untouched, so the guarantee
				// button stays inactive if nothing loaded.
				if(data_result != null && data_result.size()>0){
					hdsafes = new String[data_result.size()];
					hdsafeIds = new String[data_result.size()];
					for(int i=0;i<data_result.size();i++){
						HashMap<String, String> map = data_result.get(i);
						hdsafes[i] = map.get("name");
						hdsafeIds[i] = map.get("id");
					}
				}
			}
		}
		
	}
	
	/**
	 * Fetches activity types from the "activityType" array into hdTypes/hdTypeIds, which back the
	 * service dialog, not the urgency button.
	 */
	class ActivityTypeTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {

			String result = HttpClientGetMsg.doPost(Appcontacts.FIND_ACTIVITY_TYPE);
			return result;
		}
		
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			if(data != null){
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> data_result
				= (ArrayList<HashMap<String, String>>) data.get("activityType");
				if(data_result != null && data_result.size()>0){
					hdTypes = new String[data_result.size()];
					hdTypeIds = new String[data_result.size()];
					for(int i=0;i<data_result.size();i++){
						HashMap<String, String> map = data_result.get(i);
						hdTypes[i] = map.get("name");
						hdTypeIds[i] = map.get("id");
					}
				}
			}
		}
		
	}
	
	/**
	 * Builds the update request from the current field values and the ids chosen in the pickers,
	 * then posts it.
	 */
	class PostTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("activityId", activityId);
			map.put("activityTypeId", typeId);
			map.put("phone", edt_phone.getText().toString());
			map.put("matchingDemand", tj);
			map.put("activityAddress", edt_address.getText().toString());
			map.put("endTime", btn_asend_time.getText().toString());
			map.put("enrollStartTime", btn_start_time.getText().toString());
			map.put("enrollEndTime", btn_end_time.getText().toString());
			map.put("startTime", btn_astart_time.getText().toString());
			map.put("content", edt_content.getText().toString());
			map.put("isUrgent", type);
			map.put("guaranteeId", safeId);
			map.put("userId", userInfo.getUserID());
			// The "name" key carries the person-in-charge field; the activity's own name goes
			// under activityName.
			map.put("name", edt_fz_name.getText().toString());
			map.put("planNumber", edt_number.getText().toString());
			map.put("activityName", edt_name.getText().toString());
			map.put("photo", photos);
			String result = HttpClientGetMsg.doPost(Appcontacts.UPDATE_ACTIVITY,map);

			return result;
		}
		
		protected void onPostExecute(String result){
			runOnUiThread(new Runnable(){
				public void run(){
					if(loadingDialog!=null)
						loadingDialog.dismiss();
				}
			});
			super.onPostExecute(result);
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			// Success requires a "result" entry whose formatted value is "1". Anything else,
			// including a response that fails to parse, shows the failure toast and keeps the
			// screen open for another try.
			if(data!=null && data.containsKey("result") && "1".equals(Tools.formatString(data.get("result")))){			
				// Clears the stored image string only after a confirmed save.
				sett.setCheckH4("");
				Toast.makeText(EditHDActivity.this, "修改活动成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(EditHDActivity.this, "修改活动失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Turns a positive inSampleSize into decode options, so 4 decodes at a quarter size. Zero or a
	 * negative value decodes at full size. Any decoding exception is logged and gives null.
	 */
	private Bitmap compressBitmap(String pathName,byte[] data, Context context, Uri uri, int inSampleSize, boolean isSave) {
		BitmapFactory.Options factoryOptions = null;
		if (inSampleSize > 0) {
			factoryOptions = new BitmapFactory.Options();
			factoryOptions.inSampleSize = inSampleSize;
		}
		Bitmap bitmap = null;
		try {
			bitmap = decodeBitmap(pathName, data, context, uri, factoryOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Uses the first non-null source in order: file path, byte array, then content Uri. With all
	 * three null it returns null.
	 */
	private Bitmap decodeBitmap(String pathName,byte[] data, Context context, Uri uri, BitmapFactory.Options factoryOptions) {
		Bitmap bitmap = null;
		if (pathName != null) {
			bitmap = BitmapFactory.decodeFile(pathName, factoryOptions);
		} else if(data != null) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, factoryOptions);
		} else if(uri != null) {
			ContentResolver cr = context.getContentResolver();
			InputStream inputStream = null;
			try {				
				inputStream = cr.openInputStream(uri);
				try {
					bitmap = BitmapFactory.decodeStream(inputStream, null, factoryOptions);
				} finally {
					// The stream is closed in finally, so it is released even when decodeStream
					// throws. A failure to open the stream is caught below and also yields null.
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
