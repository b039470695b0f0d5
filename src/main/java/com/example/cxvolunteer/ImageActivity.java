/*
 * Picture screen that reads a stored image string from SettingData, converts it with
 * stringtoBitmap and shows the resulting Bitmap in the layout's only ImageView.
 */
package com.example.cxvolunteer;

import android.os.Bundle;
import android.widget.ImageView;

import com.example.cxvolunteer.data.SettingData;

/**
 * 查看活动大图
 */
public class ImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		SettingData sett = new SettingData(this);
		ImageView img = (ImageView) findViewById(R.id.img);
		img.setImageBitmap(sett.stringtoBitmap(sett.getCheckH4()));
	}
}
