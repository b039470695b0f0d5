/*
 * Shows a paged, filterable list of volunteer activities and lets the user open one or sign up for
 * it. Three AsyncTasks post to server endpoints: ActivityTypeTask fills the type filter once,
 * HuoDongTask fetches one page at a time into data_list, and JoinTask registers the user for a
 * chosen activity. The filter fields (typeId, state, beginTime), page and countPages are shared:
 * UI callbacks set them, then start a new HuoDongTask that reads them in the background and merges
 * its result in onPostExecute. The adapter renders data_list, and item clicks open
 * HuoDongDetailActivity with the activity id.
 */
package com.example.cxvolunteer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.example.cxvolunteer.view.MyListAdapter;
import com.example.cxvolunteer.view.MyPopupWindow;
import com.example.cxvolunteer.view.OnRefreshListener;
import com.example.cxvolunteer.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HuoDongActivity extends Activity implements OnRefreshListener,AdapterView.OnItemClickListener {

	
	private ProgressBar load;
	private ActivityTypeTask typeTask;
	/**
	 * Always the most recently started page request; each filter change, refresh or load-more
	 * replaces it with a new task.
	 */
	private HuoDongTask hdTask;
	private JoinTask joinTask;
	private SettingData sett;
	/**
	 * One-based page number sent to the server; it is reset to 1 on any filter change or pull
	 * refresh.
	 */
	private int page = 1;
	private int rows = 20;
	/**
	 * Total pages computed from the last successful response; it stays 0 until then, which blocks
	 * load-more.
	 */
	private int countPages = 0;
	private String state = "";
	private String beginTime = "";
	private String typeId = "";
	private String organizeId = "";
	/**
	 * Rows shown by the adapter; a page-1 response replaces them and later pages are appended.
	 */
	private ArrayList<HashMap<String, String>> data_list = new ArrayList<HashMap<String,String>>();
	private RefreshListView list;
	private XListViewAdapter adapter;
	private List<String> mItems_type;
	/**
	 * Kept index-aligned with mItems_type, so the label picked at position i sends the id at
	 * position i; index 0 pairs the placeholder with an empty id, meaning no type filter.
	 */
	private List<String> mItems_type_ids;
	private List<String> mItems_time;
	private List<String> mItems_state;
	
	private MyPopupWindow window;
	private LinearLayout spinnner;
	private int mScreenWidth;
	private int mScreenHeight;
	private TextView txt_type;
	private TextView txt_state;
	private TextView txt_time;
	private UserInfo userInfo;
	private Dialog loadingDialog;
	/**
	 * True while a pull refresh is in flight, and item clicks are ignored then.
	 */
	private boolean refresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong);

		sett = new SettingData(this);
		userInfo = new UserInfo(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		initViews();
		// Views must exist before initData, because the first HuoDongTask updates load, adapter
		// and list when it finishes.
		initData();
	}
	
	private void initData()
	{
		mItems_type = new ArrayList<String>();
		mItems_type_ids = new ArrayList<String>();
		// The first entry of each filter list is a placeholder whose selection clears that filter.
		mItems_type.add("服务类型");
		mItems_type_ids.add("");
		String[] str_state = {"状态","招募中","进行中","已完成"};
		String[] str_time = {"时间","今天","明天","周末 ","最近一周","最近一月"};
		mItems_time = new ArrayList<String>();
		for(int i = 0 ; i < str_time.length ; i ++)
		{
			mItems_time.add(str_time[i]);
		}
		mItems_state = new ArrayList<String>();
		for(int j = 0  ; j < str_state.length ; j ++)
		{
			mItems_state.add(str_state[j]);
		}
		typeTask = new ActivityTypeTask();
		// The type request runs alongside the first page request; type entries are appended after
		// the placeholder only when it returns.
		typeTask.execute("");
		hdTask = new HuoDongTask();
		hdTask.execute("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(sett.isNetWorkEffect() == false)
		{
			load.setVisibility(View.GONE);
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initViews()
	{
		load = (ProgressBar) findViewById(R.id.hd_load);
		spinnner = (LinearLayout) findViewById(R.id.spinnner);
		txt_type = (TextView) findViewById(R.id.textView1);
		txt_state = (TextView) findViewById(R.id.textView2);
		txt_time = (TextView) findViewById(R.id.textView3);
		list = (RefreshListView) findViewById(R.id.hd_list);
		adapter = new XListViewAdapter();
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);
		list.setOnItemClickListener(this);
	}
	
	public void OnClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_service_type:
			if(mItems_type != null && mItems_type_ids != null)
			{
				// The popup is as wide as the filter row and drops down beneath it.
				window = new MyPopupWindow(HuoDongActivity.this, spinnner.getWidth(), mItems_type);
				window.showAsDropDown(spinnner, 0, 0);
				window.setOnItemClickListener(new MyListAdapter.onItemClickListener() {
					@Override
					public void click(int position, View view) {
						txt_type.setText(mItems_type.get(position));
						typeId = mItems_type_ids.get(position);
						// Old rows are dropped at once, so results for the previous filter are not
						// shown while the new first page loads.
						data_list.clear();
						adapter.notifyDataSetChanged();
						load.setVisibility(View.VISIBLE);
						page = 1;
						hdTask = new HuoDongTask();
						hdTask.execute("");
					}
				});
			}
			break;
		case R.id.btn_service_state:
			window = new MyPopupWindow(HuoDongActivity.this, spinnner.getWidth(), mItems_state);
			window.showAsDropDown(spinnner, 0, 0);
			window.setOnItemClickListener(new MyListAdapter.onItemClickListener() {
				@Override
				public void click(int position, View view) {
					txt_state.setText(mItems_state.get(position));
					// The state code is the list position plus one, so the third entry (position
					// 2) sends formatString(3); position 0, the placeholder, sends an empty state
					// instead.
					state = Tools.formatString(position + 1);
					if(position == 0)
					{
						state = "";
					}
					data_list.clear();
					adapter.notifyDataSetChanged();
					load.setVisibility(View.VISIBLE);
					page = 1;
					hdTask = new HuoDongTask();
					hdTask.execute("");
				}
			});
			break;
		case R.id.btn_service_time:
			window = new MyPopupWindow(HuoDongActivity.this, spinnner.getWidth(), mItems_time);
			window.showAsDropDown(spinnner, 0, 0);
			window.setOnItemClickListener(new MyListAdapter.onItemClickListener() {
				@Override
				public void click(int position, View view) {
					txt_time.setText(mItems_time.get(position));
					// Unlike state, the time code is the position itself, so the fifth entry
					// (position 4) sends formatString(4); position 0 clears the filter.
					beginTime = Tools.formatString(position);
					if(position == 0)
					{
						beginTime  = "";
					}
					data_list.clear();
					adapter.notifyDataSetChanged();
					load.setVisibility(View.VISIBLE);
					page = 1;
					hdTask = new HuoDongTask();
					hdTask.execute("");
				}
			});
			break;
		}
	}
	
	static class ViewHolder
	{
		ImageView img_photo;
		TextView txt_name;
		TextView txt_start_time;
		TextView txt_address;
		TextView txt_type;
		Button btn_post;
		LinearLayout linear_post;
	}
	
	class XListViewAdapter extends BaseAdapter
	{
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
			ViewHolder holder = null;

			if (convertView != null) {
				// A recycled row carries its ViewHolder as a tag, which saves repeated
				// findViewById calls; the tag is set before btn_post and linear_post are filled
				// in, which still works because the tag holds the same holder object.
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(HuoDongActivity.this,R.layout.list_item_huodong, null);
				holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_start_time = (TextView) convertView.findViewById(R.id.txt_start_time);
				holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
				holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
				convertView.setTag(holder);
				holder.btn_post = (Button) convertView.findViewById(R.id.btn_post);
				holder.linear_post = (LinearLayout) convertView.findViewById(R.id.linear_post);
			}

			final HashMap<String, String> item = data_list.get(position);
			// The h4 field is decoded into a picture, and when it yields null the image view is
			// hidden so the row has no empty gap.
			Bitmap bm = sett.stringtoBitmap(item.get("h4"));
			if(bm != null)
			{
				holder.img_photo.setVisibility(View.VISIBLE);
				BitmapDrawable bd= new BitmapDrawable(bm);
				// small screens show the picture as background
				if (mScreenWidth<=480) {
					
					holder.img_photo.setBackgroundDrawable(bd);
				}else {
					holder.img_photo.setImageBitmap(bm);
				}
			}
			else
			{
				holder.img_photo.setVisibility(View.GONE);
			}
			
			holder.txt_name.setText(item.get("name"));

			holder.txt_start_time.setText("开始日期：" + item.get("startTime"));
			holder.txt_address.setText("活动地址：" + item.get("address"));
			holder.txt_type.setText("活动类型：" + item.get("h3"));
			
			// For users whose type is "2" the sign-up area is hidden.
			if("2".equals(userInfo.getType()))
			{
				holder.linear_post.setVisibility(View.GONE);
			}
			
			holder.btn_post.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Network availability is checked before each sign-up; only a connected click
					// starts a JoinTask for this row's id.
					if(sett.isNetWorkEffect() == false)
					{
						Toast.makeText(HuoDongActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
					}
					else
					{
						joinTask = new JoinTask();
						joinTask.execute(item.get("id"));
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onDownPullRefresh() {
		// Without a network, the header is hidden at once so the pull indicator does not stay on
		// screen.
		if(sett.isNetWorkEffect() == false)
		{
			list.hideHeaderView();
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Rows are not cleared here: the page-1 response replaces them, so the old list stays
			// visible until then.
			refresh = true;
			page = 1;
			hdTask = new HuoDongTask();
			hdTask.execute("");
		}
	}

	@Override
	public void onLoadingMore() {
		if(sett.isNetWorkEffect() == false)
		{
			list.hideFooterView();
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// More is fetched only when a response has set countPages and pages remain; for
			// example, with countPages 3, page 3 hides the footer instead.
			if (countPages != 0 && page < countPages) {
				page = page + 1;
				hdTask = new HuoDongTask();
				hdTask.execute("");
			} else {
				list.hideFooterView();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(typeTask != null)
		{
			typeTask.cancel(typeTask.isCancelled());
		}
		if(hdTask != null)
		{
			hdTask.cancel(hdTask.isCancelled());
		}
		if(joinTask != null)
		{
			joinTask.cancel(joinTask.isCancelled());
		}
	}
	
	class ActivityTypeTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			String result = HttpClientGetMsg
					.doPost(Appcontacts.FIND_ACTIVITY_TYPE);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			if(data != null)
			{
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> data_result = (ArrayList<HashMap<String, String>>) data.get("activityType"); 
				if(data_result != null && data_result.size() > 0)
				{
					for(HashMap<String, String> map : data_result)
					{
						mItems_type.add(map.get("name"));
						mItems_type_ids.add(map.get("id"));
					}
				}
			}
			
		}
	}
	
	class HuoDongTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The filter fields are read on the background thread when the task runs, not when it
			// was created.
			map.put("page", Tools.formatString(page));
			map.put("rows", Tools.formatString(rows));
			map.put("state", state);
			map.put("beginTime", beginTime);
			map.put("typeId", typeId);
			map.put("organizeId", organizeId);
			String result = HttpClientGetMsg
					.doPost(Appcontacts.ACTIVITY,map);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this at once
			// rather than later.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					load.setVisibility(View.GONE);
				}
			});
			super.onPostExecute(result);
			HashMap<String, Object> data = CommParseHandler.getActivityList(result);
			if(data != null)
			{
				// A response that parses to a non-null map must carry a count that converts to an
				// int.
				int count = Integer.valueOf(data.get("count").toString());
				// A first page replaces the list, which covers both pull refresh and filter
				// changes.
				if(page == 1)
				{
					data_list.clear();
				}
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> datalist = (ArrayList<HashMap<String, String>>) data.get("list");
				if(datalist != null && datalist.size() > 0)
				{
					for(HashMap<String, String> map : datalist)
					{
						data_list.add(map);
					}
				}
				else
				{
					// An empty page shows a toast while the rows already loaded stay in place.
					Toast.makeText(HuoDongActivity.this, "暂无活动", Toast.LENGTH_SHORT).show();
				}
				// number of pages, rounded up
				int c_page = count % rows;
				// For example, with rows 20: count 45 gives 45 % 20 = 5, so 2 + 1 = 3 pages, and
				// count 40 gives exactly 2.
				if (c_page == 0) {
					countPages = count / rows;
				} else {
					countPages = count / rows + 1;
				}
				adapter.notifyDataSetChanged();
			}
			else if(page > 1)
			{
				page = page - 1;// failed: the next load asks for this page again
			}
			// Both indicators are hidden and refresh is cleared whether the request succeeded or
			// not.
			list.hideHeaderView();
			list.hideFooterView();
			refresh = false;
		}
	}
	
	class JoinTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// params[0] is the activity id from the clicked row; the current user's id goes with
			// it.
			map.put("activityId", params[0]);
			map.put("userid", userInfo.getUserID());
			String result = HttpClientGetMsg
					.doPost(Appcontacts.ACTIVITY_JOIN,map);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(loadingDialog != null)
				    {
						loadingDialog.dismiss();
				    }
				}
			});
			super.onPostExecute(result);
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			if(data != null)
			{
				// The codes 1, 2 and 0 each show their own toast; any other code, or a response
				// that does not parse, shows nothing.
				if("1".equals(data.get("result").toString()))
				{
					Toast.makeText(HuoDongActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
				}
				else if("2".equals(data.get("result").toString()))
				{
					Toast.makeText(HuoDongActivity.this, "非志愿者用户不能报名", Toast.LENGTH_SHORT).show();
				}
				else if("0".equals(data.get("result").toString()))
				{
					Toast.makeText(HuoDongActivity.this, "已经报过名", Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(sett.isNetWorkEffect() == false)
		{
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// position 0 is the list header
			if(position != 0 && refresh == false)
			{
				Intent intent = new Intent(this, HuoDongDetailActivity.class);
				// The clicked position is shifted down by one to index data_list, so position 1
				// opens the first activity.
				intent.putExtra("id", data_list.get(position - 1).get("id"));
				startActivity(intent);
			}
		}
	}
}
