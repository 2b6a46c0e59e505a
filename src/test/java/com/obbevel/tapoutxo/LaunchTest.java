/*
 * Checks under Robolectric that the launcher activity, once driven through its full start-up,
 * opens the TapoutXO game activity, finishes itself, and writes exactly two entries to the DCAgent
 * log.
 */
package com.obbevel.tapoutxo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.MiviVex.MiviVexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherReportsStartsTheGameAndFinishes() {
		// setup() drives the activity through create, start and resume, so everything the launcher
		// does on start-up has run before the checks below.
		final MiviVexActivity launcher = Robolectric.buildActivity(MiviVexActivity.class).setup().get();

		final Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(TapoutXO.class.getName(), intent.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		// The DCAgent stub writes one log entry per call, so this count equals the number of
		// reporting calls the launcher makes during setup().
		assertEquals(2, ShadowLog.getLogsForTag("DCAgent").size());
	}
}
