/*
 * Shows the details of one activity, chosen by the "id" extra of the starting Intent, and lets
 * volunteer users sign up for it. onCreate reads the id and the screen width and creates the
 * loading dialog. It then calls initView, which binds the views, shows the dialog and starts
 * HuoDongDetailTask to fetch and display the activity. The join button starts JoinTask, and both
 * tasks dismiss the same dialog when they finish. The activity's "h4" value is stored through sett
 * while the page is open, and cleared with "" on back and on destroy.
 */
package com.example.cxvolunteer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cxvolunteer.data.Appcontacts;
import com.example.cxvolunteer.data.SettingData;
import com.example.cxvolunteer.data.UserInfo;
import com.example.cxvolunteer.util.HttpClientGetMsg;
import com.example.cxvolunteer.util.JsonUtil;

import java.util.HashMap;

public class HuoDongDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private LinearLayout linear_content,linear_img;
	private ImageView img_hd;
	private RadioGroup group;
	private LinearLayout linear_intro,linear_mes;
	private TextView txt_type;
	private TextView txt_contact;
	private TextView txt_start_time;
	private TextView txt_end_time;
	private TextView txt_address;
	private TextView txt_content;
	private TextView txt_number;//需要人数/已有?人
	private TextView txt_attention;
	private TextView txt_safe;
	private TextView txt_name;
	private TextView txt_join;//是否能报名
	private Button btn_join;
	private SettingData sett;//工具类
	private UserInfo userInfo;
	private Dialog loadingDialog;
	private String id;	
	private HuoDongDetailTask hdTask;
	private JoinTask joinTask;
	/**
	 * Pixel width of the default display, read once in onCreate; onPostExecute uses it to choose
	 * how the activity image is attached.
	 */
	private int mScreenWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_detail);	
		sett=new SettingData(this);
		userInfo=new UserInfo(this);
		// There is no check here; whatever the extra holds, including null, is put into the
		// request maps of both tasks.
		id=getIntent().getStringExtra("id");
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth=dm.widthPixels;        
		// Created before initView, because initView shows it right away.
		loadingDialog=sett.createLoadingDialog(this);
		initView();
	}

	private void initView() {
		linear_content=(LinearLayout)findViewById(R.id.linear_content);
		linear_img=(LinearLayout)findViewById(R.id.linear_img);
		group=(RadioGroup)findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(this);
		linear_intro=(LinearLayout)findViewById(R.id.linear_intro);
		linear_mes=(LinearLayout)findViewById(R.id.linear_mes);
		img_hd=(ImageView)findViewById(R.id.img_hd);
		txt_name=(TextView)findViewById(R.id.txt_name);
		txt_type=(TextView)findViewById(R.id.txt_type);
		txt_contact=(TextView)findViewById(R.id.txt_contact);
		txt_start_time=(TextView)findViewById(R.id.txt_start_time);
		txt_end_time=(TextView)findViewById(R.id.txt_end_time);
		txt_address=(TextView)findViewById(R.id.txt_address);
		txt_content=(TextView)findViewById(R.id.txt_content);
		txt_number=(TextView)findViewById(R.id.txt_number);
		txt_attention=(TextView)findViewById(R.id.txt_attention);
		txt_safe=(TextView)findViewById(R.id.txt_safe);
		txt_join=(TextView)findViewById(R.id.txt_join);
		btn_join=(Button)findViewById(R.id.btn_join);
		// Type "2" users lose both the button and its label; JoinTask also handles a server result
		// of "2" for the same case.
		if("2".equals(userInfo.getType())){//非志愿者用户不能报名
			btn_join.setVisibility(View.GONE);
			txt_join.setVisibility(View.GONE);
		}
		
		// Once shown, the dialog is closed only by a task's onPostExecute or by onDestroy.
		loadingDialog.show();
		hdTask=new HuoDongDetailTask();
		hdTask.execute("");	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a warning: the detail request was already started from onCreate and is not stopped
		// here.
		if (!sett.isNetWorkEffect()) {
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Dispatches on the clicked view's id; unknown ids do nothing.
	 */
	public void OnClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			// Clears the stored image string before leaving, as onDestroy also does.
			sett.setCheckH4("");
			finish();
			break;
		case R.id.btn_join:
			// Unlike onResume, a failed network check here stops the join request from being sent.
			if (!sett.isNetWorkEffect()) {
				Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
				return;
			}
			loadingDialog.show();	
			joinTask=new JoinTask();
			joinTask.execute("");
			break;
		case R.id.img_hd:
			// No extras are passed; the picture's data was stored earlier through sett.setCheckH4.
			Intent intent=new Intent(this,ImageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// The argument is the task's own cancelled flag, which is false for a running task, so
		// doInBackground is not interrupted; a cancelled task skips onPostExecute.
		if(hdTask!=null){
			hdTask.cancel(hdTask.isCancelled());	
		}	
		if(joinTask!=null){
			joinTask.cancel(joinTask.isCancelled());
		}
		loadingDialog.dismiss();//任务取消后不会再关闭它
		sett.setCheckH4("");
	}
	
	/**
	 * 活动详细信息
	 * */
	class HuoDongDetailTask extends AsyncTask<String,Integer,String>{

		/**
		 * Runs off the UI thread: posts the activity id to ACTIVITY_INFO and hands the raw
		 * response to onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {			
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("id", id);
			String result=HttpClientGetMsg.doPost(Appcontacts.ACTIVITY_INFO, map);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {	
			// onPostExecute already runs on the UI thread, so this runnable runs at once; the
			// dialog is closed whether or not parsing succeeds.
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					if(loadingDialog!=null){
						loadingDialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
			// If this yields null, or there is no "activity" entry, the views keep their layout
			// text.
			HashMap<String, Object> data=JsonUtil.parseJsonFinal(result);
			if(data!=null){
				HashMap<String,String> activity=(HashMap<String, String>) data.get("activity");
				if(activity!=null){
					// The raw "h4" string is both saved and decoded; if decoding gives no bitmap,
					// the whole image row is hidden.
					sett.setCheckH4(activity.get("h4"));
					Bitmap bm=sett.stringtoBitmap(activity.get("h4"));
					if(bm!=null){
						BitmapDrawable bd=new BitmapDrawable(bm);
						// Screens up to 480 px wide get the image as the view's background; wider
						// screens use setImageBitmap.
						if(mScreenWidth<=480){
							img_hd.setBackgroundDrawable(bd);	
						}else{
							img_hd.setImageBitmap(bm);
						}
						
					}else{
						linear_img.setVisibility(View.GONE);	
					}				
					txt_name.setText("标题："+activity.get("name"));
					txt_type.setText("类型："+activity.get("h3"));
					txt_contact.setText("联系方式："+activity.get("phone"));
					txt_start_time.setText("开始时间："+activity.get("startTime"));
					txt_end_time.setText("结束时间："+activity.get("endTime"));
					txt_address.setText("活动地址："+activity.get("address"));
					txt_content.setText("活动内容："+activity.get("content"));
					// For example, planNumber "10" and h8 "3" give "需要10人/已有3人"; a missing key
					// prints as "null" through string concatenation.
					txt_number.setText("需要"+activity.get("planNumber")+"人/已有"+activity.get("h8")+"人");
					txt_attention.setText("注意事项："+activity.get("remark"));
					txt_safe.setText("保险说明："+activity.get("h9"));											
				}
			}
		}		
	}
	
	/**活动报名*/
	class JoinTask extends AsyncTask<String,Integer,String>{
		@Override
		protected String doInBackground(String... params) {			
			HashMap<String, String> map=new HashMap<String, String>();
			// Sends the activity id together with the stored user id to ACTIVITY_JOIN.
			map.put("activityId", id);
			map.put("userid", userInfo.getUserID());
			String result=HttpClientGetMsg.doPost(Appcontacts.ACTIVITY_JOIN, map);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {	
			//result: 1 报名成功, 2 非志愿者用户, 0 已经报过名
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					if(loadingDialog!=null){
						loadingDialog.dismiss();
					}
				}
			});			
			super.onPostExecute(result);
			HashMap<String, Object> data=JsonUtil.parseJsonFinal(result);
			// For example, a result of "1" shows 报名成功; results other than 1, 2 and 0 show no
			// message.
			if(data!=null){
				if("1".equals(data.get("result").toString())){
					Toast.makeText(HuoDongDetailActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
				}else if("2".equals(data.get("result").toString())){
					Toast.makeText(HuoDongDetailActivity.this, "非志愿者用户不能报名", Toast.LENGTH_SHORT).show();
				}else if("0".equals(data.get("result").toString())){
					Toast.makeText(HuoDongDetailActivity.this, "已经报过名", Toast.LENGTH_SHORT).show();
				}
			}
		}		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// radio0 shows the intro panel and hides the message panel, and radio1 does the reverse;
		// any other id leaves both unchanged.
		switch (checkedId) {
		case R.id.radio0:
			linear_intro.setVisibility(View.VISIBLE);
			linear_mes.setVisibility(View.GONE);
			break;
		case R.id.radio1:
			linear_mes.setVisibility(View.VISIBLE);
			linear_intro.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
