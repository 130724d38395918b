/*
 * Main screen: it lists the sounds held by a Model, plays the selected one on a second tap or a
 * whip gesture, and records new ones. Clicks from its own views, the rename, rate and recording
 * dialogs and the quick-action popup all arrive in onClick, which dispatches on the view id. Popup
 * actions then go through onMenuItemSelected. A two-value state disables the list while recording,
 * and the music stream is raised to maximum while the activity is resumed and restored on pause.
 */
package com.cysavan.salivasaver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.cysavan.salivasaver.facebook.FacebookShareActivity;
import com.cysavan.salivasaver.quickAction.PlusQuickAction;

public class SalivaSaverActivity extends SherlockActivity implements
		View.OnClickListener, WhipSensor.WhipEventListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, BehindMenuAdapter
{
	public final static int SPLASH_AD_ACTIVITY_CODE = 72;
	public static final String SOUND = "Sound";
	/** Extra containing the sound name to play on creation */
	public static final String SOUND_NAME_TO_PLAY = "SoundToPlay";

	/** Help dialog */
	private static final int HELP_DIALOG = 1;
	private static final int TERMS_DIALOG = 2;

	private enum States
	{
		IDLE,
		RECORDING
	};
	
	/**
	 * IDLE until a recording starts. onWhip plays only in IDLE, and setState keeps the list's
	 * enabled flag in step.
	 */
	private States currentState = States.IDLE;

	private AudioManager mgr;
	private Model model;
	private SoundsAdapter sAdapter;
	/**
	 * Music volume saved in onResume before it is forced to maximum, so that onPause can restore
	 * it.
	 */
	private int volumeSound;
	
	private ListView list;
	
	/**
	 * Dialogs are created on first use, then reused and re-initialised before each show.
	 */
	private RenameDialog renameDialog = null;
	private RecordingDialog recordingDialog = null;
	private SetRateDialog setRateDialog = null;
	
	private WhipSensor whipSensor;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On first start the splash ad is shown for a result, and the help dialog follows in
		// onActivityResult. Otherwise the start is marked viewed and help is shown at once.
		if (SplashAdActivity.isFirstStart(this)) {
			if (SplashAdActivity.isGoodCountry()) {
				Intent i = new Intent(this, SplashAdActivity.class);
				startActivityForResult(i, SPLASH_AD_ACTIVITY_CODE);
			} else {
				SplashAdActivity.setViewed(this);
				showDialog(HELP_DIALOG);
			}
		}

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.ab_custom);
		setContentView(R.layout.main);

		// The model loads every sound into its SoundPool in the constructor and selects the
		// embedded default sound.
		model = new Model(this);
		sAdapter = new SoundsAdapter(this, this, this, model);

		mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		findViewById(R.id.Record).setOnClickListener(this);
		
		list = ((ListView) findViewById(R.id.SoundsList));
		
		list.setAdapter(sAdapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		// Hides the ad view while the ad-free period after an ad click is running; otherwise loads
		// an ad.
		new AdMobManager(this).initAd((AdView) findViewById(R.id.adView));
		whipSensor = new WhipSensor(this, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SPLASH_AD_ACTIVITY_CODE)
			showDialog(HELP_DIALOG);
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		setSoundLevel(volumeSound);
		whipSensor.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The current level is saved first, since setting the maximum would overwrite it.
		volumeSound = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		setSoundLevel(mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		whipSensor.resume();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// get name of sound to play and play it
        Intent starter = getIntent();
        // Only an intent carrying a sound name plays anything. The extra is removed afterwards so
        // that a later resume does not play it again.
        if (!starter.hasExtra(SOUND_NAME_TO_PLAY)) return;
        
        // An unknown or null name falls back to the default sound.
        model.select(starter.getStringExtra(SOUND_NAME_TO_PLAY));
        // SoundPool.play returns 0 when it cannot play, for example while the sample is still
        // loading. This loop retries every 50 ms on the main thread until a stream id comes back.
        while(model.play() == 0)
        {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
        }
        
        starter.removeExtra(SOUND_NAME_TO_PLAY);
        setIntent(starter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping mid-recording saves the recording. The dismiss then reaches
		// RecordingDialog.onDismiss, which calls onClickRecordingStop again; that second call does
		// nothing because the model has already cleared its pending recording.
		if (currentState == States.RECORDING) 
		{
			onClickRecordingStop();
			recordingDialog.dismiss();
		}
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setState(States newState)
	{
		switch (newState)
		{
		case IDLE:
			list.setEnabled(true);
			break;
		case RECORDING:
			list.setEnabled(false);
			break;
		}

		currentState = newState;
	}
	
	private void setSoundLevel(int level)
	{
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.Record:
			// startRecord returns -1 when the recorder could not be prepared or started. In that
			// case the state stays IDLE and no dialog appears.
			if(model.startRecord() != -1){
				setState(States.RECORDING);
				if(recordingDialog == null)
					recordingDialog = new RecordingDialog(this);
				
				recordingDialog.init();
				recordingDialog.show();
			}
			break;
			
		case R.id.recording_stop:
			// Dismissing is enough: the dialog's onDismiss stops the recording and returns to
			// IDLE.
			recordingDialog.dismiss();
			break;
			
		case R.id.rename_ok:
			String newName = renameDialog.getNewName();
			// The sound comes from the OK button's tag, set in RenameDialog.init. rename leaves
			// embedded sounds and unchanged names alone.
			model.rename((Sound) ItemHolder.getItem(v), newName);
			
			renameDialog.dismiss();
			break;
			
		case R.id.setrate_ok:
			// The rate is stored on the sound, and Model.play uses it as the playback rate.
			float newRate = setRateDialog.getNewRate();
			((Sound) ItemHolder.getItem(v)).setRate(newRate);
			
			setRateDialog.dismiss();
			break;
			
		case R.id.psqa_EDIT:
		case R.id.psqa_DELETE:
		case R.id.psqa_SETRATE:
		case R.id.psqa_EXPORT:
		case R.id.psqa_SHARE_FB:
			// An entry of the quick-action popup, whose tag holds the sound it was opened for.
			onMenuItemSelected((Sound) ItemHolder.getItem(v), v.getId());
			break;
		}
	}
	
	/** called by the recordingDialog */
	public void onClickRecordingStop()
	{
		model.stopRecord();
		setState(States.IDLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A first tap selects the sound, and a tap on the already selected sound plays it. The
		// comparison is by identity with the instance the model holds.
		final Sound item = sAdapter.getItem(position);
		
		if(model.getSelectedItem() == item)
		{
			model.play();
		}
		else
		{
			model.select(item);
		}
	}
	
	/** A long press opens the sound's quick-action popup, and is consumed: it neither selects nor plays. */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		new PlusQuickAction(view, this, new ItemHolder<Sound>(sAdapter.getItem(position), position), this).showAsDropDown(view);
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.salsa_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		switch (item.getItemId()) {
			case R.id.view_help_menu:
				showDialog(HELP_DIALOG);
				break;
			case R.id.more_apps_menu:
				// Display the list of my apps on the market
				Intent it = new Intent(Intent.ACTION_VIEW,
						   Uri.parse("market://search?q=pub:Sample Publisher"));
				startActivity(it);
				break;
			case R.id.view_ad_menu:
				// Started without a result, so onActivityResult does not show help afterwards.
				Intent i = new Intent(getBaseContext(), SplashAdActivity.class);
				i.putExtra(SplashAdActivity.BKEY_NO_DISMISS, true);
				startActivity(i);
				break;
			case R.id.view_terms_of_use_menu:
				showDialog(TERMS_DIALOG);
				break;
			default:
				rv = super.onOptionsItemSelected(item);
				break;
		}
		return rv;
	}
	
	/**
	 * Builds the help and terms dialogs for showDialog. Both are cancelable with a single OK
	 * button, and any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch(id) {
		case HELP_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.salsa_help);
	        builder.setMessage(R.string.salsa_help_msg);
	        builder.setCancelable(true);
		    builder.setPositiveButton(R.string.Ok,
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		                }
		            });
	        dialog = builder.create();
	        break;
		case TERMS_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.terms_of_use);
	        builder.setMessage(R.string.terms_msg);
	        builder.setCancelable(true);
		    builder.setPositiveButton(R.string.Ok,
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		                }
		            });
	        dialog = builder.create();
	        break;
		}  
	    return dialog;
	}
	
	@Override
	public void onWhip()
	{
		// Whips during a recording are ignored.
		if(currentState == States.IDLE)
		{
			model.play();
		}
	}

	@Override
	public void onMenuItemSelected(Sound item, int actionId)
	{
		switch (actionId)
		{
		case R.id.psqa_EDIT:
			// This activity is the dialog's listener, so rename_ok arrives in onClick above.
			if(renameDialog == null)
				renameDialog = new RenameDialog(this, this);
			
			renameDialog.init(item, item.getName());
			renameDialog.show();
			break;
		case R.id.psqa_DELETE:
			model.delete(item);
			break;
		case R.id.psqa_SETRATE:
			if(setRateDialog == null)
				setRateDialog = new SetRateDialog(this, this);
			setRateDialog.init(item);
			setRateDialog.show();
			break;
		case R.id.psqa_SHARE_FB:
			Intent i = new Intent(this, FacebookShareActivity.class);
			Bundle b = new Bundle();
			// The sound travels to the share activity as a Parcelable under the SOUND key.
			b.putParcelable(SOUND, item);
			i.putExtras(b);
			startActivity(i);
			break;
		case R.id.psqa_EXPORT:
			// copyToSD returns null when external storage is not mounted or the copy fails. Null
			// shows the export error instead of the path.
			String filePath = model.copyToSD(item);
			String msg;
			if (filePath != null) {
				msg = getString(R.string.sound_exported_to, filePath);
			} else {
				msg = getString(R.string.export_error);
			}
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
