/*
 * Searches volunteer organizations by the name typed into the edit box, shows the results page by
 * page in a pull-to-refresh list, and lets the user ask to join an organization from its row. The
 * search button and the pull-down gesture reset page to 1 and start a TeamTask, whose result
 * clears or extends data_list, recomputes countPages and hides the list's header and footer.
 * onLoadingMore asks for the next page only while page is below countPages. Each row's join button
 * starts a JoinTask with that row's id and the current user id, and the server's result code is
 * shown as a toast.
 */
package com.example.cxvolunteer;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 搜索组织类
 *
 */
public class SearchTeamActivity extends BaseActivity implements OnRefreshListener{

	private SettingData sett;
	private int mScreenWidth;
	private int mScreenHeight;
	private UserInfo userInfo;
	
	private XListViewAdapter adapter;
	private RefreshListView list;
	/**
	 * Page most recently requested, starting at 1; TeamTask sends it to the server and reads it
	 * again in onPostExecute to decide between replacing and appending rows.
	 */
	private int page=1;
	private int rows=20;
	/**
	 * Total page count computed from the server's count after each successful load; 0 until the
	 * first successful search, and also when a search finds nothing.
	 */
	private int countPages=0;
	//------------dialog------------
	private Dialog loadingDialog;
	//------------------------------
	private EditText edit;
	
