/*
 * Drives the main screen under Robolectric: each test launches the activity to resume, clicks
 * views, then checks backgrounds, dialogs and started intents. What the activity records carries
 * over between launches in one test, which the rate-prompt test depends on.
 */
package com.peltavia.brokenscreenprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.peltavia.brokenscreenprank.service.CrackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() takes the activity through create, start, resume and visible, so views and any
	 * dialog shown at launch exist when it returns.
	 */
	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * A crack counts as highlighted when its background was inflated from crack_selected_bg;
	 * unselected cracks have no background, as the assertNull checks show.
	 */
	private void assertHighlighted(MainActivity activity, int crackId) {
		assertEquals(R.drawable.crack_selected_bg, shadowOf(activity.findViewById(crackId).getBackground()).getCreatedFromResId());
	}

	@Test
	public void mainScreenShowsTriggerOptionsAndFirstCrackSelected() {
		MainActivity activity = launch();
		RadioGroup triggerTypeOption = (RadioGroup) activity.findViewById(R.id.trigger_type_option);
		// The checked trigger button is found by its tag, so the default choice is the one tagged
		// "1".
		assertEquals("1", activity.findViewById(triggerTypeOption.getCheckedRadioButtonId()).getTag());
		assertHighlighted(activity, R.id.crack1);
		assertNull(activity.findViewById(R.id.crack2).getBackground());
	}

	@Test
	public void tappingACrackMovesTheHighlight() {
		MainActivity activity = launch();
		activity.findViewById(R.id.crack2).performClick();
		assertNull(activity.findViewById(R.id.crack1).getBackground());
		assertHighlighted(activity, R.id.crack2);
	}

	@Test
	public void okOnHowToStopStartsCrackServiceWithPickedTriggerAndCrack() {
		MainActivity activity = launch();
		// The started service carries trigger type 2 after this click, and crack2 is passed as the
		// string "crack2".
		activity.findViewById(R.id.trigger_at_once).performClick();
		activity.findViewById(R.id.crack2).performClick();
		activity.findViewById(R.id.start).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.how_to_stop), shadowOf(dialog).getTitle());
		// The service starts from the neutral button of the how-to-stop dialog, not from the start
		// button itself.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs whatever was posted to the main looper, so work queued by the click is done before
		// the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(CrackService.class.getName(), service.getComponent().getClassName());
		assertEquals(2, service.getIntExtra(MainActivity.EXTRA_TRIGGER_TYPE, 0));
		assertEquals("crack2", service.getStringExtra(MainActivity.EXTRA_SELECTED_CRACK));
		assertTrue(activity.isFinishing());
	}

	/**
	 * The content view's first child holds the prompt's buttons; indices 1, 2 and 3 are the ones
	 * clicked below, and index 1 opens the store page.
	 */
	private View ratePromptButton(Dialog prompt, int index) {
		return ((ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	@Test
	public void ratePromptFromTheSecondLaunchUntilDeclined() {
		// The first launch shows no dialog; the prompt first appears on the second.
		launch();
		assertNull(ShadowDialog.getLatestDialog());
		MainActivity second = launch();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("Rate Broken Screen Prank", shadowOf(prompt).getTitle());
		ratePromptButton(prompt, 1).performClick();
		assertEquals(Uri.parse("market://details?id=com.peltavia.brokenscreenprank"), shadowOf(second).getNextStartedActivity().getData());
		assertFalse(prompt.isShowing());

		// After the store button the prompt still returns on the next launch, as a new dialog.
		launch();
		Dialog remindLater = ShadowDialog.getLatestDialog();
		assertNotSame(prompt, remindLater);
		ratePromptButton(remindLater, 2).performClick();
		assertFalse(remindLater.isShowing());

		launch();
		Dialog noThanks = ShadowDialog.getLatestDialog();
		assertNotSame(remindLater, noThanks);
		ratePromptButton(noThanks, 3).performClick();
		assertFalse(noThanks.isShowing());
		// After the index-3 button the next launch shows no new dialog, so the latest one is still
		// noThanks.
		launch();
		assertSame(noThanks, ShadowDialog.getLatestDialog());
	}

	@Test
	public void backClosesTheMainScreen() {
		MainActivity activity = launch();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

}
