/*
 * Home-screen widget that shows and cycles the widget mode kept in AppConfig.widgetAction. A click
 * on any widget sends a broadcast back to this provider carrying the click extra and the update
 * action. onReceive advances the mode, and the base onReceive then passes the update action to
 * onUpdate, which redraws every widget from the shared static icon and label set by updateState.
 * Removing widgets or disabling the provider calls disableWidget.
 */
package fr.aldetra.android.callerid;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import fr.aldetra.android.callerid.core.AppConfig;
import fr.aldetra.android.callerid.core.ContactUtils;

public class CallerIDWidget extends AppWidgetProvider
{
	public static String actionClick = "action_click";
	public static int[] bulletIcons = new int[] { R.drawable.gray_bullet, R.drawable.red_bullet, R.drawable.green_bullet };
	/**
	 * These fields are static, so the icon and label computed by updateState carry over between
	 * broadcasts in the same process; they start again from these defaults in a new process.
	 */
	private static int currentIcon = R.drawable.red_bullet;
	private static String currentLabel = "";
	
	private static int widgetState;
	
	private void updateState(Context context)
	{
		widgetState = new AppConfig(context).widgetAction;
		
		// Only modes 1, 2 and 6 have their own look. Any other value keeps the previous icon and
		// label, for example the red bullet with an empty label in a fresh process.
		switch (widgetState)
		{
			case 1:
				currentIcon = R.drawable.red_bullet;
				currentLabel = context.getResources().getString(R.string.WIDGETHIDE);
				break;
			case 2:
				currentIcon = R.drawable.green_bullet;
				currentLabel = context.getResources().getString(R.string.WIDGETSHOW);
				break;
			case 6:
				currentIcon = R.drawable.gray_bullet;
				currentLabel = context.getResources().getString(R.string.WIDGETOFF);
				break;
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
		AppWidgetManager appManager = AppWidgetManager.getInstance(context);
		int[] widgetIds = appManager.getAppWidgetIds(new ComponentName(context, CallerIDWidget.class));
		
		ContactUtils.log("Widget Delete - " + String.valueOf(widgetIds.length));
		// Disables the widget mode only when exactly one id is still registered after the base
		// call.
		if (widgetIds.length == 1)
		{
			AppConfig config = new AppConfig(context);
			config.disableWidget();
		}
	}
	
	@Override
	public void onDisabled(Context context)
	{
		ContactUtils.log("Widget disable");
		final AppConfig config = new AppConfig(context);
		config.disableWidget();
		super.onDisabled(context);
	}
	
	@Override
	public void onEnabled(Context context)
	{
		AppConfig config = new AppConfig(context);
		ContactUtils.log("Widget Initial State " + String.valueOf(config.widgetAction));
		widgetState = config.widgetAction;
		updateState(context);
		super.onEnabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.hasExtra(CallerIDWidget.actionClick))
		{
			AppConfig config = new AppConfig(context);
			ContactUtils.log("Widget CLick - State " + String.valueOf(config.widgetAction));
			// cycleWidgetMode takes the current mode and returns the next one, which goes into the
			// static state; updateState then re-reads the mode from a fresh AppConfig.
			widgetState = config.cycleWidgetMode(config.widgetAction); 
			updateState(context);
			ContactUtils.log("Widget New State " + String.valueOf(config.widgetAction) + " mState " + String.valueOf(widgetState));
			ContactUtils.log("Widget RES ID " + String.valueOf(R.drawable.gray_bullet) + " Old " + String.valueOf(currentIcon));
		}
		// The click intent carries ACTION_APPWIDGET_UPDATE with widget ids, so the base class
		// passes it to onUpdate, which redraws with the new icon.
		super.onReceive(context, intent);
	}
	
	@Override
	public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds)
	{
		super.onRestored(context, oldWidgetIds, newWidgetIds);
		ContactUtils.log("widget OnRestore");
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		ContactUtils.log("onUpdate call widget - " + String.valueOf(appWidgetIds.length));
		int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, CallerIDWidget.class));
		
		// With no widget placed, the stored widget mode is turned off before drawing.
		if (widgetIds.length == 0)
		{
			AppConfig config = new AppConfig(context);
			config.disableWidget();
		}
		
		updateState(context);
		
		// Loops over every id known to the manager, not only the ids passed in.
		for (int widgetId : widgetIds)
		{
			ContactUtils.log("onUpdate : " + String.valueOf(widgetId));
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.caller_idwidget);
			remoteViews.setImageViewResource(R.id.WIV, currentIcon);
			remoteViews.setTextViewText(R.id.WTV, currentLabel);
			
			Intent intent = new Intent(context, CallerIDWidget.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(CallerIDWidget.actionClick, true);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			
			// Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent,
			// with its extras replaced on each pass, so a click on any widget cycles the one
			// shared mode.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.WIV, pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.WTV, pendingIntent);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
