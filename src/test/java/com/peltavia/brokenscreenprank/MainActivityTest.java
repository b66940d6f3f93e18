package com.peltavia.brokenscreenprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void mainScreenShowsTriggerOptionsAndFirstCrackSelected() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup triggerTypeOption = (RadioGroup) activity.findViewById(R.id.trigger_type_option);
		assertEquals("1", activity.findViewById(triggerTypeOption.getCheckedRadioButtonId()).getTag());
		assertEquals(R.drawable.crack_selected_bg, shadowOf(activity.findViewById(R.id.crack1).getBackground()).getCreatedFromResId());
		assertNull(activity.findViewById(R.id.crack2).getBackground());
	}

}