	/**
	 * Backing list shared by the adapter and TeamTask; it is only changed in onPostExecute, which
	 * runs on the UI thread, followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> data_list=new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_team);
		sett=new SettingData(this);
		userInfo=new UserInfo(this);
		loadingDialog=sett.createLoadingDialog(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		initViews();
	}
	
	private void initViews() {
		edit=(EditText) findViewById(R.id.edit);
		list=(RefreshListView) findViewById(R.id.list);
		adapter=new XListViewAdapter();
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);
	}
	
	/**
	 * Handles clicks by view id: back closes the screen, and search checks the network and a
	 * non-empty name before loading the first page.
	 */
	public void OnClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:
			if(!sett.isNetWorkEffect()){
				Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			}else {
				if(edit.getText().toString().equals("")){
					Toast.makeText(this, "请输入组织名称", Toast.LENGTH_SHORT).show();
				}else {
					if(loadingDialog!=null){
						loadingDialog.show();
					}
					// Resetting to page 1 makes onPostExecute clear the old results instead of
					// appending to them.
					page=1;
					teamTask=new TeamTask();
					teamTask.execute("");
				}
			}
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(teamTask!=null){
			teamTask.cancel(teamTask.isCancelled());
		}
		if(joinTask!=null){
			joinTask.cancel(joinTask.isCancelled());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!sett.isNetWorkEffect()){
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	static class ViewHolder{
		ImageView img_photo;
		TextView txt_name;//名称
		TextView txt_start_time;
		TextView txt_address;
		TextView txt_type;
		Button btn_post;//申请按钮
		LinearLayout linear_post;
	}
	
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
			ViewHolder holder=null;
			if(convertView!=null){
				holder=(ViewHolder)convertView.getTag();
			}else{
				holder=new ViewHolder();
				convertView=View.inflate(SearchTeamActivity.this, R.layout.list_item_huodong, null);
				holder.img_photo=(ImageView)convertView.findViewById(R.id.img_photo);
				holder.txt_name=(TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_start_time=(TextView)convertView.findViewById(R.id.txt_start_time);
				holder.txt_address=(TextView)convertView.findViewById(R.id.txt_address);
				holder.txt_type=(TextView)convertView.findViewById(R.id.txt_type);
				holder.btn_post=(Button)convertView.findViewById(R.id.btn_post);
				holder.linear_post=(LinearLayout) convertView.findViewById(R.id.linear_post);
				convertView.setTag(holder);
			}

			final HashMap<String, String> item=data_list.get(position);
			holder.img_photo.setVisibility(View.VISIBLE);
			//图片
			Bitmap bm=sett.stringtoBitmap(item.get("h4"));
			if(bm!=null){
				BitmapDrawable bd = new BitmapDrawable(bm);
				// Screens 480 px wide or narrower show the picture as the view background, so it
				// is stretched to the view; wider screens set it as the image content.
				if (mScreenWidth <= 480) {
					holder.img_photo.setBackgroundDrawable(bd);
				} else {
					holder.img_photo.setImageBitmap(bm);
				}
			}else{
				holder.img_photo.setVisibility(View.GONE);
			}
			holder.txt_name.setText(item.get("organizeName"));
			holder.txt_start_time.setText("组织管理员："+item.get("name"));
			holder.txt_address.setText("组织成员："+item.get("h8")+"人");
			holder.txt_type.setText("组织成立时间："+item.get("birthday"));
			
			// Users whose type is "2" get no join button area on any row.
			if("2".equals(userInfo.getType())){
				holder.linear_post.setVisibility(View.GONE);
			}
			holder.btn_post.setText("    申请加入    ");
			holder.btn_post.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!sett.isNetWorkEffect()){
						Toast.makeText(SearchTeamActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
					}else {
						if(loadingDialog!=null){
							loadingDialog.show();
						}
						joinTask=new JoinTask();
						// The row's "id" becomes the organizeId of the join request; item is final
						// so the listener keeps the map for the row it was bound to.
						joinTask.execute(item.get("id"));
					}
				}
			});
			return convertView;
		}
		
	}

	private TeamTask teamTask;
	class TeamTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map =new HashMap<String, String>();
			// Request parameters: page and rows are formatted by Tools.formatString, state is
			// fixed at "1", typeId is left empty, and the name is read from the edit box when the
			// task runs, not when it was started.
			map.put("page",Tools.formatString(page));
			map.put("rows",Tools.formatString(rows));
			map.put("state","1");
			map.put("typeId","");
			map.put("organizeName",edit.getText().toString());
			String result=HttpClientGetMsg.doPost(Appcontacts.TEAM, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before parsing, so it closes whether or not the response can
			// be parsed.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(loadingDialog!=null)
						loadingDialog.dismiss();
				}
			});
			super.onPostExecute(result);
			HashMap<String, Object> data =CommParseHandler.getTeamList(result);
			if(data!=null){
				int count=Integer.valueOf(data.get("count").toString());
				if(page==1){
					data_list.clear();
				}
				ArrayList<HashMap<String, String>> datalist=(ArrayList<HashMap<String, String>>)data.get("list");
				if(datalist!=null && datalist.size()>0){
					for (HashMap<String, String> map : datalist) {
						data_list.add(map);
					}
				}else {
					Toast.makeText(SearchTeamActivity.this, "没有搜索到组织", Toast.LENGTH_SHORT).show();
				}
				//计算总页数
				int c_page=count%rows;
				if(c_page==0){
					countPages=count/rows;
				}else {
					countPages=count/rows + 1;
				}
				adapter.notifyDataSetChanged();
			}else if(page>1){
				page--;//加载失败，下次还取这一页
			}
			// Both indicators are hidden because either a pull-down or a load-more can have
			// started this task.
			list.hideHeaderView();
			list.hideFooterView();
		}
	}

	@Override
	public void onDownPullRefresh() {
		if(!sett.isNetWorkEffect()){
			list.hideHeaderView();
			Toast.makeText(SearchTeamActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}else {
			// Pull-to-refresh repeats the current search from page 1 but, unlike the search
			// button, does not show the loading dialog.
			if(edit.getText().toString().equals("")){
				list.hideHeaderView();
				Toast.makeText(this, "请输入组织名称", Toast.LENGTH_SHORT).show();
			}else {
				page=1;
				teamTask=new TeamTask();
				teamTask.execute("");
			}
		}
	}

	@Override
	public void onLoadingMore() {
		if(!sett.isNetWorkEffect()){
			list.hideFooterView();
			Toast.makeText(SearchTeamActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}else {
			// With no known page count there is nothing more to load, so the footer is only
			// hidden.
			if(countPages==0){
				list.hideFooterView();
			}else {
				// Example: with countPages 3, load-more fetches pages 2 and 3, then stops at page
				// 3.
				if(page<countPages){
					page++;
					teamTask=new TeamTask();
					teamTask.execute("");
				}else {
					list.hideFooterView();
				}
			}
		}
	}
	
	private JoinTask joinTask;
	class JoinTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map =new HashMap<String, String>();
			map.put("organizeId",params[0]);
			map.put("userId",userInfo.getUserID());
			String result=HttpClientGetMsg.doPost(Appcontacts.ADD_TEAM, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(loadingDialog!=null)
						loadingDialog.dismiss();
				}
			});
			super.onPostExecute(result);
			// The "result" code is mapped to a message: 1 joined, 2 already in an organization, -1
			// server error, 3 organization not yet approved, 4 and 5 repeat applications, 6
			// previously refused; any other code shows nothing.
			HashMap<String, Object> data = JsonUtil.parseJsonFinal(result);
			if(data!=null){
				if ("1".equals(data.get("result").toString())){   
					Toast.makeText(SearchTeamActivity.this, "加入成功", Toast.LENGTH_SHORT).show();
				}else if("2".equals(data.get("result").toString())){
					Toast.makeText(SearchTeamActivity.this, "已有加入的组织", Toast.LENGTH_SHORT).show();
				}else if("-1".equals(data.get("result").toString())){
					Toast.makeText(SearchTeamActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
				}else if("3".equals(data.get("result").toString())){
					Toast.makeText(SearchTeamActivity.this, "加入的组织未审核", Toast.LENGTH_SHORT).show();
				}else if("4".equals(data.get("result").toString())){
					Toast.makeText(SearchTeamActivity.this, "无法重复申请加入同一组织", Toast.LENGTH_SHORT).show();
				}else if("5".equals(data.get("result").toString())){
					Toast.makeText(SearchTeamActivity.this, "无法重复申请(指申请过一个组织,无法再申请加入其它组织)", Toast.LENGTH_SHORT).show();
				}else if("6".equals(data.get("result").toString())){
					Toast.makeText(SearchTeamActivity.this, "曾被组织拒绝", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
}
