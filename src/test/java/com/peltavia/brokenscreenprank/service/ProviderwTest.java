/*
 * Checks the home-screen widget: onUpdate gets a stub AppWidgetManager that keeps the RemoteViews
 * it receives, those views are inflated and clicked, and the manifest is queried for the widget's
 * receiver entry.
 */
package com.peltavia.brokenscreenprank.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import com.peltavia.brokenscreenprank.MainActivity;
import com.peltavia.brokenscreenprank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderwTest {

	@Test
	public void widgetClickOpensMainActivity() {
		Application context = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous manager hand the views back; only the
		// ComponentName overload of updateAppWidget is captured.
		final RemoteViews[] widget = new RemoteViews[1];
		new Providerw().onUpdate(context, new AppWidgetManager(context, null) {
			@Override
			public void updateAppWidget(ComponentName provider, RemoteViews views) {
				widget[0] = views;
			}
		}, new int[] {1});
		// apply with a null parent inflates real views so the click can be performed.
		widget[0].apply(context, null).findViewById(R.id.LinearLayout01).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

		// The first receiver for the update action in this package must be Providerw, with
		// providerw_info as its widget provider metadata.
		ActivityInfo receiver = context.getPackageManager().queryBroadcastReceivers(
				new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()),
				PackageManager.GET_META_DATA).get(0).activityInfo;
		assertEquals(Providerw.class.getName(), receiver.name);
		assertEquals(R.xml.providerw_info, receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
	}

}
