/*
 * Robolectric tests of the welcome screen. With nothing remembered, the login button shows and the
 * two buttons open registration and login. After rememberLogin with a staff member set, the login
 * button is gone, and the main screen starts only when two seconds of main-looper time have
 * passed.
 */
package com.fendetia.hongruan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenvatia.im.model.Enterprise.EnterpriseStaff;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

public class WelcomeTest extends AppTestBase {

	@Test
	public void welcomeOffersLoginAndRegister() {
		WelComeActivity a = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_btn).getVisibility());
		a.findViewById(R.id.reg_btn).performClick();
		// Robolectric's getNextStartedActivity takes the intent off the queue, so the login click
		// below is checked by itself.
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rememberedLoginGoesOnToMainAfterTwoSeconds() {
		rememberLogin("13900000000", "abc123");
		IMApplication.mySelf = new EnterpriseStaff();
		WelComeActivity a = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.login_btn).getVisibility());
		// Stepping one second at a time shows the start falls between the first and second second,
		// not at once.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
	}
}
