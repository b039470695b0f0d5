/*
 * Menu screen for organisations whose buttons each open one screen: activities, volunteers,
 * organisation info, sign-ups, activity checks and volunteer checks. It stores itself in the
 * static content field on creation. Back must be pressed twice within three seconds to close it.
 */
package com.example.cxvolunteer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

public class MainOrganizeActivity extends Activity {
	public static Activity content = null;
	private long mExitTime = 0; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_organize);
		content = this;
	}

	/**
	 * Shared click handler for the menu buttons, matched by view id. Ids not listed here do
	 * nothing.
	 */
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.imb_activity:
			Intent huodong = new Intent(this, HuoDongActivity.class);
			startActivity(huodong);
			break;
		case R.id.imb_team:
			Intent team = new Intent(this, VolunteerActivity.class);
			startActivity(team);
			break;
		case R.id.imb_my_info:
			Intent myInfo = new Intent(this, OrgInfoActivity.class);
			startActivity(myInfo);
			break;
		case R.id.imb_activty_come:
			//志愿者报名
			Intent come = new Intent(this, HuoDongZMActivity.class);
			startActivity(come);
			break;
		case R.id.imb_activity_check:
			Intent activityCheck = new Intent(this,HuoDongCheckActivity.class);
			startActivity(activityCheck);
			break;
		case R.id.imb_new:
			//志愿者审核
			Intent volunteerCheck = new Intent(this,VolunteerCheckActivity.class);
			startActivity(volunteerCheck);
			break;
		}
	}
	  /*** 
     * 重写 onKeyDown 
     */  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
              
            // mExitTime starts at 0, so the first back press always gets the hint. Each hint
            // restarts the three-second window.
            if((System.currentTimeMillis()-mExitTime) > 3000){//如果两次按键时间间隔大于3000毫秒，则不退出  
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();  
                mExitTime = System.currentTimeMillis();//更新mExitTime  
            } else {  
                finish();
            }  
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
}
