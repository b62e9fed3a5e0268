/*
 * Builds request payloads for the app's HTTP calls. Most methods put their arguments under fixed
 * field names in a fresh JSONObject and return its string form, while init, uploadMultiFile and
 * the two WeChat helpers fill an HttpRequestParams instead. The class keeps no state of its own:
 * the current user's token is read from the application singleton each time it is needed. getSign
 * hashes a string with a fixed suffix, and the two-argument getHeader uses it to add a Sign header
 * next to a token cookie.
 */
package com.jalsanor.app.http;

import android.text.TextUtils;
import android.util.Log;

import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.utils.MD5;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SetWlxRequestParams {

	/**
	 * When hasToken is true a Token parameter is always added, with an empty string standing in
	 * for a null or empty stored token, so the key is never missing; when false the params come
	 * back empty.
	 */
	public HttpRequestParams init(boolean hasToken) {
		HttpRequestParams params = new HttpRequestParams();
		if (hasToken) {
			String Token=BaseApplication.getInstance().getWlxUser().getUserToken();
			if (TextUtils.isEmpty(Token)) {
				Token="";
			}
			params.addParameter("Token",Token);
		}
		return params;
	}

	/**
	 * Appends the fixed key to the input and returns the MD5 digest of the joined text; string
	 * concatenation turns a null input into the text null.
	 */
	public String getSign(String object){
		String md5Key="md5Key";
		return MD5.getMessageDigest(object + md5Key);
	}
	/**
	 * Returns an empty map for a null or empty param, otherwise a single Authorization header
	 * using the Bearer scheme with param as the credential.
	 */
	public ConcurrentHashMap<String, String> getHeader(String param){
		ConcurrentHashMap<String, String> list = new ConcurrentHashMap<String, String>();
		if(!TextUtils.isEmpty(param)){
			list.put("Authorization", "Bearer "+param);
		}
		return list;
	}
	public ConcurrentHashMap<String, String> getHeader(boolean hasToken,String param) {
		ConcurrentHashMap<String, String> list = new ConcurrentHashMap<String, String>();
		if (hasToken) {
			// The token is concatenated without the empty check that init applies, so a null token
			// becomes the text token=null.
			list.put("Cookie","token="+BaseApplication.getInstance().getWlxUser().getUserToken());
		}
		if (!TextUtils.isEmpty(param)) {
			// Only param is signed, and a null or empty param leaves out the Sign header entirely.
			list.put("Sign",getSign(param));
		}
		return list;
	}

	public String login(String mobile,String password) {
		JSONObject object = new JSONObject();
		try {
			object.put("MobilePhone", mobile);
			object.put("Password", password);
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	public String wxLogin(String unionid) {
		JSONObject object = new JSONObject();
		try {
			object.put("UnionID", unionid);
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}
	/**
	 * Same body as the one-argument wxLogin plus the access token.
	 */
	public String wxLogin(String access_token,String unionid) {
		JSONObject object = new JSONObject();
		try {
			object.put("AccessToken", access_token);
			object.put("UnionID", unionid);
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	public String enterAndOutRoom(String weId,String roomId) {
		JSONObject object = new JSONObject();
		try {
			object.put("WeID", weId);
			object.put("RoomID", roomId);
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	/**
	 * RoomID goes out as a JSON string, so 42 becomes "RoomID":"42".
	 */
	public String getRoomIdJson(long roomId) {
		JSONObject object = new JSONObject();
		try {
			object.put("RoomID", String.valueOf(roomId));
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}
	public String getGotyeToken() {
		JSONObject object = new JSONObject();
		try {
			object.put("grant_type", "client_credentials");
			object.put("client_id", "YOUR_GOTYE_CLIENT_ID");
			object.put("client_secret", "YOUR_GOTYE_CLIENT_SECRET");
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	/**
	 * Unlike the other room payloads, keys are lower-case and roomId stays a JSON number, so 42
	 * serializes as "roomId":42.
	 */
	public String getPeopleNum(String appkey,long roomId) {
		JSONObject object = new JSONObject();
		try {
			object.put("appkey", appkey);
			object.put("roomId", roomId);
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	public String getPeopleNum(long roomId) {
		JSONObject object = new JSONObject();
		try {
			object.put("RoomID", String.valueOf(roomId));
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	public String getUserRole(String weid,long roomId) {
		JSONObject object = new JSONObject();
		try {
			// BeWeID names the user whose role is asked for, matching the key setUserRole uses.
			object.put("BeWeID", weid);
			object.put("RoomID", String.valueOf(roomId));
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	public String getUserInfo(String weid) {
		JSONObject object = new JSONObject();
		try {
			object.put("WeID", weid);
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	/**
	 * The role travels in the generic Content field, and all four values are sent as the given
	 * strings.
	 */
	public String setUserRole(String operateWeId,String WeId,String RoomId,String Role) {
		JSONObject object = new JSONObject();
		try {
			object.put("OperateWeID", operateWeId);
			object.put("BeWeID", WeId);
			object.put("RoomID",RoomId);
			object.put("Content", Role);
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	/**
	 * Files are keyed media0, media1 and so on in array order, so three files give media0 to
	 * media2; a null array throws inside the try and is only logged, leaving just roomid.
	 */
	public HttpRequestParams uploadMultiFile(long roomid,File[] files){
		HttpRequestParams params = new HttpRequestParams();
		try {
			params.addParameter("roomid",String.valueOf(roomid));
			for (int i = 0; i < files.length; i++) {
				params.addParameter("media"+i,files[i]);
			}
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return params;
	}

	public String deleteLiveImages(long roomid,int imgId) {
		JSONObject object = new JSONObject();
		try {
			object.put("RoomID", String.valueOf(roomid));
			object.put("ImagesID", String.valueOf(imgId));
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}
	public String deleteAllLiveImages(long roomid) {
		JSONObject object = new JSONObject();
		try {
			object.put("RoomID", String.valueOf(roomid));
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	/**
	 * Form fields for the OAuth authorization-code exchange, not a JSON body.
	 */
	public HttpRequestParams getWxUnionid(String code){
		HttpRequestParams params = new HttpRequestParams();
		params.addParameter("appid","YOUR_WECHAT_APP_ID");
		params.addParameter("secret","YOUR_WECHAT_APP_SECRET");
		params.addParameter("code",code);
		params.addParameter("grant_type","authorization_code");
		return params;
	}
	public HttpRequestParams getWxUserInfo(String access_token,String openid){
		HttpRequestParams params = new HttpRequestParams();
		params.addParameter("access_token",access_token);
		params.addParameter("openid",openid);
		return params;
	}

	/**
	 * pageIndex is sent as a JSON string and pageSize as a number, so the two serialize with
	 * different types.
	 */
	public String getHistoryCourse(String pageIndex,int pageSize) {
		JSONObject object = new JSONObject();
		try {
			object.put("pageIndex", pageIndex);
			object.put("pageSize", pageSize);
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

	public String getCourseInfo(String CourseNo) {
		JSONObject object = new JSONObject();
		try {
			object.put("CourseNo", CourseNo);
		} catch (Exception ex) {
			Log.e("Exception", "" + ex.getMessage());
		}
		return object.toString();
	}

}
