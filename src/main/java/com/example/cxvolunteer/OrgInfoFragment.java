/*
 * Shows an organization account's profile and settings menu, first from values already stored in
 * UserInfo and then from a fresh server query. onCreateView prepares the helpers and loading
 * dialog, and initView binds the views, fills them through initData and then starts OrgInfoTask,
 * whose result is written back into UserInfo and drawn again through initData. Tapping the header
 * opens the gallery; onActivityResult decodes the picked image at reduced size, keeps it in bm,
 * encodes it with SettingData and posts it through UpdateHeaderTask, which shows the new bitmap
 * only when the server reports success. Menu rows open other screens, and both exit controls lead
 * to a confirmation dialog that clears UserInfo.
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

//Fragment for org, for display org own information
public class OrgInfoFragment extends Fragment implements View.OnClickListener
{
	private SettingData sett;//for some tool method
	private int mScreenWidth;
	private View orgView;
	private RelativeLayout  rela_help,rela_about,rela_score,rela_safe,rela_exit;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult; results for
	 * any other code fall through its switch untouched.
	 */
	private static final int SELECT_PHOTO_CODE = 100;
	private Button btn_exit;
	private OrgInfoTask orgInfoTask;//query org info
	/**
	 * Holds the last picked and decoded header image from onActivityResult until
	 * UpdateHeaderTask.onPostExecute, which displays it only after the upload succeeds; a later
	 * pick replaces it.
	 */
	private Bitmap bm = null;
	private UpdateHeaderTask updateTask;//modify header

	/**
	 * Created once in onCreateView; UpdateHeaderTask shows it during the upload and dismisses it
	 * when the result arrives, and onDestroy dismisses it without a null check.
	 */
	private Dialog loadingDialog;
	
	private UserInfo userInfo;
	private ImageView img_hd; //header

	private TextView txt_res_time,txt_username,txt_type;//注册时间，用户名，组织类型
	private TextView txt_email,txt_phone;//邮箱 and 电话
	private TextView txt_fz_name,txt_zz;//负责人名称，组织名称
	private TextView txt_state,txt_code,txt_address,txt_date;//审核状态，机构组织代码，详细地址，成立日期
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment returns the view and the framework adds it to
		// the container itself.
		orgView=inflater.inflate(R.layout.activity_org_info, container, false);
		userInfo = new UserInfo(getActivity());
		sett=new SettingData(getActivity());
		// The dialog must exist before initView starts any task, because the upload task and
		// onDestroy both use it.
		loadingDialog = sett.createLoadingDialog(getActivity());
		
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		mScreenWidth = dm.widthPixels;   
		
		initView();
		
		return orgView;
	}

	/**
	 * Views must be found before initData writes into them, and the network query starts only
	 * afterwards so that its onPostExecute can call initData on views that are already bound.
	 * Every clickable view uses this fragment as its listener, so onClick routes by id.
	 */
	private void initView()
	{
		txt_fz_name=(TextView) orgView.findViewById(R.id.txt_fz_name);
        txt_zz=(TextView) orgView.findViewById(R.id.txt_zz);
        txt_username=(TextView) orgView.findViewById(R.id.txt_username);
        txt_res_time=(TextView) orgView.findViewById(R.id.txt_res_time);
        txt_date=(TextView) orgView.findViewById(R.id.txt_date);
        txt_code=(TextView) orgView.findViewById(R.id.txt_code);
        txt_email=(TextView) orgView.findViewById(R.id.txt_email);
        txt_phone=(TextView) orgView.findViewById(R.id.txt_phone);
        txt_state=(TextView) orgView.findViewById(R.id.txt_state);
        txt_type=(TextView) orgView.findViewById(R.id.txt_type);
        txt_address=(TextView) orgView.findViewById(R.id.txt_address);
		
        rela_help=(RelativeLayout) orgView.findViewById(R.id.rela_help);
        rela_about=(RelativeLayout) orgView.findViewById(R.id.rela_about);
        rela_safe=(RelativeLayout) orgView.findViewById(R.id.rela_safe);
        rela_score=(RelativeLayout) orgView.findViewById(R.id.rela_score);
        rela_exit=(RelativeLayout) orgView.findViewById(R.id.rela_exit);
        rela_score.setOnClickListener(this);
        rela_help.setOnClickListener(this);
        rela_about.setOnClickListener(this);
        rela_safe.setOnClickListener(this);
        rela_exit.setOnClickListener(this);
		btn_exit=(Button) orgView.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		img_hd=(ImageView) orgView.findViewById(R.id.img_hd);
		img_hd.setOnClickListener(this);
		
		initData();
		orgInfoTask = new OrgInfoTask();
		// The argument is ignored; doInBackground reads the user id from UserInfo instead.
		orgInfoTask.execute("");
	}

	/**
	 * Called once at start with stored values and again after each successful refresh. Each label
	 * is a fixed prefix plus the stored value, so a getter returning null would show the text
	 * "null" after the prefix.
	 */
	private void initData()
	{	 
		// A non-empty h4 string is decoded into a bitmap by SettingData; an empty one falls back
		// to the bundled default header. The local bm shadows the field, so the pending upload
		// image is not touched.
		if(!"".equals(userInfo.getH4()))
		{
			Bitmap bm=sett.stringtoBitmap(userInfo.getH4());
			img_hd.setImageBitmap(bm);
		}else
		{
			img_hd.setImageResource(R.drawable.my_header);
		}
		
		txt_fz_name.setText("组织负责人："+userInfo.getName());
		txt_zz.setText("组织："+userInfo.getOrganizeName());
		txt_username.setText("用户名："+userInfo.getUserName());
		txt_res_time.setText("注册时间："+userInfo.getCreateTime());
		txt_date.setText("成立日期："+userInfo.getBirthday());
		txt_code.setText("组织机构代码："+userInfo.getIDCard());
		txt_email.setText("邮箱："+userInfo.getEmail());
		txt_phone.setText("电话："+userInfo.getPhone());
		txt_state.setText("审核状态："+getState(userInfo.getState()));
		txt_type.setText("组织类型："+userInfo.getH3());
		txt_address.setText("详细地址："+userInfo.getAddress());
	}
	
	/**
	 * Builds a centered confirmation dialog from the dialog_alert layout, reusing the dialog
	 * window's current layout params. Cancel only closes it; OK clears the stored UserInfo, closes
	 * the dialog and finishes MainActivity through its static context.
	 */
	private void alert()
	{	
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog_trans_black);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert, null);
		WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
		
		TextView tv=(TextView) v.findViewById(R.id.content);
		tv.setText("确定退出当前账号？");
		Button tv_cancel = (Button) v.findViewById(R.id.tv_cancel);
		Button tv_ok = (Button) v.findViewById(R.id.tv_ok);
		tv_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				userInfo.clear();
				dialog.dismiss();
				MainActivity.context.finish();
			}
		});
		dialog.setContentView(v, ps);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	/**
	 * Parses the state string as an integer and maps the five known codes -2 to 2 to labels; for
	 * example "1" gives 正常使用 and "-2" gives 禁用. Any other number, such as "5", matches no case,
	 * and a non-numeric or null string throws inside the try; both leave the empty string.
	 */
	private String getState(String s)
	{
		String stat="";
		try
		{
			switch(Integer.valueOf(s))
			{
			case -2:
				stat="禁用";
				break;
			case -1:
				stat="未验证";
				break;
			case 0:
				stat="待审核";
				break;
			case 1:
				stat="正常使用";
				break;
			case 2:
				stat="未通过审核";
				break;
			}
		}catch(Exception e){}
		
		return stat;
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
        {
	        case R.id.img_hd:
	        	// Changing the header needs a working connection, so the gallery opens only when
	        	// SettingData reports one; otherwise a short toast is shown instead.
	        	if(!sett.isNetWorkEffect())
	        	{
	        		Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
	        	}else
	        	{	
		        	selectPhotoFromAblum();
	        	}
	        	break;
        	case R.id.rela_help:
        		Intent help = new Intent(getActivity(),HelpActivity.class);
				startActivity(help);		
        		break;
        	case R.id.rela_safe:
        		Intent safe = new Intent(getActivity(),SafeActivity.class);
				startActivity(safe);
        		break;
        	case R.id.rela_score:
        		Intent score = new Intent(getActivity(),ScoreActivity.class);
				startActivity(score);
        		break;
        	case R.id.rela_about:
        		Intent about = new Intent(getActivity(),AboutActivity.class);
				startActivity(about);
        		break;
        	case R.id.rela_exit:
        		alert();
        		break;
        	// The exit row and the exit button share the same confirmation dialog.
        	case R.id.btn_exit:
        		alert();
        		break;
        	default:
        		break;
        }
	}
	/**
	 * Asks a gallery app for an image from the external MediaStore images collection; the result
	 * comes back to onActivityResult under SELECT_PHOTO_CODE.
	 */
	private void selectPhotoFromAblum() {
	        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pickIntent, SELECT_PHOTO_CODE);
	    }
	 
	 public void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	    	
	        switch (requestCode)
	        {
	            case SELECT_PHOTO_CODE:
	                if (data != null)
	                {
	                    // Path and byte array are passed as null, so decodeBitmap takes the
	                    // content-uri branch. Sample size 4 decodes a 4000 by 3000 photo at about
	                    // 1000 by 750, keeping the encoded string for upload small.
	                    this.bm = compressBitmap(null, null, getActivity(), data.getData(), 4, false);
	                    
	                    // The encoded string becomes the photo parameter of UpdateHeaderTask; the
	                    // visible header changes only after the server confirms.
	                    String photos = sett.bitmaptoString(bm);
	                    updateTask = new UpdateHeaderTask();
	        			updateTask.execute(photos);
	                }
	                break;
	        }
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	 
	 /**
	  * Decode options are built only for a positive sample size; zero or less passes null options,
	  * so the image decodes at full size. Any exception from decoding is printed and the method
	  * returns null.
	  */
	 private Bitmap compressBitmap(String singlePhotoPath, byte[] photoData, Context context, Uri uri, int sampleSize,
	            boolean byWidth) {
	        BitmapFactory.Options options = null;
	        if (sampleSize > 0)
	        {
	            options = new BitmapFactory.Options();
	            options.inSampleSize = sampleSize;
	        }
	        Bitmap bm = null;
	        try
	        {
	             bm = decodeBitmap(singlePhotoPath, photoData, context, uri, options);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
			return bm;
	    }

	    /**
	     * Uses exactly one source, in priority order: file path, then byte array, then content
	     * uri; with all three null it returns null.
	     */
	    private Bitmap decodeBitmap(String singlePhotoPath, byte[] photoData, Context context,
                Uri uri, BitmapFactory.Options options)
	    {
	        Bitmap bitmap = null;
	        if (singlePhotoPath != null)
	        {
	            bitmap = BitmapFactory.decodeFile(singlePhotoPath, options);
	        }
	        else if (photoData != null)
	        {
	            bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
	        }
	        else if (uri != null)
	        {

	            ContentResolver contentResolver = context.getContentResolver();
	            try
	            {
	                // Opening the stream can fail for an unreadable uri; the outer catch prints it
	                // and leaves bitmap null.
	                InputStream inputStream = contentResolver.openInputStream(uri);
	                try
	                {
	                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
	                }
	                finally
	                {
	                    // Closing in finally releases the stream even when decodeStream throws.
	                    inputStream.close();
	                }
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
	        }
	        return bitmap;
	    }

	
	 @Override
	public void onDestroy()
	 {
		super.onDestroy();
		// The interrupt flag passed is the task's own cancelled state, which is false for a task
		// not yet cancelled, so a running request is not interrupted. A cancelled task skips
		// onPostExecute.
		if (orgInfoTask != null)
			orgInfoTask.cancel(orgInfoTask.isCancelled());
		if (updateTask != null)
			updateTask.cancel(updateTask.isCancelled());
		loadingDialog.dismiss();//任务取消后不会再关闭它
	 }
	 
	//query info
	class OrgInfoTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Runs on a worker thread, posting the stored user id as uid to the user-info endpoint and
		 * handing the raw response to onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", userInfo.getUserID());
			String str = HttpClientGetMsg.doPost(Appcontacts.GET_USER_INFO, map);
			return str;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread. When parsing yields no map, stored info and
			// views stay as they were; otherwise every field is copied into UserInfo and initData
			// redraws the screen.
			HashMap<String, String> map = CommParseHandler.getUser(result);
			if(map!=null){
				userInfo.setAddress(map.get("address"));
				userInfo.setType(map.get("type"));
				userInfo.setH4(map.get("h4"));
				userInfo.setName(map.get("name"));
				userInfo.setState(map.get("state"));
				// The id from the response replaces the stored user id that later requests,
				// including the header upload, read.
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
				
				initData();
			}
		}
	}
	
	//update header
	class UpdateHeaderTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// doInBackground runs off the UI thread, so showing the dialog is posted to the UI
			// thread before the blocking request starts.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					loadingDialog.show();
				}
			});
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid",  userInfo.getUserID());
			// params[0] is the encoded image string built in onActivityResult.
			map.put("photo", params[0]);
			String str = HttpClientGetMsg.doPost(Appcontacts.UPDATE_HEADER, map);
			return str;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Only a parsed code of 1 counts as success: the decoded bitmap in bm is shown with a
			// success toast. Any other code gives a retry toast and leaves the old header in
			// place.
			int code = CommParseHandler.updateHeader(result);
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (loadingDialog != null)
						loadingDialog.dismiss();
				}
			});
			if (code == 1)
			{
				img_hd.setImageBitmap(bm);
					Toast.makeText(getActivity(), "修改头像成功", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getActivity(), "修改头像失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

}
