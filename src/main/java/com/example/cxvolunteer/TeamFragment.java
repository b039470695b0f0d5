/*
 * Shows a paged, pull-to-refresh list of volunteer organizations, lets the user filter the list by
 * service type, and sends requests to join an organization. On creation it starts two background
 * requests: one appends service-type names and ids to two parallel lists, and one loads the first
 * page of organizations. The shared fields page, typeId and countPages are read by the loading
 * task and changed by the refresh, load-more and type-picker handlers. Each handler sets these
 * fields before it starts a new task. A join tap posts the row's organization id with the current
 * user id and maps the numeric result code to a toast.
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
import com.example.cxvolunteer.view.MyListAdapter;
import com.example.cxvolunteer.view.MyPopupWindow;
import com.example.cxvolunteer.view.OnRefreshListener;
import com.example.cxvolunteer.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 志愿者组织界面
 * 
 */
public class TeamFragment extends Fragment implements OnRefreshListener,
		OnClickListener {

	private View teamView;
	private ImageButton btn_menu,btn_search;
	private RefreshListView list;
	private TeamListViewAdapter adapter;
	/**
	 * Backing data for the adapter; each map is one organization row as returned by the parser,
	 * and it is cleared on page 1 and appended to on later pages.
	 */
	private ArrayList<HashMap<String, String>> team_list = new ArrayList<HashMap<String, String>>();
	private Button btn_service_type;
	private ProgressBar load;
	private LinearLayout spinnner;
	private TextView txt_type;
	private MyPopupWindow window;
	/**
	 * Kept in parallel: the type name at index i pairs with the request id at index i, so a popup
	 * position indexes both lists.
	 */
	private List<String> mItems_type,mItems_type_ids;
	private SettingData sett;
	private TeamTypeTask typeTask;
	private TeamTask teamTask;
	private Dialog loadingDialog;
	/**
	 * page is 1-based, rows is the fixed page size sent to the server, and countPages stays 0
	 * until a successful response reports a total count.
	 */
	private int page = 1, rows = 20, countPages = 0;
	/**
	 * Empty until a service type is picked; it is sent as the typeId filter on every organization
	 * request.
	 */
	private String typeId = "";
	private JoinTask joinTask;
	private int mScreenWidth,mScreenHeight;
	private UserInfo userInfo;
	
	private MyButtonPopwindow myButtonPopwindow;
	private View buttonPopView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		teamView = inflater.inflate(R.layout.activity_team, container, false);
		sett = new SettingData(getActivity());
		userInfo=new UserInfo(getActivity());
		// The dialog is created once here and shown while a join request runs; onDestroy dismisses
		// it.
		loadingDialog = sett.createLoadingDialog(getActivity());

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		initViews();
		initData();
		return teamView;
	}

	private void initData(){
		mItems_type=new ArrayList<String>();
		mItems_type_ids=new ArrayList<String>();
		// Position 0 is the placeholder label paired with an empty id, so choosing it sets typeId
		// back to "".
		mItems_type.add("服务类型");
		mItems_type_ids.add("");
		typeTask=new TeamTypeTask();
		typeTask.execute("");
		
		teamTask=new TeamTask();
		// Every execute call in this fragment passes "", so the organizeName parameter is always
		// empty.
		teamTask.execute("");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only hides the spinner and warns; the tasks started in onCreateView still run and will
		// fail on their own.
		if(!sett.isNetWorkEffect()){
			load.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	private void initViews() {
		btn_menu = (ImageButton) teamView.findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);
		btn_search=(ImageButton) teamView.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		// User type "1" gets the search button in place of the menu; any other type gets the menu,
		// which opens the popup built below.
		if("1".equals(userInfo.getType())){
			btn_search.setVisibility(View.VISIBLE);
			btn_menu.setVisibility(View.GONE);
		}else{
			btn_menu.setVisibility(View.VISIBLE);
			btn_search.setVisibility(View.GONE);
		}
		
		btn_service_type = (Button) teamView.findViewById(R.id.btn_tservice_type);
		btn_service_type.setOnClickListener(this);
		load = (ProgressBar) teamView.findViewById(R.id.load);
		spinnner = (LinearLayout) teamView.findViewById(R.id.spinnner);
		txt_type = (TextView) teamView.findViewById(R.id.textView1);

		list = (RefreshListView) teamView.findViewById(R.id.list);
		adapter = new TeamListViewAdapter();
		list.setAdapter(adapter);
		list.setOnRefreshListener(this);
		
		
		// The popup's three buttons each dismiss it before starting their activity, so it is not
		// left showing on return.
		myButtonPopwindow=new MyButtonPopwindow(getActivity(),R.layout.dialog_team,null);
		buttonPopView=myButtonPopwindow.getPopWindowView();
		Button btn_member=(Button) buttonPopView.findViewById(R.id.btn_member);
		Button btn_check=(Button) buttonPopView.findViewById(R.id.btn_check);
		Button btn_search=(Button) buttonPopView.findViewById(R.id.btn_search);
		
		btn_member.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				myButtonPopwindow.dismiss();
				Intent activityCheck = new Intent(getActivity(),
						VolunteerActivity.class);
				startActivity(activityCheck);
			}
			
		});
		
		btn_check.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				myButtonPopwindow.dismiss();
				Intent come = new Intent(getActivity(),
						VolunteerCheckActivity.class);
				startActivity(come);
			}
			
		});
		
		btn_search.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				myButtonPopwindow.dismiss();
				Intent come = new Intent(getActivity(),
						SearchTeamActivity.class);
				startActivity(come);
			}
			
		});
	}

	@Override
	public void onDownPullRefresh() {
		if(!sett.isNetWorkEffect()){
			list.hideHeaderView();
			Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}else{
			// Resetting to page 1 makes the task's onPostExecute clear the old rows before adding
			// the fresh ones.
			page = 1;
			teamTask=new TeamTask();
			teamTask.execute("");
		}
	}

	@Override
	public void onLoadingMore() {
		if(!sett.isNetWorkEffect()){
			list.hideFooterView();
			Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}else{
			// Example: with 45 organizations and 20 rows there are 3 pages; from page 3 the else
			// branch only hides the footer. While countPages is 0 no further page is requested.
			if (countPages != 0&&page < countPages) {
				page++;
				teamTask=new TeamTask();
				teamTask.execute("");
			} else {
				list.hideFooterView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			if(myButtonPopwindow.isShowing()){
				myButtonPopwindow.dismiss();
			}else{
				// The anchor is looked up in the activity's view tree by the same id as btn_menu.
				myButtonPopwindow.showAsDropDown(getActivity().findViewById(R.id.btn_menu));
			}
			break;
		case R.id.btn_search:
			Intent come = new Intent(getActivity(),
					SearchTeamActivity.class);
			startActivity(come);
			break;
		case R.id.btn_tservice_type:
			if (mItems_type!=null&&mItems_type_ids!=null) {
				window = new MyPopupWindow(getActivity(), spinnner.getWidth(), mItems_type);
				window.showAsDropDown(spinnner, 0, 0);
				// The listener is attached after the popup is shown, and a new popup is built on
				// each tap from the lists as they stand then, so types that arrive later appear on
				// the next tap.
				window.setOnItemClickListener(new MyListAdapter.onItemClickListener() {
					@Override
					public void click(int position, View view) {
						txt_type.setText(mItems_type.get(position));
						typeId=mItems_type_ids.get(position);
						// Rows are cleared at once so the old filter's results do not show while
						// the new page loads.
						team_list.clear();
						adapter.notifyDataSetChanged();
						load.setVisibility(View.VISIBLE);
						page = 1;
						teamTask=new TeamTask();
						teamTask.execute("");
					}
				});
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so these calls keep the
		// post-execute code from touching views and getActivity() after the fragment is destroyed.
		if(typeTask!=null){
			typeTask.cancel(typeTask.isCancelled());
		}
		if(teamTask!=null){
			teamTask.cancel(teamTask.isCancelled());
		}
		if(joinTask!=null){
			joinTask.cancel(joinTask.isCancelled());
		}
		loadingDialog.dismiss();//任务取消后不会再关闭它
	}
	
	/**
	 * Fetches the organization types and appends each name and id to the parallel lists after the
	 * placeholder entry; on a null parse result the lists keep only the placeholder.
	 */
	class TeamTypeTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result=HttpClientGetMsg.doPost(Appcontacts.ORG_TYPE);
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
				HashMap<String, Object> data=JsonUtil.parseJsonFinal(result);
				if(data!=null){
					// Each map must hold "name" and "id" keys; both are added together so the two
					// lists stay the same length.
					ArrayList<HashMap<String, String>> data_result=(ArrayList<HashMap<String, String>>) data.get("organizeType");
					if(data_result!=null&&data_result.size()>0){
						for (HashMap<String, String> map : data_result) {
							mItems_type.add(map.get("name"));
							mItems_type_ids.add(map.get("id"));
						}
					}
				}
		}
	}

	/**
	 * Posts the current page, rows, typeId and a fixed state of "1" to the organization endpoint.
	 * It then merges the parsed rows into team_list and recomputes countPages from the returned
	 * total.
	 */
	class TeamTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", Tools.formatString(page));
			map.put("rows", Tools.formatString(rows));
			map.put("state", "1");
			map.put("typeId", typeId);
			map.put("organizeName", params[0]);
			String result = HttpClientGetMsg.doPost(Appcontacts.TEAM,
					map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Hides the first-load spinner whether or not the response parses.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					load.setVisibility(View.GONE);
				}
			});
			super.onPostExecute(result);
				HashMap<String, Object> data = CommParseHandler.getTeamList(result);
				if (data != null) {
					int count = Integer.valueOf(data.get("count").toString());
					// Page 1 replaces the list (first load, pull refresh, new type), while a
					// higher page appends.
					if (page == 1) {
						team_list.clear();
					}
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> datalist = (ArrayList<HashMap<String, String>>) data
							.get("list");
					if (datalist != null && datalist.size() > 0) {
						for (HashMap<String, String> map : datalist) {
							team_list.add(map);
						}
					} else {
						Toast.makeText(getActivity(), "暂无组织", Toast.LENGTH_SHORT)
								.show();
					}
					// total pages, rounded up
					int c_page = count % rows;
					// Example: count 45, rows 20 gives remainder 5, so countPages = 2 + 1 = 3;
					// count 40 gives remainder 0, so countPages = 2.
					if (c_page == 0) {
						countPages = count / rows;
					} else {
						countPages = count / rows + 1;
					}
					adapter.notifyDataSetChanged();
				}else if(page>1){
					page--;//加载失败，下次还取这一页
				}
				// Both are hidden on every outcome so neither the refresh header nor the load-more
				// footer stays spinning after a failure.
				list.hideHeaderView();
				list.hideFooterView();
		}
	}

	/**
	 * Binds each organization map to a reused row layout; the join button's listener is replaced
	 * on every bind so it always posts the id of the row's current item.
	 */
	class TeamListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return team_list.size();
		}

		@Override
		public Object getItem(int position) {
			return team_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids because rows have no stable id beyond their index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, so views are looked up only once
			// per row.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.list_item_huodong, null);
				holder.img_photo = (ImageView) convertView
						.findViewById(R.id.img_photo);
				holder.txt_name=(TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_start_time=(TextView) convertView.findViewById(R.id.txt_start_time);
				holder.txt_address=(TextView) convertView.findViewById(R.id.txt_address);
				holder.txt_type=(TextView) convertView.findViewById(R.id.txt_type);
				holder.btn_post = (Button) convertView.findViewById(R.id.btn_post);
				holder.linear_post = (LinearLayout) convertView
						.findViewById(R.id.linear_post);
				convertView.setTag(holder);
			}
			final HashMap<String, String> item = team_list.get(position);
			holder.img_photo.setVisibility(View.VISIBLE);
			// h4 holds the encoded photo string that stringtoBitmap turns into a bitmap; an empty
			// string falls back to the bundled image.
			if(!"".equals(item.get("h4"))){
				Bitmap bm=sett.stringtoBitmap(item.get("h4"));
				BitmapDrawable bd=new BitmapDrawable(bm);
				// On screens 480 pixels wide or narrower the photo is set as the background, and
				// on wider ones as the image content.
				if(mScreenWidth<=480){
					holder.img_photo.setImageDrawable(null);//复用的行可能还留着默认图
					holder.img_photo.setBackgroundDrawable(bd);
				}else{
					holder.img_photo.setImageBitmap(bm);
				}
			}else{
				holder.img_photo.setBackgroundDrawable(null);//复用的行可能还留着照片背景
				holder.img_photo.setImageResource(R.drawable.hand);
			}
			holder.txt_name.setText(item.get("organizeName"));
			holder.txt_start_time.setText("组织管理员："+item.get("name"));
			holder.txt_address.setText("组织成员："+item.get("h8")+"人");
			holder.txt_type.setText("组织成立时间："+item.get("birthday"));
			// User type "2" gets no join row; no branch here sets it back to visible.
			if("2".equals(userInfo.getType())){
				holder.linear_post.setVisibility(View.GONE);
			}
			holder.btn_post.setText("    申请加入    ");
			// The item is captured as final so the click posts the id of the row bound in this
			// call.
			holder.btn_post.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!sett.isNetWorkEffect()) {
						Toast.makeText(getActivity(), "网络异常，请检查网络连接",
								Toast.LENGTH_SHORT).show();
					} else {
						if (loadingDialog != null) {
							loadingDialog.show();
						}
						joinTask=new JoinTask();
						joinTask.execute(item.get("id"));
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Sends the organization id passed to execute together with the stored user id, then closes
	 * the loading dialog and reports the outcome.
	 */
	class JoinTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("organizeId", params[0]);
			map.put("userId", userInfo.getUserID());
			String result = HttpClientGetMsg.doPost(Appcontacts.ADD_TEAM,
					map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			getActivity().runOnUiThread(new Runnable() {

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
			if (data != null) {
				// Known codes: 1 joined, 2 already in an organization, -1 server error, 3
				// organization not yet approved, 4 repeat request to the same organization, 5
				// already applied elsewhere, 6 previously rejected; any other code shows no toast.
				if ("1".equals(data.get("result").toString())) {
					Toast.makeText(getActivity(), "加入成功", Toast.LENGTH_SHORT)
							.show();
				} else if ("2".equals(data.get("result").toString())) {
					Toast.makeText(getActivity(), "已有加入的组织",
							Toast.LENGTH_SHORT).show();
				} else if ("-1".equals(data.get("result").toString())) {
					Toast.makeText(getActivity(), "服务器异常，请稍后重试",
							Toast.LENGTH_SHORT).show();
				}else if ("3".equals(data.get("result").toString())){
					Toast.makeText(getActivity(), "加入的组织未审核",
							Toast.LENGTH_SHORT).show();
				}else if ("4".equals(data.get("result").toString())){
					Toast.makeText(getActivity(), "无法重复申请加入同一组织",
							Toast.LENGTH_SHORT).show();
				}else if ("5".equals(data.get("result").toString())){
					Toast.makeText(getActivity(), "无法重复申请(申请过一个组织,无法再申请加入其它组织)",
							Toast.LENGTH_SHORT).show();
				}else if ("6".equals(data.get("result").toString())){
					Toast.makeText(getActivity(), "曾被组织拒绝",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Caches one row's child views; it is static so it holds no reference to the fragment.
	 */
	static class ViewHolder {
		ImageView img_photo;
		TextView txt_name,txt_start_time,txt_address,txt_type;
		Button btn_post;
		LinearLayout linear_post;
	}
}
