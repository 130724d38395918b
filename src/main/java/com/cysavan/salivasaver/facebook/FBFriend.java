/*
 * Holds the id and name read from one friend's JSON object; the constructor throws JSONException
 * when either key is missing. The shared comparator orders friends by name ignoring case, so
 * "alice" sorts before "Bob".
 */
package com.cysavan.salivasaver.facebook;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One friend of the Graph's friends answer, built from its JSON object (id, name).
 */
public class FBFriend {
	private static final Comparator<FBFriend> NAME_COMPARATOR = new Comparator<FBFriend>() {
		@Override
		public int compare(FBFriend lhs, FBFriend rhs) {
			return lhs.name.compareToIgnoreCase(rhs.name);
		}
	};
	
	private String fbId;
	private String name;
	
	public FBFriend(JSONObject json) throws JSONException {
		fbId = json.getString("id");
		name = json.getString("name");
	}
	
	public String getFbId() {
		return fbId;
	}
	
	public String getName() {
		return name;
	}
	
	public static Comparator<FBFriend> getNameComparator() {
		return NAME_COMPARATOR;
	}
}
