/*
 * Covers the whole screen with overlay windows that draw a crack bitmap, playing a sound for each
 * one, and removes them all when the device is shaken. onStartCommand reads the trigger type and
 * crack drawable name, decodes the bitmap, recreates the MediaPlayer, adds the first crack and
 * starts a ShakeListener. In touch mode each crack window waits for one tap and adds a new crack
 * centred on it. crackViews and shakeListeners are shared state that removeCracks and onDestroy
 * walk.
 */
package com.peltavia.brokenscreenprank.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.peltavia.brokenscreenprank.MainActivity;
import com.peltavia.brokenscreenprank.R;

import java.util.ArrayList;
import java.util.List;

public class CrackService extends Service {
	private static final int TRIGGER_TYPE_TOUCH = 1;

	private int triggerType;
	private Bitmap crackImage;

	private MediaPlayer mediaPlayer;
	private List<CrackView> crackViews = new ArrayList<CrackView>();
	private List<ShakeListener> shakeListeners = new ArrayList<ShakeListener>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra falls back to touch mode.
		triggerType = intent.getIntExtra(MainActivity.EXTRA_TRIGGER_TYPE, TRIGGER_TYPE_TOUCH);
		crackImage = BitmapFactory.decodeResource(getResources(),
				getCrackImageResId(intent.getStringExtra(MainActivity.EXTRA_SELECTED_CRACK)));
		// A repeated start command releases the previous player before a new one replaces it.
		if (mediaPlayer != null) releaseMediaPlayer();
		mediaPlayer = MediaPlayer.create(this, R.raw.crack);
		// Draws the first crack with the bitmap's top-left at the view's origin.
		crackScreen(0, 0);
		new ShakeListener(new ShakeDetector() {
			
			@Override
			public void onShakeDetected() {
				removeCracks();
				releaseMediaPlayer();
				stopSelf();
			}
		}).startListening();
		// If the process is killed, the system restarts the service with the last intent, so the
		// extras are read again.
		return START_REDELIVER_INTENT;
	}

	private int getCrackImageResId(String crackImageName) {
		// Resolves the drawable by the name passed from MainActivity; getIdentifier returns 0 when
		// no drawable has that name.
		return getResources().getIdentifier(crackImageName, "drawable", getPackageName());
	}

	/**
	 * x and y are the bitmap's top-left corner inside the full-screen view, not the tap point.
	 */
	private void crackScreen(int x, int y) {
		final CrackView crackView = new CrackView(this, x, y);
		if (triggerType == TRIGGER_TYPE_TOUCH) {
			crackView.setOnTouchListener(new View.OnTouchListener() {

				private GestureDetector gestureDetector = new GestureDetector(CrackService.this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						Log.v("brokenscreen", "Tap event. X=" + e.getX() + ", Y=" + e.getY());
						// Detaching the listener means this view reacts to only one tap; the new
						// view gets its own listener.
						crackView.setOnTouchListener(null); 
						// Shifts by half the bitmap size so the crack is centred on the tap, e.g.
						// a 200 px wide bitmap tapped at x=500 is drawn from x=400.
						crackScreen((int) e.getX() - crackImage.getWidth()/2, (int) e.getY() - crackImage.getHeight()/2);
						return true;
					}
				});

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
		// Touch mode uses a phone-type window that can receive touches; other modes use a system
		// overlay type, which takes no input, with no flags.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				triggerType == TRIGGER_TYPE_TOUCH ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				triggerType == TRIGGER_TYPE_TOUCH ? WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL : 0,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(crackView, params);
		mediaPlayer.start();
		// Recorded so removeCracks can later take this window off the screen.
		crackViews.add(crackView);
	}
	
	private void removeCracks() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		for (CrackView crackView : crackViews) {
			windowManager.removeView(crackView);
		}
		// Clearing the list stops later calls from removing views that are already gone.
		crackViews.clear();
	}
	
	private void releaseMediaPlayer() {
		mediaPlayer.release();
	}

	@Override
	public void onDestroy() {
		// Covers listeners that never saw a shake; a listener that fired has already unregistered
		// itself.
		for (ShakeListener shakeListener : shakeListeners) {
			shakeListener.sensorManager.unregisterListener(shakeListener);
		}
		super.onDestroy();
	}

	/**
	 * A full-screen view with no children, so onLayout has nothing to place; it only paints the
	 * shared crackImage at its own offset.
	 */
	private class CrackView extends ViewGroup {
		private Paint paint;
		private int x;
		private int y;

		public CrackView(Context context, int x, int y) {
			super(context);
			this.x = x;
			this.y = y;
			paint = new Paint();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawBitmap(crackImage, x, y, paint);
		}

		@Override
		public boolean onTouchEvent(@NonNull MotionEvent event) {
			// Returning false leaves the event unconsumed; a listener set with setOnTouchListener
			// sees the event before this method.
			return false;
		}
	}

	/**
	 * Watches the accelerometer and calls its ShakeDetector once, on the first strong enough
	 * reading after a start-up delay.
	 */
	private class ShakeListener implements SensorEventListener {
		/**
		 * In m/s²; gravity alone gives about 9.8, so a device lying still stays below it.
		 */
		private static final float SHAKE_ACCELERATION_LIMIT = 15.0f;
		/**
		 * Readings in the first 5000 ms after startListening are ignored.
		 */
		private static final int PRANK_START_DELAY_MILLIS = 5 * 1000;
		
		private SensorManager sensorManager;
		private long prankStartTimeMillis;
		private ShakeDetector shakeDetector;
		
		public ShakeListener(ShakeDetector shakeDetector) {
			this.shakeDetector = shakeDetector;
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		}
		
		public void startListening() {
			prankStartTimeMillis = System.currentTimeMillis();
			shakeListeners.add(this);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Magnitude includes gravity, e.g. (3, 4, 12) gives 13, which is under the limit.
			float acceleration = (float) Math.sqrt(x*x + y*y + z*z);
			if (acceleration > SHAKE_ACCELERATION_LIMIT && System.currentTimeMillis() > prankStartTimeMillis + PRANK_START_DELAY_MILLIS) {
				// Unregistering first ensures the detector fires only once per listener.
				sensorManager.unregisterListener(this);
				Log.d("brokenscreen", "Device has shaken. Acceleration: " + acceleration);
				if (shakeDetector != null) shakeDetector.onShakeDetected();
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	}
	
	private interface ShakeDetector {
		void onShakeDetected();
	}

}
