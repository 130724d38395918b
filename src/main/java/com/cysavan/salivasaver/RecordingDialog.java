/*
 * Shows a running chronometer during a recording. Any dismissal, including the stop button that
 * the activity routes back here, ends the recording.
 */
package com.cysavan.salivasaver;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.Chronometer;

public class RecordingDialog extends Dialog implements DialogInterface.OnDismissListener
{
	
	SalivaSaverActivity act;
	private Chronometer chrono;
	
	public RecordingDialog(SalivaSaverActivity act)
	{
		super(act, R.style.SalSaDialog);
		
		this.act = act;
		
		setContentView(R.layout.recording_dialog);
		
		findViewById(R.id.recording_stop).setOnClickListener(act);
		chrono = (Chronometer) findViewById(R.id.recording_chrono);
		
		// Every way of dismissing, including the back key, passes through onDismiss, so recording
		// stops in one place.
		setOnDismissListener(this);
	}
	
	public void init()
	{
		// The base is reset to now so the reused dialog counts from zero each time.
		chrono.setBase(SystemClock.elapsedRealtime());
		chrono.start();
	}

	@Override
	public void onDismiss(DialogInterface di)
	{
		act.onClickRecordingStop();
		chrono.stop();
	}
}
