/*
 * Shows the logged-in user's profile read from UserInfo and offers back and log-out buttons.
 * onCreate measures the screen before initView, because the avatar is placed differently on
 * screens up to 480 pixels wide. Log-out asks for confirmation in a dialog. Confirming clears the
 * stored user data and closes both the personal menu and this screen. Numeric state and sex codes
 * are shown as Chinese labels.
 */
package com.example.cxvolunteer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cxvolunteer.data.SettingData;
import com.example.cxvolunteer.data.UserInfo;

public class MyInfoActivity extends Activity {
	
	private UserInfo userInfo;
	private SettingData sett;
	private ImageView img_hd;
	private TextView txt_my_zz,txt_name,txt_sex,txt_date,txt_address,txt_email,txt_phone,txt_state,txt_username,txt_res_time,txt_id,txt_service_time,txt_score;
	/**
	 * Screen size in pixels, read in onCreate before initView uses the width.
	 */
	private int mScreenHeight,mScreenWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		userInfo = new UserInfo(this);
		sett = new SettingData(this);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		
		initView();
	}
	
	private void initView(){
		
		img_hd = (ImageView)findViewById(R.id.img_hd);
		// A non-empty H4 value is turned into a bitmap by SettingData. An empty one falls back to
		// the bundled my_header image.
		if(!"".equals(userInfo.getH4())){
			Bitmap bm = sett.stringtoBitmap(userInfo.getH4());
			BitmapDrawable d = new BitmapDrawable(bm);
			// On widths of 480 px or less, the picture is set as the background, which is drawn to
			// the view's bounds, rather than as the image content.
			if(mScreenWidth<=480){
				img_hd.setBackgroundDrawable(d);
			}else {
				img_hd.setImageBitmap(bm);
			}
		}else {
			img_hd.setImageResource(R.drawable.my_header);
		}
		
		
		txt_my_zz = (TextView)findViewById(R.id.txt_my_zz);
		txt_my_zz.setText("我的组织："+userInfo.getH2());
		
		txt_name = (TextView)findViewById(R.id.txt_name);
		txt_name.setText("姓名："+userInfo.getName());
		
		txt_sex = (TextView)findViewById(R.id.txt_sex);
		// Only "0" (female) and "1" (male) set text. Any other value leaves whatever text the
		// layout holds.
		if("0".equals(userInfo.getsex())){
			txt_sex.setText("性别："+"女");
		}else if ("1".equals(userInfo.getsex())) {
			txt_sex.setText("性别："+"男");
		}
		
		txt_username = (TextView)findViewById(R.id.txt_username);
		txt_username.setText("用户名："+userInfo.getUserName());
		
		txt_res_time = (TextView)findViewById(R.id.txt_res_time);
		txt_res_time.setText("注册时间："+userInfo.getCreateTime());
		
		txt_date = (TextView)findViewById(R.id.txt_date);
		txt_date.setText("生日："+userInfo.getBirthday());
		
		txt_id = (TextView)findViewById(R.id.txt_id);
		txt_id.setText("身份证号："+userInfo.getIDCard());
		
		txt_email = (TextView)findViewById(R.id.txt_email);
		txt_email.setText("邮箱："+userInfo.getEmail());
		
		txt_phone = (TextView)findViewById(R.id.txt_phone);
		txt_phone.setText("电话："+userInfo.getPhone());
		
		txt_state = (TextView)findViewById(R.id.txt_state);
		txt_state.setText("审核状态："+getState(userInfo.getState()));
		
		txt_service_time = (TextView)findViewById(R.id.txt_service_time);
		txt_service_time.setText("服务时间："+userInfo.getH6());
		
		txt_score = (TextView)findViewById(R.id.txt_score);
		txt_score.setText("服务所得积分："+userInfo.getH7());
		
		txt_address = (TextView)findViewById(R.id.txt_address);
		txt_address.setText("详细地址："+userInfo.getAddress());
	}
	
	public void OnClick(View v){
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_exit:
			alert();
			break;
		}
	}
	
	private void alert() {
		// Dialog using a custom style. Its layout params are read from the dialog's own window
		// before the content view is set with them.
		final Dialog dialog = new Dialog(this,R.style.dialog_trans_black);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert, null);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		TextView contentTxt = (TextView) view.findViewById(R.id.content);
		contentTxt.setText("确定退出应用？");
		Button tv_cancel = (Button) view.findViewById(R.id.tv_cancel);
		Button tv_ok = (Button) view.findViewById(R.id.tv_ok);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the stored user data first, then closes the personal menu and this
				// screen.
				userInfo.clear();
				// content stays null until MainPersonalActivity has been created, hence the check.
				if (MainPersonalActivity.content != null) {
					MainPersonalActivity.content.finish();
				}
				dialog.dismiss();
				finish();
			}
		});
		dialog.setContentView(view, params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	/**
	 * Maps a state code to a label: -2 disabled, -1 unverified, 0 waiting for review, 1 normal, 2
	 * rejected. Any other number returns an empty string. A null or non-numeric value also returns
	 * an empty string, because the parse exception is caught. For example, "3" and "abc" both
	 * return "".
	 */
	private String getState(String s) {
		String str = "";
		try {
			switch (Integer.valueOf(s)) {
			case -2:
				str = "禁用";
				break;
			case -1:
				str = "未验证";
				break;
			case 0:
				str = "未审核(提交待审核)";
				break;
			case 1:
				str = "正常使用";
				break;
			case 2:
				str = "未通过审核";
				break;
			}
		} catch (Exception e) {
		}
		return str;
	}
}
