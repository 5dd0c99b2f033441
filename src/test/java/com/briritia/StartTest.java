package com.briritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsLoggedOutOnTheLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNotNull(login.getSupportFragmentManager().findFragmentByTag(com.briritia.login.LoginFragment.class.getName()));
		assertTrue(login.findViewById(R.id.et_email) instanceof EditText);
		assertTrue(login.findViewById(R.id.et_password) instanceof EditText);
		assertTrue(login.findViewById(R.id.btn_login) instanceof Button);
		assertTrue(login.findViewById(R.id.btn_new_account) instanceof Button);
	}
}
