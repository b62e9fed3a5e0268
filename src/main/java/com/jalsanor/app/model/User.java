/*
 * Serializable user record keyed by WeID for xUtils storage, holding profile, enrolment,
 * permission and token fields. parseForJson builds one from a JSON string. It passes most string
 * fields through StringUtil.isNull and defaults the two int fields to -1 when they are absent. It
 * returns null when the text cannot be parsed as a JSON object. role and UserToken are never read
 * by the parser and stay null on the parsed object.
 */
package com.jalsanor.app.model;

import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.jalsanor.app.utils.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实体
 *
 */
public class User implements Serializable {
	/**
	 * WeID is the xUtils primary key, so each user id maps to one stored user.
	 */
	@Id
	private String WeID; //用户ID
	private String Name;// 用户姓名
	private String NickName;// 用户昵称
	private String Sex;// 性别
	private String Country;// 国籍
	private String Province;// 省份
	private String City;// 城市
	private String HeadImgUrl;// 用户头像
	/**
	 * parseForJson stores -1 here when the key is missing or not numeric, a value distinct from
	 * the 1 of the existing comment.
	 */
	private int State; //是否加入直播间 1:表示已加入直播间
    private String operations;//用户操作权限
	private String role;// 用户角色
	private int ClassNo; // 学级
	private String StudentNo;// 学号
	private String StartDate;// 起始报名时间
	private String EndDate;// 报名结束时间
	private String UserToken;//用户token

	public String getWeID() {
		return WeID;
	}

	public void setWeID(String weID) {
		WeID = weID;
	}

	public String getName() {
		return Name;
	}
	
	public void setName(String name) {
		Name = name;
	}
	
	public String getNickName() {
		return NickName;
	}
	
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	
	public String getSex() {
		return Sex;
	}
	
	public void setSex(String sex) {
		Sex = sex;
	}
	
	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getProvince() {
		return Province;
	}
	
	public void setProvince(String province) {
		Province = province;
	}
	
	public String getCity() {
		return City;
	}
	
	public void setCity(String city) {
		City = city;
	}
	
	public String getHeadImgUrl() {
		return HeadImgUrl;
	}
	
	public void setHeadImgUrl(String headImgUrl) {
		HeadImgUrl = headImgUrl;
	}
	
	public int getState() {
		return State;
	}
	
	public void setState(int state) {
		State = state;
	}
	
	public String getOperations() {
		return operations;
	}
	
	public void setOperations(String operations) {
		this.operations = operations;
	}
	
	public String getRole() {
		return role;
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	
	public int getClassNo() {
		return ClassNo;
	}
	
	public void setClassNo(int classNo) {
		ClassNo = classNo;
	}
	
	public String getStudentNo() {
		return StudentNo;
	}
	
	public void setStudentNo(String studentNo) {
		StudentNo = studentNo;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getUserToken() {
		return UserToken;
	}

	public void setUserToken(String userToken) {
		UserToken = userToken;
	}

	/**
	 * mStr must hold a JSON object. A malformed string or a JSON array throws JSONException, which
	 * is logged and makes the method return null instead of a half-filled user.
	 */
	public static User parseForJson(String mStr){
		JSONObject jsonObject = null;
		User mUser = new User();
		try {
			jsonObject = new JSONObject(mStr);
			// optString gives an empty string for a missing key, and that value goes through
			// StringUtil.isNull before it is stored.
			mUser.setWeID(StringUtil.isNull(jsonObject.optString("WeID")));
			mUser.setName(StringUtil.isNull(jsonObject.optString("Name")));
			mUser.setNickName(StringUtil.isNull(jsonObject.optString("NickName")));
			mUser.setSex(StringUtil.isNull(jsonObject.optString("Sex")));
			mUser.setCountry(StringUtil.isNull(jsonObject.optString("Country")));
			mUser.setProvince(StringUtil.isNull(jsonObject.optString("Province")));
			mUser.setCity(StringUtil.isNull(jsonObject.optString("City")));
			mUser.setHeadImgUrl(StringUtil.isNull(jsonObject.optString("HeadImgUrl")));
			mUser.setState(jsonObject.optInt("State",-1));
			// Unlike the other string fields, operations is stored as optString returns it,
			// without passing through StringUtil.isNull.
			mUser.setOperations(jsonObject.optString("operations"));
			// ClassNo, like State, falls back to -1 when the key is missing or not numeric.
			mUser.setClassNo(jsonObject.optInt("ClassNo",-1));
			mUser.setStudentNo(StringUtil.isNull(jsonObject.optString("StudentNo")));
			mUser.setStartDate(StringUtil.isNull(jsonObject.optString("StartDate")));
			mUser.setEndDate(StringUtil.isNull(jsonObject.optString("EndDate")));
		} catch (JSONException e) {
			// Appending "" turns a null exception message into the text "null", so Log.e always
			// receives a string.
			Log.e("Exception", e.getMessage()+"");
			mUser = null;
		}
		return mUser;
	}
}
