/*
 * Binds each live-room member to a grid cell with a name and avatar, reading from the list the
 * activity owns. When a member has a nickname, the cell uses it and the member's cached icon.
 * Otherwise it looks the WeID up in a local table of User records, and on a miss it posts a
 * user-info request. The reply is saved to that table and drawn only if the cell still belongs to
 * the same member. saveUserInfo and selectorUserInfo each open and close their own DbUtils handle,
 * and finished avatar loads hand their bitmap back to the host activity.
 */
package com.jalsanor.app.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gotye.api.GotyeUser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.http.HttpUtils;
import com.jalsanor.app.http.RequestCallBack;
import com.jalsanor.app.http.SetWlxRequestParams;
import com.jalsanor.app.model.User;
import com.jalsanor.app.model.UserInfo;
import com.jalsanor.app.model.UserInfoResult;
import com.jalsanor.app.model.WlxStatusCode;
import com.jalsanor.app.utils.DbHelper;
import com.jalsanor.app.utils.ImageCache;
import com.jalsanor.app.utils.ToastUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChatVoichannelUserInfoAdapter extends BaseAdapter {
	/**
	 * Cast to BaseActivity for the image loader, and to ChatVoiChannelUserInfoActivity when an
	 * avatar load completes, so it must be that activity.
	 */
	private Context mContext;
	/**
	 * The caller's list, held by reference; its changes appear after notifyDataSetChanged.
	 */
	private List<GotyeUser> userList;
	private ImageCache imageCache;
	
	public ChatVoichannelUserInfoAdapter(Context context, List<GotyeUser> users) {
		mContext = context;
		userList = users;
		imageCache = ImageCache.getInstance();
	}

	@Override
	public int getCount() {

		// A null list counts as empty.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {

		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_chatvoichannel_info_gridview_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Views are looked up on every bind, for new and recycled cells alike.
			holder.imageView = (ImageView) convertView.findViewById(R.id.chatvoichannel_info_image);
			holder.name = (TextView) convertView.findViewById(R.id.chatvoichannel_info_name);

			// This final copy lets the HTTP callback write to this row's views after getView has
			// returned, while the row still shows the member it asked for.
			final ViewHolder finalHolder = holder;
			GotyeUser user = userList.get(position);
			// Records which member the cell shows now. If cell X is bound for member A and sends a
			// request, then is recycled for B before the reply, weId becomes "B"; the reply for
			// "A" then fails the sameRow check and is only saved to the database.
			holder.weId = user.getName();
			final String weId = user.getName();
			if (!TextUtils.isEmpty(user.getNickname())) {
				holder.name.setText(user.getNickname());
				// When a nickname is present, the avatar comes only from the cached icon, and the
				// image is left unchanged when getIcon() is null.
				setMemberIcon(holder.imageView, user);
			} else {
				// Falls back to a User row keyed by WeID, written by earlier replies through
				// saveUserInfo.
				User wlxuser = selectorUserInfo(userList.get(position).getName());
				if (wlxuser != null) {
					holder.name.setText(wlxuser.getNickName());
					((BaseActivity) mContext).getmBaseApplication().getImageLoader().displayImage(wlxuser.getHeadImgUrl(),
							holder.imageView, ((BaseActivity) mContext).getmBaseApplication().getDisplayImageOptions(R.mipmap.icon),new imageLoaderListener());
				} else {
					// Each bind that misses the local table sends its own request, so a cell
					// rebound before the reply arrives sends another.
					String paramsStr = new SetWlxRequestParams().getUserInfo(userList.get(position).getName());
					ConcurrentHashMap<String, String> header = new SetWlxRequestParams().getHeader(true, null);
					HttpUtils.post(false, "https://api-live.example/GetUserInfo", header, paramsStr, null, new RequestCallBack<UserInfoResult>(){

						@Override
						public void onSuccess(UserInfoResult result) {
							
							if (result.getRes() == WlxStatusCode.CodeSuccess) {
								UserInfo userInfo = result.getData();
								if (userInfo == null) {
									ToastUtil.showLongMessage("获取头像数据失败");
								} else {
									// 保存此时获取到的数据；这一格已复用给别的成员时不改它
									boolean sameRow = TextUtils.equals(weId, finalHolder.weId);
									if (sameRow) {
										finalHolder.name.setText(userInfo.getNickName());
									}
									User user = new User();
									// The WeID is the one captured at bind time, so the record goes
									// to the member the request was for.
									user.setWeID(weId);
									user.setHeadImgUrl(userInfo.getHeadImgUrl());
									user.setNickName(userInfo.getNickName());
									// Saved whether or not the cell was reused, so the next bind
									// for this member is served by selectorUserInfo instead of the
									// network.
									saveUserInfo(user);

									if (sameRow) {
										((BaseActivity) mContext).getmBaseApplication().getImageLoader().displayImage(userInfo.getHeadImgUrl(),
												finalHolder.imageView,
												((BaseActivity) mContext).getmBaseApplication().getDisplayImageOptions(R.mipmap.icon), new imageLoaderListener());
									}
								}
							} else if (result.getRes() == WlxStatusCode.CodeFailed) {
								ToastUtil.showLongMessage("服务器错误");
							} else {
								ToastUtil.showLongMessage(result.getMsg());
							}
						}

						@Override
						public void onFailure(String errorMsg) {
							ToastUtil.showLongMessage(errorMsg);
						}
						
					});
					
				}
			}
		return convertView;
	}

	private void setMemberIcon(ImageView iconView, GotyeUser member) {
		if (member.getIcon() != null) {
			imageCache.setIcon(iconView, member);
		}
	}

	/**
	 * Inserts or updates by WeID: findById decides between save and update. A DbException is
	 * printed and dropped, the handle is closed in finally either way, and a null user does
	 * nothing.
	 */
	public void saveUserInfo(User user) {
		if (user != null) {
			DbUtils.DaoConfig daoConfig = DbHelper.getDaoConfig(mContext.getApplicationContext());
			DbUtils db = DbUtils.create(daoConfig);
			try {
				
				if (db.findById(User.class, user.getWeID()) == null) {
					db.save(user);
				} else {
					db.update(user);
				}
				Log.d("AppContext" ,"保存用户信息到本地:"+new Gson().toJson(user));
				
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	public User selectorUserInfo(String weiId) {

		User record = null;
		// A null or empty id returns null without opening the database. A missing row or a
		// DbException also gives null.
		if (weiId != null && !"".equals(weiId)) {
			DbUtils.DaoConfig daoConfig = DbHelper.getDaoConfig(mContext.getApplicationContext());
			DbUtils db = DbUtils.create(daoConfig);
			try {
				record = db.findById(User.class, weiId);
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return record;
	}

	/**
	 * Held as each cell view's tag, so a recycled view brings its holder with it.
	 */
	public class ViewHolder {
		public TextView name;
		public ImageView imageView;
		public String weId;// 这一格当前显示的成员
	}
	
	private class imageLoaderListener implements ImageLoadingListener{

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			((ChatVoiChannelUserInfoActivity)mContext).bitmapSave = bitmap;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
		
	}

}
