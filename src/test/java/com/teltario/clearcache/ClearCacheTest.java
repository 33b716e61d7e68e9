/*
 * Robolectric tests drive the ClearCache activity through its confirmation dialog and check what
 * each button does to /data/cache. The shared helper seeds a file and two directories, launches
 * the activity from its launcher intent, checks the dialog text, presses one button and waits for
 * the activity to finish. Each test then inspects the files and the next started activity.
 */
package com.teltario.clearcache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {
	/**
	 * The OK path must remove the plain file but keep both directories.
	 */
	File junk = new File("/data/cache/junk"), lostFound = new File("/data/cache/lost+found"), recovery = new File("/data/cache/recovery");
	ClearCache activity;

	void launchAndPress(int button) throws Exception {
		lostFound.mkdirs();
		recovery.mkdirs();
		junk.createNewFile();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.teltario.clearcache");
		assertNotNull(launch);
		activity = Robolectric.buildActivity(ClearCache.class, launch).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("ClearCache", shadowOf(dialog).getTitle());
		assertEquals("Delete the files in the cache?", shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		// Runs one queued main-looper task so the click's handling lands before the finishing
		// check.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// OK clears off the UI thread; Cancel closes at once.
		assertEquals(button == AlertDialog.BUTTON_NEGATIVE, activity.isFinishing());
		// Polls up to 500 times at 10 ms, about five seconds, idling the looper so work posted
		// back from a background thread can finish.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void okClearsCacheAndOpensNextScreen() throws Exception {
		launchAndPress(AlertDialog.BUTTON_POSITIVE);
		assertFalse(junk.exists());
		assertTrue(lostFound.exists() && recovery.exists());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(activity.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY));
	}

	@Test
	public void cancelKeepsCacheAndCloses() throws Exception {
		launchAndPress(AlertDialog.BUTTON_NEGATIVE);
		// A true result shows the file survived Cancel, and the call also removes it.
		assertTrue(junk.delete());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
