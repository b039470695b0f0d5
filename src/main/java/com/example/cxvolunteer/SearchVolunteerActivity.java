/*
 * Searches members by the name typed into the edit box and shows them page by page in a
 * pull-to-refresh list of read-only rows. The search button and pull-down reset page to 1 and
 * start a VolunteerTask, which sends the current user id as parentId together with the name.
 * onPostExecute clears data_list for page 1 or appends otherwise, recomputes countPages and hides
 * both refresh indicators. onLoadingMore requests the next page only while page is below
 * countPages, and a failed load-more steps page back so the same page is retried.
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
import com.example.cxvolunteer.util.Tools;
import com.example.cxvolunteer.view.OnRefreshListener;
import com.example.cxvolunteer.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索成员类
 *
 */
public class SearchVolunteerActivity extends BaseActivity implements OnRefreshListener{

	private SettingData sett;
	private int mScreenWidth;
	private int mScreenHeight;
	private UserInfo userInfo;
	
	private ArrayList<HashMap<String, String>> data_list=new ArrayList<HashMap<String, String>>();
	private XListViewAdapter adapter;
	private RefreshListView list;
	/**
	 * Page most recently requested, starting at 1; page 1 results replace data_list, later pages
	 * are appended.
	 */
	private int page=1;
	private int rows=20;
	/**
	 * Total pages from the last successful response; 0 means nothing more can be loaded.
	 */
	private int countPages=0;
	//------------dialog------------
	private Dialog loadingDialog;
	//------------------------------
	private EditText edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_volunteer);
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
	 * Back closes the screen; search needs a working network and a non-empty name, then loads page
	 * 1 with the loading dialog shown.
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
					Toast.makeText(this, "请输入成员姓名", Toast.LENGTH_SHORT).show();
				}else {
					if(loadingDialog!=null){
						loadingDialog.show();
					}
					page=1;
					volunteerTask=new VolunteerTask();
					volunteerTask.execute("");
				}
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
			Toast.makeText(SearchVolunteerActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}else {
			// Pull-down repeats the search from page 1 without showing the loading dialog.
			if(edit.getText().toString().equals("")){
				list.hideHeaderView();
				Toast.makeText(this, "请输入成员姓名", Toast.LENGTH_SHORT).show();
			}else {
				page=1;
				volunteerTask=new VolunteerTask();
				volunteerTask.execute("");
			}
		}
	}

	@Override
	public void onLoadingMore() {
		if(!sett.isNetWorkEffect()){
			list.hideFooterView();
			Toast.makeText(SearchVolunteerActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}else {
			// No page count yet, or zero results, so load-more only hides its footer.
			if(countPages==0){
				list.hideFooterView();
			}else {
				if(page<countPages){
					page++;
					volunteerTask=new VolunteerTask();
					volunteerTask.execute("");
				}else {
					list.hideFooterView();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(volunteerTask!=null){
			volunteerTask.cancel(volunteerTask.isCancelled());
		}
	}

	static class ViewHolder{
		ImageView img_photo;
		TextView txt_name;//名称
		TextView txt_start_time;
		TextView txt_address;
		TextView txt_type;
		Button btn_post;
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
				convertView=View.inflate(SearchVolunteerActivity.this, R.layout.list_item_huodong, null);
				holder.img_photo=(ImageView)convertView.findViewById(R.id.img_photo);
				holder.txt_name=(TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_start_time=(TextView)convertView.findViewById(R.id.txt_start_time);
				holder.txt_address=(TextView)convertView.findViewById(R.id.txt_address);
				holder.txt_type=(TextView)convertView.findViewById(R.id.txt_type);
				holder.btn_post=(Button)convertView.findViewById(R.id.btn_post);
				holder.linear_post=(LinearLayout) convertView.findViewById(R.id.linear_post);
				convertView.setTag(holder);
			}
			// Members cannot be acted on here, so the button area is hidden on every row,
			// including reused ones.
			holder.linear_post.setVisibility(View.GONE);

			HashMap<String, String> item=data_list.get(position);
			holder.img_photo.setVisibility(View.VISIBLE);
			//图片
			if(!"".equals(item.get("h4"))){
				Bitmap bm =sett.stringtoBitmap(item.get("h4"));
				BitmapDrawable bd = new BitmapDrawable(bm);
				if (mScreenWidth <= 480) {
					holder.img_photo.setImageDrawable(null);//复用的行可能还留着默认图
					holder.img_photo.setBackgroundDrawable(bd);
				} else {
					holder.img_photo.setImageBitmap(bm);
				}
			}else{
				holder.img_photo.setBackgroundDrawable(null);//复用的行可能还留着照片背景
				holder.img_photo.setImageResource(R.drawable.my_header);
			}
			holder.txt_name.setText("姓名："+item.get("name"));
			String sex="";
			// The sex code "0" shows 女 and "1" shows 男; any other value leaves the label blank.
			if ("0".equals(item.get("sex"))) {
				sex="女";
			}else if ("1".equals(item.get("sex"))) {
				sex="男";
			}
			holder.txt_start_time.setText("性别："+sex);
			holder.txt_address.setText("联系方式："+item.get("phone"));
			holder.txt_type.setText("地址："+item.get("address"));
			return convertView;
		}
		
	}
	
	private VolunteerTask volunteerTask;
	class VolunteerTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map =new HashMap<String, String>();
			// Parameters: page and rows formatted by Tools.formatString, state fixed at "1",
			// parentId set to the current user's id, the typed name, and sex left empty.
			map.put("page",Tools.formatString(page));
			map.put("rows",Tools.formatString(rows));
			map.put("state","1");
			map.put("parentId",userInfo.getUserID());
			map.put("name",edit.getText().toString());
			map.put("sex","");
			String result=HttpClientGetMsg.doPost(Appcontacts.FIND_VOLUNTEER, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissing first closes the dialog even when the response cannot be parsed.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(loadingDialog!=null)
						loadingDialog.dismiss();
				}
			});
			super.onPostExecute(result);
			HashMap<String, Object> data =CommParseHandler.getVolunteerList(result);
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
					Toast.makeText(SearchVolunteerActivity.this, "没有搜索到成员", Toast.LENGTH_SHORT).show();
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
				// onLoadingMore had already incremented page, so stepping back makes the next
				// scroll retry the page that failed.
				page--;//加载失败，下次还取这一页
			}
			// Either gesture may have started the task, so both header and footer are hidden after
			// every response.
			list.hideHeaderView();
			list.hideFooterView();
		}
	}

}
