/*
 * A home-screen widget whose layout opens MainActivity when tapped. The intent and PendingIntent
 * are kept in static fields, so they are built on the first update in a process and reused after
 * that.
 */
package com.peltavia.brokenscreenprank.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.peltavia.brokenscreenprank.R;

public class Providerw extends AppWidgetProvider {
	private static PendingIntent configPendingIntent = null;
	private static Intent appIntent = null;

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.providerek);
		ComponentName watchWidget = new ComponentName(context, Providerw.class);

		// The component name is built as the package name plus ".MainActivity".
		if (appIntent == null) {
			String app_packge_name = context.getApplicationContext().getPackageName();
			appIntent = new Intent();
			appIntent.setComponent
			(new ComponentName(app_packge_name, app_packge_name + ".MainActivity"));
		}
		if (configPendingIntent == null) {
			appIntent.putExtras(new Bundle());
			// Uses request code 0 and no flags.
			configPendingIntent = PendingIntent.getActivity(context, 0, appIntent, 0);
		}
		// Updates every instance through the provider's component name rather than through
		// appWidgetIds.
		widgetView.setOnClickPendingIntent(R.id.LinearLayout01, configPendingIntent);
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(watchWidget, widgetView);	
	}

}
