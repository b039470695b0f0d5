/*
 * Shared text page: onCreate writes the activity title into txt_title and the string resource from
 * getTextId into txt_content, so subclasses override only getTextId.
 */
package com.example.cxvolunteer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 用户协议；帮助、安全、积分和关于页面沿用此页面，只换正文
 */
public class ProcotolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		((TextView) findViewById(R.id.txt_title)).setText(getTitle());
		((TextView) findViewById(R.id.txt_content)).setText(getTextId());
	}

	/** 页面正文 */
	protected int getTextId() {
		return R.string.procotol;
	}

	/**
	 * Only btn_back is handled; any other id does nothing.
	 */
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
