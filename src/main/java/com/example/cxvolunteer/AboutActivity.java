/*
 * Shows the about text in the shared text page by overriding only its body resource.
 */
package com.example.cxvolunteer;

public class AboutActivity extends ProcotolActivity {

	@Override
	protected int getTextId() {
		return R.string.about;
	}
}
