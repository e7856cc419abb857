package com.cyvitia.core.activity.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.R;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.ImageSelectorActivity;
import com.cyvitia.core.activity.base.BaseActivity;
import com.cyvitia.core.ads.ProcessImageTask;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.datatype.OutboxPostParcel;
import com.cyvitia.core.datatype.dbmodel.DBEvent;
import com.cyvitia.core.fragment.ProgressDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Writes a text or photo post for an event. The post is handed to CyvitiaService, which keeps it
 * in the outbox (shown as pending in the event's stream) until the server has it. A photo comes
 * from the gallery (ImageSelectorActivity), is scaled down, and gets the template overlay drawn
 * over it when one is given.
 */
public class CreatePostActivity extends BaseActivity {

    /** A post of text only, or one with a photo. */
    public enum POST_TYPE {
        Text, Photo
    }

    /** Where the photo of a photo post comes from. */
    public enum IMAGE_SOURCE {
        Gallery
    }

    private static final String EXTRA_POST_TYPE = "post_type";
    private static final String EXTRA_EVENT_ID = "event_id";
    private static final String EXTRA_IMAGE_SOURCE = "image_source";
    private static final String EXTRA_TEMPLATE_ID = "template_id";
    private static final String STATE_IMAGE_URI = "image_uri";
    private static final String DIALOGUE_TAG = ":dialogue_tag";
    private static final int REQUEST_IMAGE = 1;

    /**
     * A post to the event with the given cyvitia id. templateId is the drawable drawn over a photo
     * (0 for none).
     */
    public static Intent newPostIntent(Context context, POST_TYPE postType, String eventId, int templateId) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra(EXTRA_POST_TYPE, postType);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_TEMPLATE_ID, templateId);
        return intent;
    }

    /**
     * A photo post that opens the given image source first.
     */
    public static Intent newImagePostIntent(Context context, String eventId, IMAGE_SOURCE source, int templateId) {
        Intent intent = newPostIntent(context, POST_TYPE.Photo, eventId, templateId);
        intent.putExtra(EXTRA_IMAGE_SOURCE, source);
        return intent;
    }

    EditText postText;
    ImageView photoView;
    View postButton;
    /** The processed photo (a file in the cache), or null. */
    Uri imageUri;
    PostImageTask imageTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        setTitle(StringResources.add_post);

        postText = (EditText) findViewById(R.id.editTextViewPost);
        photoView = (ImageView) findViewById(R.id.imageViewPhoto);
        postButton = findViewById(R.id.buttonPost);
        View addPhotoButton = findViewById(R.id.buttonAddPhoto);

        // A text post has no photo controls.
        boolean photoPost = getIntent().getSerializableExtra(EXTRA_POST_TYPE) == POST_TYPE.Photo;
        addPhotoButton.setVisibility(photoPost ? View.VISIBLE : View.GONE);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queuePost();
            }
        });

        imageUri = stateBundle.getParcelable(STATE_IMAGE_URI);
        if (imageUri != null) {
            photoView.setImageURI(imageUri);
        }
        photoView.setVisibility(imageUri != null ? View.VISIBLE : View.GONE);

        // The image source opens once, not again after a recreation.
        if (savedInstanceState == null && getIntent().getSerializableExtra(EXTRA_IMAGE_SOURCE) == IMAGE_SOURCE.Gallery) {
            pickImage();
        }
    }

    void pickImage() {
        // Only one photo is processed at a time.
        if (imageTask == null) {
            startActivityForResult(ImageSelectorActivity.createIntent(this, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"), REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                imageTask = new PostImageTask(this);
                imageTask.execute(data.getData());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hands the post to the service. A post needs a text or a photo; it goes to the event's local
     * row with the author and the last known position.
     */
    void queuePost() {
        String text = postText.getText().toString().trim();
        if (TextUtils.isEmpty(text) && imageUri == null) {
            Toast.makeText(this, R.string.error_empty_post, Toast.LENGTH_SHORT).show();
            return;
        }
        DBEvent event = DBEvent.loadByCyvitiaId(getIntent().getStringExtra(EXTRA_EVENT_ID));
        if (event == null) {
            Toast.makeText(this, StringResources.error_post_queue_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Location location = lastKnownLocation();
        OutboxPostParcel post = new OutboxPostParcel(text, event.getId(),
                location != null ? location.getLatitude() : 0.0,
                location != null ? location.getLongitude() : 0.0,
                imageUri != null ? imageUri : Uri.EMPTY,
                AppPreferences.getString(PrefKeys.USER_ID));
        Intent service = new Intent(getApplicationContext(), CyvitiaService.class);
        service.setAction(CyvitiaService.ACTION_QUEUE_POST);
        service.putExtra("post", post);
        service.putExtra("action_listener", new QueueResultReceiver(this, new Handler()));
        postButton.setEnabled(false);
        startService(service);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            return manager != null ? manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null;
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission or provider: the post goes without a position.
            return null;
        }
    }

    /**
     * The service's answer: -1 = queued (the screen closes), 0 = failed (the user can try again).
     */
    static final class QueueResultReceiver extends ResultReceiver {
        private final WeakReference<CreatePostActivity> activityRef;

        QueueResultReceiver(CreatePostActivity activity, Handler handler) {
            super(handler);
            activityRef = new WeakReference<CreatePostActivity>(activity);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            CreatePostActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (resultCode == RESULT_OK) {
                Toast.makeText(activity, StringResources.post_queued, Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                Toast.makeText(activity, StringResources.error_post_queue_failed, Toast.LENGTH_SHORT).show();
                activity.postButton.setEnabled(true);
            }
        }
    }

    /**
     * Scales the picked photo, draws the template over it, and shows it.
     */
    static final class PostImageTask extends ProcessImageTask {
        final CreatePostActivity activity;

        PostImageTask(CreatePostActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onStart() {
            ProgressDialogs.setProgressVisible(activity.getSupportFragmentManager(), DIALOGUE_TAG, true,
                    activity.getString(StringResources.wait_image_processing));
        }

        @Override
        protected void onResult(Object result) {
            activity.imageTask = null;
            ProgressDialogs.dismiss(activity.getSupportFragmentManager(), DIALOGUE_TAG);
            Bitmap image = (Bitmap) result;
            Uri processed = imageUri;
            int templateId = activity.getIntent().getIntExtra(EXTRA_TEMPLATE_ID, 0);
            if (processed != null && templateId != 0) {
                image = drawTemplate(activity, image, templateId, processed);
                if (image == null) {
                    processed = null;
                }
            }
            if (processed != null) {
                activity.imageUri = processed;
                activity.stateBundle.putParcelable(STATE_IMAGE_URI, processed);
                activity.photoView.setImageBitmap(image);
                activity.photoView.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(activity, StringResources.error_couldnt_process_image, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Draws the template drawable over the whole photo and rewrites the processed file; null
         * when the file cannot be written.
         */
        private static Bitmap drawTemplate(Context context, Bitmap photo, int templateId, Uri file) {
            Bitmap composed = photo.copy(Bitmap.Config.ARGB_8888, true);
            Drawable template = ContextCompat.getDrawable(context, templateId);
            template.setBounds(0, 0, composed.getWidth(), composed.getHeight());
            template.draw(new Canvas(composed));
            OutputStream out = null;
            try {
                out = new FileOutputStream(new File(file.getPath()));
                composed.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return composed;
            } catch (IOException e) {
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }
}
