/*
 * Reuses the shared text page and supplies the score string as its body.
 */
package com.example.cxvolunteer;

public class ScoreActivity extends ProcotolActivity {

	@Override
	protected int getTextId() {
		return R.string.score;
	}
}
