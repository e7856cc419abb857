/*
 * Records app usage events with the KISSmetrics SDK through a set of static helpers. init
 * configures the SDK's shared instance once and creates the AnalyticsListener, which subscribes to
 * app events on the EventBus. shutdown unregisters it and clears the cached customer id, user id
 * and active flag, after which init can run again. The track helpers build alternating key/value
 * arrays for trackEvent, which adds the customer id and current user id before recording. They
 * therefore depend on init having set up the shared instance first.
 */
package com.cyvitia.core.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.kissmetrics.sdk.KISSmetricsAPI;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.util.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class Analytics
{
  public static String APP_ACTIVE_EVENT = "App became active";
  public static String APP_BACKGROUND_EVENT = "App moved to background";
  public static String APP_TERMINATED_EVENT = "App terminated";
  
  public static String BOOKMARKED_EVENT = "Bookmarked";
  public static String UNBOOKMARKED_EVENT = "Unbookmarked";
  public static String CHECKED_IN_EVENT = "Checkedin";
  public static String FACEBOOK_LOGIN_PRESSED_EVENT = "Facebook Login button pressed";
  public static String GOOGLE_PLUS_LOGIN_PRESSED_EVENT = "GooglePlus login pressed";
  public static String FOLLOWED_EVENT = "Followed";
  public static String FORUM_REPLY_ADDED_EVENT = "Forum reply added";
  public static String FORUM_TOPIC_CREATED_EVENT = "Forum topic created";
  public static String APP_LAUNCHED_EVENT = "Launched app";
  public static String LIKED_EVENT = "Liked";
  public static String UNLIKED_EVENT = "Unliked";
  public static String LOGGED_IN_FACEBOOK_EVENT = "Logged in with Facebook";
  public static String LOGGED_IN_GOOGLE_EVENT = "Logged in with Google";
  public static String LOGGED_IN_STANDARD_EVENT = "Logged in with standard credentials";
  public static String NEW_COMMENT_EVENT = "New comment added";
  public static String REGISTRATION_PRESSED_EVENT = "Registration button pressed";
  public static String RESET_PASSWORD_PRESSED_EVENT = "Reset password button pressed";
  public static String SHARED_EVENT = "Shared";
  public static String STANDARD_LOGIN_PRESSED_EVENT = "Standard login button pressed";
  public static String NEW_DM_EVENT = "New dm sent";
  public static String CONVERSATION_CREATED_EVENT = "New conversation created";
  
  public static String CUSTOMER_ID_KEY = "Customer ID";
  public static String EVENT_ID_KEY = "Event ID";
  public static String LIKE_TYPE_KEY = "Like type";
  public static String OBJECT_ID_KEY = "Objectid";
  public static String PERFORMED_BY_USER_ID_KEY = "Performed by user id";
  public static String TOPIC_ID_KEY = "Topic id";
  public static String USER_ID_KEY = "User id";
  public static String SHARE_TYPE_KEY = "Share type";
  /**
   * Holds the last foreground state reported. Because it starts false, the first call made while
   * in the foreground records an active event.
   */
  private static boolean appActive = false;
  private static AnalyticsListener listener;
  private static String customerId;
  private static String userId;
  
  static void clearUserId()
  {
    userId = null;
  }
  
  /**
   * Returns the cached id, or else reads it from preferences and caches it only when non-empty. A
   * missing or empty stored id is returned as is and looked up again on the next call.
   */
  static String getUserId()
  {
    String userId = Analytics.userId;
    if (!TextUtils.isEmpty(userId)) {
      return userId;
    }
    // fall back to the stored user id and cache it when present
    userId = AppPreferences.getString(PrefKeys.USER_ID);
    if (!TextUtils.isEmpty(userId))
    {
      Analytics.userId = userId;
    }
    return userId;
  }
  
  public static void init(Context context)
  {
    // The listener doubles as the initialised flag, so repeat calls do nothing until shutdown
    // clears it.
    if (listener == null)
    {
      listener = new AnalyticsListener();
      customerId = context.getString(StringResources.customer_id);
      // customerId is read through the caller's context; the key lookup and the SDK get the
      // application context instead.
      context = context.getApplicationContext();
      String apiKey = context.getString(StringResources.kissmetrics_api_key);
      KISSmetricsAPI.sharedAPI(apiKey, context);
      KISSmetricsAPI.sharedAPI().autoSetAppProperties();
      KISSmetricsAPI.sharedAPI().autoSetHardwareProperties();
      KISSmetricsAPI.sharedAPI().autoRecordInstalls();
    }
  }
  
  public static void shutdown()
  {
    if (listener != null)
    {
      AnalyticsListener oldListener = listener;
      EventBus.getDefault().unregister(oldListener);
      listener = null;
    }
    // The SDK's shared instance is not touched here; only the cached state is reset.
    userId = null;
    customerId = null;
    appActive = false;
  }
  
  // properties are given as alternating key/value pairs
  static void trackEvent(String eventName, String... properties)
  {
    // Events without properties are recorded bare, without the customer or user id that the map
    // path adds.
    if ((properties == null) || (properties.length <= 0))
    {
      KISSmetricsAPI.sharedAPI().record(eventName);
      return;
    }
    HashMap<String, String> propertyMap = new HashMap<String, String>();
    // Expects an even count: an odd one makes properties[i + 1] read past the end and throw.
    // Example: (SHARE_TYPE_KEY, "post", OBJECT_ID_KEY, "42") becomes two entries, and Customer ID
    // and Performed by user id are added when known. A repeated key keeps its last value, and a
    // caller's Customer ID entry is replaced when a customer id is set.
    int i = 0;
    while (i < properties.length)
    {
      propertyMap.put(properties[i], properties[(i + 1)]);
      i += 2;
    }
    if (!TextUtils.isEmpty(customerId)) {
      propertyMap.put(CUSTOMER_ID_KEY, customerId);
    }
    String currentUserId = getUserId();
    if (!TextUtils.isEmpty(currentUserId)) {
      propertyMap.put(PERFORMED_BY_USER_ID_KEY, currentUserId);
    }
    KISSmetricsAPI.sharedAPI().record(eventName, propertyMap);
  }
  
  public static void trackAppLaunched()
  {
    trackEvent(APP_LAUNCHED_EVENT, new String[0]);
  }
  
  public static void trackAppTerminated()
  {
    trackEvent(APP_TERMINATED_EVENT, new String[0]);
  }
  
  public static void trackConversationCreated(String conversationId)
  {
    // Single-id helpers like this skip an empty id rather than record an event without its object.
    if (!TextUtils.isEmpty(conversationId)) {
      trackEvent(CONVERSATION_CREATED_EVENT, new String[] { OBJECT_ID_KEY, conversationId });
    }
  }
  
  public static void trackDmSent(String messageId)
  {
    if (!TextUtils.isEmpty(messageId)) {
      trackEvent(NEW_DM_EVENT, new String[] { OBJECT_ID_KEY, messageId });
    }
  }
  
  public static void trackFacebookLogin()
  {
    trackEvent(LOGGED_IN_FACEBOOK_EVENT, new String[0]);
  }
  
  public static void trackFacebookLoginPressed()
  {
    trackEvent(FACEBOOK_LOGIN_PRESSED_EVENT, new String[0]);
  }
  
  public static void trackForumReplyAdded(String topicId, String replyId)
  {
    // Records nothing unless both ids are non-empty.
    if ((!TextUtils.isEmpty(topicId)) && (!TextUtils.isEmpty(replyId))) {
      trackEvent(FORUM_REPLY_ADDED_EVENT, new String[] { TOPIC_ID_KEY, topicId, OBJECT_ID_KEY, replyId });
    }
  }
  
  public static void trackGoogleLogin()
  {
    trackEvent(LOGGED_IN_GOOGLE_EVENT, new String[0]);
  }
  
  public static void trackGooglePlusLoginPressed()
  {
    trackEvent(GOOGLE_PLUS_LOGIN_PRESSED_EVENT, new String[0]);
  }
  
  public static void trackCommentAdded(String commentId)
  {
    if (!TextUtils.isEmpty(commentId)) {
      trackEvent(NEW_COMMENT_EVENT, new String[] { OBJECT_ID_KEY, commentId });
    }
  }
  
  public static void trackRegistrationPressed()
  {
    trackEvent(REGISTRATION_PRESSED_EVENT, new String[0]);
  }
  
  public static void trackResetPasswordPressed()
  {
    trackEvent(RESET_PASSWORD_PRESSED_EVENT, new String[0]);
  }
  
  public static void trackStandardLogin()
  {
    trackEvent(LOGGED_IN_STANDARD_EVENT, new String[0]);
  }
  
  public static void trackStandardLoginPressed()
  {
    trackEvent(STANDARD_LOGIN_PRESSED_EVENT, new String[0]);
  }
  
  public static void trackTopicCreated(String topicId)
  {
    if (!TextUtils.isEmpty(topicId)) {
      trackEvent(FORUM_TOPIC_CREATED_EVENT, new String[] { TOPIC_ID_KEY, topicId });
    }
  }
  
  public static void updateAppActiveState(Context context)
  {
    boolean active = AppUtils.isAppInForeground(context);
    // Records only on a change: foreground after background records APP_ACTIVE_EVENT, the reverse
    // records APP_BACKGROUND_EVENT, and repeated calls in the same state record nothing.
    if (active != appActive)
    {
      appActive = active;
      String eventName = APP_BACKGROUND_EVENT;
      if (active) {
        eventName = APP_ACTIVE_EVENT;
      }
      trackEvent(eventName, new String[0]);
    }
  }
}
