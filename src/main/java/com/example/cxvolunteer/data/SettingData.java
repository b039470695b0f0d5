/*
 * Groups device helpers behind one instance bound to a Context: a network availability check, a
 * loading dialog, Base64 conversion between strings and Bitmaps, and one setting in the default
 * SharedPreferences. The constructor opens those preferences and one editor that setCheckH4
 * reuses. The network check uses the constructor's context, while createLoadingDialog uses the one
 * passed to it.
 */
package com.example.cxvolunteer.data;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.example.cxvolunteer.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class SettingData {

	private Context context = null;

	private SharedPreferences prefs = null;

	private SharedPreferences.Editor editor = null;

	public SettingData(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
	}

	/**
	 * 检测网络状态
	 */
	public boolean isNetWorkEffect() {
		boolean result = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no active network the info object is null, so the method returns false without
		// reading it.
		if (cwjManager.getActiveNetworkInfo() != null) {

			result = cwjManager.getActiveNetworkInfo().isAvailable();

		}
		return result;
	}

	public Dialog createLoadingDialog(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

		// This only blocks outside touches; the dialog keeps its default cancellable setting, so
		// the back key can still dismiss it.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;

	}

	/**
	 * 将字符串转为换成Bitmap对象
	 * 
	 * @param string
	 * @return
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// Malformed Base64 throws and is caught, and bytes that are not an image make
			// decodeByteArray return null; either way the method returns null.
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 将StrImg解码为Bitmap
	 * 
	 * @param picStrInMsg
	 *            StrImg
	 * @return bitmap 解码后的Bitmap
	 */
	public Bitmap decodeImg(String picStrInMsg) {
		Bitmap bitmap = null;
		byte[] imgByte = null;
		InputStream in = null;
		try {

			imgByte = Base64.decode(picStrInMsg, Base64.DEFAULT);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at one eighth of each dimension: an 800x600 image comes back as 100x75, a
			// sixty-fourth of the pixels. stringtoBitmap keeps the full size.
			options.inSampleSize = 8;
			in = new ByteArrayInputStream(imgByte);

			SoftReference softRef = new SoftReference(BitmapFactory
					.decodeStream(in, null, options));
			bitmap = (Bitmap) softRef.get();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 
	 * 将Bitmap转换成字符串
	 */
	public String bitmaptoString(Bitmap bitmap) {

		// 将Bitmap转换成字符串
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value of 100. The DEFAULT flag wraps the Base64
		// output into lines. A null bitmap throws here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	public void setCheckH4(String h4) {
		// Reuses the single editor from the constructor; commit writes synchronously on the
		// calling thread.
		editor.putString("check_h4", h4).commit();
	}

	public String getCheckH4() {
		// Returns "0", not an empty string, when the key was never set. The key lives in the
		// default preferences, apart from UserInfo's h4.
		return prefs.getString("check_h4", "0");
	}

}
