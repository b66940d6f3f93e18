/*
 * Counts app launches in the "apprater" preferences and shows a rating dialog from the second
 * launch on, until the user taps the decline button. app_launched updates the stored counters and
 * passes its editor to showRateDialog, so the decline choice is saved through that same editor.
 */
package com.peltavia.brokenscreenprank.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltavia.brokenscreenprank.R;

public class AppRater {
	private final static String APPRATER_PREF = "apprater";

	private final static String PREF_DONT_SHOW_AGAIN = "dont_show_again";
	private final static String PREF_LAUNCH_COUNT = "launch_count";
	private final static String PREF_FIRST_LAUNCH_TIME = "first_launch_time";

	private final static int DAYS_UNTIL_PROMPT = 0;
	private final static int LAUNCHES_UNTIL_PROMPT = 2;
	
	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(APPRATER_PREF, Context.MODE_PRIVATE); 
		// Once declined, nothing is counted or shown again.
		if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) { return ; }

		SharedPreferences.Editor editor = prefs.edit(); 

		// Increment launch counter
		long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		editor.putLong(PREF_LAUNCH_COUNT, launch_count); 

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong(PREF_FIRST_LAUNCH_TIME, 0);
		// 0 means no first-launch time is stored yet.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(PREF_FIRST_LAUNCH_TIME, date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// With DAYS_UNTIL_PROMPT at 0, the added offset is 0, so launch 1 (count 1) shows
			// nothing and every launch from count 2 on shows the dialog.
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(context, editor);
			}
		}

		// The dialog does not block, so this write runs before the user taps any button.
		editor.apply();                 
	}	

	/**
	 * If editor is null, the decline button only dismisses the dialog.
	 */
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		String appTitle = context.getString(R.string.app_name);
		final Dialog dialog = new Dialog(context); 
		dialog.setTitle(String.format(context.getString(R.string.rate_app), appTitle));

		LinearLayout ll = new LinearLayout(context); 
		ll.setOrientation(LinearLayout.VERTICAL);

		// setPadding takes pixels, so this is 10 px, not density-independent units.
		int margin = 10;
		ll.setPadding(margin, margin, margin, margin);

		TextView tv = new TextView(context); 
		tv.setText(String.format(context.getString(R.string.rate_app_details_text), appTitle));
		tv.setWidth(240); 
		tv.setPadding(0, 0, 0, margin);
		ll.addView(tv);

		Button rateButton = new Button(context);
		rateButton.setText(String.format(context.getString(R.string.rate_app), appTitle));
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens a market URI built from the application package name.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName())));
				dialog.dismiss();
			}
		});        
		ll.addView(rateButton);

		Button laterButton = new Button(context);
		laterButton.setText(context.getString(R.string.remind_later));
		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is stored, so the next launch prompts again.
				dialog.dismiss();
			}
		});
		ll.addView(laterButton);

		Button declineButton = new Button(context);
		declineButton.setText(context.getString(R.string.no_thanks));
		declineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {   
				if (editor != null) {
					editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
					// commit writes synchronously, unlike the apply in app_launched.
					editor.commit();
				}  
				dialog.dismiss();
			}
		});
		ll.addView(declineButton);

		dialog.setContentView(ll); 
		dialog.show();         
	} 

}
