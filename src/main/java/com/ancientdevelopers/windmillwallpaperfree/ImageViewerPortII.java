/*
 * Has Glide load the image at the intent's url extra into wallpaper_image, with the
 * progress_animation drawable showing until the picture arrives.
 */
package com.ancientdevelopers.windmillwallpaperfree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the wallpaper at the "url" extra.
 */
public class ImageViewerPortII extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_viewer);

    Glide.with(this)
        .load(getIntent().getStringExtra("url"))
        .placeholder(R.drawable.progress_animation)
        .into((ImageView) findViewById(R.id.wallpaper_image));
  }
}
