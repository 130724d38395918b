/*
 * A home-screen widget that shows a saved sound name and, when tapped, opens the main activity
 * with that name as an extra so the activity can play it. onUpdate runs the static updateViews
 * once for each widget id it is given.
 */
package com.cysavan.salivasaver.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.cysavan.salivasaver.R;
import com.cysavan.salivasaver.SalivaSaverActivity;

public class PlayWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		for(int appWidgetId : appWidgetIds)
		updateViews(context, appWidgetManager, appWidgetId);
	}
	
	public static void updateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
		SharedPreferences sp = context.getSharedPreferences("salsawsp", Context.MODE_PRIVATE);
		// The name is read per widget from the "salsawsp" preferences. If nothing is saved for
		// this id, the mouhaha string is shown instead.
		String soundName = sp.getString(PlayWidgetConfigure.getSPKeySoundName(appWidgetId), context.getString(R.string.mouhaha));
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.play_widget);
		updateViews.setTextViewText(R.id.sound_name_pw, soundName);
		Intent intent = new Intent(context, SalivaSaverActivity.class);
		intent.putExtra(SalivaSaverActivity.SOUND_NAME_TO_PLAY, soundName);
		// The widget id is used as the request code so each widget keeps its own PendingIntent.
		// Intents that differ only in extras would otherwise share one. FLAG_CANCEL_CURRENT
		// replaces any older intent for this id, so taps use the latest name.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.main_pw, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
	}
}
