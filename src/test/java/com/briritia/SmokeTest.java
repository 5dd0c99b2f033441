package com.briritia;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.briritia.activity.ActivityFragment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void feedLoads() {
		Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		MainActivity main = Phone.launch(MainActivity.class, null);
		Phone.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ActivityFragment);
		android.widget.ListView list = (android.widget.ListView) main.findViewById(android.R.id.list);
		Phone.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		System.out.println("FEED " + list.getAdapter().getCount());
	}
}
