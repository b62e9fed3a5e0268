/*
 * Immutable pair of a drawable name and its phrase; the delete cell has an empty phrase.
 */
package com.jalsanor.app.model;

/**
 * 表情 实体：imageName 为 R.drawable 中的图片名，phrase 为发送的文字，如"[微笑]"
 */
public class FacePhoto {
	private String imageName;
	private String phrase;

	public FacePhoto(String imageName, String phrase) {
		this.imageName = imageName;
		this.phrase = phrase;
	}

	public String getImageName() {
		return imageName;
	}

	public String getPhrase() {
		return phrase;
	}
}
