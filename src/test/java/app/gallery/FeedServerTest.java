/*
 * Runs the app against the local stub server, which is started once for the class. Both tabs
 * download their feeds, and thumbnails and full images come from the stubbed hosts. A bad feed
 * address brings up the retry controls, a like reorders the Popular feed, and a cell click opens
 * the viewer. Every wait goes through waitFor, which idles the main looper until its condition
 * holds.
 */
package app.gallery;

import static app.gallery.FeedServerStub.showsImage;
import static app.gallery.FeedServerStub.waitFor;
import static app.gallery.WallpaperGridTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ancientdevelopers.windmillwallpaperfree.ImageViewerPortII;
import com.ancientdevelopers.windmillwallpaperfree.MainActivity;
import com.ancientdevelopers.windmillwallpaperfree.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The jobs that reach the feed server and the image hosts, here stubs/FeedServer.java. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedServerTest {
  @BeforeClass
  public static void startServer() throws Exception {
    FeedServerStub.start();
  }

  /** Starts the app with nothing downloaded yet and waits until both tabs are filled. */
  static MainActivity startLoaded() throws Exception {
    // Empty feeds mean nothing is cached, so both fragments download; the stub serves seven
    // wallpapers, hence the wait for seven cells in each grid.
    MainActivity activity = WallpaperGridTest.start("", "");
    waitFor(() -> tab(activity, NewWallpapersFragment.class).gridView.getCount() == 7
        && tab(activity, PopularWallpapersFragment.class).gridView.getCount() == 7);
    return activity;
  }

  static void assertSameOrder(String feed, Iterable<String> ids) throws Exception {
    JSONArray array = new JSONArray(feed);
    int i = 0;
    for (String id : ids) {
      // Each id must match the object at the same index; an id list longer than the feed fails
      // when getJSONObject runs past the array's end.
      assertEquals(array.getJSONObject(i++).getString("id"), id);
    }
    // Catches the other case, a feed with objects left over after the last id.
    assertEquals(array.length(), i);
  }

  @Test
  public void startShowsBothTabsFilledFromTheServer() throws Exception {
    MainActivity activity = startLoaded();
    ViewPager pager = activity.findViewById(R.id.pager);
    assertEquals("New", pager.getAdapter().getPageTitle(0));
    assertEquals("Popular", pager.getAdapter().getPageTitle(1));

    NewWallpapersFragment fresh = tab(activity, NewWallpapersFragment.class);
    assertEquals(Arrays.asList("107", "106", "105", "104", "103", "102", "101"), fresh.ids);
    // The downloaded feed text is kept in FeedCache, and the grid's ids must follow it in the same
    // order.
    assertSameOrder(FeedCache.newFeedJson, fresh.ids);
    PopularWallpapersFragment popular = tab(activity, PopularWallpapersFragment.class);
    // The stub sorts the Popular feed by likes, most first, so 102 is the most liked wallpaper.
    assertEquals("102", popular.ids.get(0));
    assertSameOrder(FeedCache.popularFeedJson, popular.ids);
  }

  @Test
  public void thumbnailOfEachSourceArrives() throws Exception {
    NewWallpapersFragment fresh = tab(startLoaded(), NewWallpapersFragment.class);
    // The first row holds one wallpaper of each source code: DO, FL and IG.
    assertEquals(Arrays.asList("DO", "FL", "IG"), fresh.hosts.subList(0, 3));
    waitFor(() -> {
      for (int i = 0; i < 3; i++) {
        // Child index i is position i here, since the grid starts at the top; a cell counts only
        // once its bitmap is not the grey placeholder.
        if (!showsImage(fresh.gridView.getChildAt(i).findViewById(R.id.item_image))) {
          return false;
        }
      }
      return true;
    });
  }

  @Test
  public void failedDownloadShowsRetryAndRetryFillsTheGrid() throws Exception {
    // Clearing the cache forces a download, and building the fragment by hand lets its url point,
    // before it starts, at a path the stub answers with 404.
    FeedCache.newFeedJson = "";
    NewWallpapersFragment fresh = new NewWallpapersFragment();
    String served = fresh.url;
    fresh.url = served.replace("read_new", "missing");
    FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    activity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fresh).commitNow();
    waitFor(() -> fresh.retryButton.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, fresh.failedText.getVisibility());

    fresh.url = served;
    fresh.retryButton.performClick();
    // Retry hides the failure text at once, before the new download returns.
    assertEquals(View.INVISIBLE, fresh.failedText.getVisibility());
    waitFor(() -> fresh.gridView.getCount() == 7);
    assertEquals(View.INVISIBLE, fresh.retryButton.getVisibility());
  }

  @Test
  public void heartOnThePopularTabMovesTheWallpaperUp() throws Exception {
    PopularWallpapersFragment popular = tab(startLoaded(), PopularWallpapersFragment.class);
    // 103 and 106 start with as many likes; the newer, 106, comes first.
    int position = popular.ids.indexOf("103");
    assertTrue(popular.ids.indexOf("106") < position);
    popular.adapter.getView(position, null, popular.gridView)
        .findViewById(R.id.like_icons).performClick();
    // The like is sent without waiting for its answer, so the feed is reloaded on each round until
    // the stub has counted it; with one more like, 103 passes 106.
    waitFor(() -> {
      popular.loadWallpapers();
      return popular.ids.indexOf("103") < popular.ids.indexOf("106");
    });
  }

  @Test
  public void clickOnACellOpensTheWallpaper() throws Exception {
    MainActivity activity = startLoaded();
    NewWallpapersFragment fresh = tab(activity, NewWallpapersFragment.class);
    fresh.gridView.performItemClick(fresh.gridView.getChildAt(0), 0, 0);
    // The cell click starts the viewer with the row's fields as extras; the url extra is the full
    // image's address, not the Thumbs path.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(ImageViewerPortII.class.getName(), intent.getComponent().getClassName());
    assertEquals("107", intent.getStringExtra("id"));
    assertEquals("Night Sky", intent.getStringExtra("category"));
    assertEquals("Night_Sky_7.jpg", intent.getStringExtra("image_name"));
    assertEquals("https://thumbs-bucket.example/10K_AI_Wall/Night_Sky/Night_Sky_7.jpg",
        intent.getStringExtra("url"));
    assertEquals("1080x1920", intent.getStringExtra("dimensions"));
    assertEquals("DO", intent.getStringExtra("host"));

    // Building the viewer from the captured intent runs its Glide load against the stub's image
    // host.
    ImageViewerPortII viewer = Robolectric.buildActivity(ImageViewerPortII.class, intent).setup().get();
    waitFor(() -> showsImage(viewer.findViewById(R.id.wallpaper_image)));
  }
}
