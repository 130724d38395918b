package com.cysavan.salivasaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen ad shown once per app version. Unless started with BKEY_NO_DISMISS, it closes itself
 * after SHOW_AD_DURATION ms and shows a progress bar meanwhile.
 */
public class SplashAdActivity extends Activity implements View.OnClickListener, Handler.Callback {
	public final static String BKEY_NO_DISMISS = "no_dismiss";
	
	private final static int PGB_UPDATE_TICK = 100;
	private final static int SHOW_AD_DURATION = 7000;
	
	public final static String SHARED_PREF_FILE = "splash_add.pref";
	public final static String SPKEY_VERSION_CODE = "version_code";
	
	private static final List<String> AVAILABLE_COUNTRIES = Arrays.asList(new String[]{ "FR" });
	
	private static final int MSG_STOP = 0;
	private static final int MSG_UPDATE = 1;
	
	private Handler messagesHandler;
	private ProgressBar progressBar;
	private boolean autoDismiss;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_ad);
		findViewById(R.id.splash_main).setOnClickListener(this);
		findViewById(R.id.later_sa).setOnClickListener(this);
		findViewById(R.id.learn_more_sa).setOnClickListener(this);
		
		// Without the extra, the ad dismisses itself. With the extra set to true, it stays open
		// and the header with the progress bar is hidden.
		autoDismiss = !getIntent().getBooleanExtra(BKEY_NO_DISMISS, false);
		if(autoDismiss) {
			progressBar = (ProgressBar) findViewById(R.id.load_pgb_sa);
			messagesHandler = new Handler(this);
			// One message ends the ad after 7000 ms. A second starts the 100 ms progress ticks,
			// beginning at cycle 0 and 0 ms elapsed.
			messagesHandler.sendMessageDelayed(Message.obtain(messagesHandler, MSG_STOP), SHOW_AD_DURATION);
			messagesHandler.sendMessageDelayed(Message.obtain(messagesHandler, MSG_UPDATE, 0, 0), PGB_UPDATE_TICK);
		} else  {
			findViewById(R.id.header_sa).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending stop and tick, so a closed ad neither ticks on nor is marked viewed.
		if(autoDismiss)
			messagesHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	private static final String AD_PNAME = "com.cysavan.grab";
	@Override
	public void onClick(View v) {
		Intent goToMarket;
		switch(v.getId()) {
		case R.id.splash_main:
		case R.id.learn_more_sa:
			goToMarket = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.appsfit.android&referrer=utm_source%3Drobin%26utm_medium%3Dsplash%26utm_term%3Dsaliva"));
			startActivity(goToMarket);
			EasyTracker.getTracker().sendEvent("splash", "click", "market", 1l);
			// Recorded before finishing, so the ad is not shown again for this version code.
			setViewed(this);
			AdMobManager.adHasBeenClicked(getApplicationContext());
			finish();
			break;
		case R.id.later_sa:
			EasyTracker.getTracker().sendEvent("splash", "click", "later", 0l);
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In auto-dismiss mode, back is swallowed, so the ad ends by timeout or a button.
		return (keyCode == KeyEvent.KEYCODE_BACK && autoDismiss) || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean msgConsumed = true;
		switch(msg.what) {
		case MSG_STOP:
			dismissAd();
			break;
		case MSG_UPDATE:
			// arg1 counts ticks and arg2 carries the elapsed ms. Each tick schedules the next one
			// with the updated values.
			int cycle = msg.arg1 + 1;
			int elapsedTime = msg.arg2 + PGB_UPDATE_TICK;
			messagesHandler.sendMessageDelayed(Message.obtain(messagesHandler, MSG_UPDATE, cycle, elapsedTime), PGB_UPDATE_TICK);
			// Percent of the display time, e.g. 3500 ms gives 3500*100/7000 = 50. Values are
			// capped at 100.
			progressBar.setProgress(Math.min(100, elapsedTime * 100/SHOW_AD_DURATION));
			// falls through: the update message is reported as not consumed
		default:
			msgConsumed = false;
		}
		return msgConsumed;
	}
	
	private void dismissAd() {
		setViewed(this);
		finish();
	}
	

	//{{ ====== STATC FUNCTIONS =====
	/** Check if ad is supported in current locale/country
	 * @returns true, when country is supported or country can not be detected
	 */
	public static boolean isGoodCountry() {
		// An empty country code counts as supported. Otherwise, only the listed countries count.
		String curCountry = Locale.getDefault().getCountry();
		return "".equals(curCountry) || AVAILABLE_COUNTRIES.contains(curCountry);
	}
	
	/**
	 * Marks the ad as viewed for the current version code, so it is not shown again until the app is updated.
	 * @param ctx context used to read the package info and the shared preferences
	 */
	public static void setViewed(Context ctx) {
		try {
			// Stores the installed versionCode. If the package lookup fails, nothing is stored.
			int newVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			ctx.getSharedPreferences(SHARED_PREF_FILE, MODE_PRIVATE).edit().putInt(SPKEY_VERSION_CODE, newVersionCode).commit();
		} catch (PackageManager.NameNotFoundException ignored) { }
	}
	
	/**
	 * @param ctx context used to read the package info and the shared preferences
	 * @return true, if ad was not set as already viewed.
	 */
	public static boolean isFirstStart(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREF_FILE, MODE_PRIVATE);
		if(sp.contains(SPKEY_VERSION_CODE)) {
			// Example: stored 12 with 13 installed gives true, while stored 13 gives false. If the
			// lookup fails, -2 is compared, which gives false for any stored code of -2 or higher.
			int prevVersionCode = sp.getInt(SPKEY_VERSION_CODE, -1);
			int newVersionCode = -2;
			try {
				String pkg = ctx.getPackageName();
				newVersionCode = ctx.getPackageManager().getPackageInfo(pkg, 0).versionCode;
			} catch (PackageManager.NameNotFoundException ignored) { }
			
			return prevVersionCode < newVersionCode; //folow reversed operation from setViewed(...)
		} else {
			// Never marked as viewed.
			return true;
		}
	}
	//}} ==== END STATIC FUNCTIONS ====


}
