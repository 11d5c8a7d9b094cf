/*
 * Waits until both grids have cells, then for each tab logs every cell's name, source, thumbnail
 * url and whether its picture arrived, and saves a PNG of the whole window. The pager switches to
 * Popular without animation before that tab's turn.
 */
package app.gallery;

import static app.gallery.FeedServerStub.showsImage;
import static app.gallery.FeedServerStub.waitFor;
import static app.gallery.WallpaperGridTest.tab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.ancientdevelopers.windmillwallpaperfree.MainActivity;
import com.ancientdevelopers.windmillwallpaperfree.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start command (README): launches MainActivity under Robolectric with
 * the feed server's stub, prints each tab's cells and writes the screen of each tab to target/.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
  @Test
  public void run() throws Exception {
    FeedServerStub.start();
    MainActivity activity = WallpaperGridTest.start("", "");
    NewWallpapersFragment fresh = tab(activity, NewWallpapersFragment.class);
    PopularWallpapersFragment popular = tab(activity, PopularWallpapersFragment.class);
    waitFor(() -> fresh.gridView.getCount() > 0 && popular.gridView.getCount() > 0);

    ViewPager pager = activity.findViewById(R.id.pager);
    print("New", fresh.gridView, fresh.adapter);
    screen(activity.getWindow().getDecorView(), "target/screen-new.png");
    pager.setCurrentItem(1, false);
    print("Popular", popular.gridView, popular.adapter);
    screen(activity.getWindow().getDecorView(), "target/screen-popular.png");
  }

  static void print(String tab, GridView grid, FavoriteWallpaperAdapter adapter) throws Exception {
    try {
      // Ready once every laid-out cell shows its thumbnail and the grid has laid out as many cells
      // as the adapter holds.
      waitFor(() -> {
        for (int i = 0; i < grid.getChildCount(); i++) {
          if (!showsImage(grid.getChildAt(i).findViewById(R.id.item_image))) {
            return false;
          }
        }
        return grid.getChildCount() == adapter.getCount();
      });
    } catch (AssertionError e) {
      // waitFor ends in a failed assertion when its time runs out; catching it lets the listing
      // and the screenshot still be made.
      System.out.println(tab + ": not every thumbnail arrived");
    }
    for (int i = 0; i < adapter.getCount(); i++) {
      // Children are indexed from the first visible position, so a position scrolled off has no
      // child (null) and is listed as missing.
      View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
      // Binding a throwaway row for position i sets currentImageUrl to that row's thumbnail url,
      // which the next line prints.
      adapter.getView(i, null, grid);
      System.out.println(tab + " | " + adapter.imageNames.get(i) + " | " + adapter.sources.get(i)
          + " | " + adapter.currentImageUrl + " | "
          + (cell != null && showsImage(cell.findViewById(R.id.item_image)) ? "arrived" : "missing"));
    }
  }

  static void screen(View root, String file) throws Exception {
    // Drawing gives real pixels because the class runs in native graphics mode; the size is the
    // decor view's on the configured 411 by 891 dp screen.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen written to " + file);
  }
}
