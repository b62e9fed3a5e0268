package com.gotye.api;

/** Gotye SDK stand-in (see GotyeAPI): an invitation to a group: who sent it and the group. */
public class GotyeNotify {
	private GotyeUser sender;
	private GotyeGroup from;

	GotyeNotify(GotyeUser sender, GotyeGroup from) {
		this.sender = sender;
		this.from = from;
	}

	public GotyeUser getSender() {
		return sender;
	}

	public GotyeChatTarget getFrom() {
		return from;
	}
}
