package com.gotye.api;

/** Gotye SDK stand-in (see GotyeAPI): a chat user; the name is the account, nickname and icon its profile. */
public class GotyeUser extends GotyeChatTarget {
	private String nickname = "";
	private GotyeMedia icon = new GotyeMedia();

	public GotyeUser(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public GotyeMedia getIcon() {
		return icon;
	}

	@Override
	public GotyeChatTargetType getType() {
		return GotyeChatTargetType.GotyeChatTargetTypeUser;
	}
}
