package com.jalsanor.app.live.photo.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.jalsanor.app.AppTest;
import com.jalsanor.app.Host;
import com.jalsanor.app.R;
import com.jalsanor.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DynamicPostTest extends AppTest {
	/** The device's media store: the images' paths, newest first. */
	public static class Media extends ContentProvider {
		public static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			for (String p : paths) c.addRow(new Object[]{p});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Puts PNGs (downloaded from the stand-in server) at DCIM/folder/name on the phone and in its media store. */
	public static List<File> photos(String folder, String... names) throws Exception {
		StubServer.start();
		if (Media.paths.isEmpty()) Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		List<File> files = new ArrayList<>();
		for (String name : names) {
			File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder + "/" + name);
			f.getParentFile().mkdirs();
			try (InputStream in = new URL("http://api.example/img/" + Integer.toHexString(0x800000 + Media.paths.size() * 0x20) + ".png").openStream()) {
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Media.paths.add(0, f.getPath());
			files.add(f);
		}
		return files;
	}

	/** Taps the grid's images at those positions. */
	public static void tap(DynamicPost picker, int... positions) throws Exception {
		GridView grid = picker.findViewById(R.id.dynamicpost_gridview);
		for (int p : positions) grid.getChildAt(p).findViewById(R.id.figure_item_image).performClick();
		Host.pump();
	}

	@Test
	public void foldersSelectionAndDone() throws Exception {
		Media.paths.clear();
		List<File> cam = photos("Camera", "a.png", "b.png");
		List<File> shots = photos("Screenshots", "s.png");
		DynamicPost picker = (DynamicPost) Host.open(new Intent(RuntimeEnvironment.getApplication(), DynamicPost.class));
		Host.waitFor(() -> ((GridView) picker.findViewById(R.id.dynamicpost_gridview)).getChildCount() > 0, 5000);
		TextView name = picker.findViewById(R.id.dynamicpost_dir_name), done = picker.findViewById(R.id.dynamicpost_done);
		assertEquals("Screenshots", name.getText().toString());
		assertEquals("1张", ((TextView) picker.findViewById(R.id.dynamicpost_dir_count)).getText().toString());
		tap(picker, 0);
		assertEquals("完成(1)", done.getText().toString());
		picker.findViewById(R.id.dynamicpost_bottom).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.widget.ListView dirs = popup.getContentView().findViewById(R.id.figure_list_dir);
		Host.pump();
		dirs.performItemClick(dirs.getChildAt(1), 1, 1);
		Host.pump();
		assertEquals("Camera", name.getText().toString());
		tap(picker, 0, 1, 0);
		assertEquals("完成(2)", done.getText().toString());
		done.performClick();
		assertEquals(DynamicPost.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(Arrays.asList(Uri.fromFile(shots.get(0)).toString(), Uri.fromFile(cam.get(0)).toString()),
				shadowOf(picker).getResultIntent().getSerializableExtra("chooseFigureImage"));
	}
}
