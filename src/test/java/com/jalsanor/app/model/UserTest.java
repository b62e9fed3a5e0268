/*
 * Checks how User.parseForJson maps the server's fields, fills defaults for an empty object and
 * rejects text that isn't JSON.
 */
package com.jalsanor.app.model;

import com.jalsanor.app.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UserTest extends AppTest {
	@Test
	public void parseForJsonReadsTheServersFields() {
		User u = User.parseForJson("{\"WeID\":\"w1003\",\"NickName\":\"小张同学\",\"City\":\"null\",\"State\":1,\"ClassNo\":2,"
				+ "\"operations\":\"null\",\"role\":\"role_1003\",\"UserToken\":\"t\"}");
		// City given as the text "null" comes back empty.
		assertEquals("w1003 小张同学  1 2 null", u.getWeID() + " " + u.getNickName() + " " + u.getCity() + " " + u.getState()
				+ " " + u.getClassNo() + " " + u.getOperations());
		// The JSON has "role" and "UserToken", yet parsing leaves both null.
		assertNull(u.getRole());
		assertNull(u.getUserToken());
		u = User.parseForJson("{}");
		// An empty object gives an empty name, -1 for State and ClassNo, and empty operations.
		assertEquals(" -1 -1 ", u.getName() + " " + u.getState() + " " + u.getClassNo() + " " + u.getOperations());
		assertNull(User.parseForJson("not json"));
	}
}
