/*
 * Binds a grid of wallpaper thumbnails, each with a heart icon. Tapping the heart toggles the
 * item's id in a comma-separated liked list kept by PreferenceStore, and a new like is also sent
 * through LikeStore. The lists are read by position, so they must stay index-aligned, and the row
 * count comes from imageIds. Each heart tap also advances a rating prompt counter, which opens
 * showRatingDialog after enough taps unless the rating status is already set.
 */
package app.gallery;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.ancientdevelopers.windmillwallpaperfree.R;

import java.util.ArrayList;

public class FavoriteWallpaperAdapter extends BaseAdapter {
  public Context context;
  public ArrayList<String> imageNames;
  public ArrayList<String> sources;
  public ArrayList<String> imageIds;
  public ArrayList<String> likeIds;
  public String currentImageUrl;
  public PreferenceStore prefs;

  /**
   * Copy of the stored liked list, read at construction and again after every heart tap; getView
   * uses it to pick each row's icon.
   */
  public String likedIds = "";
  /**
   * One flag shared by all rows. A tap sets it true only when the id is already liked, and the
   * unlike branch resets it, so it is false again when each tap finishes.
   */
  public Boolean liked = false;

  public LikeStore likeStore;

  /**
   * The lists are kept as references, not copies, so when the caller later clears or refills them,
   * this adapter shows the new contents.
   */
  public FavoriteWallpaperAdapter(Context context, ArrayList imageNames,
                                  ArrayList imageSource, ArrayList imageIds,
                                  ArrayList thumbNames, ArrayList likeIds) {

    this.imageNames = imageNames;
    this.imageIds = imageIds;
    this.likeIds = likeIds;
    this.sources = imageSource;
    this.context = context;

    prefs = new PreferenceStore(this.context);
    likeStore = new LikeStore();

    likedIds = prefs.getLikedIds();
  }

  /**
   * Declining dismisses the dialog and sets the prompt counter back to 0, so prompting starts
   * over. Accepting records the status "Rated", which stops all later prompts, and then opens the
   * store page.
   */
  public void showRatingDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setTitle("Rate This App");

    // set dialog message
    alertDialogBuilder
        .setMessage("If you enjoy the app, please take a moment to rate us.")
        .setNegativeButton("Next Time",new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {
            dialog.dismiss();
            prefs.setPromptCount(0);
          }
        })
        .setPositiveButton("Sure",new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {
            prefs.setRatingStatus("Rated");
            try {
              context.startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/details?id=com.example.galleryapp")));
            } catch (ActivityNotFoundException anfe) {
              context.startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/details?id=com.example.galleryapp")));
            }
            dialog.dismiss();
          }
        });

    // create alert dialog
    AlertDialog alertDialog = alertDialogBuilder.create();

    // show it
    alertDialog.show();
  }

  @Override
  public int getCount() {
    // Every other list must hold at least this many entries, because getView reads each of them at
    // the same position.
    return imageIds.size();
  }

  @Override
  public Object getItem(int position) {
    return imageIds.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids do not follow an item when the lists are refilled.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ImageView itemImage;
    final ImageView likeIcon;

    // A recycled row is reused as it is and only a missing row is inflated, so every view below is
    // bound again in case it still shows an earlier item.
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid_ext, parent, false);
    }

    itemImage = (ImageView) convertView.findViewById(R.id.item_image);
    itemImage.setAdjustViewBounds(true);
    itemImage.setPadding(0, 0, 0, 0);

    likeIcon = (ImageView) convertView.findViewById(R.id.like_icons);

    likeIcon.setAdjustViewBounds(true);

    // A new listener is set on each bind so it captures this call's position and icon, replacing
    // the listener left from the row's earlier item.
    likeIcon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        likedIds = prefs.getLikedIds();

        // Wrapping both sides in commas matches whole ids only. With a stored "12,345" the text
        // ",12,345," contains ",12," but not ",34,", so a partial id never counts as liked.
        if (("," + likedIds + ",").contains("," + likeIds.get(position) + ",")) {
          liked = true;
        }

        if (!liked) {
          prefs.addLikedId(likeIds.get(position));
          likeStore.submitLike(likeIds.get(position), context);
          likeIcon.setImageResource(R.drawable.ic_red_heart_24dp);
        } else {
          prefs.removeLikedId(likeIds.get(position));
          likeIcon.setImageResource(R.drawable.ic_transparent_white_24dp);
          liked = false;
        }
        likedIds = prefs.getLikedIds();

        // If the counter starts at 0, the first two taps raise it to 2 and the third tap opens the
        // dialog. Later taps keep opening it until the user declines, which resets the counter, or
        // accepts.
        if (!prefs.getRatingStatus().equals("Rated")) {
          if (prefs.getPromptCount() >= 2) {
            showRatingDialog();
          } else {
            prefs.incrementPromptCount();
          }
        }
      }
    });

    // The icon is set on every bind from the cached likedIds, because a recycled row may still
    // show the heart of the item it held before.
    if (("," + likedIds + ",").contains("," + likeIds.get(position) + ",")) {
      likeIcon.setImageResource(R.drawable.ic_red_heart_24dp);
    } else {
      likeIcon.setImageResource(R.drawable.ic_transparent_white_24dp);
    }

    // The source value picks the URL pattern. For "DO", spaces in the name become underscores: the
    // name "Dark Forest" with id "7" gives .../Dark_Forest/Thumbs/Dark_Forest_Thumb_7.jpg.
    if (this.sources.get(position).equals("DO")) {
      String category = imageNames.get(position);
      category = category.replace(" ", "_");

      String id = imageIds.get(position);

      currentImageUrl = "https://thumbs-bucket.example/10K_AI_Wall/"
              + category
              + "/Thumbs/"
              + category
              + "_Thumb_"
              + id
              + ".jpg";
    } else if (this.sources.get(position).equals("IG")) {
      currentImageUrl = "https://i.imgur.com/" + imageIds.get(position) + ".jpg";
    } else if (this.sources.get(position).equals("FL")) {
      currentImageUrl = "https://live.staticflickr.com/65535/" + imageIds.get(position) + "_o_d.jpg";
    }

    // Glide shows the animated placeholder until the thumbnail has loaded into the item view.
    Glide.with(context)
        .load(currentImageUrl)
        .placeholder(R.drawable.progress_animation)
        .into(itemImage);

    return convertView;
  }
}
