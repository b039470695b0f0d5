/*
 * Hosts the four bottom tabs shown after login and swaps fragments inside fragment_container. The
 * fourth tab's fragment depends on the stored user type: type "1" gets MyInfoFragment, and any
 * other type gets OrgInfoFragment. Only the home fragment is added at start. The others are added
 * the first time their tab is chosen and afterwards are only hidden and shown, so each keeps its
 * state. A back press must be repeated within three seconds to close the screen.
 */
package com.example.cxvolunteer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.cxvolunteer.data.SettingData;
import com.example.cxvolunteer.data.UserInfo;

public class MainActivity extends FragmentActivity{
	
	private Fragment[] fragments;
	private HomeFragment home;
	private HuoDongFragment hd;
	private TeamFragment team;
	private MyInfoFragment myInfo;
	private OrgInfoFragment orgInfo;
	private int index;
	/**
	 * Position in fragments and mTabs of the tab now shown. It starts at 0 to match the home
	 * fragment added in onCreate.
	 */
	private int currentTabIndex;
	private SettingData sett;
	private UserInfo userInfo;
	public static Activity context;
	/**
	 * Time of the last back press that did not exit. Starting at 0 means the first press always
	 * only shows the hint.
	 */
	private long mExitTime = 0; 
	
	private Button[] mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复旧的Fragment，下面重新创建，免得两套叠在一起
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		context = this;
		sett = new SettingData(this);
		userInfo = new UserInfo(this);
		initView();
		home = new HomeFragment();
		hd = new HuoDongFragment();
		team = new TeamFragment();
		myInfo = new MyInfoFragment();
		orgInfo = new OrgInfoFragment();
		// Both branches add the same home fragment; they differ only in the fourth array entry.
		if("1".equals(userInfo.getType()) ){
			fragments = new Fragment[] {home, hd, team, myInfo };
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, home).show(home).commit();
		}else{
			fragments = new Fragment[] {home, hd, team, orgInfo };
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, home).show(home).commit();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!sett.isNetWorkEffect()){
			Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * init components
	 */
	private void initView() {
		mTabs = new Button[5];
		mTabs[0] = (Button) findViewById(R.id.btn_home);
		mTabs[1] = (Button) findViewById(R.id.btn_hd);
		mTabs[2] = (Button) findViewById(R.id.btn_org);
		mTabs[3] = (Button) findViewById(R.id.btn_my);
		// Marks home as selected to match the fragment shown at start.
		mTabs[0].setSelected(true);
	}

	/**
	 * onClick events
	 * @param view
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.btn_org:
			index = 2;
			break;
		case R.id.btn_home:
			index = 0;
			break;
		case R.id.btn_hd:
			index = 1;
			break;
		case R.id.btn_my:
			index = 3;
			break;
		}
		// Clicking the tab already shown skips the transaction. The selection flags below are
		// still reset, which leaves the same tab selected.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// Adds the fragment lazily on its first visit. The check is needed because adding a
			// fragment that is already added throws.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		mTabs[currentTabIndex].setSelected(false);
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
	        if((System.currentTimeMillis()-mExitTime) > 3000){//如果两次按键时间间隔大于3000毫秒，则不退出  
	            Toast.makeText(this, "再按一次退出长兴志愿者", Toast.LENGTH_SHORT).show();  
	            mExitTime = System.currentTimeMillis();//更新mExitTime  
	        } else {  
	            // Example: with the hint at 10 000 ms and the next press at 12 000 ms, the gap is
	            // 2 000 ms, so the screen closes.
	            finish();
	        }
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
