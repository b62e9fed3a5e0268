package com.gotye.api;

import java.io.Serializable;

/** Gotye SDK stand-in (see GotyeAPI): what a message goes to, a user (by name), a room or a group (by id). */
public abstract class GotyeChatTarget implements Serializable {
	long id;
	String name = "";

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public abstract GotyeChatTargetType getType();
}
