/*
 * Builds the home tab: an auto-advancing carousel of four bundled pictures above a volunteer
 * ranking list, plus two counters filled from the server. onCreateView makes the status bar
 * translucent on KitKat and newer, fills adList, finds the views, starts three AsyncTasks for
 * total time, activity count and the rank list, and then starts a single-thread scheduler for the
 * carousel. The scheduler thread advances currentItem and passes the page change to the main
 * thread through handler, while swipes write currentItem back in onPageSelected; both lock on
 * adViewPager. The rank task swaps rankList and refreshes ServiceListViewAdapter, which draws each
 * row from the keys uname and totalTime.
 */
package com.example.cxvolunteer;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cxvolunteer.data.Appcontacts;
import com.example.cxvolunteer.data.SettingData;
import com.example.cxvolunteer.data.SystemBarTintManager;
import com.example.cxvolunteer.data.UserInfo;
import com.example.cxvolunteer.util.CommParseHandler;
import com.example.cxvolunteer.util.HttpClientGetMsg;
import com.example.cxvolunteer.view.NoScrollListview;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *  志愿者rank 榜fragment
 *
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
	private View homeView;
	private ViewPager adViewPager;
	private List<ImageView> imageViews;
	
	private ServiceListViewAdapter service_adapter;
	private SettingData sett;
	private UserInfo userInfo;
	private NoScrollListview list;
	private RelativeLayout rela_hd;
	private TextView txt_time,txt_hd,tv_date;
	private ProgressBar progressBar1;
	private TotalTimeTask timeTask;
	private TotalHdTask hdCountTask;
	private GetRankListTask rankTask;
	
	private ScheduledExecutorService scheduledExecutorService;
	private int currentItem = 0; // 当前图片的索引号
	/**
	 * One map per carousel picture, holding its image URI under the key head; MyAdapter and
	 * addDynamicView both index it by page position.
	 */
	private ArrayList<HashMap<String, String>> adList=new ArrayList<HashMap<String, String>>();
	/**
	 * Rows for the ranking list; GetRankListTask replaces the whole list rather than editing it in
	 * place.
	 */
	private ArrayList<HashMap<String, String>> rankList=new ArrayList<HashMap<String, String>>();

	/**
	 * Created on the main thread, so handleMessage runs there; ScrollTask only sends an empty
	 * message, and this applies currentItem to the pager, because views must be changed from the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(currentItem);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		homeView = inflater.inflate(R.layout.tab_home, container,false);
		 
		
		sett=new SettingData(getActivity());
		userInfo=new UserInfo(getActivity());
		
		// initAdData must run before startAd, because ScrollTask wraps currentItem by
		// imageViews.size(), and addDynamicView fills that list.
		initWindow();
		initAdData();
		startAd();
		return homeView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}
	
	private void initWindow(){
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {		
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
		tintManager.setStatusBarTintEnabled(true);
		// 使用颜色资源
		tintManager.setStatusBarTintResource(0);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
			Window win = getActivity().getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			// OR sets the flag, and AND with the complement clears only that bit, leaving the
			// other window flags untouched.
			if (on) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
			}
			// The changed params take effect only once they are written back to the window.
			win.setAttributes(winParams);
			
	}	

	/**
	 * Finds every view the later code writes to before starting the three network tasks, since
	 * their onPostExecute methods use txt_time, txt_hd, progressBar1 and service_adapter.
	 */
	private void initAdData(){
		String[] url={
		"assets://ad_1.png",
		"assets://ad_2.png",
		"assets://ad_3.png",
		"assets://ad_4.png",};
		
		adList.clear();
		for(int i=0;i<url.length;i++){
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("head", url[i]);
			adList.add(map);
		}

		progressBar1=(ProgressBar) homeView.findViewById(R.id.progressBar1);
		rela_hd=(RelativeLayout) homeView.findViewById(R.id.rela_hd);
		rela_hd.setOnClickListener(this);
		list=(NoScrollListview) homeView.findViewById(R.id.service_list);
		service_adapter=new ServiceListViewAdapter();
		list.setAdapter(service_adapter);
		
		imageViews = new ArrayList<ImageView>();
		tv_date=(TextView) homeView.findViewById(R.id.tv_date);
		txt_time=(TextView) homeView.findViewById(R.id.txt_time);
		txt_hd=(TextView) homeView.findViewById(R.id.txt_hd);
		adViewPager = (ViewPager) homeView.findViewById(R.id.vp);
		// MyAdapter counts pages from adList but returns views from imageViews, so both lists must
		// stay the same length; addDynamicView, just below, builds one ImageView per adList entry.
		adViewPager.setAdapter(new MyAdapter());
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		addDynamicView();
		timeTask=new TotalTimeTask();
		// Each task posts to the server on a background thread and sets its own view in
		// onPostExecute; the empty string argument is never read.
		timeTask.execute("");
		hdCountTask=new TotalHdTask();
		hdCountTask.execute("");
		rankTask=new GetRankListTask();
		rankTask.execute("");
	}
	
	/**
	 * 添加广告动画显示view
	 */
	private void addDynamicView() {
		// Images load asynchronously with options built from R.drawable.hand, and imageViews keeps
		// adList order, so page i shows picture i.
		for (int i = 0; i < adList.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(adList.get(i).get("head"), imageView, MyApplication.getInstance().getOptions(R.drawable.hand));
			imageViews.add(imageView);
		}
		
	}

	/**
	 * 执行轮播图切换任务
	 */
	private void startAd() {
		// A new executor is made on each onCreateView, which pairs with shutdownNow in
		// onDestroyView.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 1秒后开始，每三秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
	}
	
	@Override
	public void onClick(View v) {
		// Only rela_hd is registered with this listener, and its case performs no action.
		switch(v.getId()){
			case R.id.rela_hd:
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the toast appears each time the tab returns while
		// sett.isNetWorkEffect() reports false.
		if(!sett.isNetWorkEffect()){
			Toast.makeText(getActivity(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute; the argument passed
		// as mayInterruptIfRunning is the task's own isCancelled() value.
		if(timeTask!=null){timeTask.cancel(timeTask.isCancelled());}
		if(hdCountTask!=null){hdCountTask.cancel(hdCountTask.isCancelled());}
		if(rankTask!=null){rankTask.cancel(rankTask.isCancelled());}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图没了就停掉轮播线程，onCreateView 会重新开始
		scheduledExecutorService.shutdownNow();
	}
	
	/**
	 * Posts with no parameters; txt_time keeps its old text when getTotalTime returns null.
	 */
	class TotalTimeTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... arg0) {
			String post_url=Appcontacts.GET_VOLUN_TIME;
			String result=HttpClientGetMsg.doPost(post_url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String totalTime=CommParseHandler.getTotalTime(result);
			if(totalTime!=null){
				txt_time.setText(totalTime);
			}
		}
		
	}
	
	class TotalHdTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... arg0) {
			String post_url=Appcontacts.GET_HD_COUNT;
			HashMap<String, String> map=new HashMap<String, String>();
			// The count request sends the state field with an empty value.
			map.put("state", "");
			String result=HttpClientGetMsg.doPost(post_url,map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String totalCount=CommParseHandler.getTotalHDCount(result);
			if(totalCount!=null){
				txt_hd.setText(totalCount);
			}
		}
		
	}

	class GetRankListTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... arg0) {
			// doInBackground runs off the UI thread, so showing the spinner is posted to the main
			// thread before the blocking request.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressBar1.setVisibility(View.VISIBLE);
				}
			});
			String post_url=Appcontacts.GET_RANK_LIST;
			String result=HttpClientGetMsg.doPost(post_url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Replaces the list the adapter reads only when the parser returns non-null, so a
			// failed request keeps the old list.
			ArrayList<HashMap<String, String>> ranks=CommParseHandler.getRankList(result);
			// The spinner is hidden whether or not the parser returned a list.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressBar1.setVisibility(View.GONE);
				}
			});
			if(ranks!=null){
				rankList=ranks;
				service_adapter.notifyDataSetChanged();
			}
		}
		
	}

	/**
	 * 轮播图切换任务
	 */
	private class ScrollTask implements Runnable {
		public void run() {
				// Locks the same object as onPageSelected, so a timer tick and a swipe do not
				// interleave their writes to currentItem.
				synchronized (adViewPager) {
					// With four images the index cycles 1, 2, 3, then (3+1)%4 = 0 wraps back to
					// the first picture.
					currentItem = (currentItem + 1) % imageViews.size();
					handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
				}
		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps the timer in step with manual swipes: after the user lands on page 2, the next
		 * tick moves to page 3.
		 */
		public void onPageSelected(int position) {
			synchronized (adViewPager) {
				currentItem = position;
			}
			HashMap<String, String> map = adList.get(position);
			tv_date.setText(map.get("name"));
			oldPosition = position;
		}

	}

	/**
	 * 填充ViewPager页面的适配器
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * The page count comes from adList, which has four entries, while the pages themselves
		 * come from imageViews.
		 */
		public int getCount() {
			return adList.size();
		}

		/**
		 * Pages are the ImageViews themselves, so an identity comparison matches a page to its key
		 * object.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void finishUpdate(View arg0) {
		}

		/**
		 * Adds the prebuilt ImageView for this position to the pager; destroyItem removes it again
		 * when the pager drops that page.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = imageViews.get(position);
			((ViewPager) container).addView(iv);

			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
				}
			});
			return iv;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Returning null means no adapter state is saved or restored.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public void startUpdate(View container) {
		}

	}
	
	/**
	 * Caches a row's three TextViews on the row view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView txt_name;
		TextView txt_time;
		TextView txt_num;
	}
	
	private class ServiceListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rankList.size();
		}

		@Override
		public Object getItem(int position) {
			return rankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.list_item_service, null);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_ninck);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Both branches set colors explicitly because a recycled row may still carry the
			// top-three styling; positions 0 to 2 get the badge background and white text.
			if(position<3){
				holder.txt_num.setBackgroundResource(R.drawable.em_unread_count_bg);
				holder.txt_num.setTextColor(Color.WHITE);
			}else{
				holder.txt_num.setBackgroundColor(Color.WHITE);
				holder.txt_num.setTextColor(0xff303030);
			}
			
			HashMap<String, String> map=rankList.get(position);
			// The rank number comes from position, not from the data: the fifth row (position 4)
			// shows 5.
			holder.txt_num.setText(String.valueOf(position+1));
			holder.txt_name.setText(map.get("uname"));
			holder.txt_time.setText(map.get("totalTime"));
			return convertView;
		}

	}


}
