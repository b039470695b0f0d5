/*
 * Reuses the shared text page and supplies the safety string as its body.
 */
package com.example.cxvolunteer;

public class SafeActivity extends ProcotolActivity {

	@Override
	protected int getTextId() {
		return R.string.safe;
	}
}
