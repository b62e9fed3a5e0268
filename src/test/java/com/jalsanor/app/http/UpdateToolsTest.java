/*
 * Checks that signing in copies the user's nickname and head image to the chat service's profile,
 * and that a failed image download only toasts without stopping a later sync. The profile is
 * blanked through Host.chat before signing in, so a nickname and an icon URL on the chat image
 * host can only come from the app.
 */
package com.jalsanor.app.http;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Host;
import com.jalsanor.app.model.User;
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
		// Reading the profile back through the service confirms the nickname was stored there, not
		// only in the local user object.
		assertTrue(Host.chat("user", "{\"from\":\"w1003\"}").contains("小张同学"));
		// 头像下载失败之后，下一次同步照常进行（Gotye上还没有头像的用户）
		User user = BaseApplication.getInstance().getWlxUser();
		// The icon URL before the resync; a different URL afterwards proves that the second call
		// uploaded again.
		String icon = GotyeAPI.getInstance().getLoginUser().getIcon().getUrl();
		user.setHeadImgUrl("http://api.example/img/missing.png");
		// A head image URL that cannot be downloaded makes the sync end with the failure toast.
		UpdateTools.updateGotyeUser(new GotyeUser("w1003"), user);
		assertTrue(Host.waitFor(() -> Host.newToasts().contains("更新头像失败！"), 5000));
		user.setHeadImgUrl("http://api.example/img/30a050.png");
		UpdateTools.updateGotyeUser(new GotyeUser("w1003"), user);
		assertTrue(Host.waitFor(() -> {
			String now = GotyeAPI.getInstance().getLoginUser().getIcon().getUrl();
			return now != null && now.startsWith("http://chat.gotye.example/img/") && !now.equals(icon);
		}, 5000));
	}
}
