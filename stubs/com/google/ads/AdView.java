package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK's banner, which no registry serves; ad services are not rebuilt.
 * A plain solid banner with a word on it: loading reports onReceiveAd to the listener, and a
 * tap reports onLeaveApplication, as a tapped ad does.
 */
public class AdView extends TextView implements Ad, View.OnClickListener {
	private AdListener listener;
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.YELLOW);
		setOnClickListener(this);
	}
	
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
	
	/** Loads the ad; like a real load, it is reported later, on the UI thread. */
	public void loadAd(AdRequest request) {
		// In this stub every load succeeds, so onFailedToReceiveAd is never called.
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onReceiveAd(AdView.this);
			}
		});
	}
	
	/**
	 * The empty body does nothing here, while the AdMob banner stops fetching its ad.
	 */
	@Override
	public void stopLoading() {
	}
	
	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onLeaveApplication(this);
	}
}
