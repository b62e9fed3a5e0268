package com.gotye.api;

/** Gotye SDK stand-in (see GotyeAPI): the kinds of chat target. */
public enum GotyeChatTargetType {
	GotyeChatTargetTypeUser, GotyeChatTargetTypeRoom, GotyeChatTargetTypeGroup
}
