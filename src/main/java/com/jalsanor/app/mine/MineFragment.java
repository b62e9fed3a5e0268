/*
 * Shows the signed-in user's profile tab. onCreateView inflates the layout, finds the views,
 * routes their clicks to this fragment and fills in the name and avatar from the application's
 * user record. A click either opens the settings screen or starts a share through ShareSdkTools
 * and sets shareState. The next time the fragment starts, onStart sees that flag, shows a toast
 * and clears it.
 */
package com.jalsanor.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.utils.ShareSdkTools;
import com.jalsanor.app.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我的
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	/**
	 * Host activity, kept so the fragment can reach the application object for the user record and
	 * the image loader.
	 */
	private MainActivity mainActivity;
	private ImageView user_weixin;
	private ImageView user_pengyouquan;
	private CircleImageView userImage;
	private TextView username;
	private RelativeLayout setting;
	private DisplayImageOptions options;
	private ShareSdkTools tools;
	/**
	 * Set by either share button and cleared in onStart right after the toast, so the toast shows
	 * once per share, on the first start that follows it.
	 */
	private Boolean shareState = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (MainActivity) getActivity();
		//初始化shareSDK
		tools = new ShareSdkTools(mainActivity);

		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.w_mine, null);
		// Order matters: initEvent and initDatas use the views that initViews finds, and initDatas
		// also needs mainActivity, which is set above.
		initViews(view);
		initEvent();
		initDatas();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (shareState) {
			ToastUtil.showShortMessage("分享结束");
			shareState = false;
		}
	}

	private void initViews(View view) {
		userImage = (CircleImageView) view.findViewById(R.id.w_user_img);
		username = (TextView) view.findViewById(R.id.w_user_name);
		setting = (RelativeLayout) view.findViewById(R.id.w_user_setting);
		user_weixin = (ImageView) view.findViewById(R.id.w_user_weixin);
		user_pengyouquan = (ImageView) view.findViewById(R.id.w_user_pengyouquan);
	}

	private void initEvent() {
		setting.setOnClickListener(this);
		user_weixin.setOnClickListener(this);
		user_pengyouquan.setOnClickListener(this);
	}

	private void initDatas() {
		// The nickname is preferred; the real name is used only when the nickname is null.
		String name = mainActivity.getmBaseApplication().getWlxUser().getNickName();
		if (name == null) {
			name = mainActivity.getmBaseApplication().getWlxUser().getName();
		}
		// Names longer than 8 characters are cut to their first 8 and get "..." appended, so a
		// 10-character name is shown as 8 characters plus the ellipsis, 11 in all.
		if (name.length() > 8) {
			name = name.substring(0, 8);
			name += "...";
		}
		username.setText(name);
		// 用户的头像及姓名
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.w_user_headimg)            //加载图片时显示的图片
				.showImageForEmptyUri(R.drawable.w_user_headimg)//图片加载路径为空时的图片
				.showImageOnFail(R.drawable.w_user_headimg)     //图片加载失败时显示的图片
				.cacheInMemory(true)//是否把图片加入到内存中
				.cacheOnDisk(true)  //是否把图片加入磁盘文件中
				.build();             //构建完成

		// The same placeholder drawable shows while loading, for an empty URL and on failure, and
		// the loaded image is cached both in memory and on disk.
		mainActivity.getmBaseApplication().getImageLoader().displayImage(
				mainActivity.getmBaseApplication().getWlxUser().getHeadImgUrl(), userImage, options);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.w_user_setting:
				// 更多设置
				startActivity(new Intent(mainActivity, MineSetActivity.class));
				break;
			case R.id.w_user_weixin:
				//点击分享到微信
				tools.setShareWeChat();
				// Flags the share so that onStart shows the end-of-share toast when the fragment
				// starts again after the share screen.
				shareState = true;
				break;
			case R.id.w_user_pengyouquan:
				//点击分享到朋友圈
				tools.setShareWeChatCircle();
				shareState = true;
				break;
			default:
				break;
		}
	}
}
