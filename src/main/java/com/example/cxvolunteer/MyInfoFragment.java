/*
 * Shows the signed-in volunteer's profile from the locally stored UserInfo, refreshes it from the
 * server, lets the user replace the avatar image and opens the help, safety, score and about
 * screens. onCreateView inflates the layout and calls initView, which binds views, draws the
 * cached values through initData and starts MyInfoTask. When that task's POST returns a parsable
 * user map, every field is written back into userInfo and initData redraws the screen. Tapping the
 * avatar opens the gallery; onActivityResult decodes the pick into bm, encodes it to a string and
 * uploads it with UpdateHeaderTask, which shows bm only when the server reports success.
 */
package com.example.cxvolunteer;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cxvolunteer.data.Appcontacts;
import com.example.cxvolunteer.data.SettingData;
import com.example.cxvolunteer.data.UserInfo;
import com.example.cxvolunteer.util.CommParseHandler;
import com.example.cxvolunteer.util.HttpClientGetMsg;

import java.io.InputStream;
import java.util.HashMap;

public class MyInfoFragment extends Fragment implements View.OnClickListener{
	private View myView;
	private int mScreenWidth;
	private int mScreenHeight;
	
	private RelativeLayout rela_help,rela_about,rela_safe,rela_score,rela_exit;
	private Button btn_exit;
	
