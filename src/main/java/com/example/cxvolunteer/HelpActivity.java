/*
 * Reuses the shared text page and supplies the help string as its body.
 */
package com.example.cxvolunteer;

public class HelpActivity extends ProcotolActivity {

	@Override
	protected int getTextId() {
		return R.string.help;
	}
}
