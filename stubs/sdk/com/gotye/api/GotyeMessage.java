package com.gotye.api;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Gotye SDK stand-in (see GotyeAPI): a chat message, sent to the chat service as this object's JSON.
 * Byte payloads travel as UTF-8 text. A user-data message carries its data also as extra data under
 * the text "UserDataMessage", the app's mark for control messages.
 */
public class GotyeMessage {
	private static final AtomicLong sDbIds = new AtomicLong();
	private transient long dbId = sDbIds.incrementAndGet();
	long id;
	long date; // seconds since 1970, set by the service
	private GotyeMessageType type;
	GotyeUser sender;
	private GotyeUser toUser;
	private GotyeRoom toRoom;
	private GotyeGroup toGroup;
	private String text = "";
	private String extra;
	private String userData;
	private GotyeMedia media;

	private GotyeMessage() {
	}

	private GotyeMessage(GotyeMessageType type, GotyeUser sender, GotyeChatTarget receiver, String text) {
		this.type = type;
		this.sender = sender;
		this.text = text;
		if (receiver instanceof GotyeRoom) {
			toRoom = (GotyeRoom) receiver;
		} else if (receiver instanceof GotyeGroup) {
			toGroup = (GotyeGroup) receiver;
		} else {
			toUser = (GotyeUser) receiver;
		}
	}

	public static GotyeMessage createTextMessage(GotyeUser sender, GotyeChatTarget receiver, String text) {
		return new GotyeMessage(GotyeMessageType.GotyeMessageTypeText, sender, receiver, text);
	}

	public static GotyeMessage createTextMessage(GotyeChatTarget receiver, String text) {
		return createTextMessage(GotyeAPI.getInstance().getLoginUser(), receiver, text);
	}

	public static GotyeMessage createUserDataMessage(GotyeUser sender, GotyeChatTarget receiver, byte[] data, int length) {
		GotyeMessage m = new GotyeMessage(GotyeMessageType.GotyeMessageTypeUserData, sender, receiver, "UserDataMessage");
		m.userData = new String(data, 0, length, StandardCharsets.UTF_8);
		m.extra = m.userData;
		return m;
	}

	public static GotyeMessage createImageMessage(GotyeUser sender, GotyeChatTarget receiver, String imagePath) {
		GotyeMessage m = new GotyeMessage(GotyeMessageType.GotyeMessageTypeImage, sender, receiver, "");
		m.media = new GotyeMedia();
		m.media.path = imagePath;
		return m;
	}

	static GotyeMessage createAudioMessage(GotyeUser sender, GotyeChatTarget receiver, String path, int duration) {
		GotyeMessage m = createImageMessage(sender, receiver, path);
		m.type = GotyeMessageType.GotyeMessageTypeAudio;
		m.media.duration = duration;
		return m;
	}

	/** Local id of this message object (the service's id is getId, 0 until sent). */
	public long getDbId() {
		return dbId;
	}

	public long getId() {
		return id;
	}

	public GotyeMessageType getType() {
		return type;
	}

	public GotyeUser getSender() {
		return sender;
	}

	public GotyeChatTarget getReceiver() {
		return toRoom != null ? toRoom : toGroup != null ? toGroup : toUser;
	}

	public String getText() {
		return text == null ? "" : text;
	}

	public void putExtraData(byte[] data) {
		extra = new String(data, StandardCharsets.UTF_8);
	}

	public byte[] getExtraData() {
		return extra == null ? null : extra.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] getUserData() {
		return userData == null ? null : userData.getBytes(StandardCharsets.UTF_8);
	}

	public GotyeMedia getMedia() {
		return media;
	}
}
