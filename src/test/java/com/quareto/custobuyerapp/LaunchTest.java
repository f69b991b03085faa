/*
 * Launches the splash screen the way the launcher would and checks which screen follows it.
 * Nothing may start within the first two seconds, and one more second brings the next screen.
 * Without a stored user id the sign-up screen opens, and with one the home screen opens.
 */
package com.quareto.custobuyerapp;

import android.content.Intent;

import com.quareto.custobuyerapp.internal.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServerTest {

	private String screenAfterSplash() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quareto.custobuyerapp");
		Robolectric.buildActivity(SplshScreen.class, launcher).setup();
		// The clock is advanced by hand, and nothing may start during the first two seconds.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// peek leaves the intent queued, so the later get still finds it.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getComponent().getClassName();
	}

	@Test
	public void newInstallOpensSignUpAfterTheSplash() {
		assertEquals(Signup_Custo.class.getName(), screenAfterSplash());
	}

	@Test
	public void storedUserOpensHome() {
		new TinyDB(RuntimeEnvironment.getApplication()).putString("user_id", "7");
		assertEquals(MainActivity.class.getName(), screenAfterSplash());
	}
}
