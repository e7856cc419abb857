package com.cyvitia.core.activity.main;

import com.cyvitia.core.activity.post.CreatePostActivity;

/**
 * The screen an event's stream reports to: its share menu shares the event (the inherited
 * EventActionListener calls), and a new post is written for the event.
 */
public interface VenueListener extends EventActionListener {

    /**
     * Opens the new post screen for the event; without an event id the stored current event is
     * used.
     */
    void onCreatePost(CreatePostActivity.POST_TYPE postType, String eventId);
}
