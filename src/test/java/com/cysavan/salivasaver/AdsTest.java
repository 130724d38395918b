/*
 * Robolectric tests of the ad flow. The main-screen banner hides for three days after a tap, and
 * that tap is kept as a timestamp in the ad preferences. On first start in France, a splash is
 * started for result; it fills its progress bar, ignores back and closes itself, and then help
 * shows. A tap on the splash or on its learn-more button opens a market link and hides the banner,
 * while "later" only closes. A flagged intent shows the splash with no header and no timer.
 */
package com.cysavan.salivasaver;

import static com.cysavan.salivasaver.Support.click;
import static com.cysavan.salivasaver.Support.field;
import static com.cysavan.salivasaver.Support.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	
	/**
	 * Builds a new main screen on every call and idles before reading the banner, so each call
	 * reflects what the current preferences decide.
	 */
	private View banner() {
		SalivaSaverActivity act = Robolectric.buildActivity(SalivaSaverActivity.class).setup().get();
		idle();
		return act.findViewById(R.id.adView);
	}
	
	/**
	 * Stores a last click time millisAgo in the past; a negative value puts it in the future.
	 */
	private void lastAdClick(long millisAgo) {
		app.getSharedPreferences("admob_manager.pref", Context.MODE_PRIVATE).edit()
				.putLong("last_click_ts", System.currentTimeMillis() - millisAgo).commit();
	}
	
	@Test
	public void bannerShowsUntilTappedThenStaysAwayThreeDays() {
		SplashAdActivity.setViewed(app);
		View ad = banner();
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.performClick();
		assertEquals(app.getString(R.string.ads_away), ShadowToast.getTextOfLatestToast());
		// A newly built screen still hides the banner, so the hiding is kept in preferences, not
		// in the view.
		assertEquals(View.GONE, banner().getVisibility());
		
		// Three days is 3*24*60*60*1000 = 259200000 ms. One minute short of that keeps the banner
		// hidden, and one minute past it shows it again.
		lastAdClick(3L * 24 * 60 * 60 * 1000 - 60000);
		assertEquals(View.GONE, banner().getVisibility());
		lastAdClick(3L * 24 * 60 * 60 * 1000 + 60000);
		assertEquals(View.VISIBLE, banner().getVisibility());
	}
	
	@Test
	public void firstStartInFranceShowsSplashThatFillsThenClosesIntoHelp() {
		// The default locale is process-wide; France is a locale where the first start opens the
		// splash, unlike the US case in SalivaSaverActivityTest.
		Locale.setDefault(Locale.FRANCE);
		ActivityController<SalivaSaverActivity> main = Robolectric.buildActivity(SalivaSaverActivity.class).setup();
		ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(SplashAdActivity.class.getName(), started.intent.getComponent().getClassName());
		// No help dialog yet, because help waits for the splash's result.
		assertNull(ShadowDialog.getLatestDialog());
		
		SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class, started.intent).setup().get();
		// After 3.5 s the bar is at 50, and back is consumed without finishing, so the splash
		// cannot be left early.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(50, ((ProgressBar) splash.findViewById(R.id.load_pgb_sa)).getProgress());
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.isFinishing());
		assertTrue(SplashAdActivity.isFirstStart(app));
		
		// After 3.6 s more, 7.1 s in all, the splash finishes itself and first start is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		assertTrue(splash.isFinishing());
		assertFalse(SplashAdActivity.isFirstStart(app));
		// Handing the cancelled result back to the main screen is what makes it show help.
		shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Help", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		
		// With the stored version code set to 0, isFirstStart is true again, so first start is
		// judged from the version code kept in SHARED_PREF_FILE.
		app.getSharedPreferences(SplashAdActivity.SHARED_PREF_FILE, Context.MODE_PRIVATE).edit()
				.putInt(SplashAdActivity.SPKEY_VERSION_CODE, 0).commit();
		assertTrue(SplashAdActivity.isFirstStart(app));
	}
	
	@Test
	public void splashAdOrLearnMoreOpensMarketAndStopsAds_laterJustCloses() throws Exception {
		// Runs the same flow for a tap on the splash body and on learn-more; the splash
		// preferences are cleared each round so each round starts as a first start.
		for (int id : new int[] { R.id.splash_main, R.id.learn_more_sa }) {
			app.getSharedPreferences(SplashAdActivity.SHARED_PREF_FILE, Context.MODE_PRIVATE).edit().clear().commit();
			ActivityController<SplashAdActivity> shown = Robolectric.buildActivity(SplashAdActivity.class).setup();
			SplashAdActivity splash = shown.get();
			click(splash.getWindow().getDecorView(), id);
			assertTrue(shadowOf(splash).getNextStartedActivity().getDataString().startsWith("market://details"));
			assertTrue(splash.isFinishing());
			assertFalse(SplashAdActivity.isFirstStart(app));
			// Opening the market also hides the main banner, as a banner tap does.
			assertEquals(View.GONE, banner().getVisibility());
			// Takes the splash to the end of its lifecycle before the next round builds another
			// one.
			shown.pause().stop().destroy();
		}
		
		lastAdClick(-1);
		app.getSharedPreferences(SplashAdActivity.SHARED_PREF_FILE, Context.MODE_PRIVATE).edit().clear().commit();
		ActivityController<SplashAdActivity> later = Robolectric.buildActivity(SplashAdActivity.class).setup();
		SplashAdActivity splash = later.get();
		click(splash.getWindow().getDecorView(), R.id.later_sa);
		assertTrue(splash.isFinishing());
		// "Later" closes the splash without starting the market.
		assertNull(shadowOf(splash).getNextStartedActivity());
		later.pause().stop().destroy();
		// 7.1 s is past the 3.5 + 3.6 s that closes a normal splash. After destroy, no message 1
		// is left pending, and first start stays true because closing with "later" does not clear
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
		assertTrue(SplashAdActivity.isFirstStart(app));
		assertFalse(((Handler) field(splash, "messagesHandler")).hasMessages(1));
	}
	
	@Test
	public void adMenuOpensSplashWithoutTimerOrHeader() {
		// BKEY_NO_DISMISS is the extra the ad options menu item sets.
		SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class,
				new Intent().putExtra(SplashAdActivity.BKEY_NO_DISMISS, true)).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.header_sa).getVisibility());
		// 8 s is past the 7.1 s that closes a normal splash, yet this one stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
		assertFalse(splash.isFinishing());
	}
}
