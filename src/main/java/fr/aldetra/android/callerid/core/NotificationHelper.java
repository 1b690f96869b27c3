/*
 * Builds a Notification with a title, body, small icon and tap intent. Notification.Builder is
 * used on Honeycomb and later when that class loads. Otherwise the legacy constructor is filled in
 * through a reflective setLatestEventInfo call.
 */
package fr.aldetra.android.callerid.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class NotificationHelper
{

	public static Notification create(Context context, PendingIntent intent, String title,
	        String body, int icon)
	{
		if (hasNotificationBuilder())
		{
			return createModern(context, intent, title, body, icon);
		}
		else
		{
			return createLegacy(context, intent, title, body, icon);
		}
	}

	public static boolean hasNotificationBuilder()
	{
		try
		{
			// The SDK check short-circuits first. Class.forName returns a class or throws, so the
			// null test only passes when the class is found.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Class.forName("android.app.Notification$Builder") != null;
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	private static Notification createLegacy(Context context, PendingIntent intent, String title,
	        String body, int icon)
	{
		Notification res = new Notification(icon, title, System.currentTimeMillis());
		try
		{
			// Reflection avoids a compile-time reference to setLatestEventInfo. If the method
			// cannot be found or called, the notification is returned without its event info.
			Method m = res.getClass().getMethod("setLatestEventInfo",
			        Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
			m.invoke(res, context, title, body, intent);
		}
		catch (Exception e)
		{
		}

		return res;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Notification createModern(Context context, PendingIntent intent, String title,
	        String body, int icon)
	{
		final Notification.Builder builder = new Notification.Builder(context)
		        .setContentTitle(title).setContentText(body).setContentIntent(intent)
		        .setSmallIcon(icon);

		// build() is used from Jelly Bean on, and getNotification() on older builders.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? builder.build() : builder.getNotification();
	}
}
