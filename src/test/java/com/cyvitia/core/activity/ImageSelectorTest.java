/*
 * Drives ImageSelectorActivity under Robolectric against a fake gallery. Gallery is a
 * ContentProvider that the first test registers under the MediaStore authority. Its query answers
 * the external images URI with two rows and any other URI, such as the internal volume, with an
 * empty cursor in the requested columns. The first test waits for the grid to show both rows, taps
 * the second and checks the file URI handed back. The second test leaves the provider unregistered
 * and follows the empty-gallery dialog to a cancelled result.
 */
package com.cyvitia.core.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.testsupport.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking an image from the device gallery: a tap returns the image's file; an empty gallery shows
 * its dialog and the pick is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {

    /** The device gallery: two external images, none on the internal volume. */
    public static final class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its columns from the caller's projection, so the selector sets the
            // column order that the rows below must follow.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                // MatrixCursor.addRow throws IllegalArgumentException unless the projection has
                // exactly four columns to match these four values; the path goes in the first
                // column.
                cursor.addRow(new Object[] { "/sdcard/DCIM/first.jpg", 7L, 0L, 0L });
                cursor.addRow(new Object[] { "/sdcard/DCIM/second.jpg", 8L, 0L, 0L });
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible before returning it.
     */
    private ImageSelectorActivity open() {
        return Robolectric.buildActivity(ImageSelectorActivity.class,
                ImageSelectorActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), null, null, null))
                .setup().get();
    }

    @Test
    public void tappingAnImageReturnsItsFile() {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        final ImageSelectorActivity activity = open();
        final RecyclerView grid = (RecyclerView) activity.findViewById(ViewIds.recyclerView);
        // Two children means both external rows were bound; the empty internal-volume cursor adds
        // none.
        Ui.idleUntil("the gallery", () -> grid.getChildCount() == 2);

        // Index 1 is the second row, which the assertions below expect to be second.jpg.
        grid.getChildAt(1).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri picked = shadow.getResultIntent().getData();
        assertEquals("file", picked.getScheme());
        assertEquals("/sdcard/DCIM/second.jpg", picked.getPath());
    }

    @Test
    public void emptyGalleryShowsItsDialogThenCancels() {
        // No provider is registered in this test, so the selector finds no images.
        final ImageSelectorActivity activity = open();
        final String noImages = activity.getString(R.string.no_event_images);
        Ui.idleUntil("the no-images dialog", () -> Ui.dialogTexts().contains(noImages));

        // Clicks the dialog's OK button, found by its text; afterwards the result must be
        // cancelled.
        Ui.click(Ui.dialog().getWindow().getDecorView(), activity.getString(android.R.string.ok));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Ui.idleUntil("the picker to close", activity::isFinishing);
    }
}
