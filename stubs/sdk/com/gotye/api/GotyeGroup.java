package com.gotye.api;

/** Gotye SDK stand-in (see GotyeAPI): a chat group, known by its id. */
public class GotyeGroup extends GotyeChatTarget {
	public GotyeGroup(long groupId) {
		this.id = groupId;
	}

	public long getGroupID() {
		return id;
	}

	public String getGroupName() {
		return name;
	}

	@Override
	public GotyeChatTargetType getType() {
		return GotyeChatTargetType.GotyeChatTargetTypeGroup;
	}
}
