/*
 * Holds an image's name, room id and original URI, with a getter and a setter for each and no
 * checks on the values.
 */
package com.jalsanor.app.widget;

public class UploadImage {
	private String Name;
	private long RoomId;
	private String originalUri;
	public UploadImage(String name, long roomId,String originalUri) {
		super();
		Name = name;
		RoomId = roomId;
		this.originalUri=originalUri;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public long getRoomId() {
		return RoomId;
	}
	public void setRoomId(long roomId) {
		RoomId = roomId;
	}
	
	public String getOriginalUri() {
		return originalUri;
	}
	public void setOriginalUri(String originalUri) {
		this.originalUri = originalUri;
	}
	
	
}
