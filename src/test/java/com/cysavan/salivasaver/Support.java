/*
 * Static helpers the Robolectric tests share. idle runs the main-looper work that is due, click
 * taps a view by id and then idles, waitFor polls for the results of background threads, and field
 * reads private fields by reflection.
 */
package com.cysavan.salivasaver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests. */
public final class Support {
	private Support() {
	}
	
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Taps the view with that id under root, then runs what the tap posted. */
	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}
	
	/** Runs the main looper until the condition holds, for work done on background threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 400 rounds with a 25 ms sleep each, about 10 s, idling every round so
		// callbacks the threads posted can run.
		for (int i = 0; i < 400; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		fail("condition not met in time");
	}
	
	/** Reads a private field, for state the app keeps to itself (its SoundPool). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// Walks up the class chain because getDeclaredField sees only the fields a class itself
		// declares; the cast to T is unchecked, so a wrong type fails only where the result is
		// used.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException ignored) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