	private ImageView img_hd;
	private TextView txt_my_zz,txt_date,txt_score,txt_res_time,
		txt_state,txt_username,txt_name,txt_sex,txt_id,txt_email,
		txt_phone,txt_service_time,txt_address;
	private SettingData sett;
	private UserInfo userInfo;
	private Dialog loadingDialog;
	private MyInfoTask myInfoTask;
	private UpdateHeaderTask updateTask;
	/**
	 * Holds the most recently picked, downsampled image from onActivityResult until
	 * UpdateHeaderTask.onPostExecute; it is put on screen only if the upload succeeds, so a failed
	 * upload leaves the old avatar in place.
	 */
	private Bitmap bm=null;
	
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult to recognise
	 * the gallery result.
	 */
	private static final int SELECT_PHOTO_CODE = 100;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		myView=inflater.inflate(R.layout.activity_my_info, container, false);
		userInfo=new UserInfo(getActivity());
		sett=new SettingData(getActivity());
		// Created once per view and reused by UpdateHeaderTask for every upload; onDestroy
		// dismisses it.
		loadingDialog=sett.createLoadingDialog(getActivity());
		
		
		DisplayMetrics dm = new DisplayMetrics();  
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        mScreenWidth = dm.widthPixels;  
        mScreenHeight = dm.heightPixels;  
		
		
		initView();
		return myView;
	}

	private void initView(){
		txt_my_zz=(TextView)myView.findViewById(R.id.txt_my_zz);
		txt_name=(TextView)myView.findViewById(R.id.txt_name);
		txt_sex=(TextView)myView.findViewById(R.id.txt_sex);
		txt_username=(TextView)myView.findViewById(R.id.txt_username);
		txt_res_time=(TextView)myView.findViewById(R.id.txt_res_time);
		txt_date=(TextView)myView.findViewById(R.id.txt_date);
		txt_id=(TextView)myView.findViewById(R.id.txt_id);
		txt_email=(TextView)myView.findViewById(R.id.txt_email);
		txt_phone=(TextView)myView.findViewById(R.id.txt_phone);
		txt_state=(TextView)myView.findViewById(R.id.txt_state);
		txt_service_time=(TextView)myView.findViewById(R.id.txt_service_time);
		txt_score=(TextView)myView.findViewById(R.id.txt_score);
		txt_address=(TextView)myView.findViewById(R.id.txt_address);
		
		
		rela_help=(RelativeLayout)myView.findViewById(R.id.rela_help);
		rela_about=(RelativeLayout)myView.findViewById(R.id.rela_about);
		rela_safe=(RelativeLayout)myView.findViewById(R.id.rela_safe);
		rela_score=(RelativeLayout)myView.findViewById(R.id.rela_score);
		rela_exit=(RelativeLayout)myView.findViewById(R.id.rela_exit);
		rela_score.setOnClickListener(this);
		rela_help.setOnClickListener(this);
		rela_about.setOnClickListener(this);
		rela_safe.setOnClickListener(this);
		rela_exit.setOnClickListener(this);
		btn_exit=(Button)myView.findViewById(R.id.btn_exit); 
		btn_exit.setOnClickListener(this);
		
		
		img_hd=(ImageView)myView.findViewById(R.id.img_hd);
		img_hd.setOnClickListener(this);
		
		// Cached values are drawn before the network request starts, so the screen is filled while
		// MyInfoTask is pending; the task calls initData again once fresh data arrives.
		initData();
		
		//异步获取志愿者信息
		myInfoTask=new MyInfoTask();
		// The single argument is not read by doInBackground, which takes the user id from
		// userInfo.
		myInfoTask.execute("");
		
	}
	
	private void initData(){
		// Only an exactly empty string selects the bundled default drawable; any other value is
		// handed to stringtoBitmap and shown as the avatar.
		if(!"".equals(userInfo.getH4())){
			Bitmap bm=sett.stringtoBitmap(userInfo.getH4());
			img_hd.setImageBitmap(bm);
		}else{
			img_hd.setImageResource(R.drawable.my_header);
		}
		
		txt_my_zz.setText("我的组织："+userInfo.getH2());
		txt_name.setText("姓名："+userInfo.getName());
		// Sex codes "0" and "1" map to labels; any other value, including null, leaves txt_sex
		// showing whatever text it already had.
		if("0".equals(userInfo.getsex())){
			txt_sex.setText("性别：女");
		}else if("1".equals(userInfo.getsex())){
			txt_sex.setText("性别：男");
		}
		txt_username.setText("用户名："+userInfo.getUserName());
		txt_res_time.setText("注册时间："+userInfo.getCreateTime());
		txt_date.setText("生日："+userInfo.getBirthday());
		txt_id.setText("身份证号："+userInfo.getIDCard());
		txt_email.setText("邮箱："+userInfo.getEmail());
		txt_phone.setText("电话："+userInfo.getPhone());
		txt_state.setText("审核状态："+getState(userInfo.getState()));
		txt_service_time.setText("服务时间："+userInfo.getH6());
		txt_score.setText("服务所得积分："+userInfo.getH7());
		txt_address.setText("详细地址："+userInfo.getAddress());
	}
	
	private void alert( ) {
		final Dialog dialog = new Dialog(getActivity(),R.style.dialog_trans_black); 
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert,null);
		// The dialog window's current attributes are reused as the layout parameters of the
		// inflated content.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		
		TextView txt_title=(TextView)view.findViewById(R.id.content);
		txt_title.setText("确定退出当前账号？");
		Button tv_cancel = (Button) view.findViewById(R.id.tv_cancel);
		Button tv_ok = (Button) view.findViewById(R.id.tv_ok);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stored user data is cleared first, then the dialog is closed and the host
				// activity, reached through the static MainActivity.context, is finished.
				userInfo.clear();
				dialog.dismiss();
				MainActivity.context.finish();
			}
		});

		dialog.setContentView(view,params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	/**
	 * Maps a numeric review-state string to its label, e.g. "-1" gives the not-verified label. An
	 * unknown code such as "5" falls to default and returns ""; null or non-numeric text makes
	 * Integer.valueOf throw, which is caught, so "" is returned as well.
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
						str="待审核";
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
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_hd:  //点击修改头像
			// The picked image is uploaded straight away, so the network is checked before the
			// gallery is opened.
			if(sett.isNetWorkEffect()){
				selectPhotoFromAblum();
			}else{
				Toast.makeText(getActivity(), "网络异常，请检查网络连接",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rela_help:
			Intent help=new Intent(getActivity(),HelpActivity.class);
			startActivity(help);
			
			break;
		case R.id.rela_safe:
			Intent safe=new Intent(getActivity(),SafeActivity.class);
			startActivity(safe);
			
			break;
		case R.id.rela_score:
			Intent score=new Intent(getActivity(),ScoreActivity.class);
			startActivity(score);
			break;
		case R.id.rela_about:
			Intent about=new Intent(getActivity(),AboutActivity.class);
			startActivity(about);
			break;
		case R.id.rela_exit:
			alert();
			break;
		// The exit row and the exit button open the same confirmation dialog.
		case R.id.btn_exit:
			alert();
			break;
		}
	}
	
	
	private void selectPhotoFromAblum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                "image/*");  
		startActivityForResult(intent, SELECT_PHOTO_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case SELECT_PHOTO_CODE:
			// Only a non-null result intent leads to decoding and upload; a null intent skips
			// both.
			if(data!=null){
				// Only the URI is passed, so decodeBitmap takes the content-resolver branch. A
				// ratio of 4 becomes inSampleSize 4, so a 4000x3000 photo decodes to about
				// 1000x750 pixels.
				bm=compressBitmap(null, null, 
						getActivity(),data.getData(), 4, false);
				// This encoded string is what UpdateHeaderTask posts as the "photo" parameter.
				String photos=sett.bitmaptoString(bm);
				
				updateTask=new UpdateHeaderTask();
				updateTask.execute(photos);
			}
				
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Builds decoding options only for a positive ratio; with 0 or a negative ratio null options
	 * are passed and the image decodes at full size. Any exception thrown while decoding is
	 * printed and null is returned.
	 */
	private Bitmap compressBitmap(String path, byte[] data, Context mContext,
			Uri uri, int ratio, boolean isBigEnough) {
		BitmapFactory.Options op = null;
		if (ratio > 0) {
			// 按固定比例缩小采样
			op = new BitmapFactory.Options();
			op.inSampleSize = ratio;
		}

		Bitmap bmp = null;
		try {
			bmp = decodeBitmap(path, data, mContext, uri, op);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	/**
	 * The first non-null source is used, in the order path, byte array, then URI; if all three are
	 * null the result is null. For a URI the stream is closed in finally even when decoding
	 * throws, and a failure to open or decode is printed and leaves the result null.
	 */
	private Bitmap decodeBitmap(String path, byte[] data, Context mContext,
			Uri uri, BitmapFactory.Options op) {

		Bitmap result = null;
		if (path != null) {
			result = BitmapFactory.decodeFile(path, op);
		} else if (data != null) {
			result = BitmapFactory.decodeByteArray(data, 0, data.length, op);
		} else if (uri != null) {
			ContentResolver cr = mContext.getContentResolver();
			try {
				InputStream inputStream = cr.openInputStream(uri);
				try {
					result = BitmapFactory.decodeStream(inputStream, null, op);
				} finally {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The null checks cover tasks never started, e.g. updateTask when no photo was ever
		// picked.
		if(null!=myInfoTask){
			myInfoTask.cancel(myInfoTask.isCancelled());
		}
		if(null!=updateTask){
			updateTask.cancel(updateTask.isCancelled());
		}
		loadingDialog.dismiss();//任务取消后不会再关闭它
	}
	
	//异步获取志愿者详细信息
	class MyInfoTask extends AsyncTask<String, Integer, String>{

		/**
		 * Runs off the UI thread: posts the stored user id as "uid" to GET_USER_INFO and hands the
		 * raw response to onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map=new HashMap<String,String>();
			map.put("uid", userInfo.getUserID());
			
			String result=HttpClientGetMsg.doPost(Appcontacts.GET_USER_INFO, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A null map from getUser leaves both the stored data and the screen unchanged.
			HashMap<String, String> map=CommParseHandler.getUser(result);
			if(null!=map){
				// Each server key is copied into userInfo so other screens reading it see the
				// refreshed values; a key absent from the map is stored as null, since map.get
				// returns null for it.
				userInfo.setAddress(map.get("address"));
				userInfo.setType(map.get("type"));
				userInfo.setH4(map.get("h4"));
				userInfo.setName(map.get("name"));
				userInfo.setState(map.get("state"));
				userInfo.setUserID(map.get("id"));
				userInfo.setUserName(map.get("username"));
				userInfo.setParentID(map.get("parentId"));
				userInfo.setIDCard(map.get("idCard"));
				userInfo.setPhone(map.get("phone"));
				userInfo.setsex(map.get("sex"));
				userInfo.setBirthday(map.get("birthday"));
				userInfo.setEmail(map.get("email"));
				userInfo.setCreateTime(map.get("createTime"));
				userInfo.setH1(map.get("h1"));
				userInfo.setH2(map.get("h2"));
				userInfo.setH3(map.get("h3"));
				userInfo.setH5(map.get("h5"));
				userInfo.setH6(map.get("h6"));
				userInfo.setH7(map.get("h7"));
				userInfo.setH8(map.get("h8"));
				userInfo.setH9(map.get("h9"));
				userInfo.setAreaId(map.get("areaId"));
				userInfo.setPhotoId(map.get("photoId"));
				userInfo.setOrganizeName(map.get("organizeName"));
				userInfo.setHeadId(map.get("headId"));
				userInfo.setOrganizeTypeId(map.get("organizeTypeId"));
				userInfo.setOrganizeWeb(map.get("organizeWeb"));
				userInfo.setOrganizeWeibo(map.get("organizeWeibo"));
				userInfo.setOrganizeDescription(map.get("organizeDescription"));
				userInfo.setIDCardSn(map.get("idCardSn"));
				userInfo.setTitleId(map.get("titleId"));
				userInfo.setProfile(map.get("profile"));
				userInfo.setNation(map.get("nation"));
				userInfo.setEducation(map.get("education"));
				userInfo.setSchool(map.get("school"));
				userInfo.setProfession(map.get("profession"));
				userInfo.setpolidice(map.get("polidice"));
				userInfo.setHealth(map.get("health"));
				userInfo.setBlood(map.get("blood"));
				userInfo.setQQ(map.get("qq"));
				userInfo.setIskeeper(map.get("iskeeper"));
				userInfo.setKeeperName(map.get("keeperName"));
				userInfo.setKeeperSex(map.get("keeperSex"));
				userInfo.setKeeperPhone(map.get("keeperPhone"));
				userInfo.setKeeperAddress(map.get("keeperAddress"));
				userInfo.setKeeperRelation(map.get("keeperRelation"));
				
				// Redraws the screen only after the store has been fully updated, since initData
				// reads from userInfo.
				initData();
			}
		}
		
		
	}
	
	
	//异步更新头像
	class UpdateHeaderTask extends AsyncTask<String, Integer, String>{

		/**
		 * The loading dialog has to be shown through runOnUiThread because this method runs on a
		 * worker thread; the request carries the user id and the encoded image from params[0].
		 */
		@Override
		protected String doInBackground(String... params) {
			
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					loadingDialog.show();
				}
			});
			
			HashMap<String, String> map=new HashMap<String,String>();
			map.put("uid", userInfo.getUserID());
			map.put("photo", params[0]);
			
			String result=HttpClientGetMsg.doPost(Appcontacts.UPDATE_HEADER, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// updateHeader turns the raw response into a status code; 1 means the server accepted
			// the new image.
			int code=CommParseHandler.updateHeader(result);
			
			// The loading dialog is dismissed whether the upload succeeded or failed.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if(loadingDialog!=null)
						loadingDialog.dismiss();
				}
			});
			
			if(code==1){  //修改成功
				// bm was set in onActivityResult before this task started, so it is the image just
				// uploaded.
				img_hd.setImageBitmap(bm);
				Toast.makeText(getActivity(),"修改头像成功",Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(),"修改头像失败，请重试",Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}
	

}
