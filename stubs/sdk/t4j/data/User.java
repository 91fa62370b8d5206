// Stand-in for t4j's data.User: the fields of an api.t.163.com user the app reads.
package t4j.data;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private long id;
	private String name;
	private String description;
	private String location;
	private String reason;
	private String profileImageURL;
	private int favouritesCount;
	private int followersCount;
	private int friendsCount;
	private int statusesCount;

	public User(JSONObject json) throws JSONException {
		id = json.getLong("id");
		name = json.getString("name");
		description = json.getString("description");
		location = json.getString("location");
		reason = json.getString("reason");
		profileImageURL = json.getString("profile_image_url");
		favouritesCount = json.getInt("favourites_count");
		followersCount = json.getInt("followers_count");
		friendsCount = json.getInt("friends_count");
		statusesCount = json.getInt("statuses_count");
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getLocation() {
		return location;
	}

	public String getReason() {
		return reason;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public int getFavouritesCount() {
		return favouritesCount;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getStatusesCount() {
		return statusesCount;
	}
}
