/*
 * Checks what FileHelper and BaseApplication keep in files: the saved user, the history course
 * list, and object files written by saveFile and read back with readFile or readHistoryCourse. The
 * helpers build courses with a title from their number, for example "第1期", so the lists can be
 * compared as joined titles. Every path is in the app's files directory.
 */
package com.jalsanor.app.utils;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.model.HistoryCourse;
import com.jalsanor.app.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FileHelperTest extends AppTest {
	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	private static HistoryCourse course(String no) {
		HistoryCourse c = new HistoryCourse();
		c.setCourseNo(no);
		c.setCourseTitle("第" + no + "期");
		return c;
	}

	private static String titles(List<HistoryCourse> list) {
		StringBuilder s = new StringBuilder();
		for (HistoryCourse c : list) s.append(c.getCourseTitle()).append(' ');
		return s.toString().trim();
	}

	private static String path(String name) {
		return new File(app().getFilesDir(), name).getPath();
	}

	@Test
	public void userCoursesAndObjectFilesAreKeptLocally() throws Exception {
		User user = new User();
		user.setWeID("w1003");
		user.setNickName("小张");
		app().saveUserInfo(user);
		user.setNickName("小张同学");
		user.setUserToken("t1");
		// The second save replaces the first, so after clearUserInfo the read-back has the later
		// nickname and the token.
		app().saveUserInfo(user);
		app().clearUserInfo();
		assertEquals("小张同学", app().getWlxUser().getNickName());
		assertEquals("t1", app().getWlxUser().getUserToken());
		FileHelper.saveHistoryCourse(app(), new ArrayList<>(Arrays.asList(course("1"), course("2"))));
		assertEquals("第1期 第2期", titles(FileHelper.readHistoryCourse(app())));
		// With false, saveFile writes only this list to the path, and readHistoryCourse reads it
		// back from that same path.
		FileHelper.saveFile(new ArrayList<>(Arrays.asList(course("3"))), path("courses"), false);
		assertEquals("第3期", titles(FileHelper.readHistoryCourse(path("courses"))));
	}

	@Test
	public void objectFilesAppendAndReadBackTheLastObject() throws Exception {
		FileHelper.saveFile("一", path("obj"), true);
		FileHelper.saveFile("二", path("obj"), true);
		FileHelper.saveFile("三", path("obj"), true);
		// After three appends readFile returns only the last object.
		assertEquals("三", FileHelper.readFile(path("obj")));
		FileHelper.saveFile("四", path("obj"), false);
		assertEquals("四", FileHelper.readFile(path("obj")));
		// A file holding a string reads as an empty course list, not an error.
		assertTrue(FileHelper.readHistoryCourse(path("obj")).isEmpty());
		// A missing file gives null from readFile and an empty list from readHistoryCourse.
		assertNull(FileHelper.readFile(path("none")));
		assertTrue(FileHelper.readHistoryCourse(path("none")).isEmpty());
	}

	@Test
	public void savingCoursesReplacesThemButAnEmptyListKeepsThem() throws Exception {
		assertTrue(FileHelper.readHistoryCourse(app()).isEmpty());
		FileHelper.saveHistoryCourse(app(), new ArrayList<>(Arrays.asList(course("1"), course("2"))));
		FileHelper.saveHistoryCourse(app(), new ArrayList<>(Arrays.asList(course("3"))));
		assertEquals("第3期", titles(FileHelper.readHistoryCourse(app())));
		FileHelper.saveHistoryCourse(app(), new ArrayList<HistoryCourse>());
		FileHelper.saveHistoryCourse(app(), null);
		// Neither an empty list nor null replaces the saved list, so "第3期" stays.
		assertEquals("第3期", titles(FileHelper.readHistoryCourse(app())));
	}
}
