/*
 * Reports the result of sending a chat message, or error text.
 */
package com.jalsanor.app.Interface;

import com.gotye.api.GotyeMessage;

/**
 * 发送消息的回调
 */
public interface SendMessageCallBack {
	void onSendMessage(GotyeMessage message);

	void onSendMessageError(String error);
}
