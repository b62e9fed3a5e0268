/*
 * Backs the live-room chat list: each row shows the sender's display name, an optional role label
 * read from the message's extra data, and exactly one body, being image, voice or text. Emoji
 * phrases in text become inline images through a phrase-to-drawable map built once from
 * FacePhotoConfig and FacePhotoAdapter.getFaceResId. Missing image media is requested from the
 * Gotye API once per message id; when the download finishes the caller passes the message to
 * updateChatMessage, which clears that mark and swaps in the updated message.
 */
package com.jalsanor.app.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.R;
import com.jalsanor.app.config.FacePhotoConfig;
import com.jalsanor.app.model.FacePhoto;
import com.jalsanor.app.utils.GotyeVoicePlayClickPlayListener;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聊天消息列表：发送者名字和身份标签，文字（表情短语显示为表情图），图片，语音
 */
public class ChatMessageAdapter extends BaseAdapter {

	/** 表情短语 -> drawable资源id，所有页共用 */
	private static Map<String, Integer> faceMap;

	private Context mContext;
	/**
	 * The caller's list is kept as is, so changes made through this adapter appear in it.
	 */
	private List<GotyeMessage> messageList;
	/** 已请求下载媒体的消息，避免每次刷新重复下载 */
	private Set<Long> downloading = new HashSet<Long>();

	public ChatMessageAdapter(Context context, List<GotyeMessage> messages) {
		mContext = context;
		messageList = messages;
	}

	/**
	 * 新消息加到底部
	 */
	public void addMsgToBottom(GotyeMessage message) {
		messageList.add(message);
		notifyDataSetChanged();
	}

	/**
	 * 历史消息加到顶部（调用者随后刷新）
	 */
	public void addMessagesToTop(List<GotyeMessage> messages) {
		// Does not call notifyDataSetChanged; the caller must refresh after inserting, for example
		// once a history page is loaded.
		messageList.addAll(0, messages);
	}

