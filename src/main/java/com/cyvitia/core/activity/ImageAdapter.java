/*
 * Feeds a grid of image thumbnails from two MediaStore cursors, one per storage volume, and treats
 * them as one list with the internal rows first. The picker's loaders hand cursors in through the
 * two setters. Binding and click handling map a list position to a volume and row through
 * ImageCursor, which reads the row id for the thumbnail URI and the file path for the picked
 * result.
 */
package com.cyvitia.core.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvitia.core.R;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.ImageLoader;

public final class ImageAdapter
  extends RecyclerView.Adapter
{
  /**
   * Each wraps one loader-owned cursor; the adapter never closes them.
   */
  final ImageCursor externalImages = new ImageCursor();
  final ImageCursor internalImages = new ImageCursor();
  private final ImageLoader imageLoader = Application.getImageLoader();
  final ImageSelectorActivity activity;
  
  public ImageAdapter(ImageSelectorActivity activity)
  {
    this.activity = activity;
  }
  
  // internal images come first, followed by the external ones
  @Override
  public final int getItemCount()
  {
    return externalImages.getCount() + internalImages.getCount();
  }
  
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_grid_image, parent, false);
    return new ImageViewHolder(this, view);
  }
  
  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    ImageViewHolder holder = (ImageViewHolder)viewHolder;
    String uriString;
    // Example: with 4 internal and 10 external rows, position 6 binds external row 2 as
    // EXTERNAL_CONTENT_URI/<id>, and a position past 13 gets a null URI.
    if (position < internalImages.getCount()) {
      uriString = MediaStore.Images.Media.INTERNAL_CONTENT_URI + "/" + internalImages.getImageId(position);
    } else if (position < getItemCount()) {
      uriString = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + externalImages.getImageId(position - internalImages.getCount());
    } else {
      uriString = null;
    }
    Uri uri = !TextUtils.isEmpty(uriString) ? Uri.parse(uriString) : null;
    ImageLoader.loadImageWithPlaceholder(holder.thumbnail, uri, R.drawable.ic_action_picture);
  }
  
  /**
   * A null cursor, as onLoaderReset passes, is stored without notifying observers.
   */
  public final void setExternalCursor(Cursor cursor)
  {
    externalImages.setCursor(cursor);
    if (cursor != null) {
      // notify the adapter's observers
      notifyDataSetChanged();
    }
  }
  
  public final void setInternalCursor(Cursor cursor)
  {
    internalImages.setCursor(cursor);
    if (cursor != null) {
      // notify the adapter's observers
      notifyDataSetChanged();
    }
  }
  
  /**
   * The images of one volume: the MediaStore rows read with the selector's projection ("_data"
   * is the file path, "_id" the row id). A null cursor counts as no images.
   */
  final class ImageCursor
  {
    private Cursor cursor;
    
    final void setCursor(Cursor cursor)
    {
      this.cursor = cursor;
    }
    
    final int getCount()
    {
      return cursor != null ? cursor.getCount() : 0;
    }
    
    /**
     * Moves the cursor to the row and looks the column up by name on every call. Both callers pass
     * a row index already checked against getCount.
     */
    final long getImageId(int position)
    {
      cursor.moveToPosition(position);
      return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
    }
    
    final String getImagePath(int position)
    {
      cursor.moveToPosition(position);
      return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
    }
  }
}
