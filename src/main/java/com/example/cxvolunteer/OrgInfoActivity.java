/*
 * Shows a read-only profile for an organisation account, filled once from the locally stored
 * UserInfo when the activity is created, with a back button and a confirmation dialog for signing
 * out. onCreate reads the screen width before initView because initView uses it to decide how the
 * stored image is attached. Several labels are filled from the same getters the volunteer screen
 * uses, such as the birthday value shown as the founding date and the ID card value shown as the
 * organisation code.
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

public class OrgInfoActivity extends Activity{
	private int mScreenWidth;
	
	private ImageView img_hd;
	private TextView txt_date,txt_code,txt_zz,txt_phone,txt_email,txt_address,
		txt_state,txt_username,txt_fz_name,txt_res_time,txt_type;
	
	private UserInfo userInfo;
	private SettingData sett;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_info);
		userInfo=new UserInfo(this);
		sett=new SettingData(this);
		
		DisplayMetrics dm=new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // Width in pixels, read by initView to choose how the avatar bitmap is attached.
        mScreenWidth = dm.widthPixels;  
		
		
		initView();
	}

	private void initView(){
		img_hd=(ImageView)findViewById(R.id.img_hd);
		// Only an exactly empty string selects the bundled default drawable; any other value is
		// decoded by stringtoBitmap.
		if(!"".equals(userInfo.getH4())){
			Bitmap bm=sett.stringtoBitmap(userInfo.getH4());
			BitmapDrawable bd=new BitmapDrawable(bm);
			// On screens 480 pixels wide or narrower the bitmap is set as a background drawable,
			// which is drawn to fill the view's bounds; wider screens set it as the image content
			// instead.
			if(mScreenWidth<=480){
				img_hd.setBackgroundDrawable(bd);
			}else{
				img_hd.setImageBitmap(bm);
			}
		}else{
			img_hd.setImageResource(R.drawable.my_header);
		}
		
		
		txt_fz_name=(TextView)findViewById(R.id.txt_fz_name); //负责人
		txt_fz_name.setText("组织负责人："+userInfo.getName());
		
		txt_zz=(TextView)findViewById(R.id.txt_zz);
		txt_zz.setText("组织："+userInfo.getOrganizeName());
		
		txt_username=(TextView)findViewById(R.id.txt_username);
		txt_username.setText("用户名："+userInfo.getUserName());
		
		txt_res_time=(TextView)findViewById(R.id.txt_res_time); //注册时间
		txt_res_time.setText("注册时间："+userInfo.getCreateTime());
		
		txt_date=(TextView)findViewById(R.id.txt_date);  //成立日期
		txt_date.setText("成立日期："+userInfo.getBirthday());
		
		txt_code=(TextView)findViewById(R.id.txt_code);
		txt_code.setText("组织机构代码："+userInfo.getIDCard());
		
		txt_email=(TextView)findViewById(R.id.txt_email);
		txt_email.setText("邮箱："+userInfo.getEmail());
		
		txt_phone=(TextView)findViewById(R.id.txt_phone);
		txt_phone.setText("电话："+userInfo.getPhone());
		
		txt_state=(TextView)findViewById(R.id.txt_state);
		txt_state.setText("审核状态："+getState(userInfo.getState()));
		
		txt_type=(TextView)findViewById(R.id.txt_type);
		txt_type.setText("组织类型："+userInfo.getH3());
		
		txt_address=(TextView)findViewById(R.id.txt_address);
		txt_address.setText("详细地址："+userInfo.getAddress());
	}
	
	
	/**
	 * Handles the back and exit buttons; btn_back finishes only this activity, while btn_exit
	 * opens the confirmation dialog.
	 */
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
	
	
	private void alert(){
		final Dialog dialog = new Dialog(this,R.style.dialog_trans_black); 
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert,null);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		
		TextView txt_title=(TextView)view.findViewById(R.id.content);
		txt_title.setText("确定退出应用？");
		Button tv_cancel = (Button) view.findViewById(R.id.tv_cancel);
		Button tv_ok = (Button) view.findViewById(R.id.tv_ok);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		// Clears stored user data, finishes the main organisation screen through the static
		// MainOrganizeActivity.content, then closes the dialog and this activity.
		tv_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userInfo.clear();
				MainOrganizeActivity.content.finish();
				dialog.dismiss();
				finish();
			}
		});

		dialog.setContentView(view,params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	/**
	 * Same mapping as the volunteer screen, except for the label used for state 0; an unknown,
	 * null or non-numeric state yields "".
	 */
	private String getState(String state){
		String str="";
		try {
			switch (Integer.valueOf(state)) {
					case -2:
						str="禁用";
						break;
					case -1:
						str="未验证";
						break;
					case 0:
						str="未审核(提交待审核)";
						break;
					case 1:
						str="正常使用";
						break;
					case 2:
						str="未通过审核";
						break;
					default:
						break;
					}
		} catch (Exception e) {
		}
		
		return str;
	}
	
}
