/*
 * Scans MediaStore for image files and groups them by parent folder, keeping the result in memory.
 * init must be called with the application before getInstance, which otherwise returns null.
 * loadFolders rebuilds the grouping and returns one summary per folder; getFolderImages then reads
 * from that same cache, and both are synchronized so a scan cannot interleave with a read.
 */
package com.jalsanor.app.live.photo.common;

import android.database.Cursor;
import android.provider.MediaStore;

import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.model.FigureImageFloder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地图片：从MediaStore读出手机里的图片，按所在文件夹分组
 */
public class LocalImageHelper {

	private static LocalImageHelper instance;
	private BaseApplication context;
	/** 文件夹路径 -> 该文件夹里的图片文件名（新的在前） */
	private Map<String, List<String>> folderImages = new LinkedHashMap<String, List<String>>();

	private LocalImageHelper(BaseApplication context) {
		this.context = context;
	}

	public static void init(BaseApplication context) {
		instance = new LocalImageHelper(context);
	}

	public static LocalImageHelper getInstance() {
		return instance;
	}

	/**
	 * 重新扫描本地图片（耗时，在子线程调用），返回文件夹列表，最近有图片的文件夹在前
	 */
	public synchronized List<FigureImageFloder> loadFolders() {
		folderImages.clear();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				File file = new File(cursor.getString(0));
				// Paths without a parent folder cannot be grouped and are skipped.
				if (file.getParent() == null) {
					continue;
				}
				List<String> images = folderImages.get(file.getParent());
				if (images == null) {
					images = new ArrayList<String>();
					folderImages.put(file.getParent(), images);
				}
				images.add(file.getName());
			}
			cursor.close();
		}
		List<FigureImageFloder> folders = new ArrayList<FigureImageFloder>();
		for (Map.Entry<String, List<String>> entry : folderImages.entrySet()) {
			FigureImageFloder floder = new FigureImageFloder();
			floder.setDir(entry.getKey());
			floder.setName(new File(entry.getKey()).getName());
			// Example: rows /a/x.jpg, /b/y.jpg, /a/z.jpg give folder a with count 2 and first
			// image /a/x.jpg, then folder b.
			floder.setFirstImagePath(entry.getKey() + "/" + entry.getValue().get(0));
			floder.setCount(entry.getValue().size());
			folders.add(floder);
		}
		return folders;
	}

	/**
	 * 某个文件夹里的图片文件名
	 */
	public synchronized List<String> getFolderImages(String dir) {
		List<String> images = folderImages.get(dir);
		// Returns a copy, and an empty list for an unknown folder or before any scan.
		return images == null ? new ArrayList<String>() : new ArrayList<String>(images);
	}
}
