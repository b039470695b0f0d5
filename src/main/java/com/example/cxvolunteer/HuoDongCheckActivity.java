/*
 * Shows a paged, pull-to-refresh list of activities fetched from the server for the current user,
 * lets the user tick rows and delete them, and opens an editing screen for a tapped row.
 * HuoDongTask posts the page request in the background and merges the parsed rows into data_list.
 * XListViewAdapter renders data_list, and its row checkboxes write each row's "isCheck" flag. The
 * delete button scans those flags, asks for confirmation, then starts one DelTask per ticked row,
 * and each successful delete reloads from page one. onResume, pull-down refresh and a successful
 * delete reset the shared page counter to one before starting a new HuoDongTask, while load-more
 * advances it.
 */
package com.example.cxvolunteer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cxvolunteer.data.Appcontacts;
import com.example.cxvolunteer.data.SettingData;
import com.example.cxvolunteer.data.UserInfo;
import com.example.cxvolunteer.util.CommParseHandler;
import com.example.cxvolunteer.util.HttpClientGetMsg;
import com.example.cxvolunteer.util.JsonUtil;
import com.example.cxvolunteer.util.Tools;
import com.example.cxvolunteer.view.OnRefreshListener;
import com.example.cxvolunteer.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HuoDongCheckActivity extends BaseActivity implements OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Rows as returned by the list parser, each given an extra "isCheck" entry of "0" or "1" on
	 * load; shared by the adapter, the delete flow and item clicks.
	 */
	private ArrayList<HashMap<String, String>> data_list = new ArrayList<HashMap<String, String>>();
	/**
	 * One-based page of the next or last request; load-more increments it, and a failed load of a
	 * later page steps it back.
	 */
	private int page = 1;
	private int rows = 20;
	private HuoDongTask hdTask;
	private XListViewAdapter adapter;
	/**
	 * Total pages derived from the server's count in the last successful load; it is zero until
	 * then, which blocks load-more.
	 */
	private int countPages = 0;
	/**
	 * Set while a pull-down refresh is in flight; item clicks do not open the editor while it is
	 * true, and every load completion clears it.
	 */
	private boolean refresh = false;

	private SettingData sett;
	private UserInfo userInfo;
	private Dialog loadingDialog;
	/**
	 * Pixel width of the display, used to pick how row images are applied.
	 */
	private int mScreenWidth;
	
	
	private ProgressBar load;
	private RefreshListView list;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hd_check);

		sett=new SettingData(this);
		userInfo=new UserInfo(HuoDongCheckActivity.this);
		loadingDialog = sett.createLoadingDialog(HuoDongCheckActivity.this);
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		
		loadingDialog = sett.createLoadingDialog(this);
		
		initView();
	}
	
	private void initView(){
	
		load=(ProgressBar)findViewById(R.id.load);
		
		list=(RefreshListView)findViewById(R.id.list);
		adapter=new XListViewAdapter();
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);
		list.setOnItemClickListener(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The load is still started when the network check fails; only the spinner is hidden and a
		// notice shown.
		if(!sett.isNetWorkEffect()){
			load.setVisibility(View.GONE);
			Toast.makeText(HuoDongCheckActivity.this,"网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		page=1;//回到本界面时从第一页重新加载
		hdTask=new HuoDongTask();
		hdTask.execute("");
		
	}
	
	public void OnClick(View v){
		switch (v.getId()) {
		case R.id.btn_back: //返回
			finish();
			break;
		case R.id.btn_del: //删除
			if(!sett.isNetWorkEffect()){
				Toast.makeText(HuoDongCheckActivity.this,"网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
			// Delete only proceeds if at least one row has been ticked; otherwise a prompt asks
			// the user to choose an activity first.
			boolean isDel=false;
			if(data_list!=null && data_list.size()>0){
				for(HashMap<String, String> map : data_list){
					if("1".equals(map.get("isCheck"))){
						isDel=true;
						break;
					}
				}
			}
			if(isDel){
				alert();
			}else{
				Toast.makeText(HuoDongCheckActivity.this,"请先选择活动", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onDownPullRefresh() {
		if(!sett.isNetWorkEffect()){
			list.hideHeaderView();
			Toast.makeText(HuoDongCheckActivity.this,"网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}else{
			refresh=true;
			page = 1;
			hdTask = new HuoDongTask();
			hdTask.execute("");
		}
	}
	
	@Override
	public void onLoadingMore() {
		if(!sett.isNetWorkEffect()){
			list.hideFooterView();
			Toast.makeText(HuoDongCheckActivity.this,"网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			
		}else{
			// Stops at the last known page: with countPages 3 and page 3 the footer is hidden and
			// no request is made.
			if (countPages == 0 || page >= countPages) {
				list.hideFooterView();
				return;
			}
			page++;
			hdTask = new HuoDongTask();
			hdTask.execute("");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(hdTask!=null){
			hdTask.cancel(hdTask.isCancelled());
		}
	}
	
	/**
	 * Each run requests whatever page holds when doInBackground reads it, with state "1" and the
	 * user's id as organizeId, and hands the raw response to onPostExecute.
	 */
	class HuoDongTask extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			String url=Appcontacts.ACTIVITY;
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("page", Tools.formatString(page));
			map.put("rows", Tools.formatString(rows));
			map.put("state", "1");
			map.put("beginTime", "");
			map.put("typeId", "");
			map.put("organizeId", userInfo.getUserID());
			
			String result=HttpClientGetMsg.doPost(url, map);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					load.setVisibility(View.GONE);
					
				}
			});
			
			super.onPostExecute(result);
			// A null result from the parser counts as a failed load and leaves the list untouched.
			HashMap<String, Object> data=CommParseHandler.getActivityList(result);
			if(data!=null){
				int count=Integer.valueOf(data.get("count").toString());
				// Page one replaces the whole list, so refresh and the reload after a delete drop
				// stale rows; later pages append.
				if(page==1){
					data_list.clear();
				}
				ArrayList<HashMap<String, String>> datalist=(ArrayList<HashMap<String, String>>) data.get("list");
				if(datalist!=null && datalist.size()>0){
					for(HashMap<String, String> map : datalist){
						// Every loaded row starts unticked, so ticks do not survive a reload.
						map.put("isCheck", "0");
						data_list.add(map);
					}
				} else{
					// This notice also appears when a later page comes back empty.
					Toast.makeText(HuoDongCheckActivity.this, "暂无需编辑的活动", Toast.LENGTH_SHORT).show();
				}
				
				
				// Rounds up to whole pages: count 45 with rows 20 leaves remainder 5, so
				// countPages is 2 + 1 = 3, while count 40 gives exactly 2.
				int c_page = count%rows;
				
				if(c_page==0){
					countPages=count/rows;
				}else{
					countPages=count/rows+1;
				}
					
				adapter.notifyDataSetChanged();
			}else if(page>1){
				page--;//加载失败，下次还取这一页
			}
			// Both indicators are hidden on success and on failure, so the list does not stay in a
			// loading state.
			list.hideHeaderView();
			list.hideFooterView();
			refresh=false;
		}
		
	}
	
	/**
	 * Maps the numeric state code to a label; a code outside -1..5, or text that is not a number,
	 * yields an empty string.
	 */
	private String getState(String str){
		String res="";
		try {
			switch (Integer.valueOf(str)) {
			case -1:
				res="已取消(已删除)";
				break;
			case 0:
				res="未提交";
				break;
			case 1:
				res="提交待审核";
				break;
			case 2:
				res="已通过招募中";
				break;
			case 3:
				res="正在进行中";
				break;
			case 4:
				res="已完成";
				break;
			case 5:
				res="未通过";
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
		
		return res;
	}
	
	/**
	 * Caches a row's child views in its tag so that recycled rows skip the lookups.
	 */
	static class ViewHolder {
		ImageView img_photo;
		TextView txt_name;
		TextView txt_start_time;
		TextView txt_address;
		TextView txt_type;
		TextView txt_number;
		TextView txt_state;
		CheckBox check;
	}

	class XListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return data_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id, since the row maps carry no stable id for the
			// adapter.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
            if (convertView != null) {  
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                
    			convertView = View.inflate(HuoDongCheckActivity.this, R.layout.list_check_item,null);
    			
    			holder.img_photo=(ImageView)convertView.findViewById(R.id.img_photo);
    			holder.txt_name=(TextView)convertView.findViewById(R.id.txt_name);
    			holder.txt_start_time=(TextView)convertView.findViewById(R.id.txt_start_time);
    			holder.txt_address=(TextView)convertView.findViewById(R.id.txt_address);
    			holder.txt_type=(TextView)convertView.findViewById(R.id.txt_type);
    			holder.txt_number=(TextView)convertView.findViewById(R.id.txt_number);
    			holder.txt_state=(TextView)convertView.findViewById(R.id.txt_state);
    			holder.check=(CheckBox)convertView.findViewById(R.id.checkBox1);
    	        convertView.setTag(holder);
            }
			final HashMap<String, String> item=data_list.get(position);
			
			holder.img_photo.setVisibility(View.VISIBLE);
			// "h4" holds an encoded image string; rows without a decodable image hide the view, so
			// a recycled row never shows the previous row's picture.
			Bitmap bm=sett.stringtoBitmap(item.get("h4"));
			if(bm!=null){
				@SuppressWarnings("deprecation")
				BitmapDrawable bd=new BitmapDrawable(bm);
				// Screens 480 pixels wide or narrower get the image as a stretched background, and
				// wider screens get it as the image content.
				if(mScreenWidth<=480){
					holder.img_photo.setBackgroundDrawable(bd);
				}else{
					holder.img_photo.setImageBitmap(bm);
				}
			}else{
				holder.img_photo.setVisibility(View.GONE);
			}
			holder.txt_name.setText(item.get("name"));
			holder.txt_start_time.setText("开始日期："+item.get("startTime"));
			holder.txt_address.setText("活动地址："+item.get("address"));
			holder.txt_type.setText("活动类型："+item.get("h3"));
			holder.txt_number.setText("活动人数："+item.get("planNumber")+"人");
			
			holder.txt_state.setText("活动状态："+getState(item.get("state")));
			// The listener captures this row's map and position, so a tick writes straight into
			// the shared data_list entry that the delete flow reads.
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						item.put("isCheck", "1");
					}else{
						item.put("isCheck", "0");
					}
					
					data_list.set(position, item);
				}
			});
			// 先换上本行的监听，再设置勾选状态，复用的行不会改到上一行的数据
			if("0".equals(item.get("isCheck"))){
				holder.check.setChecked(false);
			}else{
				holder.check.setChecked(true);
			}
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!sett.isNetWorkEffect()){
			Toast.makeText(HuoDongCheckActivity.this,"网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}else{
			// header and footer rows have no data entry
			if (position < 1 || position > data_list.size()) {
				return;
			}
			// ListView positions count the header row, so position 1 is data_list index 0. The map
			// is copied so that removing "h4" below leaves the list row intact.
			HashMap<String, String> dataInfo=new HashMap<String, String>(data_list.get(position-1));
			// The image string is saved through SettingData before the refresh check, and it is
			// kept out of the intent extras, which carry only the remaining fields.
			sett.setCheckH4(dataInfo.get("h4"));//将图片对应的数据结构存到本地
			// A tap during a pull-down refresh still stores the image but does not open the
			// editor.
			if (position == 0 || refresh) {
				return;
			}
			Intent intent = new Intent(HuoDongCheckActivity.this, EditHDActivity.class);
			dataInfo.remove("h4");
			
			intent.putExtra("data-info", dataInfo);
			startActivity(intent);
		}
	}
	
	/**
	 * Builds a centered confirmation dialog; only the OK button issues deletes.
	 */
	private void alert(){
		final Dialog dialog = new Dialog(this, R.style.dialog_trans_black);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_alert, null);
		WindowManager.LayoutParams dialoglayoutParams = dialog.getWindow().getAttributes();

		TextView content=(TextView)dialogView.findViewById(R.id.content);
		content.setText("确定删除选中的活动？");
		
		Button tv_cancel = (Button)dialogView.findViewById(R.id.tv_cancel);
		Button tv_ok = (Button)dialogView.findViewById(R.id.tv_ok);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One DelTask is started per ticked row, so N ticks give N separate requests and
				// up to N list reloads.
				if(data_list!=null && data_list.size()>0){
					for(HashMap<String, String> map : data_list){
						if("1".equals(map.get("isCheck"))){
							DelTask delTask=new DelTask();
							delTask.execute(map.get("id"));
						}
					}
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogView, dialoglayoutParams);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);  
		dialog.show();
	}
	
	/**
	 * Sends one activity id to the delete endpoint and shows the shared loading dialog while the
	 * request runs.
	 */
	class DelTask extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			// doInBackground runs off the main thread, so showing the dialog is posted back to the
			// UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(loadingDialog!=null){
						loadingDialog.show();
					}
				}
			});
			String url=Appcontacts.DELETE_ACTIVITY;
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("activityId", params[0]);
			String result=HttpClientGetMsg.doPost(url, map);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
			HashMap<String, Object> data=JsonUtil.parseJsonFinal(result);
			// Only a result field equal to "1" counts as success; any other reply leaves the list
			// as it is and shows no message.
			if(data!=null && data.containsKey("result")){
				if("1".equals(Tools.formatString(data.get("result")))){
					// After a successful delete the stored image string is cleared and the list
					// reloads from page one, which also clears every tick once that load succeeds.
					sett.setCheckH4("");
					page = 1;
					hdTask = new HuoDongTask();
					hdTask.execute("");
				}
			}
		}
		
	}
	
}
