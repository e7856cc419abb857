/*
 * Lets the user pick one image from the device's MediaStore and returns it as the activity result.
 * createIntent packs a selection clause, its arguments and a sort order as extras. onCreate shows
 * progress, installs the grid adapter and starts one cursor loader per storage volume with those
 * extras. Each delivered cursor goes to its slot in ImageAdapter and lowers loadsInProgress; at
 * zero the progress is hidden, and an empty grid brings up a dialogue whose button cancels.
 * Tapping a cell, handled in ImageViewHolder, returns the chosen image, and the home button
 * cancels.
 */
package com.cyvitia.core.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.base.BaseActivity;
import com.cyvitia.core.fragment.ChoiceCallback;
import com.cyvitia.core.fragment.ProgressDialogs;

import java.io.Serializable;

public class ImageSelectorActivity
  extends BaseActivity
  implements LoaderManager.LoaderCallbacks<Object>, ChoiceCallback
{
  /**
   * The dialogues of the picker.
   */
  public enum DIALOGUE_ID
  {
    NoImages
  }
  
  private static final String[] PROJECTION = { "_data", "_id", "datetaken", "date_added" };
  private RecyclerView recyclerView;
  /**
   * Bound to the thread that constructs the activity, so posted dialogue work runs there after the
   * current loader callback returns.
   */
  private final Handler handler = new Handler();
  /**
   * Counts loaders created but not yet delivered; onCreateLoader raises it, and onLoadFinished
   * lowers it and clamps it at zero.
   */
  private int loadsInProgress = 0;
  
  /**
   * Expects args to be the extras that createIntent builds. A missing key leaves the selection or
   * sort order null, which queries every row in the provider's default order.
   */
  private static CursorLoader createCursorLoader(Context context, Uri uri, Bundle args)
  {
    CursorLoader loader = new CursorLoader(context);
    loader.setProjection(PROJECTION);
    loader.setUri(uri);
    loader.setSelection(args.getString("selection_clause"));
    loader.setSelectionArgs(args.getStringArray("selection_args"));
    loader.setSortOrder(args.getString("order_by"));
    return loader;
  }
  
  public static Intent createIntent(Context context, String selectionClause, String[] selectionArgs, String orderBy)
  {
    Intent intent = new Intent(context, ImageSelectorActivity.class);
    intent.putExtra("selection_clause", selectionClause);
    intent.putExtra("selection_args", selectionArgs);
    intent.putExtra("order_by", orderBy);
    return intent;
  }
  
  @Override
  public final void onDialogueButtonClicked(Serializable dialogueId, int which)
  {
    switch ((DIALOGUE_ID) dialogueId)
    {
    case NoImages:
      // Closing the no-images dialogue cancels the picker.
      setResult(RESULT_CANCELED);
      finish();
      break;
    default:
      break;
    }
  }
  
  @Override
  public final void onDialogueItemsChosen(Serializable dialogueId, int[] selectedIndices, CharSequence[] selectedItems) {}
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    // Home hides a progress indicator that may still be up while loading, then cancels.
    if (item.getItemId() == android.R.id.home)
    {
      ProgressDialogs.showProgress(this, false);
      setResult(RESULT_CANCELED);
      finish();
      handled = true;
    }
    else
    {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ProgressDialogs.showProgress(this, true);
    setContentView(R.layout.activity_image_selector);
    // The adapter must be in place before any loader delivers, since the loader callbacks fetch it
    // from the view.
    recyclerView = ((RecyclerView)findViewById(ViewIds.recyclerView));
    recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    recyclerView.setAdapter(new ImageAdapter(this));
    getSupportLoaderManager().initLoader(2, getIntent().getExtras(), this);
    getSupportLoaderManager().initLoader(1, getIntent().getExtras(), this);
  }
  
  // loader 1 reads external storage images, loader 2 internal ones
  @Override
  public Loader<Object> onCreateLoader(int id, Bundle args)
  {
    CursorLoader loader = null;
    switch (id)
    {
    case 1:
      loader = createCursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, args);
      loadsInProgress += 1;
      break;
    case 2:
      loader = createCursorLoader(this, MediaStore.Images.Media.INTERNAL_CONTENT_URI, args);
      loadsInProgress += 1;
      break;
    default:
      break;
    }
    // Unknown ids return null. The double cast through the raw Loader type is needed because this
    // class implements LoaderCallbacks of Object, while CursorLoader is a Loader of Cursor.
    return (Loader<Object>) (Loader) loader;
  }
  
  @Override
  public void onLoadFinished(Loader<Object> loader, Object data)
  {
    // Example: after both loaders are created the count is 2. The first delivery leaves 1 and
    // changes nothing else. The second reaches 0, hides the progress and, with zero rows in both
    // cursors, posts the alert. Later redeliveries keep the count at 0 and repeat the check.
    switch (loader.getId())
    {
    case 1:
    {
      Cursor cursor = (Cursor)data;
      ImageAdapter adapter = (ImageAdapter)recyclerView.getAdapter();
      adapter.setExternalCursor(cursor);
      loadsInProgress = Math.max(0, loadsInProgress - 1);
      // Checked after every delivery. Once both volumes have delivered, the progress goes and an
      // empty adapter shows the dialogue.
      showNoImagesDialogIfEmpty(adapter);
      break;
    }
    case 2:
    {
      Cursor cursor = (Cursor)data;
      ImageAdapter adapter = (ImageAdapter)recyclerView.getAdapter();
      adapter.setInternalCursor(cursor);
      loadsInProgress = Math.max(0, loadsInProgress - 1);
      showNoImagesDialogIfEmpty(adapter);
      break;
    }
    default:
      break;
    }
  }
  
  @Override
  public void onLoaderReset(Loader<Object> loader)
  {
    switch (loader.getId())
    {
    // Clears the slot so the adapter stops reading a cursor whose data is being released.
    case 1:
      ((ImageAdapter)recyclerView.getAdapter()).setExternalCursor((Cursor)null);
      break;
    case 2:
      ((ImageAdapter)recyclerView.getAdapter()).setInternalCursor(null);
      break;
    default:
      break;
    }
  }
  
  private void showNoImagesDialogIfEmpty(ImageAdapter adapter)
  {
    // Both steps are posted rather than run inline, and in this order, so the progress is hidden
    // before the alert appears.
    if (loadsInProgress == 0) {
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          ProgressDialogs.showProgress(ImageSelectorActivity.this, false);
        }
      });
    }
    if ((loadsInProgress == 0) && (adapter.getItemCount() == 0)) {
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          ProgressDialogs.showAlert(ImageSelectorActivity.this, "dialogue_tag", StringResources.warning, ImageSelectorActivity.this.getString(StringResources.no_event_images), DIALOGUE_ID.NoImages);
        }
      });
    }
  }
}
