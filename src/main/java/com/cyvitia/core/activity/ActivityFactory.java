package com.cyvitia.core.activity;

import android.app.Activity;

import com.cyvitia.core.activity.startup.StartupActivity;

import java.util.EnumMap;

public class ActivityFactory
{
  /**
   * The activities an app can register its own classes for.
   */
  public enum CLASS_TAG
  {
    ActivityStart,
    ActivityMain
  }

  /**
   * Registrations are process-wide and stay until clearActivityClasses is called.
   */
  public static EnumMap<CLASS_TAG, Class<? extends Activity>> activityClasses = new EnumMap<CLASS_TAG, Class<? extends Activity>>(CLASS_TAG.class);
  
  // registered classes take precedence over the built-in defaults
  public static final Class<?> getActivityClass(CLASS_TAG tag)
  {
    Class<?> activityClass = activityClasses.get(tag);
    if (activityClass == null) {
      // Only ActivityStart has a fallback. Any other unregistered tag returns null.
      switch (tag)
      {
      case ActivityStart:
        activityClass = StartupActivity.class;
        break;
      default:
        break;
      }
    }
    return activityClass;
  }
  
  /**
   * Afterwards every tag falls back to the defaults above.
   */
  public static void clearActivityClasses()
  {
    activityClasses.clear();
  }
}
