/*
 * Splits the emoji phrase table into pages and builds each page's cell list, used by the emoji
 * picker and by phrase lookup in chat.
 */
package com.jalsanor.app.config;

import com.jalsanor.app.model.FacePhoto;

import java.util.ArrayList;

/**
 * 表情配置：每页 PAGE_SIZE 个表情，最后一格为删除键
 */
public class FacePhotoConfig {
	private static final int PAGE_SIZE = 10;
	private static final String DELETE_IMAGE = "emo_face_del";
	private static final String[] PHRASES = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
			"[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]"};

	/**
	 * Rounds up: 20 phrases at 10 per page gives (20 + 9) / 10 = 2 pages.
	 */
	public int maxPage = (PHRASES.length + PAGE_SIZE - 1) / PAGE_SIZE;
	private int page;

	public FacePhotoConfig() {
		this(0);
	}

	public FacePhotoConfig(int page) {
		this.page = page;
	}

	/**
	 * 本页的表情（图片名 emo_face_01 起）加上最后的删除键
	 */
	public ArrayList<FacePhoto> getFacePhotoList() {
		ArrayList<FacePhoto> list = new ArrayList<FacePhoto>();
		// Page 1 covers indexes 10 to 19, named emo_face_11 to emo_face_20; a page past the end
		// yields only the delete cell.
		for (int i = page * PAGE_SIZE; i < Math.min(PHRASES.length, (page + 1) * PAGE_SIZE); i++) {
			list.add(new FacePhoto(String.format("emo_face_%02d", i + 1), PHRASES[i]));
		}
		list.add(new FacePhoto(DELETE_IMAGE, ""));
		return list;
	}
}