	/**
	 * 用同一条消息的新状态替换列表中的旧消息
	 */
	public void updateMessage(GotyeMessage message) {
		for (int i = 0; i < messageList.size(); i++) {
			// Matches on the database id; the first match is replaced, and a message not in the
			// list is ignored without a refresh.
			if (messageList.get(i).getDbId() == message.getDbId()) {
				messageList.set(i, message);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 媒体下载完成后更新消息
	 */
	public void updateChatMessage(GotyeMessage message) {
		// Clearing the id lets showImage request the download again if the file is still missing.
		downloading.remove(message.getDbId());
		updateMessage(message);
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when history is inserted at the top.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled, so views are looked up once and kept in a ViewHolder on the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chatmsg_row_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.chatmsg_name);
			holder.label = (TextView) convertView.findViewById(R.id.chatmsg_label);
			holder.text = (TextView) convertView.findViewById(R.id.chatmsg_text);
			holder.image = (ImageView) convertView.findViewById(R.id.chatmsg_image);
			holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.chatmsg_voice_layout);
			holder.voiceIcon = (ImageView) convertView.findViewById(R.id.chatmsg_voice_icon);
			holder.voiceLength = (TextView) convertView.findViewById(R.id.chatmsg_voice_length);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GotyeMessage message = messageList.get(position);

		// 发送者：有昵称显示昵称，否则显示用户名
		GotyeUser sender = message.getSender();
		if (sender == null) {
			holder.name.setText("");
		} else {
			holder.name.setText(TextUtils.isEmpty(sender.getNickname()) ? sender.getName() : sender.getNickname());
		}

		// 身份标签：发送时写入extraData，"管理员"、"老师"或学号
		byte[] extra = message.getExtraData();
		// Bytes are decoded with the platform default charset.
		String label = extra == null ? "" : new String(extra);
		if (TextUtils.isEmpty(label)) {
			holder.label.setVisibility(View.GONE);
		} else {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setText(label);
			// Admin and teacher labels get their own colours; any other label, such as a student
			// number, gets the third.
			if (label.equals("管理员")) {
				holder.label.setBackgroundColor(Color.parseColor("#E53935"));
			} else if (label.equals("老师")) {
				holder.label.setBackgroundColor(Color.parseColor("#1E88E5"));
			} else {
				holder.label.setBackgroundColor(Color.parseColor("#9E9E9E"));
			}
		}

		// All three bodies are hidden first because a recycled row may still show the previous
		// message's type.
		holder.text.setVisibility(View.GONE);
		holder.image.setVisibility(View.GONE);
		holder.voiceLayout.setVisibility(View.GONE);
		if (message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
			showImage(holder.image, message);
		} else if (message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
			holder.voiceLayout.setVisibility(View.VISIBLE);
			holder.voiceIcon.setImageResource(R.drawable.chatmsg_voice_icon);
			// The media duration is divided by 1000 and followed by a double-quote mark, so 3000
			// shows as 3".
			holder.voiceLength.setText(message.getMedia().getDuration() / 1000 + "\"");
			// mContext must be an Activity here, or the cast fails when a voice row is shown.
			holder.voiceLayout.setOnClickListener(new GotyeVoicePlayClickPlayListener(message, holder.voiceIcon, this, (Activity) mContext));
		} else {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(toFaceText(message.getText(), holder.text.getTextSize()));
		}
		return convertView;
	}

	/**
	 * 显示缩略图，未下载时先下载；点击打开大图
	 */
	private void showImage(ImageView imageView, final GotyeMessage message) {
		imageView.setVisibility(View.VISIBLE);
		final GotyeMedia media = message.getMedia();
		BaseApplication app = BaseApplication.getInstance();
		// Without a local file a placeholder is shown; downloading.add returns false for an id
		// already requested, so the download starts only once.
		if (TextUtils.isEmpty(media.getPath()) || !new File(media.getPath()).exists()) {
			imageView.setImageResource(R.mipmap.icon);
			if (downloading.add(message.getDbId())) {
				app.getGotyeUtil().getGotyeAPI().downloadMediaInMessage(message);
			}
		} else {
			app.getImageLoader().displayImage(Uri.fromFile(new File(media.getPath())).toString(), imageView,
					app.getDisplayImageOptions(R.mipmap.icon));
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 有原图用原图，否则用缩略图
				String path = media.getPathEx();
				if (TextUtils.isEmpty(path) || !new File(path).exists()) {
					path = media.getPath();
				}
				// When neither path is set the click does nothing.
				if (!TextUtils.isEmpty(path)) {
					mContext.startActivity(new Intent(mContext, ShowLargerImageActivity.class)
							.putExtra("uri", Uri.fromFile(new File(path))));
				}
			}
		});
	}

	/**
	 * 把文字里的表情短语换成表情图
	 */
	private CharSequence toFaceText(String text, float textSize) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		// Faces are drawn 1.4 times the text size, for example 40 px text gives 56 px squares.
		int size = (int) (textSize * 1.4f);
		for (Map.Entry<String, Integer> face : getFaceMap().entrySet()) {
			String phrase = face.getKey();
			// Every occurrence is spanned: the search resumes just after each match, so [微笑][微笑]
			// gets two images.
			int start = text.indexOf(phrase);
			while (start >= 0) {
				Drawable drawable = mContext.getResources().getDrawable(face.getValue());
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable), start, start + phrase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(phrase, start + phrase.length());
			}
		}
		return spannable;
	}

	private static Map<String, Integer> getFaceMap() {
		// Built lazily on first use and shared by all adapters; LinkedHashMap keeps page order.
		if (faceMap == null) {
			faceMap = new LinkedHashMap<String, Integer>();
			int maxPage = new FacePhotoConfig().maxPage;
			for (int page = 0; page < maxPage; page++) {
				List<FacePhoto> faces = new FacePhotoConfig(page).getFacePhotoList();
				// 每页最后一项是删除键，不是表情
				for (int i = 0; i < faces.size() - 1; i++) {
					int resId = FacePhotoAdapter.getFaceResId(faces.get(i).getImageName());
					// Faces whose drawable is missing (id 0) or whose phrase is empty are left out
					// of the map.
					if (resId != 0 && !TextUtils.isEmpty(faces.get(i).getPhrase())) {
						faceMap.put(faces.get(i).getPhrase(), resId);
					}
				}
			}
		}
		return faceMap;
	}

	private static class ViewHolder {
		TextView name;
		TextView label;
		TextView text;
		ImageView image;
		LinearLayout voiceLayout;
		ImageView voiceIcon;
		TextView voiceLength;
	}
}
