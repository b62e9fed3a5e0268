package com.gotye.api;

/** Gotye SDK stand-in (see GotyeAPI): a chat room (the live room), known by its id. */
public class GotyeRoom extends GotyeChatTarget {
	public GotyeRoom(long roomId) {
		this.id = roomId;
	}

	public long getRoomID() {
		return id;
	}

	@Override
	public GotyeChatTargetType getType() {
		return GotyeChatTargetType.GotyeChatTargetTypeRoom;
	}
}
