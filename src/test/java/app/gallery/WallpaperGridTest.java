/*
 * Tests the grids with feeds put in FeedCache, so nothing is downloaded. Cached JSON either fills
 * a tab or makes it fail, and each source code gives its own thumbnail url. The heart toggles a
 * stored like and sometimes prompts for a rating, and removing a liked id matches whole ids only.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ancientdevelopers.windmillwallpaperfree.MainActivity;
import com.ancientdevelopers.windmillwallpaperfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperGridTest {
  /**
   * Three wallpapers, one for each source code, DO, IG and FL, in that order; each host's thumb
   * field has its own form.
   */
  static final String FEED = "[{\"id\":\"a1\",\"cat\":\"Night Sky\",\"host\":\"DO\",\"link\":"
      + "\"https://thumbs-bucket.example/a1.jpg\",\"thumb\":\"7\",\"dim\":\"1x2\"},"
      + "{\"id\":\"a2\",\"cat\":\"Art\",\"host\":\"IG\",\"link\":\"https://i.imgur.com/a2.jpg\","
      + "\"thumb\":\"Ab1\",\"dim\":\"1x2\"},{\"id\":\"a3\",\"cat\":\"Sea\",\"host\":\"FL\","
      + "\"link\":\"https://live.staticflickr.com/a3.jpg\",\"thumb\":\"5_x\",\"dim\":\"1x2\"}]";

  /** Starts the app with both feeds given, as if downloaded before. */
  static MainActivity start(String newFeed, String popularFeed) {
    // FeedCache is static, so the feeds must be set before the activity creates its fragments; an
    // empty string counts as nothing cached and makes a tab download.
    FeedCache.newFeedJson = newFeed;
    FeedCache.popularFeedJson = popularFeed;
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // Runs the work the fragments posted to the main looper, so the grids are filled before the
    // activity is returned.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
    }
    // Fails the test when no fragment of that type is attached, rather than returning null.
    throw new AssertionError(type + " is not shown");
  }

  @Test
  public void cachedFeedFillsTheGridAndANonArrayShowsRetry() {
    // "{}" is valid JSON but not an array, which the fragment treats as a failed load, showing the
    // retry controls.
    MainActivity activity = start(FEED, "{}");
    NewWallpapersFragment fresh = tab(activity, NewWallpapersFragment.class);
    PopularWallpapersFragment popular = tab(activity, PopularWallpapersFragment.class);
    assertEquals(3, fresh.gridView.getAdapter().getCount());
    assertEquals(View.INVISIBLE, fresh.retryButton.getVisibility());
    assertEquals(0, popular.gridView.getAdapter().getCount());
    assertEquals(View.VISIBLE, popular.failedText.getVisibility());
    assertEquals(View.VISIBLE, popular.retryButton.getVisibility());

    // The same with the feeds swapped, so each tab is checked both ways.
    activity = start("{}", FEED);
    fresh = tab(activity, NewWallpapersFragment.class);
    popular = tab(activity, PopularWallpapersFragment.class);
    assertEquals(View.VISIBLE, fresh.failedText.getVisibility());
    assertEquals(View.VISIBLE, fresh.retryButton.getVisibility());
    assertEquals(3, popular.gridView.getAdapter().getCount());
    assertEquals(View.INVISIBLE, popular.failedText.getVisibility());
  }

  @Test
  public void thumbnailUrlFollowsTheSourceCode() {
    PopularWallpapersFragment popular =
        tab(start("", FEED), PopularWallpapersFragment.class);
    String[] urls = {
        "https://thumbs-bucket.example/10K_AI_Wall/Night_Sky/Thumbs/Night_Sky_Thumb_7.jpg",
        "https://i.imgur.com/Ab1.jpg",
        "https://live.staticflickr.com/65535/5_x_o_d.jpg"};
    for (int i = 0; i < urls.length; i++) {
      // currentImageUrl holds the url of the row bound last, so it is read right after each
      // getView: DO with category Night Sky and thumb 7 gives
      // Night_Sky/Thumbs/Night_Sky_Thumb_7.jpg on the bucket, IG gives Ab1.jpg on imgur, and FL
      // gives 65535/5_x_o_d.jpg on Flickr.
      popular.adapter.getView(i, null, popular.gridView);
      assertEquals(urls[i], popular.adapter.currentImageUrl);
    }
  }

  @Test
  public void heartTogglesTheLikeAndEveryThirdClickAsksForARating() {
    MainActivity activity = start(FEED, "");
    NewWallpapersFragment fresh = tab(activity, NewWallpapersFragment.class);
    PreferenceStore prefs = new PreferenceStore(activity);
    ImageView heart = fresh.adapter.getView(0, null, fresh.gridView).findViewById(R.id.like_icons);

    heart.performClick();
    assertEquals("a1", prefs.getLikedIds());
    assertEquals(R.drawable.ic_red_heart_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
    // Scrolled off and back: the row is bound again and still shows the like.
    ImageView rebound = fresh.adapter.getView(0, null, fresh.gridView).findViewById(R.id.like_icons);
    assertEquals(R.drawable.ic_red_heart_24dp, shadowOf(rebound.getDrawable()).getCreatedFromResId());
    heart.performClick();
    assertEquals("", prefs.getLikedIds());
    assertEquals(R.drawable.ic_transparent_white_24dp,
        shadowOf(heart.getDrawable()).getCreatedFromResId());
    // Two clicks, like and unlike, bring no prompt; the third click is the first to ask.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    heart.performClick();
    clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
    // Declining leaves the stored prompt count at zero.
    assertEquals(0, prefs.getPromptCount());

    // Three more clicks reach the next prompt, and accepting stores Rated and opens the app's
    // store page.
    for (int i = 0; i < 3; i++) {
      heart.performClick();
    }
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertEquals("Rated", prefs.getRatingStatus());
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=com.example.galleryapp",
        store.getDataString());

    for (int i = 0; i < 3; i++) {
      heart.performClick();
    }
    // Once rated, three more clicks bring no dialog; the dialog shadow was reset after the last
    // button, so any new dialog would show here.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  static void clickDialogButton(int which) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    dialog.getButton(which).performClick();
    // Idling runs what the click posted before the results are checked; the reset clears the
    // latest dialog so that a later assertNull sees only new ones.
    shadowOf(Looper.getMainLooper()).idle();
    ShadowAlertDialog.reset();
  }

  @Test
  public void removingALikedIdKeepsTheIdsThatContainIt() {
    PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
    prefs.addLikedId("10");
    prefs.addLikedId("101");
    prefs.removeLikedId("10");
    // Removal compares whole ids, so 10 leaves 10,101 while 101 stays.
    assertEquals("101", prefs.getLikedIds());
  }
}
