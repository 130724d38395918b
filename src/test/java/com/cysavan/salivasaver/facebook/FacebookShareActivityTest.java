/*
 * Tests the share screen against a local GraphServer that serves friends.json and accepts one
 * token; its URL is passed through the GRAPH_URL_PROPERTY system property. A test logs in in one
 * of two ways. It feeds a result to the login activity the screen starts for result, or it stores
 * a token and expiry in the default preferences beforehand. The flows covered are listing friends
 * by name, posting a comment to the chosen friend's feed, the error dialogs, resending a refused
 * post after a new login, and cancelling.
 */
package com.cysavan.salivasaver.facebook;

import static com.cysavan.salivasaver.Support.click;
import static com.cysavan.salivasaver.Support.idle;
import static com.cysavan.salivasaver.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.cysavan.salivasaver.R;
import com.cysavan.salivasaver.SalivaSaverActivity;
import com.cysavan.salivasaver.Sound;
import com.cysavan.salivasaver.SplashAdActivity;
import com.cysavan.salivasaver.facebook.base.Facebook;
import com.cysavan.salivasaver.facebook.base.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareActivityTest {
	private static final String TOKEN = "good-token";
	private final Application app = RuntimeEnvironment.getApplication();
	private GraphServer graph;
	private ActivityController<FacebookShareActivity> controller;
	private FacebookShareActivity act;
	
	/** Starts the Graph stand-in that accepts only that token. */
	private void startGraph(String token) throws Exception {
		// Each call starts a new server, and tearDown stops only the one graph holds, so the tests
		// stop the old server before starting another.
		graph = new GraphServer(new File(getClass().getResource("/friends.json").toURI()), token);
		System.setProperty(Facebook.GRAPH_URL_PROPERTY, graph.getUrl());
	}
	
	@Before
	public void setUp() throws Exception {
		startGraph(TOKEN);
	}
	
	@After
	public void tearDown() {
		graph.stop();
		// Cleared because system properties are JVM-wide and would otherwise reach other tests.
		System.clearProperty(Facebook.GRAPH_URL_PROPERTY);
	}
	
	private void open(Intent intent) {
		controller = Robolectric.buildActivity(FacebookShareActivity.class, intent).setup();
		act = controller.get();
	}
	
	private void openWithSession(String token) {
		// A token whose expiry is an hour ahead (3600000 ms) acts as a session, so the screen
		// skips login and loads friends.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FacebookToken", token)
				.putLong("FacebookExpires", System.currentTimeMillis() + 3600000).commit();
		open(new Intent().putExtra("Sound", new Sound(4, "Boo")));
	}
	
	private ListView friends() {
		return (ListView) act.findViewById(R.id.FriendsList_fbshare);
	}
	
	private Intent loginAsked() {
		ShadowActivity.IntentForResult asked = shadowOf(act).getNextStartedActivityForResult();
		// Returns null when the screen started no activity for result.
		return asked == null ? null : asked.intent;
	}
	
	private void selectFirstFriend() throws Exception {
		// Friends load off the main thread, so the list is polled until all three from
		// friends.json are in.
		waitFor(() -> friends().getCount() == 3);
		idle();
		friends().performItemClick(friends().getChildAt(0), 0, 0);
		idle();
	}
	
	private String shownMessage() throws Exception {
		// Waits for a showing AlertDialog, because errors arrive from the background request.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}
	
	@Test
	public void sharingLogsInListsFriendsByNameAndPostsTheCommentOnTheChosenWall() throws Exception {
		SplashAdActivity.setViewed(app);
		SalivaSaverActivity main = Robolectric.buildActivity(SalivaSaverActivity.class).setup().get();
		Sound sound = (Sound) ((ListView) main.findViewById(R.id.SoundsList)).getItemAtPosition(0);
		// Choosing share on the main screen gives the intent that opens this screen with the
		// sound.
		main.onMenuItemSelected(sound, R.id.psqa_SHARE_FB);
		open(shadowOf(main).getNextStartedActivity());
		EditText comment = (EditText) act.findViewById(R.id.comment_fbshare);
		// The comment starts as the sound's name, and OK stays disabled until a friend is chosen.
		assertEquals("Mouhaha", comment.getText().toString());
		assertFalse(act.findViewById(R.id.ok_fbshare).isEnabled());
		
		// Answers the login request with a token and an expiry in seconds.
		shadowOf(act).receiveResult(loginAsked(), Activity.RESULT_OK,
				new Intent().putExtra("access_token", TOKEN).putExtra("expires_in", "3600"));
		controller.pause().resume();
		selectFirstFriend();
		// The case-ignoring name order puts alice before Bob and Zoe.
		assertEquals("alice", ((FBFriend) friends().getItemAtPosition(0)).getName());
		assertEquals("Bob", ((FBFriend) friends().getItemAtPosition(1)).getName());
		assertEquals("Zoe", ((FBFriend) friends().getItemAtPosition(2)).getName());
		// Only the tapped friend's row is enabled; the tests read the choice through isEnabled.
		assertTrue(friends().getChildAt(0).isEnabled());
		assertFalse(friends().getChildAt(1).isEnabled());
		assertTrue(act.findViewById(R.id.ok_fbshare).isEnabled());
		
		comment.setText("Listen!");
		click(act.getWindow().getDecorView(), R.id.ok_fbshare);
		// A ProgressDialog shows while the post is sent, and the screen finishes once the post is
		// done.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(act::isFinishing);
		Facebook reader = new Facebook("reader");
		reader.setAccessToken(TOKEN);
		// A separate Facebook client with the same token reads the 101/feed path back from the
		// server to check what was posted.
		JSONObject wallPost = new JSONObject(reader.request("101/feed")).getJSONArray("data").getJSONObject(0);
		assertEquals("Listen!", wallPost.getString("message"));
		
		// Opening again with no extras still lists the friends, using the token the login saved.
		open(new Intent());
		waitFor(() -> friends().getCount() == 3);
	}
	
	@Test
	public void errorsShowTheirDialogs_refusedPostIsSentAgainAfterLogin_cancelsClose() throws Exception {
		// With the server stopped the request cannot connect, which shows networkError.
		graph.stop();
		openWithSession(TOKEN);
		assertEquals(app.getString(R.string.networkError), shownMessage());
		
		startGraph(TOKEN);
		// A token the server refuses shows facebookError, and that dialog's negative button closes
		// the screen.
		openWithSession("stale-token");
		assertEquals(app.getString(R.string.facebookError), shownMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(act.isFinishing());
		
		openWithSession(TOKEN);
		selectFirstFriend();
		// Restarting the server with a new token makes the stored token fail, so OK triggers a
		// login.
		graph.stop();
		startGraph("new-token");
		click(act.getWindow().getDecorView(), R.id.ok_fbshare);
		waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		// Login goes through an intent to another app's package and is answered here with the new
		// token; the refused post is then sent again and the screen finishes.
		Intent login = loginAsked();
		assertEquals("com.facebook.katana", login.getComponent().getPackageName());
		shadowOf(act).receiveResult(login, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "new-token").putExtra("expires_in", "3600"));
		waitFor(act::isFinishing);
		
		// Clearing the preferences removes the session, so each open below asks for login at once.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		open(new Intent());
		// An error extra in an OK result counts as a failure and shows facebookError, while a
		// cancelled result just closes the screen.
		shadowOf(act).receiveResult(loginAsked(), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		assertEquals(app.getString(R.string.facebookError), shownMessage());
		
		open(new Intent());
		shadowOf(act).receiveResult(loginAsked(), Activity.RESULT_CANCELED, null);
		assertTrue(act.isFinishing());
		
		open(new Intent());
		click(act.getWindow().getDecorView(), R.id.cancel_fbshare);
		assertTrue(act.isFinishing());
	}
}
