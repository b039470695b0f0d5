/*
 * Runs a form that creates a new volunteer activity and posts it to the server. On creation it
 * starts two background tasks that load service types and guarantee options into parallel name/id
 * arrays, which the selection dialogs read later. Pickers for the four times, the urgency, the
 * requirements and the photo each write their result into a button label or a field. On submit,
 * every required label and text is checked before PostTask gathers them into one request, and its
 * reply decides whether the screen closes.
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

public class HuoDongZMActivity extends BaseActivity implements View.OnClickListener{
	
	// 图片Id
	private static final int SELECT_PHOTO_CODE = 100;
	
	/**
	 * The time, type, service and guarantee choices are stored as these buttons' texts, and submit
	 * validation and PostTask read them back from the labels.
	 */
	private Button btn_type,btn_start_time,btn_end_time,btn_astart_time,btn_asend_time,btn_tj,btn_service,btn_safe;
	
	/**
	 * Wheels are looked up again from each new time dialog in getTime, so they always belong to
	 * the dialog shown most recently.
	 */
	private WheelView year;
	private WheelView month;
	private WheelView date;
	private WheelView hour;
	private WheelView minute ;
	
	private EditText edt_name,edt_fz_name,edt_phone,edt_address,edt_content,edt_desc,edt_number;
	
	private Button cancelButton,confirmButton;
	private CustomDialog timeDialog;
	//时间选择标记
	private int tag = 0;
	private SettingData sett;
	private UserInfo userInfo;
	
	/**
	 * Parallel arrays filled by the two lookup tasks: index i of a name array matches index i of
	 * its id array. They stay null until a non-empty reply arrives.
	 */
	private String[] hdTypes,hdsafes;
	private String[] hdTypeIds,hdsafeIds;
	
	private ImageView up_iv;
	
	private ActivityTypeTask typeTask;
	private SafeTask safeTask;
	
	private PostTask postTask;
	
	/**
	 * Server ids of the chosen service type and guarantee. They are empty until the user picks an
	 * item and are sent as they are.
	 */
	private String typeId="",safeId="";
	
	private Dialog loadingDialog;
	
	//类型
	private String type = "";
	//条件
	private String tj = "";
	
	/**
	 * String form of the chosen image from sett.bitmaptoString. It stays empty when no photo is
	 * picked.
	 */
	private String photos = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zm);
		userInfo = new UserInfo(this);
		sett = new SettingData(this);
		// Created once here and then shown on submit and dismissed when PostTask finishes.
		loadingDialog = sett.createLoadingDialog(HuoDongZMActivity.this);
		initViews();
	}
	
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
		// The two lookups run in parallel while the form is filled in. The service and guarantee
		// dialogs open only after their arrays exist.
		typeTask = new ActivityTypeTask();
		typeTask.execute("");
		safeTask = new SafeTask();
		safeTask.execute("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only warns; the submit handler checks the network again before sending.
		if(!sett.isNetWorkEffect()){
			Toast.makeText(HuoDongZMActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Dispatches form taps by view id. It is separate from onClick, which handles only the buttons
	 * inside the time dialog.
	 */
	public void OnClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			if(!sett.isNetWorkEffect()){
				Toast.makeText(HuoDongZMActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
				return;
			}
			// Checks run in form order and stop at the first empty field with its own message.
			// Content, description, requirements, number and photo are not checked and may be sent
			// empty.
			if(edt_name.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "请输入活动名称", Toast.LENGTH_SHORT).show();
				return;
			}else if(btn_type.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "请选择活动分类", Toast.LENGTH_SHORT).show();
				return;
			}else if(edt_fz_name.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "活动负责人不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if(edt_phone.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "请输入负责人电话", Toast.LENGTH_SHORT).show();
				return;
			}else if(btn_start_time.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "报名开始时间不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if(btn_end_time.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "报名结束时间不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if(btn_astart_time.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "活动开始时间不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if(btn_asend_time.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "活动结束时间不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if(edt_address.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "请输入活动地址", Toast.LENGTH_SHORT).show();
				return;
			}else if(btn_service.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "服务类型不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if(btn_safe.getText().toString().equals("")){
				Toast.makeText(HuoDongZMActivity.this, "志愿者保障不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The loading dialog is shown before the task starts and closed in
			// PostTask.onPostExecute.
			if(loadingDialog != null){
				loadingDialog.show();
			}
			
			postTask = new PostTask();
			postTask.execute("");
			break;
		case R.id.btn_type:
			selectHdType();
			break;
		case R.id.btn_start_time:
			// Each time button builds a fresh dialog. The wheels are set up in getTime only after
			// show(), and the dialog's own buttons are wired to this activity's onClick.
			tag = 1;
			timeDialog = new CustomDialog(HuoDongZMActivity.this, 500, 400, R.layout.time, R.style.Theme_dialog);
			timeDialog.show();
			getTime();
			cancelButton = (Button) timeDialog.findViewById(R.id.cancel_bt);
			confirmButton = (Button)timeDialog.findViewById(R.id.confirm_bt);
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
			break;
		case R.id.btn_end_time:
			tag = 2;
			timeDialog = new CustomDialog(HuoDongZMActivity.this, 500, 400, R.layout.time, R.style.Theme_dialog);
			timeDialog.show();
			getTime();
			cancelButton = (Button) timeDialog.findViewById(R.id.cancel_bt);
			confirmButton = (Button)timeDialog.findViewById(R.id.confirm_bt);
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
			break;
		case R.id.btn_astart_time:
			tag = 3;
			timeDialog = new CustomDialog(HuoDongZMActivity.this, 500, 400, R.layout.time, R.style.Theme_dialog);
			timeDialog.show();
			getTime();
			cancelButton = (Button) timeDialog.findViewById(R.id.cancel_bt);
			confirmButton = (Button)timeDialog.findViewById(R.id.confirm_bt);
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
			break;
		case R.id.btn_asend_time:
			tag = 4;
			timeDialog = new CustomDialog(HuoDongZMActivity.this, 500, 400, R.layout.time, R.style.Theme_dialog);
			timeDialog.show();
			getTime();
			cancelButton = (Button) timeDialog.findViewById(R.id.cancel_bt);
			confirmButton = (Button)timeDialog.findViewById(R.id.confirm_bt);
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
			break;
		case R.id.btn_tj:
			selectTJ();
			break;
		case R.id.btn_service:
			
			// Taps are ignored until ActivityTypeTask has filled hdTypes. If the reply was empty
			// or failed, the button never opens a list.
			if(hdTypes != null){
				selectHdService();
			}
			break;
		case R.id.btn_safe:
			if(hdsafes != null){
				selectHdSafe();
			}
			
			break;
		case R.id.up_iv:
			selectPhotoFromAblum();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(typeTask != null ){
			typeTask.cancel(typeTask.isCancelled());
		}
		if(safeTask!= null ){
			safeTask.cancel(safeTask.isCancelled());
		}
		if(postTask!= null ){
			postTask.cancel(postTask.isCancelled());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel_bt:
			timeDialog.dismiss();
			break;
		case R.id.confirm_bt:
			// The year wheel holds values 1 to next year, so item index plus one is the year.
			// Month and day wheels also start at 1.
			int year_num = year.getCurrentItem() + 1;// 年
			int month_num = month.getCurrentItem() + 1;// 月
			int date_num = date.getCurrentItem() + 1;// 日
			// Rejects days the month lacks. For example, day 31 in a 30-day month gives 31 > 30,
			// and the dialog stays open so the user can choose again.
			if(date_num > new GregorianCalendar(year_num, month_num - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)){
				Toast.makeText(HuoDongZMActivity.this, "该月没有这一天，请重新选择", Toast.LENGTH_SHORT).show();
				break;
			}
			int hour_num = hour.getCurrentItem();// 时
			int minute_num = minute.getCurrentItem();// 分
			// Builds "yyyy-MM-dd HH:mm" with zero-padded fields. PostTask later adds ":00" for
			// seconds.
			String str = year_num + "-" + String.format("%02d", month_num)+ "-" + String.format("%02d", date_num) + " "+String.format("%02d", hour_num)+":"+String.format("%02d", minute_num);
			// Fills the label of whichever time button opened this dialog, as recorded in tag.
			switch(tag){
			case 1:
				btn_start_time.setText(str);
				break;
			case 2:
				btn_end_time.setText(str);
				break;
			case 3:
				btn_astart_time.setText(str);
				break;
			case 4:
				btn_asend_time.setText(str);
				break;
			}
			timeDialog.dismiss();
			break;
		}
	}
	
	/**
	 * 获取时间
	 */
	private void getTime() {
		//获取当前时间
		Time time = new Time("GMT+8");
		// Only the year is taken from this Time object, to set the upper bound of the year wheel.
		time.setToNow();
		int c_year = time.year;

		year = (WheelView)timeDialog.findViewById(R.id.year);
		// Shows years 1 to next year, so item index i stands for year i+1.
		year.setAdapter(new NumericWheelAdapter(1, c_year + 1));// 设置"年"的显示数据，活动可以排到明年
		year.setLabel("年");// 添加文字

		// 月
		month = (WheelView) timeDialog.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setLabel("月");
		month.setCyclic(true);//是否无限循环滚动

		// 日
		date = (WheelView) timeDialog.findViewById(R.id.date);
		date.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		date.setLabel("日");
		date.setCyclic(true);

		// 时
		hour = (WheelView) timeDialog.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour.setLabel("时");
		hour.setCyclic(true);

		// 分
		minute = (WheelView) timeDialog.findViewById(R.id.minute);
		minute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minute.setLabel("分");
		minute.setCyclic(true);
		
		// 获取当前时间为默认时间
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH);
		int curDate = c.get(Calendar.DATE);
		int curHour = c.get(Calendar.HOUR_OF_DAY);
		int curMinute = c.get(Calendar.MINUTE);
		
		year.setCurrentItem(curYear - 1);
		month.setCurrentItem(curMonth);
		date.setCurrentItem(curDate-1);
		hour.setCurrentItem(curHour);
		minute.setCurrentItem(curMinute);
	}

	/**
	 * 选择服务类型
	 */
	private void selectHdService(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(HuoDongZMActivity.this);
		dialog.setTitle("请选择服务类型");
		// The tapped index selects both the label and the server id from the parallel arrays.
		dialog.setItems(hdTypes, new DialogInterface.OnClickListener() {
		    //which参数代表你点击条目的索引
			public void onClick(DialogInterface dialog, int which) {
				typeId = hdTypeIds[which];
				btn_service.setText(hdTypes[which]);
		    }
		}).create();
		dialog.show();
	}
	
	/**
	 * 选择活动类型
	 */
	private void selectHdType(){
		// A fixed two-item list. The tapped index itself becomes the isUrgent value.
		final String[] type_str = {"一般","紧急"};
		AlertDialog.Builder dialog = new AlertDialog.Builder(HuoDongZMActivity.this);
		dialog.setTitle("请选择活动分类");
		dialog.setItems(type_str, new DialogInterface.OnClickListener() {
		    //which参数代表你点击条目的索引
			public void onClick(DialogInterface dialog, int which) {
				type = which + "";
				
				btn_type.setText(type_str[which]);
		    }
		}).create();
		dialog.show();
	}
	
	
	
	/**
	 * 选择条件
	 */
	private boolean tjs[] ;
	private void selectTJ(){
		final String[] tj_str = {"签到打卡员","协助员","公正监督员","后勤管理","经费管理","主持人","宣传小组"};
		// The checked flags are reset each time the dialog opens, and it starts with no items
		// checked, so earlier choices are not shown again.
		tjs = new boolean [tj_str.length];
		//对话框
		AlertDialog selectReasonDialog = new AlertDialog.Builder(HuoDongZMActivity.this)
				.setTitle("请选择志愿者条件")
				.setMultiChoiceItems(tj_str,
						null, new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int whichButton,
									boolean isChecked) {
								tjs[whichButton] = isChecked;
							}
						}).setPositiveButton("取消", null)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Builds the visible label from the names and tj from 1-based
								// indexes. Picking the first and third items gives the label
								// "签到打卡员,公正监督员" and tj "1,3".
								StringBuffer strBuf = new StringBuffer();
								tj = "";
								if (tj_str != null && tj_str.length > 0) {
									for (int i = 0; i < tj_str.length; i++) {
										if(tjs[i] == true){
											strBuf.append(tj_str[i]);
											strBuf.append(",");
											tj += (i+1) + ",";
										}
									}
								}
								// Removes the trailing comma. If nothing is checked, the label and
								// tj are both left empty.
								if(strBuf.length()>0){
									btn_tj.setText(strBuf.toString().substring(0, strBuf.length() - 1));
								}else{
									btn_tj.setText("");
								}
								if(tj.length()>0){
									tj = tj.substring(0, tj.length() - 1);
								}
							}
						}).create();
		selectReasonDialog.show();
	}
	
	/**
	 * 选择活动保障
	 */
	private void selectHdSafe(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(HuoDongZMActivity.this);
		dialog.setTitle("请选择志愿者保障");
		dialog.setItems(hdsafes, new DialogInterface.OnClickListener() {
		    //which参数代表你点击条目的索引
			public void onClick(DialogInterface dialog, int which) {
				safeId = hdsafeIds[which];
				btn_safe.setText(hdsafes[which]);
		    }
		}).create();
		dialog.show();
	}
	
	/**
	 * 从相册中获取图片
	 */
	private void selectPhotoFromAblum(){

		// Opens the gallery filtered to images, and the result comes back to onActivityResult
		// under SELECT_PHOTO_CODE.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, SELECT_PHOTO_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_PHOTO_CODE:
			if (data != null) {
				// Decodes the picked image at a quarter of its width and height and shows it. The
				// same bitmap is kept in photos for upload.
				Bitmap bm = compressBitmap(null, null, HuoDongZMActivity.this, data.getData(), 4, false);
				up_iv.setImageBitmap(bm);
				photos = sett.bitmaptoString(bm);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
		/**
		 * Makes decode options only for a positive sampleSize. For example, 4 gives a bitmap 1/4
		 * as wide and high, which is 1/16 of the pixels. Any exception is printed and null is
		 * returned.
		 */
		private Bitmap compressBitmap(String pathName, byte[] data, Context context,
				Uri uri, int sampleSize, boolean is_max) {
			BitmapFactory.Options opts = null;
			if (sampleSize > 0) {
				// 按 sampleSize 倍缩小采样
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sampleSize;
			}

			Bitmap bitmap = null;
			try {
				bitmap = decodeBitmap(pathName, data, context, uri, opts);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * Uses the first non-null source among path, byte array and content URI. The URI stream is
		 * closed in finally even if decoding fails, and a failure leaves the result null.
		 */
		private Bitmap decodeBitmap(String pathName, byte[] data,
				Context context, Uri uri, BitmapFactory.Options opts) {
			Bitmap result = null;
			if (pathName != null) {
				result = BitmapFactory.decodeFile(pathName, opts);
			} else if (data != null) {
				result = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			} else if (uri != null) {
				ContentResolver cr = context.getContentResolver();
				try {
					InputStream in = cr.openInputStream(uri);
					try {
						result = BitmapFactory.decodeStream(in, null, opts);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}
	/**
	 * 获取服务类型
	 */
	class ActivityTypeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Requests the service type list with no parameters, and the raw response text goes to
			// onPostExecute.
			String url = Appcontacts.FIND_ACTIVITY_TYPE;

			String result = HttpClientGetMsg.doPost(url);
			return result;
		}

		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			 // Expects an "activityType" list of maps with "name" and "id" and copies them into
			 // hdTypes and hdTypeIds in order.
			 HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			if (data != null) {
				ArrayList<HashMap<String, String>> data_result = (ArrayList<HashMap<String, String>>) data.get("activityType");
				if (data_result != null && data_result.size() > 0) {
					hdTypes = new String[data_result.size()];
					hdTypeIds = new String[data_result.size()];
					for(int i=0;i<data_result.size();i++){
						HashMap<String,String> map = data_result.get(i);
						hdTypes[i] = map.get("name");
						hdTypeIds[i] = map.get("id");
						
					}
					
				}
			}
		}
	}
	
	/**
	 * 获取志愿者保障
	 */
	class SafeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = Appcontacts.SAFE_TYPE;

			String result = HttpClientGetMsg.doPost(url);
			return result;
		}

		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			 // Same pattern as ActivityTypeTask, but it reads the "guarantee" list into hdsafes
			 // and hdsafeIds.
			 HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			if (data != null) {
				ArrayList<HashMap<String, String>> data_result = (ArrayList<HashMap<String, String>>) data.get("guarantee");
				if (data_result != null && data_result.size() > 0) {
					hdsafes = new String[data_result.size()];
					hdsafeIds = new String[data_result.size()];
					for(int i=0;i<data_result.size();i++){
						HashMap<String,String> map = data_result.get(i);
						hdsafes[i] = map.get("name");
						hdsafeIds[i] = map.get("id");
						
					}
					
				}
			}
		}
	}
	
	/**
	 * Sends the finished form and reports the outcome. It runs only after the validation in
	 * OnClick passes.
	 */
	class PostTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = Appcontacts.ADD_ACTIVITY;
			// Collects each field by the server's key name. The four times get ":00" added to
			// become "yyyy-MM-dd HH:mm:ss", and the selections send their stored ids and index
			// strings instead of their labels.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("activityTypeId", typeId);
			map.put("phone", edt_phone.getText().toString());
			map.put("matchingDemand", tj);
			map.put("activityAddress", edt_address.getText().toString());
			map.put("endTime", btn_asend_time.getText().toString() + ":00");
			map.put("enrollStartTime", btn_start_time.getText().toString() + ":00");
			map.put("enrollEndTime", btn_end_time.getText().toString() + ":00");
			map.put("startTime", btn_astart_time.getText().toString() + ":00");
			map.put("content", edt_content.getText().toString());
			map.put("isUrgent", type);
			map.put("guaranteeId", safeId);
			map.put("userId", userInfo.getUserID());
			map.put("name", edt_fz_name.getText().toString());
			map.put("planNumber", edt_number.getText().toString());
			map.put("activityName", edt_name.getText().toString());
			map.put("photo", photos);
			
			String result = HttpClientGetMsg.doPost(url,map);
			return result;
		}
		@Override
		protected void onPostExecute(final String result) {
			// Closes the loading dialog whatever the outcome, before the reply is checked.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
			HashMap<String,Object> data = JsonUtil.parseJsonFinal(result);
			// Counts as success only when the reply has a "result" entry equal to "1"; then the
			// screen closes. Any other reply, including one that cannot be parsed, shows the
			// failure toast and keeps the form.
			if(data != null && data.containsKey("result") && "1".equals(Tools.formatString(data.get("result")) ) ){
				Toast.makeText(HuoDongZMActivity.this, "已提交活动", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(HuoDongZMActivity.this, "提交活动失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
