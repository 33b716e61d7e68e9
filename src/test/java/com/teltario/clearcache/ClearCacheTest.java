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
	File junk = new File("/data/cache/junk"), lostFound = new File("/data/cache/lost+found"), recovery = new File("/data/cache/recovery");
	ClearCache activity;

	// Launches ClearCache with a file to clear and presses a button.
	void launchAndPress(int button) throws Exception {
		lostFound.mkdirs();
		recovery.mkdirs();
		junk.createNewFile();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.teltario.clearcache");
		assertEquals(ClearCache.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(ClearCache.class, launch).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("ClearCache", shadowOf(dialog).getTitle());
		assertEquals("Delete the files in the cache?", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void okClearsCacheAndOpensNextScreen() throws Exception {
		launchAndPress(AlertDialog.BUTTON_POSITIVE);
		assertFalse(junk.exists());
		assertTrue(lostFound.exists() && recovery.exists());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.teltario.clearcache", next.getAction());
		assertEquals(ClearCache.class.getName(), activity.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	}

	@Test
	public void cancelKeepsCacheAndCloses() throws Exception {
		launchAndPress(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(junk.delete());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
