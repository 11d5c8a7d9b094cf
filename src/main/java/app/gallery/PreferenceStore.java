/*
 * Keeps the liked ids and the rating prompt's status and count in the private gallery_prefs
 * SharedPreferences file; every setter writes with apply, so a later get in the same process
 * already sees the new value.
 */
package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The liked wallpaper ids and the rating prompt's state, kept in the app's SharedPreferences.
 * Liked ids are stored as one comma-separated string.
 */
public class PreferenceStore {
  private static final String LIKED_IDS = "liked_ids";
  private static final String RATING_STATUS = "rating_status";
  private static final String PROMPT_COUNT = "prompt_count";

  private final SharedPreferences prefs;

  public PreferenceStore(Context context) {
    prefs = context.getSharedPreferences("gallery_prefs", Context.MODE_PRIVATE);
  }

  public String getLikedIds() {
    return prefs.getString(LIKED_IDS, "");
  }

  public void addLikedId(String id) {
    String likedIds = getLikedIds();
    // An empty list takes the id alone, so the string never starts with a comma: adding 10 and
    // then 101 stores 10,101.
    prefs.edit().putString(LIKED_IDS, likedIds.isEmpty() ? id : likedIds + "," + id).apply();
  }

  public void removeLikedId(String id) {
    // Splitting keeps whole ids, and List.remove drops only the first element equal to id, so
    // removing 10 from 10,101 leaves 101; an empty string splits into one empty element, which
    // joins back to an empty string.
    List<String> likedIds = new ArrayList<>(Arrays.asList(getLikedIds().split(",")));
    likedIds.remove(id);
    prefs.edit().putString(LIKED_IDS, TextUtils.join(",", likedIds)).apply();
  }

  public String getRatingStatus() {
    return prefs.getString(RATING_STATUS, "");
  }

  public void setRatingStatus(String status) {
    prefs.edit().putString(RATING_STATUS, status).apply();
  }

  public int getPromptCount() {
    return prefs.getInt(PROMPT_COUNT, 0);
  }

  public void setPromptCount(int count) {
    prefs.edit().putInt(PROMPT_COUNT, count).apply();
  }

  public void incrementPromptCount() {
    setPromptCount(getPromptCount() + 1);
  }
}
