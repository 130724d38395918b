/*
 * Builds the activity from the package's own launch intent, so it is whichever activity the
 * manifest marks as launcher, and setup() takes it through create, start and resume. Once the main
 * looper has been drained, the test reads the sounds list. It then paints the activity window onto
 * one ARGB bitmap, adds the newest dialog on top if one is showing, and writes the bitmap out.
 */
package com.cysavan.salivasaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the app as the home screen's launcher does, prints what the screen shows
 * and saves a screenshot to target/start.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cysavan.salivasaver");
		SalivaSaverActivity act = Robolectric.buildActivity(SalivaSaverActivity.class, launcher).setup().get();
		// Robolectric's main looper is paused, so runnables posted during setup wait there; idling
		// runs them before the list or dialogs are read.
		shadowOf(Looper.getMainLooper()).idle();
		
		ListView list = (ListView) act.findViewById(R.id.SoundsList);
		System.out.println("Sounds (* selected):");
		for (int i = 0; i < list.getCount(); i++) {
			// getChildAt covers only rows that have been laid out, so a position past them gives
			// null and prints unmarked.
			View row = list.getChildAt(i);
			System.out.println((row != null && row.isEnabled() ? " * " : "   ") + list.getItemAtPosition(i));
		}
		
		View decor = act.getWindow().getDecorView();
		// The decor must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		decor.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// This cast requires the newest dialog to be an AlertDialog.
			System.out.println("Dialog showing: " + shadowOf((AlertDialog) dialog).getTitle());
			View dialogView = dialog.getWindow().getDecorView();
			// The dialog has its own window, so it is drawn centred over the activity; a 1080x1920
			// decor and a 900x600 dialog shift it by 90 and 660.
			canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		// The relative path resolves against the working directory, and the target folder must
		// exist or opening the stream fails.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
