package com.jalsanor.app.http;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.stub.StubServer;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class UpdateToolsTest extends AppTest {
	@Test
	public void signInSendsNicknameAndHeadImageToGotye() throws Exception {
		StubServer.start();
		Host.chat("user", "{\"from\":\"w1003\",\"nickname\":\"\",\"icon\":\"\"}");// Gotye knows no profile yet
		Host.signIn("student");
		assertTrue(Host.waitFor(() -> {
			GotyeUser me = GotyeAPI.getInstance().getLoginUser();
			return "小张同学".equals(me.getNickname()) && me.getIcon().getUrl().startsWith("http://chat.gotye.example/img/");
		}, 8000));
		assertTrue(Host.chat("user", "{\"from\":\"w1003\"}").contains("小张同学"));
	}
}
