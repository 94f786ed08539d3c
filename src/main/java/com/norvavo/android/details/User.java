package com.norvavo.android.details;

import com.norvavo.android.protocol.JsonPuts;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User{
	private static final String TAG = User.class.getSimpleName();
	private static final String KEY_EMAIL = "email";
	private static final String KEY_NAME = "name";
	private static final String KEY_AVATAR = "avatar";

	private String email;
	private String name;
	private String avatar;

	public User(String email, String name, String avatar) {
		this.email = email;
		this.name = name;
		this.avatar = avatar;
	}

    public static User fromJsonString(String stringPayLoad) {
        JSONObject jsonPayLoad;
        try {
            jsonPayLoad = new JSONObject(stringPayLoad);
        } catch (JSONException je) {
            jsonPayLoad = null;
        }
        return fromJson(jsonPayLoad);
    }

    public static User fromJson(JSONObject jsonPayLoad){
		User user = null;
		if(jsonPayLoad == null)
			user =  new User("" ,"" , "");
		else {
			String email = jsonPayLoad.optString(KEY_EMAIL);
			String name = jsonPayLoad.optString(KEY_NAME);
			String avatar = jsonPayLoad.optString(KEY_AVATAR);
			user = new User(email, name, avatar);
		}
		return user;
	}

	public static JSONArray toJsonArray(List<User> users){
		JSONArray jsonArray = new JSONArray();
		if(users != null){
			for (User user : users) {
				jsonArray.put(user.toJson());
			}
		}
		return jsonArray;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public JSONObject toJson(){
		JSONObject jsonObject = null;
			jsonObject = new JSONObject();
			JsonPuts.put(jsonObject, KEY_EMAIL, email);
			JsonPuts.put(jsonObject, KEY_NAME, name);
			JsonPuts.put(jsonObject, KEY_AVATAR, avatar);
		return jsonObject;
	}

	@Override
	public boolean equals(Object o) {
		boolean equals;
		if (this == o) {
			equals = true;
		} else if (o == null || getClass() != o.getClass()) {
			equals = false;
		} else {
			User user = (User) o;

			if (avatar != null ? !avatar.equals(user.avatar) : user.avatar != null) {
				equals = false;
			} else if (email != null ? !email.equals(user.email) : user.email != null) {
				equals = false;
			} else if (name != null ? !name.equals(user.name) : user.name != null) {
				equals = false;
			} else {
				equals = true;
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int result = (email != null ? email.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "User{" +
				"email='" + email + '\'' +
				", name='" + name + '\'' +
				", avatar='" + avatar + '\'' +
				'}';
	}
}
