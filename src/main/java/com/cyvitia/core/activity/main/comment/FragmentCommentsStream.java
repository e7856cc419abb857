/*
 * Shows the comment thread of one post or news item, with an input for writing a new comment. A
 * child list fragment shows the comments, and loader 1 fetches the item itself from the local
 * database. The send button passes the typed text to CyvitiaService as an OutboxCommentParcel. The
 * service reports back through a ResultReceiver tied to this fragment's Handler, which hides the
 * progress dialog, shows a toast and, on success, moves the child list to its last row and reloads
 * or drops its loader. Sending has no effect until loader 1 has filled post or news.
 */
package com.cyvitia.core.activity.main.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cyvitia.core.R;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.ads.QueryLoader;
import com.cyvitia.core.application.CyvitiaService;
import com.cyvitia.core.datatype.OutboxCommentParcel;
import com.cyvitia.core.datatype.dbmodel.DBNews;
import com.cyvitia.core.datatype.dbmodel.DBPost;
import com.cyvitia.core.fragment.BackStackFragment;
import com.cyvitia.core.fragment.ProgressDialogs;

/**
 * Shows the comments of a post or news item together with an input for sending a new comment.
 * The item is loaded from the {@link Model} {@link Class} and id given in the arguments.
 */
public final class FragmentCommentsStream extends BackStackFragment
        implements LoaderManager.LoaderCallbacks<Object>, CommentRequestListener {
    public FragmentCommentsStream() {
    }

    /**
     * Packs the three values read by getPostId, onViewCreated and onCreateLoader. When modelClass
     * is DBNews, the post id key holds a news id, because onCreateLoader matches it against
     * cyvitiaNewsId.
     */
    public static Bundle newArguments(String cyvitiaEventId, String cyvitiaPostId, Class<? extends Model> modelClass) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_cyvitia_event_id", cyvitiaEventId);
        bundle.putString("arg_cyvitia_post_id", cyvitiaPostId);
        bundle.putSerializable("arg_model_class", modelClass);
        return bundle;
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment, so LocalResultReceiver results are delivered on that thread.
     */
    Handler handler = new Handler();
    CommentInputHolder holder;

    /**
     * Set by onLoadFinished from loader 1; while both are null, the send button does nothing.
     */
    DBPost post = null;
    DBNews news = null;
    private String errorMessage = null;

    @Override
    protected String getPostId() {
        return getArguments() != null ? getArguments().getString("arg_cyvitia_post_id") : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so that the send click handler can pass it to the
        // service.
        localResultReceiver = new LocalResultReceiver(handler);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        holder = new CommentInputHolder(this, inflater.inflate(R.layout.fragment_comments_stream, container, false));

        holder.messageInput.addTextChangedListener(new CommentInputTextWatcher(this,holder));
        holder.sendButton.setVisibility(View.GONE);
        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.messageInput.getText();
                // Clicks that come before the loader has delivered the item are ignored, and the
                // typed text stays in the field.
                if(news != null || post != null){
                    // The text is copied before the field is cleared, so the parcel carries what
                    // was typed.
                    String message = holder.messageInput.getText().toString();
                    holder.messageInput.setText(null);

                    OutboxCommentParcel.COMMENT_TYPE type = null;
                    String id = null;
                    // If both fields were set, news takes precedence over post.
                    if(news != null){
                        type = OutboxCommentParcel.COMMENT_TYPE.News;
                        id=news.cyvitiaNewsId;
                    }else if (post != null){
                        type = OutboxCommentParcel.COMMENT_TYPE.Post;
                        id=post.cyvitiaPostId;
                    }

                    Intent intent = new Intent(getActivity().getApplicationContext(), CyvitiaService.class);
                    OutboxCommentParcel parcel = new OutboxCommentParcel(message, type, id);
                    intent.setAction(CyvitiaService.c);
                    intent.putExtra("comment",parcel);
                    // The receiver lets CyvitiaService report a result code, which onCommentQueued
                    // handles.
                    intent.putExtra("action_listener", localResultReceiver);
                    getActivity().startService(intent);

                    // The dialog stays up until onCommentQueued hides it with the same "progress"
                    // tag.
                    ProgressDialogs.setProgressVisible(getChildFragmentManager(),"progress",true,null);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(holder.messageInput.getWindowToken(), 0);
                }
            }
        });
        return holder.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs only on first creation; after recreation the child fragment manager restores the
        // list. The tag lookup keeps a second list from being added.
        if(savedInstanceState == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            String key = "messages_list";
            Fragment fragment = fragmentManager.findFragmentByTag(key);
            if (fragment == null) {
                fragment = new FragmentCommentsStreamList();
                fragment.setArguments(FragmentCommentsStreamList.newArguments(getArguments().getString("arg_cyvitia_event_id"),
                        getArguments().getString("arg_cyvitia_post_id"),
                        (Class<? extends Model>) getArguments().getSerializable("arg_model_class")));
                fragmentManager.beginTransaction().replace(ViewIds.container, fragment, key).commit();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 1 must match the checks in onCreateLoader and onLoadFinished. initLoader reuses an
        // existing loader with that id rather than starting a new query.
        getLoaderManager().initLoader(1,getArguments(),this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // For example, DBPost with item id "p" becomes a select on DBPost where cyvitiaPostId =
        // "p". Any other class leaves the query null and returns a null loader.
        if(id == 1){
            Class<? extends Model> aClass = (Class<? extends Model>) args.getSerializable("arg_model_class");
            String itemId = args.getString("arg_cyvitia_post_id");

            From request = null;

            From query = null;
            if (aClass == DBNews.class)
                query = new Select().from(aClass).where("cyvitiaNewsId = ?", itemId);
            else if (aClass == DBPost.class)
                query = new Select().from(aClass).where("cyvitiaPostId = ?", itemId);
            request = query;
            if (request != null)
                return new QueryLoader(getActivity(), request);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Any other data, including null when no row matched, leaves both post and news unchanged.
        if(loader.getId() == 1)
            if(data instanceof DBPost)
                post = (DBPost) data;
            else if (data instanceof DBNews)
                news = (DBNews) data;
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Triggered through CommentRequestListener; it moves focus to the input and then opens the
     * soft keyboard for it.
     */
    @Override
    public void onCommentRequested() {
        holder.messageInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(holder.messageInput, 0);
    }

    /**
     * Hides the progress dialog and reports whether the comment was queued; on success the
     * comment list is scrolled to its end and reloaded.
     */
    private void onCommentQueued(int resultCode) {
        ProgressDialogs.setProgressVisible(getChildFragmentManager(), "progress", false, null);
        int messageRes;
        // Any code other than RESULT_OK, including a missing result, is reported as a failed queue.
        if (resultCode == Activity.RESULT_OK) {
            messageRes = StringResources.comment_queued;
            FragmentCommentsStreamList list = (FragmentCommentsStreamList) getChildFragmentManager()
                    .findFragmentByTag("messages_list");
            if (list.getListAdapter() != null) {
                // For example, an adapter count of 12 stores position 11 under ":list_pos", and an
                // empty adapter stores -1.
                int lastPosition = list.getListAdapter().getCount() - 1;
                list.listState.putInt(":list_pos", lastPosition);
            }
            // The list is reloaded at once only when it is on screen. Otherwise its loader is
            // destroyed, so the next initLoader for id 1 builds a fresh one instead of returning
            // the old data.
            if (list.isVisible() && list.isResumed() && list.getUserVisibleHint()) {
                ApiLoader loader = (ApiLoader) list.getLoaderManager().getLoader(1);
                // Passing the current ApiLoader's args reruns the same request.
                list.getLoaderManager().restartLoader(1, loader.args, list);
            } else if (list.getActivity() != null) {
                list.getLoaderManager().destroyLoader(1);
            }
        } else {
            messageRes = StringResources.error_comment_queue_failed;
        }
        Toast.makeText(getActivity(), messageRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Assigned in onCreate and passed with every send intent.
     */
    FragmentCommentsStream.LocalResultReceiver localResultReceiver;
    private class LocalResultReceiver extends ResultReceiver {
        public LocalResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Results that arrive after the fragment is detached are dropped, because
            // onCommentQueued needs the activity for the toast and the child fragment manager.
            if(getActivity() != null) {
                onCommentQueued(resultCode);
            }
        }
    }
}
