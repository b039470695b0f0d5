/*
 * Shows a paged, filterable list of activities fetched from the server, with pull-to-refresh,
 * load-more, tap-through to details and a join button on each row. Choices in three filter popups
 * set state, beginTime and typeId, reset page to 1 and start a new HuoDongTask. That task posts
 * those fields with page and rows, replaces or extends data_list, and recomputes countPages. The
 * adapter reads data_list directly, so each change to it is followed by notifyDataSetChanged.
 * ActivityTypeTask adds the type filter options after startup, and PostTask sends a join request
 * for one activity and reports the reply in a toast.
 */
package com.example.cxvolunteer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.example.cxvolunteer.view.MyButtonPopwindow;
import com.example.cxvolunteer.view.MyListAdapter.onItemClickListener;
import com.example.cxvolunteer.view.MyPopupWindow;
import com.example.cxvolunteer.view.OnRefreshListener;
import com.example.cxvolunteer.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HuoDongFragment extends Fragment implements OnRefreshListener,
		OnItemClickListener ,OnClickListener{
	private ImageButton btn_menu;
	private ImageButton btn_edit;
	private Button btn_service_type;
	private Button btn_service_state;
	private Button btn_service_time;
	private View hdView;
	private ProgressBar load;
	private LinearLayout spinnner;
	private RefreshListView list;
	private HDListViewAdapter adapter;
	private MyPopupWindow window;
	private TextView txt_type;
	private TextView txt_state;
	private TextView txt_time;
	private Dialog loadingDialog;
	private List<String> mItems_type;
	private List<String> mItems_time;
	private List<String> mItems_state;
	private List<String> mItems_type_ids;
	/**
	 * Rows shown by HDListViewAdapter; written by HuoDongTask and cleared by the filter handlers,
	 * all on the UI thread.
	 */
	private ArrayList<HashMap<String, String>> data_list =new ArrayList<HashMap<String, String>>();
	/**
	 * One-based page number sent with each list request; onLoadingMore raises it and a failed load
	 * lowers it again.
	 */
	private int page = 1 ;
	private int rows = 20 ;
	/**
	 * Total pages from the last successful load; 0 until then, which makes onLoadingMore stop
	 * instead of fetching.
	 */
	private int countPages = 0 ;
	/**
	 * Filter values sent as-is with every list request; an empty string means that filter is not
	 * applied.
	 */
	private String state = "" ;
	private String beginTime = "" ;
	private String typeId = "";
	private String organizeId = "";
	/**
	 * True from the start of a pull refresh until its task finishes; onItemClick ignores taps
	 * while it is set.
	 */
	private boolean refresh = false;
	private ActivityTypeTask typeTask ;
	private HuoDongTask hdTask ;
	private PostTask joinTask;
	private SettingData sett;
	private UserInfo userInfo;
	private MyButtonPopwindow myButtonPopwindow;
	private View buttonPopView ;
	//屏幕的分辨率
	private  int mScreenWidth ;
	private int mScreenHeight ;
	public  HuoDongFragment(){}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hdView = inflater.inflate(R.layout.activity_huodong, container, false);
		sett = new SettingData(getActivity());
		userInfo = new UserInfo(getActivity());
		//获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();  
		// Width is read later in getView to choose how row images are drawn on screens 480 pixels
		// wide or narrower.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels ;
		mScreenHeight = dm.heightPixels ;
		// Views must exist before initData, because the tasks it starts update load, adapter and
		// list when they finish.
		initViews();
		initData();
		return hdView;
	}
	/**
	 * 初始化数据，包括获取活动分类、服务时间的筛选列表和默认加载的列表
	 */
	private void initData() {
		mItems_type = new ArrayList<String>();
		mItems_type_ids = new ArrayList<String>();
		// The placeholder at index 0 pairs with an empty id, so choosing it clears typeId; server
		// types are appended after it at matching indexes.
		mItems_type.add("服务类型");mItems_type_ids.add("");
		String[] str_state = { "状态", "招募中", "进行中", "已完成" };
		String[] str_time = { "时间", "今天", "明天", "周末 ", "最近一周", "最近一月" };
		mItems_time = new ArrayList<String>();
		for (int i = 0; i < str_time.length; i++) {
			mItems_time.add(str_time[i]);
		}
		mItems_state = new ArrayList<String>();
		for (int i = 0; i < str_state.length; i++) {
			mItems_state.add(str_state[i]);
		}
		typeTask = new ActivityTypeTask();
		// Until this task finishes, the type popup offers only the placeholder entry.
		typeTask.execute("");
		hdTask = new HuoDongTask();
		// Loads page 1 with all filters empty.
		hdTask.execute("");
	}
	@Override
	public void onResume(){
		super.onResume();
		if(!sett.isNetWorkEffect()){
			// Hides the spinner that would otherwise stay up, since without a network the list
			// load cannot show results.
			load.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT)
			.show();
		}
	}
	/**
	 * 初始化各控件的状态
	 */
	private void initViews() {
		btn_menu = (ImageButton)hdView.findViewById(R.id.btn_menu);
		btn_edit = (ImageButton)hdView.findViewById(R.id.btn_edit);
		// Type "1" sees the menu only when its state is also "1"; every other type always sees it.
		if("1".equals(userInfo.getType())){//志愿者
			if("1".equals(userInfo.getState())){
				btn_menu.setVisibility(View.VISIBLE);
			}else{
				btn_menu.setVisibility(View.GONE);
			}
		}else{
			btn_menu.setVisibility(View.VISIBLE);
		}
		btn_edit.setOnClickListener(this);
		btn_service_type = (Button)hdView.findViewById(R.id.btn_service_type);
		btn_service_state = (Button)hdView.findViewById(R.id.btn_service_state);
		btn_service_time = (Button)hdView.findViewById(R.id.btn_service_time);
		btn_menu.setOnClickListener(this);
		btn_service_type.setOnClickListener(this);
		btn_service_state.setOnClickListener(this);
		btn_service_time.setOnClickListener(this);
		load = (ProgressBar)hdView.findViewById(R.id.hd_load);
		spinnner = (LinearLayout)hdView.findViewById(R.id.spinnner);
		txt_type = (TextView)hdView.findViewById(R.id.textView1);
		txt_state = (TextView)hdView.findViewById(R.id.textView2);
		txt_time = (TextView)hdView.findViewById(R.id.textView3);
		list = (RefreshListView)hdView.findViewById(R.id.hd_list);
		adapter = new HDListViewAdapter();
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);
		list.setOnItemClickListener(this);
		
		// The popup is built once here and shown or hidden by the btn_menu branch of onClick.
		myButtonPopwindow = new MyButtonPopwindow(getActivity(),R.layout.dialog_menu,null);
		buttonPopView = myButtonPopwindow.getPopWindowView();
		Button btn_update = (Button)buttonPopView.findViewById(R.id.btn_update);
		Button btn_post = (Button)buttonPopView.findViewById(R.id.btn_post);
		btn_update.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				myButtonPopwindow.dismiss();
				Intent activityCheck = new Intent(getActivity(),HuoDongCheckActivity.class);
				startActivity(activityCheck);
			}
			
		});
		btn_post.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				myButtonPopwindow.dismiss();
				Intent come = new Intent(getActivity(),HuoDongZMActivity.class);
				startActivity(come);
			}
			
		});
	}
	
	@Override
	public void onDownPullRefresh() {
		if(!sett.isNetWorkEffect()){
			list.hideHeaderView();
			Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT)
			.show();
			return;
		}
		// Setting page to 1 makes HuoDongTask clear data_list before adding the new rows, so a
		// refresh replaces the list.
		refresh = true;
		page = 1;
		hdTask = new HuoDongTask();
		hdTask.execute("");
	}

	@Override
	public void onLoadingMore() {
		if(!sett.isNetWorkEffect()){
			list.hideFooterView();
			Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT)
			.show();
			return;
		}
		// Fetches only while pages remain, e.g. with countPages 3 pages 2 and 3 load and the next
		// pull just hides the footer.
		if(countPages != 0 && page<countPages){
			// Raised before the request; if the request fails, HuoDongTask lowers it again so the
			// same page is tried next time.
			page ++;
			hdTask = new HuoDongTask();
			hdTask.execute("");
		}else{
			list.hideFooterView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (typeTask != null) {
			// The argument is the task's own isCancelled() value, so a task not yet cancelled is
			// cancelled without interrupting its worker thread.
			typeTask.cancel(typeTask.isCancelled());
		}
		if (hdTask != null) {
			hdTask.cancel(hdTask.isCancelled());
		}
		if (joinTask != null) {
			joinTask.cancel(joinTask.isCancelled());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu://弹出活动菜单
			if(myButtonPopwindow.isShowing()){
				myButtonPopwindow.dismiss();
			}else{
				myButtonPopwindow.showAsDropDown(getActivity().findViewById(R.id.btn_menu));
			}
			break;
		case R.id.btn_edit://检查活动
			Intent activityCheck = new Intent(getActivity(),HuoDongCheckActivity.class);
			startActivity(activityCheck);
			break;
		case R.id.btn_service_type:
			// Both lists are filled in initData, which runs from onCreateView before any click can
			// arrive.
			if (mItems_type != null && mItems_type_ids != null) {
				window = new MyPopupWindow(getActivity(), spinnner.getWidth(),
						mItems_type);
				window.showAsDropDown(spinnner, 0, 0);
				window.setOnItemClickListener(new onItemClickListener() {
					@Override
					public void click(int position, View view) {
						txt_type.setText(mItems_type.get(position));
						// Index-aligned with mItems_type, so the chosen name and its id come from
						// the same position.
						typeId = mItems_type_ids.get(position);
						// Clearing and redrawing at once empties the old results while the
						// filtered page loads.
						data_list.clear();
						adapter.notifyDataSetChanged();
						load.setVisibility(View.VISIBLE);
						// A new filter starts paging over, so the task also clears data_list again
						// when it succeeds.
						page = 1 ;
						hdTask = new HuoDongTask();
						hdTask.execute("");
					}
				});
			}
			break;
		case R.id.btn_service_state:
			window = new MyPopupWindow(getActivity(), spinnner.getWidth(),
					mItems_state);
			window.showAsDropDown(spinnner, 0, 0);
			window.setOnItemClickListener(new onItemClickListener() {
				@Override
				public void click(int position, View view) {
					txt_state.setText(mItems_state.get(position));
					// State codes are one more than the popup position, e.g. "招募中" at position 1
					// is sent through Tools.formatString(2); position 0 is the "状态" label and
					// means no filter.
					state = Tools.formatString(position + 1);
					if (position == 0) {
						state = "";
					}
					data_list.clear();
					adapter.notifyDataSetChanged();
					load.setVisibility(View.VISIBLE);
					page = 1 ;
					hdTask = new HuoDongTask();
					hdTask.execute("");
				}
			});
			break;
		case R.id.btn_service_time:
			window = new MyPopupWindow(getActivity(), spinnner.getWidth(),
					mItems_time);
			window.showAsDropDown(spinnner, 0, 0);
			window.setOnItemClickListener(new onItemClickListener() {
				@Override
				public void click(int position, View view) {
					txt_time.setText(mItems_time.get(position));
					// Unlike state, the time value is the position itself, e.g. "明天" at position 2
					// is sent through Tools.formatString(2); position 0 clears the filter.
					beginTime = Tools.formatString(position);
					if (position == 0) {
						beginTime = "";
					}
					data_list.clear();
					adapter.notifyDataSetChanged();
					load.setVisibility(View.VISIBLE);
					page = 1 ;
					hdTask = new HuoDongTask();
					hdTask.execute("");
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * 点击查看活动详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!sett.isNetWorkEffect()){
			Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT)
			.show();
			return;
		}else if(position != 0 && !this.refresh){
			Intent intent = new Intent(getActivity(),HuoDongDetailActivity.class);
			intent.putExtra("id", data_list.get(position-1).get("id"));
			startActivity(intent);
		}
	}
	
	/**
	 * 活动类型列表加载
	 * 
	 */
	class ActivityTypeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			// Runs on a worker thread; the raw reply string is parsed on the UI thread in
			// onPostExecute.
			String result = HttpClientGetMsg
					.doPost(Appcontacts.FIND_ACTIVITY_TYPE);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			// A reply that fails to parse, or has no activityType entries, leaves the list with
			// only the placeholder.
			if (data != null) {
				ArrayList<HashMap<String, String>> data_result = (ArrayList<HashMap<String, String>>) data
						.get("activityType");
				if (data_result != null && data_result.size() > 0) {
					for (HashMap<String, String> map : data_result) {
						// Name and id are added together so both lists stay the same length and
						// aligned by index.
						mItems_type.add(map.get("name"));
						mItems_type_ids.add(map.get("id"));
					}
				}
			}
		}

	}
	
	/**
	 * 活动列表加载类
	 * 
	 */
	class HuoDongTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Filter and paging fields are read when this runs, so the request uses the values set
			// just before execute was called.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", Tools.formatString(page));
			map.put("rows", Tools.formatString(rows));
			map.put("state", state);
			map.put("beginTime", beginTime);
			map.put("typeId", typeId);
			map.put("organizeId", organizeId);
			String result = HttpClientGetMsg
					.doPost(Appcontacts.ACTIVITY, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					load.setVisibility(View.GONE);
				}
			});
			super.onPostExecute(result);
			HashMap<String, Object> data = CommParseHandler.getActivityList(result);
			if(data != null){
				// Total number of matching activities across all pages, used below to work out
				// countPages.
				int count = Integer.valueOf(data.get("count").toString());
				// Page 1 replaces the list, covering pull refresh and first load; later pages
				// append to it.
				if(page == 1){
					data_list.clear();
				}
				ArrayList<HashMap<String, String>> datalist = (ArrayList<HashMap<String, String>>) data.get("list");
				if(datalist != null && datalist.size()>0){
					for(HashMap<String,String> map : datalist){
						data_list.add(map);
					}
				}else{
					// Also shown when a later page comes back empty, even though earlier rows stay
					// listed.
					Toast.makeText(getActivity(), "暂无活动", Toast.LENGTH_SHORT).show();
				}
				// Rounds up to whole pages, e.g. count 45 with rows 20 gives 45 % 20 = 5, so
				// countPages = 45 / 20 + 1 = 3; count 40 gives exactly 2.
				int c_page = count%rows;
				if(c_page == 0){
					countPages = count/rows;
				}else{
					countPages = count/rows+1;
				}
				adapter.notifyDataSetChanged();
			}else if(page > 1){
				// Page 1 is never lowered, so the counter stays one-based.
				page --;//加载失败，下次还取这一页
			}
			// Both indicators are hidden whichever way the load ends, and refresh is cleared so
			// row taps work again.
			list.hideHeaderView();
			list.hideFooterView();
			refresh = false;
		}
	}

	/**
	 * 
	 * 活动列表展示适配器
	 */
	class HDListViewAdapter extends BaseAdapter {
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
			// Rows have no stable ids, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows carry their ViewHolder as the tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.list_item_huodong, null);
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
				holder.btn_post = (Button) convertView
						.findViewById(R.id.btn_post);
				holder.linear_post = (LinearLayout)convertView
						.findViewById(R.id.linear_post);
				convertView.setTag(holder);
			}
			// Final so the click listener below joins the activity of this row, not of whatever
			// the view shows after it is reused.
			final HashMap<String, String> item = data_list.get(position);
			// The image comes from the row's "h4" value; if no bitmap results, the image view is
			// hidden and takes no space.
			Bitmap bm = sett.stringtoBitmap(item.get("h4"));
			if (bm!=null) {
				holder.img_photo.setVisibility(View.VISIBLE);
				BitmapDrawable bd = new BitmapDrawable(bm);
				// On screens 480 pixels wide or narrower the bitmap is set as the background,
				// otherwise as the image content.
				if(mScreenWidth <=480){
					holder.img_photo.setBackgroundDrawable(bd);
				}else{
					holder.img_photo.setImageBitmap(bm);
				}
			} else {
				holder.img_photo.setVisibility(View.GONE);
			}
			holder.txt_name.setText(item.get("name"));
			holder.txt_start_time.setText("开始日期："+item.get("startTime"));
			holder.txt_address.setText("活动地址："+item.get("address"));
			holder.txt_type.setText("活动类型："+item.get("h3"));//活动类型
			// The join area is hidden only for type "2"; because every row uses the same userInfo,
			// rows reused from the pool stay consistent.
			if("2".equals(userInfo.getType())){//若是组织机构管理者，则不能报名
				holder.linear_post.setVisibility(View.GONE);
			}
			holder.btn_post.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!sett.isNetWorkEffect()){
						Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT)
						.show();
						return;
					}
					joinTask = new PostTask();
					// The row's activity id becomes params[0] of PostTask; each tap replaces
					// joinTask, so onDestroy cancels only the latest one.
					joinTask.execute(item.get("id"));
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView img_photo;
		TextView txt_name;
		TextView txt_start_time;
		TextView txt_address;
		TextView txt_type;
		Button btn_post;
		LinearLayout linear_post;
	}

	/**
	 * 加入类
	 * 
	 */
	class PostTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("activityId", params[0]);
			// The join request pairs the activity id with the logged-in user's id.
			map.put("userid", userInfo.getUserID());
			String result = HttpClientGetMsg
					.doPost(Appcontacts.ACTIVITY_JOIN, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
				}
			});
			super.onPostExecute(result);
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			if(data != null){
				// Result "1" means joined, "2" means the user may not join, "0" means already
				// joined; any other value shows no message.
				if("1".equals(data.get("result").toString())){
					Toast.makeText(getActivity(), "报名成功", Toast.LENGTH_SHORT).show();
				}else if("2".equals(data.get("result").toString())){
					Toast.makeText(getActivity(), "非志愿者用户不能报名", Toast.LENGTH_SHORT).show();
				}else if("0".equals(data.get("result").toString())){
					Toast.makeText(getActivity(), "已经报过名", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
