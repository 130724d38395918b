/*
 * Dialog that edits a sound's playback rate with a 0–100 seek bar, where progress 50 means rate
 * 1.0 and each half maps linearly: 0–50 covers rates 0.5–1.0 and 50–100 covers 1.0–2.0. init turns
 * the sound's rate into progress, seek-bar changes and the reset button both land in convRate, and
 * getNewRate turns convRate back into a rate; the label shows the rate as a percentage.
 */
package com.cysavan.salivasaver;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SetRateDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	
	private static final int PROGRESS_MAX = 100;
	private TextView displayRate;
	private SeekBar seekBar;
	private int convRate;
	private View okBtn;
	private Context ctx;
	
	public SetRateDialog(Context context, View.OnClickListener okCallbackListener) {
		super(context, R.style.SalSaDialog);
		this.ctx = context;
		
		setContentView(R.layout.setrate_dialog);
		okBtn = findViewById(R.id.setrate_ok); 
		okBtn.setOnClickListener(okCallbackListener);
		findViewById(R.id.setrate_reset).setOnClickListener(this);
		displayRate = (TextView)findViewById(R.id.setrate_displayRate);
		seekBar = (SeekBar)findViewById(R.id.setrate_seekbar);
		seekBar.setMax(PROGRESS_MAX);
		seekBar.setOnSeekBarChangeListener(this);
	}

	public void init(Sound item) {
		// Above 1 the rate is scaled by 50 (1.5 → 75); at or below 1 it is shifted (0.8 → 30); the
		// int cast drops any fractional progress.
		convRate = rateToProgress(item.getRate());
		seekBar.setProgress(convRate);
		okBtn.setTag(new ItemHolder(item, 0));
		displayRate.setText(pitchValue());
	}
	
	private static int rateToProgress(float rate) {
		if(rate > 1) {
			return (int) (50 * rate);
		} else {
			return (int) ((rate - 0.5f) * 100);
		}
	}
	
	private static float progressTorate(int progress) {
		if(progress > 50) {
			return progress / 50f;
		} else {
			return   0.5f + progress / 100f;
		}
	}
	
	private String pitchValue() {
		int progress = seekBar.getProgress();
		int pitch;
		
		// The label is the rate times 100: progress 75 gives 150, progress 30 gives 80.
		if(progress > 50) {
			pitch = progress * 2;
		} else
			pitch = progress + 50;
		
		return ctx.getString(R.string.pitchValue, pitch);
	}
	
	/** @returns values from 0.5 to 2.0 */
	public float getNewRate() {
		return progressTorate(convRate);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.setrate_reset:
			// Progress 50 is rate 1.0, shown as 100.
			convRate = 50;
			seekBar.setProgress(convRate);
			displayRate.setText(pitchValue());
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Also runs for setProgress calls, so convRate follows init and reset as well as dragging.
		convRate = progress;
		displayRate.setText(pitchValue());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
