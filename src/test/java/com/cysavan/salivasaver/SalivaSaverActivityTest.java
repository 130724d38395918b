/*
 * Robolectric tests of the main screen. They cover the sound list, with the built-in Mouhaha and
 * recorded files from the files dir, selecting a sound and playing it at its rate, shake to play,
 * and recording. They also cover the row menu and long-press quick actions for rename, delete,
 * rate, export and share, the options menu, and the fallbacks when recording fails or a requested
 * sound is gone. Playback is checked on the SoundPool read from the activity's private model
 * through Support.field.
 */
package com.cysavan.salivasaver;

import static com.cysavan.salivasaver.Support.click;
import static com.cysavan.salivasaver.Support.field;
import static com.cysavan.salivasaver.Support.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import com.cysavan.salivasaver.facebook.FacebookShareActivity;

@RunWith(RobolectricTestRunner.class)
public class SalivaSaverActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<SalivaSaverActivity> controller;
	private SalivaSaverActivity act;
	private ListView list;
	
	/**
	 * Each start builds a new activity and replaces controller, act and list; idle lets queued
	 * main-looper work finish before the test looks.
	 */
	private void start(Intent intent) {
		controller = Robolectric.buildActivity(SalivaSaverActivity.class, intent).setup();
		act = controller.get();
		list = (ListView) act.findViewById(R.id.SoundsList);
		idle();
	}
	
	/** Starts the main screen once its first-start screens were seen. */
	private void launch() {
		SplashAdActivity.setViewed(app);
		start(new Intent(Intent.ACTION_MAIN));
	}
	
	/**
	 * Creates an empty .3gpp file, which the list shows without its extension (Boo.3gpp as Boo);
	 * fails if the file already exists.
	 */
	private File recorded(String fileName) throws Exception {
		File f = new File(app.getFilesDir(), fileName);
		assertTrue(f.createNewFile());
		return f;
	}
	
	/**
	 * Returns -1 when no row shows that name.
	 */
	private int pos(String name) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().equals(name))
				return i;
		return -1;
	}
	
	/**
	 * Idles first so the rows reflect the last change; getChildAt counts visible children, which
	 * matches adapter positions while the short list fits on screen.
	 */
	private View row(int pos) {
		idle();
		return list.getChildAt(pos);
	}
	
	private void tap(int pos) {
		list.performItemClick(row(pos), pos, list.getItemIdAtPosition(pos));
		idle();
	}
	
	/** Opens the row's menu and taps one of its buttons. */
	private void menu(int pos, int buttonId) {
		// The row is fetched again after the first click because idling can rebind the row views.
		click(row(pos), R.id.btOpenMenu);
		click(row(pos), buttonId);
	}
	
	/** Long-presses the row and returns the quick-action popup it shows. */
	private PopupWindow quickActions(int pos) {
		assertTrue(row(pos).performLongClick());
		// The popup is found through the application shadow, which tracks the latest PopupWindow
		// shown.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}
	
	private ShadowSoundPool pool() throws Exception {
		// The SoundPool is private to the model, so it is read by reflection.
		return shadowOf((android.media.SoundPool) field(field(act, "model"), "soundPool"));
	}
	
	private Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
	
	@Test
	public void launcherStartShowsBuiltInSoundSelectedAndHelpOutsideSplashCountries() {
		Locale.setDefault(Locale.US);
		// Uses the real launcher intent with a US locale, where help shows at once instead of a
		// splash.
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		
		assertEquals(1, list.getCount());
		assertEquals("Mouhaha", list.getItemAtPosition(0).toString());
		// The selected row is the enabled one; these tests read selection through isEnabled.
		assertTrue(row(0).isEnabled());
		assertTrue(dialog().isShowing());
		assertEquals("Help", shadowOf((AlertDialog) dialog()).getTitle());
		// First start is cleared even though no splash ran, so showing help counts as the
		// first-start screen here.
		assertFalse(SplashAdActivity.isFirstStart(app));
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}
	
	@Test
	public void tapSelectsThenPlaysAtRate_shakePlaysUnlessRecording_volumeMaxInFront() throws Exception {
		String boo = recorded("Boo.3gpp").getAbsolutePath();
		// The accelerometer must exist before launch so the activity can register its shake
		// listener.
		SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accel);
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		// Volume is set to 3 before launch: the activity raises the music stream to its maximum
		// while in front and restores 3 on pause.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		launch();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		// A first tap on an unselected row only selects it; the second tap plays it at the default
		// rate of 1.
		tap(1);
		assertTrue(row(1).isEnabled());
		assertFalse(row(0).isEnabled());
		assertFalse(pool().wasPathPlayed(boo));
		tap(1);
		assertEquals(1f, pool().getPathPlaybacks(boo).get(0).rate, 0f);
		
		pool().clearPlayed();
		// A reading of x = 15 with 9.8 on z counts as a shake. Timestamps are in nanoseconds, and
		// the second shake comes 2 s later so that the half-second gap WhipSensor needs does not
		// drop it.
		SensorEventBuilder shake = SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { 15, 0, 9.8f });
		shadowOf(sensors).sendSensorEventToListeners(shake.setTimestamp(1000000000L).build());
		assertTrue(pool().wasPathPlayed(boo));
		
		pool().clearPlayed();
		click(act.getWindow().getDecorView(), R.id.Record);
		shadowOf(sensors).sendSensorEventToListeners(shake.setTimestamp(3000000000L).build());
		assertFalse(pool().wasPathPlayed(boo));
		
		controller.pause();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
	@Test
	public void recordListsAndSelectsNumberedSounds_leavingStopsIt() throws Exception {
		launch();
		click(act.getWindow().getDecorView(), R.id.Record);
		assertTrue(dialog() instanceof RecordingDialog);
		assertTrue(dialog().isShowing());
		assertFalse(list.isEnabled());
		
		click(dialog().getWindow().getDecorView(), R.id.recording_stop);
		assertFalse(dialog().isShowing());
		assertTrue(list.isEnabled());
		assertEquals("Rec", list.getItemAtPosition(1).toString());
		assertTrue(row(1).isEnabled());
		assertTrue(new File(app.getFilesDir(), "Rec.3gpp").exists());
		
		// Starts a second recording while Rec exists; leaving the screen through pause and stop
		// ends it instead of the stop button.
		click(act.getWindow().getDecorView(), R.id.Record);
		controller.pause().stop();
		idle();
		assertFalse(dialog().isShowing());
		assertEquals(3, list.getCount());
		// Taken names get a number, so the second recording is Rec 2, and its file name writes the
		// space as +, giving Rec+2.3gpp.
		assertEquals("Rec 2", list.getItemAtPosition(2).toString());
		assertTrue(new File(app.getFilesDir(), "Rec+2.3gpp").exists());
	}
	
	@Test
	public void renameFromRowMenu_numbersTakenNames_keepsBuiltIn() throws Exception {
		recorded("Boo.3gpp");
		recorded("Zed.3gpp");
		launch();
		// Both positions are looked up by name because they depend on the order of the recorded
		// sounds.
		int boo = pos("Boo"), zed = pos("Zed");
		click(row(boo), R.id.btOpenMenu);
		click(row(zed), R.id.btOpenMenu);
		// Opening Zed's menu closes Boo's, since child 0 of the switcher is the closed state; only
		// one row menu is open at a time.
		assertEquals(0, ((ViewSwitcher) row(boo).findViewById(R.id.vsMenu)).getDisplayedChild());
		
		click(row(zed), R.id.btEdit);
		EditText field = (EditText) dialog().findViewById(R.id.rename_editField);
		assertEquals("Zed", field.getText().toString());
		field.setText("Boo");
		// The DONE action on the field confirms the rename just as the OK button does.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertFalse(dialog().isShowing());
		// Renaming Zed to the taken name Boo gives Boo 2, and the file on disk becomes Boo+2.3gpp.
		assertEquals("Boo 2", ((TextView) row(zed).findViewById(R.id.tvSoundName)).getText().toString());
		assertTrue(new File(app.getFilesDir(), "Boo+2.3gpp").exists());
		assertFalse(new File(app.getFilesDir(), "Zed.3gpp").exists());
		
		menu(boo, R.id.btEdit);
		((EditText) dialog().findViewById(R.id.rename_editField)).setText("Xylo");
		click(dialog().getWindow().getDecorView(), R.id.rename_cancel);
		assertFalse(dialog().isShowing());
		assertEquals("Boo", list.getItemAtPosition(boo).toString());
		
		// The built-in sound at row 0 cannot be renamed: OK with a new name leaves it as Mouhaha.
		menu(0, R.id.btEdit);
		((EditText) dialog().findViewById(R.id.rename_editField)).setText("Other");
		click(dialog().getWindow().getDecorView(), R.id.rename_ok);
		assertEquals("Mouhaha", list.getItemAtPosition(0).toString());
	}
	
	@Test
	public void renamingTheSelectedSoundKeepsItSelected() throws Exception {
		recorded("Boo.3gpp");
		launch();
		tap(1);
		menu(1, R.id.btEdit);
		((EditText) dialog().findViewById(R.id.rename_editField)).setText("Yay");
		click(dialog().getWindow().getDecorView(), R.id.rename_ok);
		assertTrue(row(1).isEnabled());
		assertEquals("Yay", list.getItemAtPosition(1).toString());
	}
	
	@Test
	public void longPressShowsQuickActions_shareOpensFacebookShareForTheSound_editRenames() throws Exception {
		recorded("Boo.3gpp");
		launch();
		PopupWindow popup = quickActions(pos("Boo"));
		ViewGroup entries = (ViewGroup) popup.getContentView();
		// Quick actions appear in the order the activity adds them.
		String[] titles = { "Edit", "Delete", "Pitch", "Export", "Share" };
		assertEquals(titles.length, entries.getChildCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) entries.getChildAt(i)).getText().toString());
		
		// The entry is found by the ActionItem id its view carries; its tap dismisses the popup
		// first and then starts the share screen with the Sound as a parcelable extra.
		click(entries, R.id.psqa_SHARE_FB);
		assertFalse(popup.isShowing());
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(FacebookShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Boo", share.getParcelableExtra(SalivaSaverActivity.SOUND).toString());
		
		// Edit from the quick actions opens the same rename dialog as the row menu, filled with
		// the current name.
		click(quickActions(0).getContentView(), R.id.psqa_EDIT);
		assertEquals("Mouhaha", ((EditText) dialog().findViewById(R.id.rename_editField)).getText().toString());
	}
	
	@Test
	public void setRateShowsPercentResetsAndIsUsedByTheNextPlay() throws Exception {
		launch();
		menu(0, R.id.btPitch);
		View d = dialog().getWindow().getDecorView();
		SeekBar bar = (SeekBar) d.findViewById(R.id.setrate_seekbar);
		TextView percent = (TextView) d.findViewById(R.id.setrate_displayRate);
		// Progress 50 shows 100 %; the scale is steeper above 50 than below, since 80 gives 160 %
		// but 25 gives 75 %.
		assertEquals(50, bar.getProgress());
		assertEquals("100 %", percent.getText().toString());
		bar.setProgress(80);
		assertEquals("160 %", percent.getText().toString());
		click(d, R.id.setrate_reset);
		assertEquals("100 %", percent.getText().toString());
		bar.setProgress(25);
		assertEquals("75 %", percent.getText().toString());
		click(d, R.id.setrate_ok);
		assertFalse(dialog().isShowing());
		
		tap(0);
		// The 75 % confirmed with OK is kept on the sound and used as rate 0.75 by the next play
		// of the built-in resource.
		assertEquals(0.75f, pool().getResourcePlaybacks(R.raw.mahaha).get(0).rate, 0f);
		menu(0, R.id.btPitch);
		assertEquals(25, bar.getProgress());
	}
	
	@Test
	public void deleteRemovesRecordedSoundAndFile_notTheBuiltIn() throws Exception {
		File boo = recorded("Boo.3gpp");
		launch();
		tap(1);
		// Deleting the selected recorded sound removes its file, and the selection moves to the
		// built-in sound.
		menu(1, R.id.btDelete);
		assertEquals(1, list.getCount());
		assertFalse(boo.exists());
		assertTrue(row(0).isEnabled());
		
		menu(0, R.id.btDelete);
		assertEquals(app.getString(R.string.noDefaultDeletion), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
	}
	
	@Test
	public void exportCopiesToTheCardOrTellsItFailed() throws Exception {
		// Export needs mounted external storage, where the built-in resource is written as
		// SalivaSaver/mahaha.mp3.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		menu(0, R.id.btSave);
		File exported = new File(new File(Environment.getExternalStorageDirectory(), "SalivaSaver"), "mahaha.mp3");
		assertEquals(app.getString(R.string.sound_exported_to, exported.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
		assertTrue(exported.length() > 0);
		
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The row menu is still open from the first export, so its save button is clicked
		// directly.
		click(row(0), R.id.btSave);
		assertEquals(app.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void optionsMenuOpensHelpTermsMoreAppsAndTheAd() {
		launch();
		shadowOf(act).clickMenuItem(R.id.view_help_menu);
		assertEquals("Help", shadowOf((AlertDialog) dialog()).getTitle());
		shadowOf(act).clickMenuItem(R.id.view_terms_of_use_menu);
		assertEquals(app.getString(R.string.terms_of_use), shadowOf((AlertDialog) dialog()).getTitle());
		
		shadowOf(act).clickMenuItem(R.id.more_apps_menu);
		// More apps opens a market search link; the ad item opens the splash flagged not to
		// dismiss itself.
		assertTrue(shadowOf(act).getNextStartedActivity().getDataString().startsWith("market://search"));
		shadowOf(act).clickMenuItem(R.id.view_ad_menu);
		Intent ad = shadowOf(act).getNextStartedActivity();
		assertEquals(SplashAdActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(ad.getBooleanExtra(SplashAdActivity.BKEY_NO_DISMISS, false));
	}

	@Test
	public void recorderFailureStaysIdleAndPlaysTheBuiltIn() throws Exception {
		launch();
		// A directory named Rec.3gpp stops the recorder from opening its output file, so prepare
		// fails.
		assertTrue(new File(app.getFilesDir(), "Rec.3gpp").mkdir());
		click(act.getWindow().getDecorView(), R.id.Record);
		// No recording dialog shows, and the Record tap falls back to playing the built-in sound.
		assertEquals(null, dialog());
		assertTrue(list.isEnabled());
		assertTrue(pool().wasResourcePlayed(R.raw.mahaha));
	}
	
	@Test
	public void soundToPlayThatIsGoneSelectsAndPlaysTheBuiltIn() throws Exception {
		recorded("Boo.3gpp");
		SplashAdActivity.setViewed(app);
		// SOUND_NAME_TO_PLAY names a sound with no file, so the screen falls back to the built-in
		// sound, selecting and playing it.
		start(new Intent().putExtra(SalivaSaverActivity.SOUND_NAME_TO_PLAY, "Gone"));
		assertTrue(row(0).isEnabled());
		assertTrue(pool().wasResourcePlayed(R.raw.mahaha));
	}
	
	@Test
	public void whipNeedsMoreThanTheThresholdAndHalfASecondSinceTheLast() {
		int[] whips = { 0 };
		// The lambda counts whips; WhipSensor gets its events directly, with no sensor manager
		// involved.
		WhipSensor sensor = new WhipSensor(app, () -> whips[0]++);
		SensorEventBuilder event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The reading (10, 10, 0) does not pass the threshold, so it does not count; timestamps
		// are in nanoseconds.
		sensor.onSensorChanged(event.setValues(new float[] { 10, 10, 0 }).setTimestamp(1000000000L).build());
		assertEquals(0, whips[0]);
		// The reading (10, 10.1, 0) passes the threshold and counts. The same reading exactly
		// 500000000 ns later does not, but one ns after that it counts again, so the gap must
		// exceed half a second.
		sensor.onSensorChanged(event.setValues(new float[] { 10, 10.1f, 0 }).setTimestamp(1000000001L).build());
		sensor.onSensorChanged(event.setTimestamp(1500000001L).build());
		assertEquals(1, whips[0]);
		sensor.onSensorChanged(event.setTimestamp(1500000002L).build());
		assertEquals(2, whips[0]);
	}
	
	@Test
	public void rateIsKeptBetweenHalfAndDouble() {
		Sound sound = new Sound(1, "Boo");
		sound.setRate(0.2f);
		assertEquals(0.5f, sound.getRate(), 0f);
		sound.setRate(3f);
		assertEquals(2f, sound.getRate(), 0f);
	}
}
