/*
 * Drives a PlayWidget from end to end. A new widget first shows the built-in sound, and the
 * configure screen starts out cancelled. A tap on the second sound stores it and returns the
 * widget id, and the widget then shows that sound. Tapping the widget opens the main screen, which
 * plays the chosen file once with its row selected and does not play it again on resume.
 */
package com.cysavan.salivasaver;

import static com.cysavan.salivasaver.Support.field;
import static com.cysavan.salivasaver.Support.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.media.SoundPool;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.cysavan.salivasaver.widget.PlayWidget;
import com.cysavan.salivasaver.widget.PlayWidgetConfigure;

@RunWith(RobolectricTestRunner.class)
public class PlayWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	
	@Test
	public void configuredWidgetShowsItsSoundAndOpensTheMainScreenPlayingItOnce() throws Exception {
		// An empty file in the files dir is enough for Boo to be listed as a recorded sound next
		// to the built-in Mouhaha.
		String boo = new File(app.getFilesDir(), "Boo.3gpp").getAbsolutePath();
		assertTrue(new File(boo).createNewFile());
		SplashAdActivity.setViewed(app);
		// From Android N on, opening a world-readable preferences file throws.
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(PlayWidget.class, R.layout.play_widget);
		assertEquals("Mouhaha", ((TextView) widgets.getViewFor(id).findViewById(R.id.sound_name_pw)).getText().toString());
		
		PlayWidgetConfigure configure = Robolectric.buildActivity(PlayWidgetConfigure.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
		ListView sounds = configure.getListView();
		assertEquals("Mouhaha", sounds.getItemAtPosition(0).toString());
		// Position 1 is Boo, because the built-in sound sits at 0.
		shadowOf(sounds).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(configure.isFinishing());
		
		assertEquals("Boo", ((TextView) widgets.getViewFor(id).findViewById(R.id.sound_name_pw)).getText().toString());
		widgets.getViewFor(id).findViewById(R.id.main_pw).performClick();
		// The widget's click starts its activity through the application, so the intent is read
		// from the app's shadow.
		Intent open = shadowOf(app).getNextStartedActivity();
		ActivityController<SalivaSaverActivity> main = Robolectric.buildActivity(SalivaSaverActivity.class, open).setup();
		// Idles so that work queued on the main looper at start has run before playbacks are
		// counted.
		idle();
		SoundPool pool = field(field(main.get(), "model"), "soundPool");
		assertEquals(1, shadowOf(pool).getPathPlaybacks(boo).size());
		assertTrue(((ListView) main.get().findViewById(R.id.SoundsList)).getChildAt(1).isEnabled());
		// The play request from the intent is used only once: a pause and resume leaves the count
		// at 1.
		main.pause().resume();
		assertEquals(1, shadowOf(pool).getPathPlaybacks(boo).size());
	}
}
