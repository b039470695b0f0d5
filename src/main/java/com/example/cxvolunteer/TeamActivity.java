/*
 * Shows a paged, pull-to-refresh list of teams fetched from the server, filtered by a team type
 * picked from a drop-down, with a join button on each row. onCreate builds the views and then
 * starts TeamTypeTask, which fills the type lists, and TeamTask, which loads page one. A refresh,
 * a load-more or a type pick resets or advances the page field and starts a new TeamTask, whose
 * onPostExecute fills data_list and recomputes countPages. XListViewAdapter draws data_list, and a
 * row's join button starts a JoinTask that turns the server's result code into a toast.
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

public class TeamActivity extends Activity implements OnRefreshListener{
	
	/** 服务类型*/
	private TextView txt_type;
	/** 查询服务类型 组件 */
	private LinearLayout spinnner;
	/**查询服务类型 子窗口*/
	private MyPopupWindow window;
	/** 加载数据时显示 */
	private ProgressBar load;
	/**
	 * Rows drawn by the adapter; each map is one team from CommParseHandler.getTeamList, read by
	 * the keys organizeName, name, h4, h8, birthday and id.
	 */
	private ArrayList<HashMap<String, String>> data_list = new ArrayList<HashMap<String, String>>();
	
	/** 异步任务 */
	private TeamTypeTask typeTask;
	private TeamTask teamTask;
	private JoinTask joinTask;
	
	private XListViewAdapter adapter;
	private SettingData sett;
	private UserInfo userInfo;
	/**
	 * Shown when a join request starts and dismissed in JoinTask.onPostExecute.
	 */
	private Dialog loadingDialog;
	
	private RefreshListView list;
	private int mScreenWidth;
	private int mScreenHeight;
	
	/**
	 * Parallel lists: index i of the names matches index i of the ids, and index 0 is the
	 * catch-all entry with an empty id.
	 */
	private List<String> mItems_type;
	private List<String> mItems_type_ids;
	
	/**
	 * page is 1-based and is read by the next TeamTask; rows is the page size sent to the server;
	 * countPages stays 0 until a list response parses.
	 */
	private int page = 1;
	private int rows = 20;
	private int countPages = 0;
	
	/**
	 * Empty until a type is picked in the popup; sent with every TeamTask request.
	 */
	private String typeId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);
		sett = new SettingData(this);
		userInfo = new UserInfo(this);
		loadingDialog = sett.createLoadingDialog(this);
		
		//获得屏幕的尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width later decides how a team photo is drawn in getView.
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		
		// Views must exist before initData, because the tasks started there use load, list and
		// adapter in onPostExecute.
		initViews();
		initData();
	}
	
	private void initData() {		
		mItems_type = new ArrayList<String>();
		mItems_type_ids = new ArrayList<String>();
		// The seed entry goes in first so server types are appended after it and both lists stay
		// aligned.
		mItems_type.add("服务类型");
		mItems_type_ids.add("");
		
		typeTask = new TeamTypeTask();
		typeTask.execute("");
		
		teamTask = new TeamTask();
		// The team list does not wait for the type list, so the first request goes out with an
		// empty typeId and an empty name filter.
		teamTask.execute("");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(sett.isNetWorkEffect()==false){
			load.setVisibility(View.GONE);
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	private void initViews() {
		load = (ProgressBar) findViewById(R.id.load);
		
		spinnner = (LinearLayout) findViewById(R.id.spinnner);
		txt_type = (TextView) findViewById(R.id.textView1);
		
		list = (RefreshListView) findViewById(R.id.list);
		adapter = new XListViewAdapter();
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);

		
	}
	
	/** 控件点击事件 */
	public void OnClick(View v){
		switch(v.getId()){
			// 返回
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_tservice_type:
				// The popup is rebuilt on each click from the current lists, so types that arrive
				// after the first click appear the next time it is opened.
				if(mItems_type != null && mItems_type_ids != null){
					window = new MyPopupWindow(this, spinnner.getWidth(), mItems_type);
					window.showAsDropDown(spinnner, 0, 0);
					window.setOnItemClickListener(new MyListAdapter.onItemClickListener() {						
						@Override
						public void click(int position, View view) {
							txt_type.setText(mItems_type.get(position));
							typeId = mItems_type_ids.get(position);
							// The old rows are cleared and page is reset to 1, so rows for the new
							// type replace the old ones instead of being appended after them.
							data_list.clear();
							adapter.notifyDataSetChanged();
							load.setVisibility(View.VISIBLE);
							
							page = 1;
							teamTask = new TeamTask();
							teamTask.execute("");
						}
					});
				}
				break;
			case R.id.btn_search:
				Intent search = new Intent(TeamActivity.this,SearchTeamActivity.class);
	            startActivity(search);
				break;
		}
	}

	@Override
	public void onDownPullRefresh() {
		if(sett.isNetWorkEffect()==false){
			list.hideHeaderView();
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// Refresh restarts at page 1, which makes TeamTask clear data_list before it adds
			// rows.
			page = 1;
			teamTask = new TeamTask();
			teamTask.execute("");
		}
	}

	@Override
	public void onLoadingMore() {
		if(sett.isNetWorkEffect()==false){
			list.hideFooterView();
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: count 45 with rows 20 gives countPages 3, so pages 2 and 3 load and a further
		// pull only hides the footer. countPages 0 means no list has parsed yet or there are no
		// teams.
		if(countPages==0 || page >= countPages ){
			list.hideFooterView();
			return;
		}else{
			// page is raised before the task starts because doInBackground reads the field when it
			// runs.
			page ++ ;
			teamTask = new TeamTask();
			teamTask.execute("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(typeTask != null){
			typeTask.cancel(typeTask.isCancelled());
		}
		if(teamTask != null){
			teamTask.cancel(teamTask.isCancelled());
		}
		if(joinTask != null){
			joinTask.cancel(joinTask.isCancelled());
		}
	}
	
	/**
	 * 获得组织类型任务
	 */
	class TeamTypeTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Posts with no parameters; the reply is parsed on the UI thread.
			String result = HttpClientGetMsg.doPost(Appcontacts.ORG_TYPE);
			return result;
		}

		protected void onPostExecute(
				String result) {
			super.onPostExecute(result);
			HashMap<String, Object> data = JsonUtil
					.parseJsonFinal(result);
			if (data != null) {
				// The "organizeType" entry is a list of maps; each name and id is appended to the
				// matching list in the same order.
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> data_result = (ArrayList<HashMap<String, String>>) data
						.get("organizeType");
				if (data_result != null && data_result.size() > 0) {
					for (HashMap<String, String> map : data_result) {
						mItems_type.add(map.get("name"));
						mItems_type_ids.add(map.get("id"));
					}
				}
			}

		}
	}
	
	/**
	 * 获得团队列表任务
	 */
	class TeamTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
            // The request carries page and rows as strings, a fixed state of "1", the current
            // typeId and params[0] as the name filter, which is always "" from this activity.
            HashMap<String, String> map = new HashMap<String, String>();
    		map.put("page", Tools.formatString(page));
    		map.put("rows", Tools.formatString(rows));
    		map.put("state", "1");
    		map.put("typeId", typeId);
    		map.put("organizeName",params[0]);
    		String result = HttpClientGetMsg.doPost(Appcontacts.TEAM, map);
			return result;
		}

		protected void onPostExecute(
				String result) {
			// The progress bar is hidden whether or not the reply parses.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					load.setVisibility(View.GONE);
				}
			});
			super.onPostExecute(result);
			HashMap<String, Object> data = CommParseHandler.getTeamList(result);
			if(data != null){
    			int count = Integer.valueOf(data.get("count").toString());
    			// Page 1 replaces the list after a first load, a refresh or a new filter; later
    			// pages append.
    			if(page == 1){
    				data_list.clear();
    			}
    			@SuppressWarnings("unchecked")
                ArrayList<HashMap<String, String>> datalist = (ArrayList<HashMap<String, String>>) data.get("list");
    			if(datalist != null && datalist.size() >0){
    				for(HashMap<String, String> map:datalist){
    					//插入数据
    					data_list.add(map);
    				}
    			}else{
    				// Shown whenever a parsed page has no rows, including a later page.
    				Toast.makeText(TeamActivity.this, "暂无团队", Toast.LENGTH_SHORT).show();
    			}
    			//设置分页
    			int c_page = count%rows;
    			if( c_page == 0 ){
    				countPages = count / rows ;
    			}else{
    				countPages = count /rows + 1;
    			}
    			adapter.notifyDataSetChanged();
            }else if(page > 1){
    			page --;//加载失败，下次还取这一页
            }
			// Both indicators are hidden so whichever gesture started the request ends its
			// animation.
			list.hideHeaderView();
			list.hideFooterView();
			
		}
	}
	
	/**
	 *  申请加入组织
	 */
	class JoinTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
    		// The team id comes from the clicked row and the user id from the stored UserInfo.
    		map.put("organizeId", params[0]);
    		map.put("userId", userInfo.getUserID());
    		String result = HttpClientGetMsg.doPost(Appcontacts.ADD_TEAM, map);
			return result;
		}

		@Override
		protected void onPostExecute(
				String result) {
			// Closes the dialog opened by the join button whatever the reply is.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			});

			super.onPostExecute(result);
			HashMap<String, Object> data = JsonUtil
					.parseJsonFinal(result);
			// Result codes map to messages: 1 joined, 2 already in a team, -1 server error, 3 the
			// joined team is not yet reviewed, 4 repeat request to the same team, 5 already
			// applied to another team, 6 rejected before. Any other code shows nothing.
			if (data != null) {
				if ("1".equals(data.get("result").toString())) {
					Toast.makeText(TeamActivity.this, "加入成功", Toast.LENGTH_SHORT).show();
				} else if ("2".equals(data.get("result").toString())) {
					Toast.makeText(TeamActivity.this, "已有加入的组织", Toast.LENGTH_SHORT).show();
				} else if ("-1".equals(data.get("result").toString())) {
					Toast.makeText(TeamActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
				} else if ("3".equals(data.get("result").toString())) {
					Toast.makeText(TeamActivity.this, "加入的组织未审核", Toast.LENGTH_SHORT).show();
				} else if ("4".equals(data.get("result").toString())) {
					Toast.makeText(TeamActivity.this, "无法重复申请加入同一组织", Toast.LENGTH_SHORT).show();
				} else if ("5".equals(data.get("result").toString())) {
					Toast.makeText(TeamActivity.this, "无法重复申请(申请过一个组织,无法再申请加入其它组织)", Toast.LENGTH_SHORT).show();
				} else if ("6".equals(data.get("result").toString())) {
					Toast.makeText(TeamActivity.this, "曾被组织拒绝", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	
	
	/**
	 * Reads data_list directly, so every change to that list is followed by notifyDataSetChanged
	 * on the UI thread.
	 */
	class XListViewAdapter extends BaseAdapter{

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

			ViewHolder holder;
			
			// A recycled row gets its cached views from the tag. A new row is inflated from
			// list_item_huodong and its views are looked up once and stored in a ViewHolder.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				
				holder = new ViewHolder();
				convertView = View.inflate(TeamActivity.this,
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
				convertView.setTag(holder);
				
				holder.btn_post = (Button) convertView
						.findViewById(R.id.btn_post);
				holder.linear_post = (LinearLayout)convertView.
						findViewById(R.id.linear_post);
				
			}
			
			final HashMap<String, String> item = data_list.get(position);
			
			holder.img_photo.setVisibility(View.VISIBLE);
			// h4 holds an image as a string, turned into a Bitmap by sett.stringtoBitmap. Screens
			// up to 480 px wide draw it as the background and wider screens as the image content.
			// An empty h4 falls back to the hand drawable.
			if(!"".equals(item.get("h4"))){
				Bitmap bm = sett.stringtoBitmap(item.get("h4"));
				BitmapDrawable bd = new BitmapDrawable(bm);
				if( mScreenWidth <= 480 ){
					holder.img_photo.setImageDrawable(null);//复用的行可能还留着默认图
					holder.img_photo.setBackgroundDrawable(bd);
				}else{
					holder.img_photo.setImageBitmap(bm);
				}
			} else{
				holder.img_photo.setBackgroundDrawable(null);//复用的行可能还留着照片背景
				holder.img_photo.setImageResource(R.drawable.hand);
			}
			
			holder.txt_name.setText(item.get("organizeName"));
			holder.txt_start_time.setText("团队管理员："+item.get("name"));
			holder.txt_address.setText("团队成员："+item.get("h8")+"人");
			holder.txt_type.setText("团队成立时间："+item.get("birthday"));
			
			/**组织不能申请加入组织**/
			if("2".equals(userInfo.getType())){
				holder.linear_post.setVisibility(View.GONE);
			}
			
			holder.btn_post.setText("    申请加入    ");
			// The listener is set on every bind so a recycled button captures this row's item;
			// otherwise a click would apply to the team the row showed before.
			holder.btn_post.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (sett.isNetWorkEffect() == false) {
						Toast.makeText(TeamActivity.this, "网络异常，请检查网络连接",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (loadingDialog != null) {
							loadingDialog.show();
						}
						joinTask = new JoinTask();
						joinTask.execute(item.get("id"));
					}
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's views so they are looked up only when the row is first inflated.
	 */
	static class ViewHolder{
		TextView txt_name;
		TextView txt_start_time;
		TextView txt_address;
		TextView txt_type;
		ImageView img_photo;
		Button btn_post;
		LinearLayout linear_post;
	}
}
