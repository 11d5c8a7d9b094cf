/*
 * Shows the newest wallpapers in a grid. Volley fetches a JSON array from the feed server, and
 * parseJson turns each element into one entry in six parallel lists. Newlines are then stripped
 * and the lists are handed to a FavoriteWallpaperAdapter. The raw response is saved in
 * FeedCache.newFeedJson, so a later view creation parses it again instead of downloading it. A
 * grid tap opens ImageViewerPortII with that position's fields, and every failure path calls
 * showRetry, whose button starts loadWallpapers again.
 */
package app.gallery;

import com.android.volley.toolbox.Volley;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.ancientdevelopers.windmillwallpaperfree.ImageViewerPortII;
import com.ancientdevelopers.windmillwallpaperfree.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWallpapersFragment extends Fragment {

  public int screenWidth;

  public GridView gridView;
  public ProgressBar progressBar;
  public Button retryButton;
  public TextView failedText;

  public FavoriteWallpaperAdapter adapter;
  /**
   * The six lists are index-aligned: position i in each one describes the same wallpaper, and both
   * the adapter and the click handler depend on this.
   */
  public ArrayList<String> links;
  public ArrayList<String> thumbs;
  public ArrayList<String> dimensions;
  public ArrayList<String> ids;
  public ArrayList<String> categories;
  public ArrayList<String> hosts;

  public RequestQueue requestQueue;

  public String url = "https://feed-server.example/10K_AI_Wall/10k_ai_read_new.php";

  public NewWallpapersFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    screenWidth = displayMetrics.widthPixels;

    links = new ArrayList<>();
    thumbs = new ArrayList<>();
    dimensions = new ArrayList<>();
    ids = new ArrayList<>();
    categories = new ArrayList<>();
    hosts = new ArrayList<>();
    // Each view creation gets its own queue, which onDestroyView stops again.
    requestQueue = Volley.newRequestQueue(getActivity());

    View rootView = inflater.inflate(R.layout.fragment_layout, container, false);

    // The adapter takes its lists in the order name, source, image id, thumb name, like id. So
    // categories are used to build URLs, hosts pick the URL pattern, thumbs act as image ids and
    // ids are the liked keys.
    adapter = new FavoriteWallpaperAdapter(getActivity(), categories, hosts, thumbs, dimensions, ids);

    gridView = (GridView) rootView.findViewById(R.id.gridview);

    gridView.setAdapter(adapter);

    progressBar = (ProgressBar) rootView.findViewById(R.id.download_progress);
    progressBar.setVisibility(View.VISIBLE);

    retryButton = (Button) rootView.findViewById(R.id.retry_button);
    retryButton.setVisibility(View.INVISIBLE);
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        failedText.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadWallpapers();
      }
    });

    failedText = (TextView) rootView.findViewById(R.id.failed_text);
    failedText.setVisibility(View.INVISIBLE);

    FrameLayout mainAdContainer = (FrameLayout) rootView.findViewById(R.id.main_ad_container);

    FrameLayout adContainer = (FrameLayout) rootView.findViewById(R.id.ad_container);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The file name is the last path segment of the full link. It is passed with the other
        // extras so the viewer does not have to split the URL itself.
        String extractedImageName = extractFileName(links.get(position));

        Intent intent = new Intent(getActivity(), ImageViewerPortII.class);
        intent.putExtra("id", ids.get(position));
        intent.putExtra("category", categories.get(position));
        intent.putExtra("image_name", extractedImageName);
        intent.putExtra("url", links.get(position));
        intent.putExtra("dimensions", dimensions.get(position));
        intent.putExtra("host", hosts.get(position));

        startActivity(intent);
      }
    });

    // download the feed only if no earlier response is cached
    if (FeedCache.newFeedJson.equals("")) {
      loadWallpapers();
    } else {
      // The lists are cleared first so that parsing the cached text after the view is recreated
      // does not append duplicate entries.
      clearLists();
      parseJson(FeedCache.newFeedJson);
      trimNewlines();
      progressBar.setVisibility(View.INVISIBLE);

      // The grid is rebuilt only when parsing produced entries, the screen width is known and the
      // fragment is still attached. In every other case the retry controls are shown.
      if ((thumbs.size() > 0)
              && (dimensions.size() > 0)
              && (links.size() > 0)
              && (screenWidth > 0)
              && (getActivity() != null)) {
        // A fresh adapter reads the liked list from preferences again, so the hearts include likes
        // made since the last adapter was built.
        adapter = new FavoriteWallpaperAdapter(getActivity(), categories, hosts, thumbs, dimensions, ids);

        gridView.setAdapter(adapter);

        adapter.notifyDataSetInvalidated();
      } else {
        showRetry();
      }
    }

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stopping the queue halts its dispatchers, so queued requests are not processed after this
    // view is gone.
    requestQueue.stop();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      getActivity();
    }
  }

  public final void loadWallpapers() {
    StringRequest sr = new StringRequest(Request.Method.GET, url,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            if (response == null) {
              showRetry();
            }

            // Storing the raw text here lets the next onCreateView skip the network call and parse
            // the cache instead.
            FeedCache.newFeedJson = response;

            // Clearing before parsing keeps a retry or a repeated load from stacking a second copy
            // of the feed onto the lists.
            clearLists();

            parseJson(response);

            trimNewlines();

            progressBar.setVisibility(View.INVISIBLE);

            if ((thumbs.size() > 0)
                    && (dimensions.size() > 0)
                    && (links.size() > 0)
                    && (screenWidth > 0)
                    && (getActivity() != null)) {
              adapter = new FavoriteWallpaperAdapter(getActivity(), categories, hosts, thumbs, dimensions, ids);

              gridView.setAdapter(adapter);

              adapter.notifyDataSetInvalidated();
            } else {
              showRetry();
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            showRetry();
          }
        });

    // Volley's response cache is turned off, so each load, retries included, goes to the server.
    sr.setShouldCache(false);
    requestQueue.add(sr);
  }

  public void clearLists() {
    links.clear();
    thumbs.clear();
    dimensions.clear();
    ids.clear();
    categories.clear();
    hosts.clear();
  }

  /**
   * Every "\n" is removed wherever it appears in a value, not only at the ends: both "abc\n" and
   * "a\nbc" become "abc".
   */
  public void trimNewlines() {
    for (int i=0; i<ids.size(); i++) {
      String trimmed = ids.get(i).replace("\n", "");
      ids.set(i, trimmed);
    }

    for (int i=0; i<categories.size(); i++) {
      String trimmed = categories.get(i).replace("\n", "");
      categories.set(i, trimmed);
    }

    for (int i=0; i<hosts.size(); i++) {
      String trimmed = hosts.get(i).replace("\n", "");
      hosts.set(i, trimmed);
    }

    for (int i=0; i<thumbs.size(); i++) {
      String trimmed = thumbs.get(i).replace("\n", "");
      thumbs.set(i, trimmed);
    }

    for (int i=0; i<links.size(); i++) {
      String trimmed = links.get(i).replace("\n", "");
      links.set(i, trimmed);
    }

    for (int i=0; i<dimensions.size(); i++) {
      String trimmed = dimensions.get(i).replace("\n", "");
      dimensions.set(i, trimmed);
    }
  }

  /**
   * Common failure state for the error paths here: message and retry button shown, spinner hidden.
   */
  public final void showRetry() {
    failedText.setVisibility(View.VISIBLE);
    retryButton.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.INVISIBLE);
  }

  /**
   * All six keys are read before any list is appended, so a missing key throws before that element
   * is added and the lists stay the same length. Elements parsed before the failure remain in the
   * lists.
   */
  public void parseJson(String response) {

    try {
      JSONArray jsonArray = new JSONArray(response);

      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.getJSONObject(i);

        String id = jsonObject.getString("id");
        String category = jsonObject.getString("cat");
        String host = jsonObject.getString("host");
        String link = jsonObject.getString("link");
        String thumb = jsonObject.getString("thumb");
        String dimension = jsonObject.getString("dim");
        ids.add(id);
        categories.add(category);
        hosts.add(host);
        links.add(link);
        thumbs.add(thumb);
        dimensions.add(dimension);
      }

    } catch (JSONException e) {
      showRetry();
    }
  }

  public String extractFileName(String fullImageUrl) {
    String[] filenameChunks = fullImageUrl.split("/");
    String filename = filenameChunks[filenameChunks.length - 1];

    return filename;
  }
}
