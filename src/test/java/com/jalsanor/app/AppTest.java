/*
 * Subclasses inherit the Robolectric runner and the @After hook, so every test method ends with
 * Host.finish clearing screens, services and the Gotye login.
 */
package com.jalsanor.app;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: Robolectric hosts the app (through Host), and each test leaves it closed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@After
	public void closeApp() throws Exception {
		Host.finish();
	}
}
