/*
 * Gives the photo picker a media store built from a list of file paths, then checks its folders,
 * its selection count and the result it returns. photos copies PNGs from StubServer into DCIM
 * subfolders and registers each one with Media, where an image's id is its list position plus one.
 * Media.query lists every path newest first, or a single path when the uri ends in an id. tap
 * clicks grid cells by position. photos must run before the picker opens, because it installs the
 * provider and clears the paths left by an earlier test.
 */
package com.jalsanor.app.live.photo.ui;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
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
	/** The device's media store: image N (content://media/external/images/media/N) is paths[N - 1]; lists give the newest first. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so it is shared by the provider instance and the helpers; index i holds image i
		 * + 1. Only photos clears it.
		 */
		static final List<String> paths = new ArrayList<>();

		static Uri add(String path) {
			// A path that is already listed keeps its first id, so adding it again returns the
			// same uri, for example .../media/1 both times.
			if (!paths.contains(path)) paths.add(path);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.indexOf(path) + 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			String id = uri.getLastPathSegment();
			// Walking backwards puts the newest path first.
			for (int i = paths.size() - 1; i >= 0; i--) {
				// A last segment that is not all digits, such as the collection uri's "media",
				// matches every row; "2" matches only paths[1]. Projection, selection and sort are
				// ignored, and DATA is the only column.
				if (!id.matches("\\d+") || Integer.parseInt(id) == i + 1) c.addRow(new Object[]{paths.get(i)});
			}
			return c;
		}

		/** The system's scan of a file (a camera's output file:// turns into its content:// uri). */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// A path registered earlier gets its existing uri back, not a new id.
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		// 其余不用
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The phone's photos, oldest first: PNGs (from the stand-in server) at DCIM/FOLDER/NAME, in its media store. */
	public static List<File> photos(String... names) throws Exception {
		StubServer.start();
		// Registered under MediaStore.AUTHORITY, so resolver calls for media uris reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Media.paths.clear();
		List<File> files = new ArrayList<>();
		for (String name : names) {
			File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
			f.getParentFile().mkdirs();
			// The image name comes from the count before this photo is added: the third photo
			// (count 2) gives 0x800000 + 0x40, "800040.png", so each photo is a different image.
			try (InputStream in = new URL("http://api.example/img/" + Integer.toHexString(0x800000 + Media.paths.size() * 0x20) + ".png").openStream()) {
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			// Added only after the copy, so the size used above is still the count before this
			// photo.
			Media.add(f.getPath());
			files.add(f);
		}
		return files;
	}

	/** Taps the grid's images at those positions. */
	public static void tap(DynamicPost picker, int... positions) throws Exception {
		GridView grid = picker.findViewById(R.id.dynamicpost_gridview);
		// getChildAt counts laid-out cells, so a position outside them gives null and the click
		// throws.
		for (int p : positions) grid.getChildAt(p).findViewById(R.id.figure_item_image).performClick();
		Host.pump();
	}

	@Test
	public void foldersSelectionAndDone() throws Exception {
		// Ids 1 to 3 go to a, b and s, in that order, so s.png is the newest.
		List<File> shots = photos("Camera/a.png", "Camera/b.png", "Screenshots/s.png");
		DynamicPost picker = (DynamicPost) Host.open(new Intent(RuntimeEnvironment.getApplication(), DynamicPost.class));
		Host.waitFor(() -> ((GridView) picker.findViewById(R.id.dynamicpost_gridview)).getChildCount() > 0, 5000);
		TextView name = picker.findViewById(R.id.dynamicpost_dir_name), done = picker.findViewById(R.id.dynamicpost_done);
		// The picker opens on the folder of the newest photo, Screenshots, which holds one image.
		assertEquals("Screenshots", name.getText().toString());
		assertEquals("1张", ((TextView) picker.findViewById(R.id.dynamicpost_dir_count)).getText().toString());
		tap(picker, 0);
		assertEquals("完成(1)", done.getText().toString());
		picker.findViewById(R.id.dynamicpost_bottom).performClick();
		ListView dirs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.figure_list_dir);
		Host.pump();
		// Row 1 of the folder list is the second folder, expected to be Camera.
		dirs.performItemClick(dirs.getChildAt(1), 1, 1);// 第二个文件夹
		Host.pump();
		assertEquals("Camera", name.getText().toString());
		// Camera lists b first and a second, so the taps select b, select a, then unselect b. With
		// s from Screenshots this leaves two.
		tap(picker, 0, 1, 0);// 选两张，取消第一张
		assertEquals("完成(2)", done.getText().toString());
		done.performClick();
		assertEquals(DynamicPost.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(Arrays.asList(Uri.fromFile(shots.get(2)).toString(), Uri.fromFile(shots.get(0)).toString()),
				shadowOf(picker).getResultIntent().getSerializableExtra("chooseFigureImage"));
	}
}
