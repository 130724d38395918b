/*
 * Lets the user pick a friend from a list, edit a comment prefilled with the sound's name, and
 * post it to that friend's wall through FacebookModel. A small state machine enables the OK button
 * only once a friend is selected. Each resume fetches friends when the session is valid and no
 * error has occurred, and login results reach the model through onActivityResult. Errors reported
 * by the model put the screen into the ERROR state and show a non-cancelable dialog whose only
 * button closes the activity, while a successful post finishes it.
 */
package com.cysavan.salivasaver.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cysavan.salivasaver.R;
import com.cysavan.salivasaver.SalivaSaverActivity;
import com.cysavan.salivasaver.Sound;

/**
 * Activity for sharing a sound sample being used on the wall of the user's Facebook account.
 * 
 */
public class FacebookShareActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int NETWORK_ERROR_DIALOG = 1;
	private static final int FB_ERROR_DIALOG = 0;
	private static final int POSTING_DIALOG = 2;
	private FacebookModel fbm;
	private FriendsAdapter adapter;
	private EditText commentEdit;
	private Button okBtn;
	private Sound sound;
	
	/**
	 * ERROR is kept apart from NOT_SELECTED so that onResume stops fetching friends after a
	 * failure.
	 */
	private enum States{NOT_SELECTED,SELECTED,ERROR};
	private States currentState;
	private ListView list;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle b = getIntent().getExtras();
        // Without a sound extra, a default Sound carrying the default sound name string is used.
        if(b!=null && b.containsKey(SalivaSaverActivity.SOUND))
        	sound = b.getParcelable(SalivaSaverActivity.SOUND);
        else
        	sound = new Sound(0,getString(R.string.defaultSoundName));
        
        // The model must exist first: the adapter's constructor registers itself with it and reads
        // its list.
        fbm = new FacebookModel(this);
        adapter = new FriendsAdapter(this, this,fbm);
        
        setContentView(R.layout.facebookshare_activity);
        
        commentEdit = (EditText) findViewById(R.id.comment_fbshare);
        commentEdit.setText(sound.getName());
        okBtn = (Button) findViewById(R.id.ok_fbshare);
        okBtn.setOnClickListener(this);
        findViewById(R.id.cancel_fbshare).setOnClickListener(this);
        list = (ListView) findViewById(R.id.FriendsList_fbshare);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        
        // Must follow the okBtn lookup, since setState toggles that button.
        setState(States.NOT_SELECTED);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Short-circuiting skips connected() in the ERROR state, so no login starts then; when
		// connected() returns false it has started a login and friends are not fetched here.
		if(currentState != States.ERROR && fbm.connected())
			fbm.retrieveFriends();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fbm.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * ERROR and NOT_SELECTED set the button the same way; they differ only in currentState.
	 */
	private void setState(States nextState){
		switch(nextState){
		case NOT_SELECTED:
			okBtn.setEnabled(false);
			okBtn.setClickable(false);
			break;
		case SELECTED:
			okBtn.setEnabled(true);
			okBtn.setClickable(true);
			break;
		case ERROR:
			okBtn.setEnabled(false);
			okBtn.setClickable(false);
			break;
		}
		currentState = nextState;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel_fbshare:
			cancel();
			break;
		case R.id.ok_fbshare:
			// getSelectedItem is not null here, because OK is enabled only in SELECTED, which
			// onItemClick enters while selecting a friend. The progress dialog stays up until the
			// activity finishes or an error dialog appears.
			showDialog(POSTING_DIALOG);
			fbm.postOnWall(fbm.getSelectedItem().getFbId(),commentEdit.getText().toString());
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FBFriend item = adapter.getItem(position);
		// Enables OK before the model records the selection and redraws the list.
		setState(States.SELECTED);
		fbm.select(item);
	}

	public void cancel() {
		finish();
	}
	
	/**
	 * Called by the model from its task results and login callbacks.
	 */
	public void displayFacebookError(){
		setState(States.ERROR);
		showDialog(FB_ERROR_DIALOG);
	}

	public void displayNetworkError() {
		setState(States.ERROR);
		showDialog(NETWORK_ERROR_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only the first time an id is shown and reuses the dialog
		// afterwards; both error dialogs cannot be dismissed with back, and their button closes
		// the activity.
		Dialog dialog = null;
		AlertDialog.Builder builder;
	    switch(id) {
	    case NETWORK_ERROR_DIALOG:
	        builder = new AlertDialog.Builder(this);
	        builder.setCancelable(false)
	        .setNegativeButton(R.string.Cancel, 
			  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					cancel();
				}
	        });
			builder.setMessage(getString(R.string.networkError));
	        dialog = builder.create();
	        break;
	    case FB_ERROR_DIALOG:
	        builder = new AlertDialog.Builder(this);
	        builder.setCancelable(false)
	        .setNegativeButton(R.string.Cancel, 
			  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					cancel();
				}
	        });
			builder.setMessage(getString(R.string.facebookError));
	        dialog = builder.create();
	        break;
	    case POSTING_DIALOG:
	    	// ProgressDialog.show already displays the dialog; the true flag makes it
	    	// indeterminate.
	    	dialog = ProgressDialog.show(this, "",getString(R.string.postingOnWall)
	    			, true);
	    }
	    return dialog;
	}
	
}
