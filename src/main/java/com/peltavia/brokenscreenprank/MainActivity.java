/*
 * Lets the user pick a crack image and a trigger type, then starts CrackService with both choices
 * once the user confirms the how-to-stop dialog, and closes itself. The chosen crack is the
 * ImageView held in selectedCrack, whose tag is the drawable name. Each radio button's tag is the
 * trigger type as a numeric string.
 */
package com.peltavia.brokenscreenprank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.peltavia.brokenscreenprank.service.CrackService;
import com.peltavia.brokenscreenprank.util.AppRater;
import com.supersonicstats.ra45.RAmanager;

public class MainActivity extends Activity {
	public static final String EXTRA_TRIGGER_TYPE = "trigger_type";
	public static final String EXTRA_SELECTED_CRACK = "selected_crack";

	private RadioGroup triggerTypeOption;
	private ImageView selectedCrack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RAmanager.setContentView(this,R.layout.activity_main, true);
		AppRater.app_launched(this);
		init();
	}

	private void init() {
		triggerTypeOption = findViewById(R.id.trigger_type_option);
		// crack1 stays the default choice until crackTypeSelected moves it.
		selectedCrack = findViewById(R.id.crack1);
	}

	public void runPrank(View v) {
		new AlertDialog.Builder(this).setTitle(R.string.how_to_stop).setMessage(R.string.how_to_stop_details)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A radio button must be checked, and its tag must parse as an int;
						// CrackService compares it against its touch trigger value.
						int selectedTriggerType = Integer.parseInt((String) findViewById(triggerTypeOption.getCheckedRadioButtonId()).getTag());
						// CrackService.onStartCommand reads both extras by these same keys.
						startService(new Intent(MainActivity.this, CrackService.class)
								.putExtra(EXTRA_TRIGGER_TYPE, selectedTriggerType)
								.putExtra(EXTRA_SELECTED_CRACK, (String) selectedCrack.getTag()));
						finish();
					}
				}).create().show();
	}

	public void crackTypeSelected(View v) {
		// Resource 0 clears the highlight from the previous choice before the highlight moves to
		// the tapped view.
		selectedCrack.setBackgroundResource(0);
		selectedCrack = (ImageView) v;
		selectedCrack.setBackgroundResource(R.drawable.crack_selected_bg);
	}

	@Override
	public void onBackPressed() {
		// Runs before the default back handling, so it happens on every back press.
		RAmanager.showInterstitial(this, null);
		super.onBackPressed();
	}

}
