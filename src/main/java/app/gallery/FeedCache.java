/*
 * Process-wide raw feed JSON; an empty string means not fetched yet.
 */
package app.gallery;

public class FeedCache {
  public static String newFeedJson = "";
  public static String popularFeedJson = "";
  public static String cachedJson = "";
}
