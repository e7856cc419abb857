/*
 * Holds a grid cell's thumbnail. On a tap, it turns the cell's position into the file path of the
 * matching internal or external MediaStore row, sends that as the picker's result URI and closes
 * the picker.
 */
package com.cyvitia.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyvitia.core.ViewIds;

public final class ImageViewHolder
  extends RecyclerView.ViewHolder
{
  final ImageAdapter adapter;
  public ImageView thumbnail;
  
  public ImageViewHolder(ImageAdapter adapter, View itemView)
  {
    super(itemView);
    this.adapter = adapter;
    thumbnail = ((ImageView)itemView.findViewById(ViewIds.imageView));
    itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        Uri uri = null;
        ImageAdapter imageAdapter = ImageViewHolder.this.adapter;
        int position = getAdapterPosition();
        // A holder whose position is unknown, such as during a pending layout change, ignores the
        // tap and leaves the picker open.
        if (position == RecyclerView.NO_POSITION) {
          return;
        }
        String path;
        // Uses the same split as onBindViewHolder: positions below the internal count read
        // internal rows, and the rest read external rows offset by that count.
        if (position < imageAdapter.internalImages.getCount()) {
          path = imageAdapter.internalImages.getImagePath(position);
        } else if (position < imageAdapter.getItemCount()) {
          path = imageAdapter.externalImages.getImagePath(position - imageAdapter.internalImages.getCount());
        } else {
          path = null;
        }
        if (!TextUtils.isEmpty(path))
        {
          uri = Uri.parse(path);
          // a bare path is treated as a local file
          if (TextUtils.isEmpty(uri.getScheme())) {
            uri = uri.buildUpon().scheme("file").build();
          }
        }
        ImageSelectorActivity activity = imageAdapter.activity;
        Intent result = new Intent();
        result.setData(uri);
        // RESULT_OK is sent even when uri is null.
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
      }
    });
  }
}
