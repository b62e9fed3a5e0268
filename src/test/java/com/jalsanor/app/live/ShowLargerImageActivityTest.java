/*
 * Tests the large-image screen, which is opened with "url" and "uri" extras. The tests cover which
 * source is shown, saving to wlx/image on external storage, closing on tap, and the two refusals
 * to save. Before each test the stub server is started and external storage is mounted. shown
 * counts an image as displayed when the image loader's memory cache holds a key for its uri.
 */
package com.jalsanor.app.live;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.Host;
import com.jalsanor.app.R;
import com.jalsanor.app.live.photo.ui.DynamicPostTest;
import com.jalsanor.stub.StubServer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShowLargerImageActivityTest extends AppTest {
	@Before
	public void phone() {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static ShowLargerImageActivity open(String url, Uri uri) throws Exception {
		return (ShowLargerImageActivity) Host.open(new Intent(BaseApplication.getInstance(), ShowLargerImageActivity.class)
				.putExtra("url", url).putExtra("uri", uri));
	}

	/** The image loader holds that image (it was shown). */
	static boolean shown(String uri) {
		// Keys exist per decoded size, so any key for that uri means it was loaded.
		return !MemoryCacheUtils.findCacheKeysForImageUri(uri, BaseApplication.getInstance().getImageLoader().getMemoryCache()).isEmpty();
	}

	@Test
	public void showsUrlSavesAndClosesOnTap() throws Exception {
		String url = "http://api.example/img/c08040.png";
		ShowLargerImageActivity large = open(url, null);
		assertTrue(Host.waitFor(() -> shown(url), 5000));
		Host.pump();
		large.findViewById(R.id.saveImg).performClick();
		Host.pump();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "wlx/image").listFiles();
		// One tap saves exactly one file, and the file is not empty.
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		assertTrue(Host.newToasts().contains("图片已保存至" + saved[0].getParent() + "文件夹"));
		large.findViewById(R.id.larger_image).performClick();
		Host.pump();
		assertTrue(large.isFinishing());
	}

	@Test
	public void sourceChoiceAndSaveRefusals() throws Exception {
		// 本地文件存在时优先显示uri，否则显示url
		Uri photo = Uri.fromFile(DynamicPostTest.photos("Camera/big.png").get(0));
		open("http://api.example/img/c08041.png", photo);
		assertTrue(Host.waitFor(() -> shown(photo.toString()), 5000));
		// When the local file exists, the url is never loaded at all.
		assertFalse(shown("http://api.example/img/c08041.png"));
		// A uri pointing at a file that does not exist falls back to the url.
		open("http://api.example/img/c08042.png", Uri.fromFile(new File("/sdcard/none.png")));
		assertTrue(Host.waitFor(() -> shown("http://api.example/img/c08042.png"), 5000));
		// 没有图片时不能保存；没有sd卡时不能保存
		open(null, null).findViewById(R.id.saveImg).performClick();
		Host.pump();
		assertTrue(Host.newToasts().contains("暂无法保存图片"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		open("http://api.example/img/c08042.png", null).findViewById(R.id.saveImg).performClick();
		Host.pump();
		// With storage removed, one tap raises the refusal toast twice.
		assertEquals("[sdcard暂不可用，暂无法保存图片, sdcard暂不可用，暂无法保存图片]", Host.newToasts().toString());
		// A refused save leaves no image directory behind.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "wlx/image").exists());
	}
}
