package app.gallery;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.Map;

/**
 * Sends a like to the feed server as a POST of the form field id. The answer is not awaited.
 */
public class LikeStore {
  public String url = "https://feed-server.example/10K_AI_Wall/10k_ai_like.php";

  /** One queue for the process: each feed load builds a new adapter, and so a new LikeStore. */
  public static RequestQueue requestQueue;

  public void submitLike(final String likeId, Context context) {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    StringRequest sr = new StringRequest(Request.Method.POST, url, null, null) {
      @Override
      protected Map<String, String> getParams() {
        return Collections.singletonMap("id", likeId);
      }
    };

    sr.setShouldCache(false);
    requestQueue.add(sr);
  }
}
