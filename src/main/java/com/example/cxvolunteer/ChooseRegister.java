/*
 * Shows a screen where the user picks personal or organization registration, opens the matching
 * registration activity on top of it, and closes itself when the back button is pressed.
 */
package com.example.cxvolunteer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.cxvolunteer.data.SettingData;

public class ChooseRegister extends BaseActivity{
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static Activity content=null;
	private SettingData sett;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content=this;
		sett=new SettingData(this);
		setContentView(R.layout.activity_choose_register);		
	}
	
	public void OnClick(View v){
		switch(v.getId()){
			case R.id.btn_personl:
				Intent register_personal=new Intent(ChooseRegister.this,PersonalRegisterActivity.class);
				startActivity(register_personal);
				break;
			case R.id.btn_org:
				Intent register_organize=new Intent(ChooseRegister.this,OrganizeRegisterActivity.class);
				startActivity(register_organize);
				break;
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
		}
	}

}
