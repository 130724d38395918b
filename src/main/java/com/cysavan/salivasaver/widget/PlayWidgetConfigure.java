/*
 * Lists the sounds from Model.getSoundNames and waits for a tap. A tap stores the chosen sound's
 * name in the private "salsawsp" preferences under a key built from the widget id. It then redraws
 * the widget through PlayWidget.updateViews and returns RESULT_OK with that id. Until then the
 * result stays RESULT_CANCELED.
 */
package com.cysavan.salivasaver.widget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cysavan.salivasaver.Model;
import com.cysavan.salivasaver.Sound;

/**
 * Lets the user choose the sound a new PlayWidget plays. The choice is stored under the widget's
 * key in the preferences that PlayWidget reads.
 */
public class PlayWidgetConfigure extends ListActivity {
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	public static String getSPKeySoundName(int appWidgetId) {
		// One key per widget, so several widgets keep separate sounds; for example, id 7 gives
		// sound_name_7.
		return "sound_name_" + appWidgetId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaving without a choice cancels the widget.
		setResult(RESULT_CANCELED);
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		setListAdapter(new ArrayAdapter<Sound>(this, android.R.layout.simple_list_item_1, Model.getSoundNames(this)));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Sound sound = (Sound) l.getItemAtPosition(position);
		// commit writes the name before updateViews runs, so the redraw sees the new choice.
		getSharedPreferences("salsawsp", Context.MODE_PRIVATE).edit()
				.putString(getSPKeySoundName(appWidgetId), sound.getName()).commit();
		PlayWidget.updateViews(this, AppWidgetManager.getInstance(this), appWidgetId);
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		finish();
	}
}
