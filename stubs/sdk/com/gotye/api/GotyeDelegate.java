package com.gotye.api;

import java.util.List;

/** Gotye SDK stand-in (see GotyeAPI): the listener; GotyeAPI calls these on the main thread, each does nothing unless overridden. */
public abstract class GotyeDelegate {
	public void onLogin(int code, GotyeUser currentLoginUser) {}

	public void onLogout(int code) {}

	public void onModifyUserInfo(int code, GotyeUser user) {}

	public void onGetProfile(int code, GotyeUser user) {}

	public void onReceiveNotify(GotyeNotify notify) {}

	public void onEnterRoom(int code, GotyeRoom room) {}

	public void onLeaveRoom(int code, GotyeRoom room) {}

	public void onGetRoomMemberList(int code, GotyeRoom room, int pageIndex, List<GotyeUser> currentPageMembers, List<GotyeUser> totalMembers) {}

	public void onGetMessageList(int code, List<GotyeMessage> list) {}

	public void onSendMessage(int code, GotyeMessage message) {}

	public void onReceiveMessage(GotyeMessage message) {}

	public void onDownloadMediaInMessage(int code, GotyeMessage message) {}

	public void onDownloadMedia(int code, GotyeMedia media) {}

	public void onStartTalk(int code, boolean realtime, int targetType, GotyeChatTarget target) {}

	public void onStopTalk(int code, GotyeMessage message, boolean realtime) {}

	public void onRealPlayStart(int code, GotyeRoom room, GotyeUser who) {}

	public void onPlayStop(int code) {}

	public void onOutputAudioData(byte[] audioData) {}

	public void onUserDismissGroup(GotyeGroup group, GotyeUser user) {}

	public void onUserKickedFromGroup(GotyeGroup group, GotyeUser kicked, GotyeUser actor) {}

	public void onReport(int code, GotyeMessage message) {}
}
