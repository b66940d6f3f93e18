/*
 * Runs CrackService with a fake accelerometer and fake media info, then checks the overlay views
 * it adds to the window manager, its player's state and whether it stopped itself. Tests start it
 * with a trigger type and crack name, tap crack views with synthetic touches and feed
 * accelerometer events to end the prank.
 */
package com.peltavia.brokenscreenprank.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.peltavia.brokenscreenprank.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrackServiceTest {
	private Context context = RuntimeEnvironment.getApplication();
	private ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void setUpDevice() {
		// Every data source reports a 1000 ms duration and no preparation delay, so the service's
		// MediaPlayer can prepare and start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public MediaInfo get(DataSource dataSource) {
				return new MediaInfo(1000, 0);
			}
		});
		// Registered before each test so the SensorManager has an accelerometer for the service to
		// listen to.
		sensors.addSensor(accelerometer);
	}

	private CrackService start(int triggerType) {
		Intent intent = new Intent(context, CrackService.class)
				.putExtra(MainActivity.EXTRA_TRIGGER_TYPE, triggerType)
				.putExtra(MainActivity.EXTRA_SELECTED_CRACK, "crack2");
		// startCommand(0, 1) sends no flags and start id 1, after create() as the system orders
		// them.
		return Robolectric.buildService(CrackService.class, intent).create().startCommand(0, 1).get();
	}

	private List<View> cracks(CrackService service) {
		// Each crack is a view added through the window manager, so this list counts the cracks on
		// screen.
		return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private ShadowMediaPlayer.State soundState(CrackService service) {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer")).getState();
	}

	private void tap(View crack, float x, float y) {
		// A down at time 0 and an up 10 ms later at the same point form one tap.
		crack.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		crack.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void touchModeCracksAgainWhereTheNewestCrackIsTapped() {
		CrackService service = start(1);
		assertEquals(1, cracks(service).size());
		assertEquals(ShadowMediaPlayer.State.STARTED, soundState(service));
		View first = cracks(service).get(0);
		tap(first, 300, 400);
		assertEquals(2, cracks(service).size());
		View second = cracks(service).get(1);
		// The new crack sits 50 pixels up and left of the touch: 300 - 50 = 250, 400 - 50 = 350.
		assertEquals(250, (int) ReflectionHelpers.getField(second, "x"));
		assertEquals(350, (int) ReflectionHelpers.getField(second, "y"));
		// Tapping the older crack again adds nothing, so the count stays at two.
		tap(first, 300, 400);
		assertEquals(2, cracks(service).size());
	}

	@Test
	public void otherModeShowsAnOverlayThatTakesNoTaps() {
		CrackService service = start(2);
		View crack = cracks(service).get(0);
		// Trigger type 2 uses a system overlay window, and the tap below adds no crack.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, ((WindowManager.LayoutParams) crack.getLayoutParams()).type);
		tap(crack, 300, 400);
		assertEquals(1, cracks(service).size());
	}

	private SensorEvent shakeEvent(float acceleration) {
		// Only the z component is set, so the vector's magnitude equals the value given.
		return SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, acceleration}).build();
	}

	private void shake(float acceleration) {
		sensors.sendSensorEventToListeners(shakeEvent(acceleration));
	}

	@Test
	public void onlyAStrongShakeAfterFiveSecondsStopsThePrank() throws InterruptedException {
		CrackService service = start(1);
		tap(cracks(service).get(0), 300, 400);
		// This strong shake comes before five seconds have passed and does not end the prank, as
		// the checks after the sleep show.
		shake(20);
		Thread.sleep(5100);
		// A magnitude of 10 is not enough: both cracks remain and the service has not stopped.
		shake(10);
		assertEquals(2, cracks(service).size());
		assertFalse(shadowOf(service).isStoppedBySelf());
		shake(20);
		assertTrue(cracks(service).isEmpty());
		// Stopping removes every crack view and leaves the player in END.
		assertEquals(ShadowMediaPlayer.State.END, soundState(service));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aShakeStopsAPrankThatWasStartedTwice() throws InterruptedException {
		Intent intent = new Intent(context, CrackService.class).putExtra(MainActivity.EXTRA_SELECTED_CRACK, "crack1");
		// No trigger type is given, and each of the two start commands adds a crack.
		CrackService service = Robolectric.buildService(CrackService.class, intent).create().startCommand(0, 1).startCommand(0, 2).get();
		assertEquals(2, cracks(service).size());
		Thread.sleep(5100);
		// Each registered listener gets a strong shake directly, and the main looper is drained
		// after each so posted work runs before the next.
		for (SensorEventListener listener : sensors.getListeners()) {
			listener.onSensorChanged(shakeEvent(20));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cracks(service).isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

}
