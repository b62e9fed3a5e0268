package com.jalsanor.app.welcome;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class WelcomeActivityTest extends AppTest {
	@Test
	public void splashOpensLoginWithoutSavedLogin() throws Exception {
		assertTrue(Host.launch() instanceof WelcomeActivity);
		assertNotNull(Host.waitForScreen(LoginActivity.class, 5000));
	}

	@Test
	public void savedLoginSignsInAndOpensMain() throws Exception {
		MainActivity main = Host.signIn("student");
		assertNotNull(main);
	}
}
