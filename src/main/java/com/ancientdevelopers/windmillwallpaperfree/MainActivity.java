/*
 * Fills a two-page ViewPager whose adapter gives the New grid fragment for page 0 and the Popular
 * one for any other position, with page titles taken from string resources.
 */
package com.ancientdevelopers.windmillwallpaperfree;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.gallery.NewWallpapersFragment;
import app.gallery.PopularWallpapersFragment;

/**
 * The launcher: the New and Popular wallpaper grids as the two pages of a ViewPager.
 */
public class MainActivity extends FragmentActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    ViewPager pager = (ViewPager) findViewById(R.id.pager);
    pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that page yet, so each grid fragment is built once and then reused.
        return position == 0 ? new NewWallpapersFragment() : new PopularWallpapersFragment();
      }

      @Override
      public int getCount() {
        return 2;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return getString(position == 0 ? R.string.tab_new : R.string.tab_popular);
      }
    });
  }
}
