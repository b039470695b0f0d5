/*
 * Lists volunteer applications awaiting review for the current organization and lets the user
 * approve or reject each one. Loading uses the same paging as the member list: VolunteerTask posts
 * page, rows and organizeId, replaces data_list on page 1 or appends to it, and recomputes
 * countPages. A row's approve or reject button shows loadingDialog and then a confirmation dialog
 * from alert. Confirming runs CheckTask with the row's id and a state code, and a successful
 * result reloads from page 1. loadingDialog is dismissed by cancelling the confirmation or when
 * CheckTask finishes.
 */
package com.example.cxvolunteer;

import android.app.Dialog;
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
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class VolunteerCheckActivity extends BaseActivity implements
		OnRefreshListener {
	
	/**
	 * Used for network checks, building loadingDialog and decoding row photos.
	 */
	private SettingData sett;
	private UserInfo userInfo;
	/**
	 * Each field holds only the latest task of its kind; new runs replace it.
	 */
	private VolunteerTask volunteerTask;
	private CheckTask checkTask;
	private ProgressBar load;
	private RefreshListView list;
	private XListViewAdapter adapter;
	private ArrayList<HashMap<String, String>> data_list = new ArrayList<HashMap<String, String>>();
	/**
	 * page is 1-based, rows is the page size sent, and countPages stays 0 until a list response
	 * parses.
	 */
	private int page=1,rows=20,countPages = 0;
	private int mScreenWidth;
	/**
	 * Shown when an approve or reject button is tapped and kept up behind the confirmation dialog
	 * until it is cancelled or CheckTask completes.
	 */
	private Dialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_volunteer_check);
		
		sett = new SettingData(this);
		userInfo = new UserInfo(this);
		loadingDialog = sett.createLoadingDialog(this);
		
		DisplayMetrics dm = new DisplayMetrics();
		//取得窗口属性
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		
		loadingDialog = sett.createLoadingDialog(this);
		
		initView();
	}
	
	private void initView(){
		load = (ProgressBar) this.findViewById(R.id.load);
		list = (RefreshListView) this.findViewById(R.id.list);
		
		adapter = new XListViewAdapter();
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);
		
		volunteerTask = new VolunteerTask();
		// First page load; the ProgressBar is hidden in this task's onPostExecute.
		volunteerTask.execute("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only hides the spinner on resume; the user must pull to refresh to retry.
		if (!sett.isNetWorkEffect()) {
			load.setVisibility(View.GONE);
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void OnClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onDownPullRefresh() {
		if (!sett.isNetWorkEffect()) {
			list.hideHeaderView();
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// Page 1 makes onPostExecute clear data_list, so the refresh replaces the rows.
			page = 1;
			volunteerTask = new VolunteerTask();
			volunteerTask.execute("");
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadingMore() {
		if (!sett.isNetWorkEffect()) {
			list.hideFooterView();
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// Example: with countPages 2, a pull at page 1 fetches page 2, and a pull at page 2
			// just hides the footer.
			if (countPages!= 0&&page < countPages) {
				page++;
				volunteerTask = new VolunteerTask();
				volunteerTask.execute("");
			}else {
				list.hideFooterView();
			}
		}
	}
	
	/**
	 * 志愿者
	 */
	class VolunteerTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Queries with state "1", an empty volunteerName and the current user id as
			// organizeId, using page and rows as they are when the thread runs.
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("page", Tools.formatString(page));
			map.put("rows", Tools.formatString(rows));
			map.put("state", "1");
			map.put("organizeId", userInfo.getUserID());
			map.put("volunteerName", "");
			String result = HttpClientGetMsg.doPost(Appcontacts.CHECK_VOLUNTEER, map);
			return result;
		}

		protected void onPostExecute(String result) {
			VolunteerCheckActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					load.setVisibility(View.GONE);
				}
			});
			super.onPostExecute(result);
			// A null map means the response could not be parsed, and every list update is skipped.
			HashMap<String, Object> data = CommParseHandler.getVolunCheckList(result);
			if (data != null) {
				int count = Integer.valueOf(data.get("count")
						.toString());
				if (page == 1) {
					data_list.clear();
				}
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> datalist = (ArrayList<HashMap<String, String>>) data
						.get("list");
				// An empty page still updates countPages and the adapter; only the toast is added.
				if (datalist != null && datalist.size() > 0) {
					for (HashMap<String, String> map : datalist) {
						data_list.add(map);
					}
				} else {
					Toast.makeText(VolunteerCheckActivity.this, "暂无需审核的志愿者",
							Toast.LENGTH_SHORT).show();
				}
				// Ceiling division: count 21 with rows 20 leaves remainder 1, so countPages = 1 +
				// 1 = 2; count 0 gives 0 pages, which keeps load-more from fetching.
				int c_page = count % rows;
				if (c_page == 0) {
					countPages = count / rows;
				} else {
					countPages = count / rows + 1;
				}
				
				adapter.notifyDataSetChanged();
			} else if (page > 1) {
				page--;// 加载失败，下次还取这一页
			}
			// Both refresh indicators are hidden whatever the outcome.
			list.hideHeaderView();
			list.hideFooterView();
		}
	}
	
	/**
	 * Caches the row's views, including both action buttons, in the row's tag for reuse.
	 */
	static class ViewHolder {
		ImageView img_photo;
		TextView txt_type,txt_name,txt_start_time,txt_address;
		Button btn_ok,btn_refush;
	}
	
	/**
	 * Reads data_list directly; each position is its own item id.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(VolunteerCheckActivity.this,
						R.layout.list_check_volunteer, null);

				holder.img_photo = (ImageView) convertView
						.findViewById(R.id.img_photo);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txt_start_time = (TextView) convertView
						.findViewById(R.id.txt_start_time);
				holder.txt_address = (TextView) convertView
						.findViewById(R.id.txt_address);
				holder.txt_type = (TextView) convertView
						.findViewById(R.id.txt_type);
				holder.btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
				holder.btn_refush = (Button) convertView.findViewById(R.id.btn_refush);

				convertView.setTag(holder);
			}
			
			final HashMap<String,String> item = data_list.get(position);
			
			// Whether the decoded Bitmap is null decides the branch, so any value stringtoBitmap
			// cannot turn into a bitmap gets the default header image.
			Bitmap bm = sett.stringtoBitmap(item.get("h4"));
			if(bm!=null){
				BitmapDrawable bd = new BitmapDrawable(bm);
				//屏幕宽度不超过480时
				if(mScreenWidth<=480){
					holder.img_photo.setImageDrawable(null);//复用的行可能还留着默认图
					holder.img_photo.setBackgroundDrawable(bd);
				}else{
					holder.img_photo.setImageBitmap(bm);
				}
			}else{
				holder.img_photo.setBackgroundDrawable(null);//复用的行可能还留着照片背景
				holder.img_photo.setImageResource(R.drawable.my_header);
			}
			// txt_start_time shows the application time and txt_address the review content.
			holder.txt_name.setText("申请人姓名："+item.get("name"));
			holder.txt_start_time.setText("申请时间："+item.get("createTime"));
			holder.txt_address.setText("审核内容："+item.get("content"));
			/**
			 * 批准
			 */
			holder.btn_ok.setOnClickListener(new View.OnClickListener() {
				
				// Listeners are set again on every bind, and item is captured at that time, so a
				// recycled row's buttons act on the entry it currently shows.
				@Override
				public void onClick(View arg0) {
					if (!sett.isNetWorkEffect()) {
						Toast.makeText(VolunteerCheckActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT)
								.show();
					} else {
						if(loadingDialog!=null){
							loadingDialog.show();
						}
						// State "0" is sent for approval and "2" for rejection; the third argument
						// only fills the prompt text.
						alert(item.get("id"),"0","批准");
					}
				}
			});
			/**
			 * 拒绝
			 */
			holder.btn_refush.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (!sett.isNetWorkEffect()) {
						Toast.makeText(VolunteerCheckActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT)
								.show();
					} else {
						if(loadingDialog!=null){
							loadingDialog.show();
						}
						alert(item.get("id"),"2","拒绝");
					}
				}
			});
			
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (volunteerTask != null) {
			volunteerTask.cancel(volunteerTask.isCancelled());
		}
		// Only the latest CheckTask is referenced, like volunteerTask.
		if(checkTask!=null){
			checkTask.cancel(checkTask.isCancelled());
		}
	}
	
	/**
	 * id and tag are captured for CheckTask, and name only forms the prompt. Callers show
	 * loadingDialog before calling, and only the cancel button or CheckTask's completion dismisses
	 * it.
	 */
	private void alert(final String id, final String tag,String name) {
		//创建对话框布局
		final Dialog dialog = new Dialog(this, R.style.dialog_trans_black);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert,
				null);

		// The window's current attributes are passed back to setContentView as the content's
		// layout params.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		TextView content = (TextView) view.findViewById(R.id.content);
		content.setText("确定" + name + "？");
		Button tv_cancel = (Button) view.findViewById(R.id.tv_cancel);
		Button tv_ok = (Button) view.findViewById(R.id.tv_ok);
		
		//取消
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel also closes loadingDialog, which the row button opened before calling
				// alert.
				loadingDialog.dismiss();
			}
		});
		//确定审核
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation closes right away while loadingDialog stays up until CheckTask
				// finishes.
				checkTask = new CheckTask();
				checkTask.execute(id,tag);
				dialog.dismiss();
			}
		});
		dialog.setContentView(view, params);
		dialog.getWindow().setGravity(Gravity.CENTER);// 设置对话框显示的位置
		dialog.show();
	}
	
	/**
	 * 审核
	 */
	class CheckTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String,String> map = new HashMap<String,String>();
			// params[0] is the row's id, sent as attendOrgLogId, and params[1] is the state code
			// "0" or "2".
			map.put("attendOrgLogId", params[0]);
			map.put("state", params[1]);
			String result = HttpClientGetMsg.doPost(Appcontacts.ACCEPT_VOLUNTEER, map);
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			VolunteerCheckActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(loadingDialog!=null){
						loadingDialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
			// Success needs a parsed map whose "result" formats to "1"; a null response, a missing
			// key or any other value shows the failure toast.
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			if (data != null && data.containsKey("result")
					&& "1".equals(Tools.formatString(data.get("result")))) {
				Toast.makeText(VolunteerCheckActivity.this, "审核成功", Toast.LENGTH_SHORT).show();
				// Reloading from page 1 clears data_list and refetches, so the list matches the
				// server after the review.
				page = 1;
				volunteerTask = new VolunteerTask();
				volunteerTask.execute("");
			}else{
				Toast.makeText(VolunteerCheckActivity.this, "审核失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
