/*
 * Click handler for voice-message rows. It plays a Gotye voice message and keeps at most one
 * playing at a time through two static fields that all instances share and that point at the
 * playing row. A click first stops any playing row, and if that row holds this same message it
 * returns, so a second tap acts as stop. When Gotye reports that playback ended, the current row
 * is reset through one static delegate, which is registered on the first click.
 */
package com.jalsanor.app.utils;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.jalsanor.app.R;

/**
 * 聊天列表中语音消息的点击监听：点击播放，播放中再点击同一条则停止；同一时间只播放一条。
 * 播放时语音图标显示帧动画，停止（手动或播放完）后恢复原图标。
 */
public class GotyeVoicePlayClickPlayListener implements View.OnClickListener {
	/**
	 * Shared by every row's listener; set only after playMessage succeeds and cleared in reset.
	 */
	public static boolean isPlaying = false;
	public static GotyeVoicePlayClickPlayListener currentPlayListener = null;

	private GotyeMessage message;
	private ImageView voiceIcon;
	private BaseAdapter adapter;
	private Activity activity;
	private Drawable iconBefore;// 播放前的图标
	private GotyeAPI api = GotyeAPI.getInstance();

	// 播放结束时恢复当前播放条目的状态（只注册一次）
	private static GotyeDelegate playDelegate;

	/**
	 * ChatMessageAdapter为每条语音消息行创建：message为该语音消息，voiceIcon为行内的语音图标，
	 * adapter为聊天列表（停止时可刷新），activity为所在的聊天界面。
	 */
	public GotyeVoicePlayClickPlayListener(GotyeMessage message, ImageView voiceIcon, BaseAdapter adapter,
			Activity activity) {
		this.message = message;
		this.voiceIcon = voiceIcon;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying && currentPlayListener != null) {
			// Compared by reference, so the tap counts as a stop only when the row holds the same
			// message object.
			boolean same = currentPlayListener.message == message;
			// Stopping before starting keeps the one-at-a-time rule and restores the old row's
			// icon.
			currentPlayListener.stopPlayVoice(true);
			if (same) {
				return;
			}
		}
		if (playDelegate == null) {
			playDelegate = new GotyeDelegate() {
				@Override
				public void onPlayStop(int code) {
					if (currentPlayListener != null) {
						currentPlayListener.reset(false);
					}
				}
			};
			api.addListener(playDelegate);
		}
		// A nonzero result returns before any shared state changes, so nothing is marked as
		// playing.
		int code = api.playMessage(message);
		if (code != 0) {
			ToastUtil.showShortMessage(activity, "播放失败");
			return;
		}
		isPlaying = true;
		currentPlayListener = this;
		// The current icon is saved before the animated one replaces it, so reset can put it back.
		iconBefore = voiceIcon.getDrawable();
		voiceIcon.setImageResource(R.drawable.h3_voice_playing);
		((AnimationDrawable) voiceIcon.getDrawable()).start();
	}

	/**
	 * 停止播放并恢复图标；refreshList为true时刷新聊天列表
	 */
	public void stopPlayVoice(boolean refreshList) {
		api.stopPlay();
		reset(refreshList);
	}

	private void reset(boolean refreshList) {
		isPlaying = false;
		currentPlayListener = null;
		// The list is refreshed only on a manual stop, not when playback ends by itself.
		voiceIcon.setImageDrawable(iconBefore);
		if (refreshList) {
			adapter.notifyDataSetChanged();
		}
	}
}
