/*
 * Turns app results posted on the default EventBus into analytics events. The constructor
 * registers the instance; it is created in Analytics.init and unregistered in Analytics.shutdown.
 * Each onEventMainThread handler is delivered on the main thread by EventBus's naming convention.
 * Most handlers skip results carrying an error and pass an event name with key/value properties to
 * Analytics.trackEvent. The init handler instead refreshes or clears the cached user id.
 */
package com.cyvitia.core.analytics;

import com.cyvitia.core.application.Environment;
import com.cyvitia.core.application.EventBookmarkEvent;
import com.cyvitia.core.application.EventCheckInEvent;
import com.cyvitia.core.application.FollowResult;
import com.cyvitia.core.application.InitResult;
import com.cyvitia.core.application.NewsLikeEvent;
import com.cyvitia.core.application.PostLikeEvent;
import com.cyvitia.core.application.TopicLikeEvent;
import com.cyvitia.core.social.ShareResult;

import de.greenrobot.event.EventBus;

public final class AnalyticsListener
{
  public AnalyticsListener()
  {
    EventBus.getDefault().register(this);
  }
  
  /**
   * Once initialised, calling getUserId loads the stored id into the cache. Any other state clears
   * the cache, so later events carry no stale user.
   */
  public final void onEventMainThread(InitResult initResult)
  {
    if (Environment.INITIALISATION_STATE.INITIALISED.equals(initResult.state))
    {
      Analytics.getUserId();
      return;
    }
    Analytics.clearUserId();
  }
  
  public final void onEventMainThread(EventBookmarkEvent bookmarkEvent)
  {
    if (bookmarkEvent.error != null) {
      return;
    }
    String eventName = Analytics.BOOKMARKED_EVENT;
    if (!bookmarkEvent.bookmarked) {
      eventName = Analytics.UNBOOKMARKED_EVENT;
    }
    // Keyed by the event's cyvitiaEventId; check-ins use the same key.
    Analytics.trackEvent(eventName, new String[] { Analytics.EVENT_ID_KEY, bookmarkEvent.event.cyvitiaEventId });
  }
  
  public final void onEventMainThread(EventCheckInEvent checkInEvent)
  {
    if (checkInEvent.error != null) {
      return;
    }
    Analytics.trackEvent(Analytics.CHECKED_IN_EVENT, new String[] { Analytics.EVENT_ID_KEY, checkInEvent.event.cyvitiaEventId });
  }
  
  public final void onEventMainThread(PostLikeEvent postLikeEvent)
  {
    if (postLikeEvent.error != null) {
      return;
    }
    String eventName = Analytics.LIKED_EVENT;
    // The liked state is read from the post after the change, so true records Liked and false
    // records Unliked. The news and topic handlers follow the same rule.
    if (!postLikeEvent.post.isLiked()) {
      eventName = Analytics.UNLIKED_EVENT;
    }
    Analytics.trackEvent(eventName, new String[] { Analytics.LIKE_TYPE_KEY, "post", Analytics.OBJECT_ID_KEY, postLikeEvent.post.cyvitiaPostId });
  }
  
  public final void onEventMainThread(NewsLikeEvent newsLikeEvent)
  {
    if (newsLikeEvent.error != null) {
      return;
    }
    String eventName = Analytics.LIKED_EVENT;
    if (!newsLikeEvent.news.isLiked()) {
      eventName = Analytics.UNLIKED_EVENT;
    }
    Analytics.trackEvent(eventName, new String[] { Analytics.LIKE_TYPE_KEY, "news", Analytics.OBJECT_ID_KEY, newsLikeEvent.news.cyvitiaNewsId });
  }
  
  public final void onEventMainThread(TopicLikeEvent topicLikeEvent)
  {
    if (topicLikeEvent.error != null) {
      return;
    }
    String eventName = Analytics.LIKED_EVENT;
    if (!topicLikeEvent.topic.isLiked()) {
      eventName = Analytics.UNLIKED_EVENT;
    }
    Analytics.trackEvent(eventName, new String[] { Analytics.LIKE_TYPE_KEY, "topic", Analytics.OBJECT_ID_KEY, topicLikeEvent.topic.cyvitiaTopicId });
  }
  
  public final void onEventMainThread(FollowResult followResult)
  {
    if (followResult.error != null) {
      return;
    }
    // Unfollows are not recorded.
    if (followResult.following) {
      Analytics.trackEvent(Analytics.FOLLOWED_EVENT, new String[] { Analytics.USER_ID_KEY, followResult.userId });
    }
  }
  
  public final void onEventMainThread(ShareResult shareResult)
  {
    String shareType;
    // Only the four listed share types are recorded, each under a lower-case type name. Any other
    // type maps to null and records nothing.
    switch (shareResult.type)
    {
    case Event:
      shareType = "event";
      break;
    case ForumTopic:
      shareType = "topic";
      break;
    case News:
      shareType = "news";
      break;
    case Post:
      shareType = "post";
      break;
    default:
      shareType = null;
      break;
    }
    if (shareType != null) {
      Analytics.trackEvent(Analytics.SHARED_EVENT, new String[] { Analytics.SHARE_TYPE_KEY, shareType, Analytics.OBJECT_ID_KEY, shareResult.shareId });
    }
  }
}
