package com.gotye.api;

/** Gotye SDK stand-in (see GotyeAPI): the kinds of message. */
public enum GotyeMessageType {
	GotyeMessageTypeText, GotyeMessageTypeImage, GotyeMessageTypeAudio, GotyeMessageTypeUserData
}
