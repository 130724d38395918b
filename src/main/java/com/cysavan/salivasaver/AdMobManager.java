package com.cysavan.salivasaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdMobManager implements AdListener
{
    /**
     * Three days in milliseconds (3*24*60*60*1000 = 259,200,000). This is computed in int
     * arithmetic before widening to long, so any duration above about 24 days would overflow.
     */
    private static final long AD_FREE_DURATION = 3 * 24 * 60 * 60 * 1000;
    private static final String SHARED_PREF_FILE = "admob_manager.pref";
    private static final String SPKEY_LAST_CLICK_TS = "last_click_ts";

    private Context appContext;

    /**
     * Init the manager
     *
     * @param ctx The current context. appContext is based on that
     */
    public AdMobManager(Context ctx)
    {
        // Keeps the application context rather than the given one, so the manager never holds on
        // to an activity.
        appContext = ctx.getApplicationContext();
    }

    /**
     * Initialize and loads the given AdView depending on whether ads are enabled or not
     *
     * @return true if ads are enabled otherwise false
     */
    public boolean initAd(AdView adview)
    {
        // Check if ad should be displayed
        SharedPreferences sp = appContext.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
        // A missing key reads as 0, which lies three days in the past, so ads show until the first
        // click.
        long lastClick = sp.getLong(SPKEY_LAST_CLICK_TS, 0l);
        // Ads are enabled only once the last click is more than AD_FREE_DURATION old.
        boolean rv = (lastClick + AD_FREE_DURATION < System.currentTimeMillis());
        if (rv) {
            adview.loadAd(new AdRequest());
            adview.setAdListener(this);
            adview.setVisibility(View.VISIBLE);
        } else {
            adview.setVisibility(View.GONE);
        }

        return rv;
    }

    @Override
    public void onDismissScreen(Ad ad) {
    }


    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error)
    {
    }

    @Override
    public void onLeaveApplication(Ad ad)
    {
        // Stores the click time first, so the next initAd hides the ad for three days.
        adHasBeenClicked(appContext);
        ad.stopLoading();
        Toast.makeText(appContext, R.string.ads_away, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }

    @Override
    public void onReceiveAd(Ad ad)
    {
    }

    /**
     * Disables the ads for the given duration
     *
     * @param ctx
     */
    public static void adHasBeenClicked(Context ctx)
    {
        // commit() writes synchronously, so the timestamp is on disk before the toast appears.
        ctx.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE)
                .edit()
                .putLong(SPKEY_LAST_CLICK_TS, System.currentTimeMillis())
                .commit();
    }

}
