package com.cyvitia.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.query.From;
import com.crashlytics.android.Crashlytics;
import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.TimeConstants;
import com.cyvitia.core.activity.main.MainScreen;
import com.cyvitia.core.ads.ApiLoader;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.application.Application;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import org.springframework.security.crypto.codec.Hex;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.client.HttpStatusCodeException;

public class AppUtils {
	private static final String TAG = AppUtils.class.getName();
	/**
	 * One generator shared by all callers; appendRandomHex guards it with the randomBytes buffer
	 * as its lock.
	 */
	private static final Random random = new Random(GregorianCalendar.getInstance().getTimeInMillis());
	private static final byte[] randomBytes = new byte[10];
	private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();


	/**
	 * Finds the first candidate that implements the requested interface. Candidates that are
	 * Object[] are searched recursively.
	 *
	 * @param targetInterface - Interface to be matched
	 * @param candidates      - objects to check, in order
	 * @return matched instance or null if none was found, or if targetInterface is not an
	 * interface
	 */
	public static <T> T findInstance(Class<T> targetInterface, Object... candidates) {
		T match = null;

		// A class that is not an interface, or an empty candidate list, gives null without looking
		// further.
		if (targetInterface.isInterface() && candidates.length != 0) {
			outer: for (Object candidate : candidates) {
				if (candidate != null) {
					// Arrays are searched depth-first, so the first match in argument order wins,
					// however deeply nested.
					if (candidate instanceof Object[]) {
						for (Object parray : ((Object[]) candidate)) {
							match = findInstance(targetInterface, parray);
							if (match != null) { // found
								break outer;
							}
						}
					} else {
						if (targetInterface.isInstance(candidate)) {
							match = targetInterface.cast(candidate);

							break;
						}
					}
				}
			}
		}

		return match;
	}

	/**
	 * Finds instance of requested interface, looks into the fragments hierarchy recursively for
	 * a match, and then into the host activity, whichever match first will be returned
	 *
	 * @param targetInterface - Interface to be matched
	 * @param sourceFragment  - starts here, and recursively turns to the parent fragments, then to
	 *                        sourceActivity
	 * @return matched instance or null if none was found, or if targetInterface is not an
	 * interface
	 */
	public static <T> T findInstanceInFragments(Class<T> targetInterface, Fragment sourceFragment, Object sourceActivity) {
		T match = null;

		// The fragment is tried first, then each ancestor fragment, and the activity last; a null
		// fragment goes straight to the activity.
		if (targetInterface.isInterface()) {
			if (targetInterface.isInstance(sourceFragment)) {
				match = targetInterface.cast(sourceFragment);
			} else {
				if (sourceFragment != null) {
					Fragment parent = sourceFragment.getParentFragment();
					if (parent != null) {
						match = findInstanceInFragments(targetInterface, parent, sourceActivity);
					}
				}

				if (match == null && targetInterface.isInstance(sourceActivity)) {
					match = targetInterface.cast(sourceActivity);
				}
			}
		}

		return match;
	}

	/**
	 * Calculates the HMAC-SHA1 signature of the given data with the given key
	 *
	 * @param data - what we want to generate the signature for
	 * @param meta - the key
	 * @return calculated text presentation of the hmacsha1 signature
	 */
	@SneakyThrows
	public static String hmacSha1Hex(String data, String meta) {

		// Checked exceptions from encoding, key or algorithm lookup escape unchecked through
		// @SneakyThrows; a null key or data throws NullPointerException.
		SecretKeySpec signingKey = new SecretKeySpec(meta.getBytes("UTF-8"), "HmacSHA1");

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);

		// Compute the HMAC
		byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));

		// A 20-byte HMAC-SHA1 digest becomes 40 hex characters.
		return new String(Hex.encode(rawHmac));
	}

	/**
	 * Sets a private or protected field using reflection
	 *
	 * @param fieldName     - name of the field
	 * @param instance     - object whose field is set
	 * @param value      - value to set the field to
	 */
	public static void setField(String fieldName, Object instance, Object value) {
		try {
			// findField also searches superclasses. Failures are logged, not thrown, but a null
			// instance throws NullPointerException.
			Field field = ReflectionUtils.findField(instance.getClass(), fieldName);
			if (field != null) {
				field.setAccessible(true);
				field.set(instance, value);
			} else {
				Crashlytics.log(Log.ERROR, TAG, "Failed to find object field: " + fieldName);
			}
		} catch (IllegalAccessException iae) {
			Crashlytics.log(Log.ERROR, TAG, "Failed to access object field: " + iae.getMessage());
		} catch (IllegalArgumentException iae) {
			Crashlytics.log(Log.ERROR, TAG, "Failed to set object field: " + iae.getMessage());
		}
	}

	/**
	 * Gets a private or protected field using reflection
	 *
	 * @param fieldName     - name of the field
	 * @param instance     - object to read the field from
	 */
	public static <T> T getField(String fieldName, Object instance) {
		T value = null;
		try {
			Field field = ReflectionUtils.findField(instance.getClass(), fieldName);
			if (field != null) {
				field.setAccessible(true);
				// The cast is unchecked, so a wrong T only fails with ClassCastException where the
				// caller uses the value. A missing or unreadable field gives null.
				value = (T) field.get(instance);
			} else {
				Crashlytics.log(Log.ERROR, TAG, "Failed to find object field: " + fieldName);
			}
		} catch (IllegalAccessException iae) {
			Crashlytics.log(Log.ERROR, TAG, "Failed to access object field: " + iae.getMessage());
		} catch (IllegalArgumentException iae) {
			Crashlytics.log(Log.ERROR, TAG, "Failed to set object field: " + iae.getMessage());
		}

		return value;
	}

	/**
	 * Counts the writes of a running ActiveAndroid transaction. Every 50 writes the transaction
	 * is committed, the thread pauses briefly and a new transaction is started.
	 *
	 * Use it like
	 *     	transactionThrottle=
	 * AppUtils.throttleTransaction(transactionThrottle);
	 * @param transactionThrottle - the current counter, starting at zero
	 * @return the updated counter
	 */
	public static int throttleTransaction(int transactionThrottle) {
		// Must run inside an open ActiveAndroid transaction. The 50th call commits, pauses 50 ms,
		// opens a new transaction and returns 0; the caller still ends the last one.
		transactionThrottle++;
		if (50 <= transactionThrottle) { //Done, rest a bit
			ActiveAndroid.setTransactionSuccessful();
			ActiveAndroid.endTransaction();
			transactionThrottle = 0;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				ErrorLogger.log(TAG, "Not finished with saving data", e);
			}
			ActiveAndroid.beginTransaction();
		}
		return transactionThrottle;
	}

	/**
	 * This will check the server error, if it could handle it (eg, invalid access tokens
	 * sign the user out), that is taken care of here
	 *
	 * @return false if the error was handled here, true otherwise
	 */
	public static boolean handleServerError(Exception e, Activity activity) {
		//Check errors messages, specifically if invalid access
		boolean retval = true;
		// Only HTTP status errors with an activity are examined, and only an invalid access token
		// returns false. The stored token is removed and saved even when the activity is not a
		// MainScreen.
		if (e instanceof HttpStatusCodeException) {
			if (activity != null) {
				NetUtils.SERVER_ERROR error = NetUtils.SERVER_ERROR.fromException((HttpStatusCodeException) e);
				if (NetUtils.SERVER_ERROR.INVALID_ACCESS_TOKEN.equals(error)) {
					//auto sign out
					AppPreferences preferences = Application.getPreferences();
					preferences.remove(PrefKeys.ACCESS_TOKEN);
					preferences.commit();
					MainScreen mainScreen = AppUtils.findInstance(MainScreen.class, activity);
					if (mainScreen != null) {
						mainScreen.returnToStart();
					}
					retval = false;
				}
			}
		}
		return retval;
	}


	/**
	 * Helper static method to easily execute a From query and return the value.
	 *
	 * @return The long value of the first column of the first item in the result set, or null if
	 * not found
	 */
	public static Long queryLong(From from) {
		return queryForLong(from.toSql(), from.getArguments());
	}

	private static Long queryForLong(String sql, String[] args) {
		Cursor cursor = null;
		try {
			cursor = Cache.openDatabase().rawQuery(sql, args);
			// An empty result and a NULL first column both give null; the cursor is closed on
			// every path, including the early return.
			if (cursor.moveToFirst()) {
				if (!cursor.isNull(0)) {
					return cursor.getLong(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	private static void appendHex(byte[] arr, StringBuffer sb) {
		for (int i = 0; i < arr.length; i++) {
			// Masking turns the signed byte into 0..255, so -1 becomes 255 and prints "FF".
			int value = (arr[i] & 0xFF);
			sb.append(hexDigits[value >>> 4]);
			sb.append(hexDigits[value & 0xF]);
		}
	}

	/**
	 * Returns the first element the comparator reports as equal to referenceObject, which is
	 * passed as its first argument; null if none.
	 */
	public static <T> T findMatch(Collection<T> targetList, T referenceObject, Comparator<T> comparator) {
		for (T o1 : targetList) {
			if (comparator.compare(referenceObject, o1) == 0) {
				return o1;
			}
		}
		return null;
	}

	public static String appendRandomHex(String prefix) {
		// The shared buffer is filled and read under its own lock, so concurrent callers cannot
		// mix each other's bytes.
		synchronized (randomBytes) {
			random.nextBytes(randomBytes);
			// Shift binds looser than plus: a 4-character prefix gives (4 + 10) << 1 = 28, enough
			// for the 24 characters produced (prefix plus 20 uppercase hex digits).
			StringBuffer sb = new StringBuffer(prefix.length() + randomBytes.length << 1);

			sb.append(prefix);
			appendHex(randomBytes, sb);

			return sb.toString();
		}
	}

	public static Loader<Object> createLoader(Class<? extends ApiLoader<Collection<?>>> loaderClass,
	                                          Context context, Bundle extras) {
		Loader<Object> loader = null;
		try {
			// The loader class needs a public (Context, Bundle) constructor; every reflection
			// failure is logged and gives null.
			Constructor<?> constructor = loaderClass.getConstructor(Context.class, Bundle.class);
			// Most loaders are package-private nested classes of their fragment.
			constructor.setAccessible(true);

			loader = ((Loader<Object>) constructor.newInstance(context, extras));
		} catch (NoSuchMethodException e) {
			Crashlytics.log(Log.ERROR, TAG, "Failed to create loader(NoSuchMethodException): " +
					e.getMessage());
		} catch (IllegalArgumentException e) {
			Crashlytics.log(Log.ERROR, TAG,
					"Failed to create loader(IllegalArgumentException): " + e.getMessage());
		} catch (InstantiationException e) {
			Crashlytics.log(Log.ERROR, TAG, "Failed to create loader(InstantiationException): " +
					e.getMessage());
		} catch (IllegalAccessException e) {
			Crashlytics.log(Log.ERROR, TAG, "Failed to create loader(IllegalAccessException): " +
					e.getMessage());
		} catch (InvocationTargetException e) {
			Crashlytics.log(Log.ERROR, TAG, "Failed to create loader(InvocationTargetException): " +
					e.getMessage());
		}

		return loader;
	}

	public static boolean isValidEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}

		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}

	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses =
				am.getRunningAppProcesses();
		final String PACKAGE_NAME  = context.getPackageName();
		// Only the first process named after the package decides, and it counts only if its
		// importance is exactly 100.
		for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
			if (PACKAGE_NAME.compareTo(process.processName) == 0) {
				return (process.importance == 100);
			}
		}
		return false;
	}

	public static String trimOrNull(String original) {
		return original != null ? original.trim() : null;
	}

	public static String trimOrEmpty(String original) {
		return original != null ? original.trim() : "";
	}

	public static long parseLongOrDefault(String candidate, long defaultVal) {
		long result = defaultVal;

		try {
			// Null and non-numeric text both throw NumberFormatException here and yield
			// defaultVal.
			result = Long.parseLong(candidate);
		} catch (NumberFormatException e) {
		}

		return result;
	}

	public static Date startOfPeriod(Date time) {
		// Integer division drops the remainder: with a 60000 ms period, 125000 becomes 120000.
		// Times before 1970 truncate toward zero, to the later boundary.
		long periodStart = time.getTime() / TimeConstants.PERIOD_MILLIS * TimeConstants.PERIOD_MILLIS;
		return new Date(periodStart);
	}

	public static Date endOfPeriod(Date time) {
		// last second of the period
		long periodEnd = (time.getTime() / TimeConstants.PERIOD_MILLIS + 1) * TimeConstants.PERIOD_MILLIS - 1000L;
		return new Date(periodEnd);
	}

	public static void openUri(Context context, Uri uri) {
		// Uri.EMPTY is ignored; a missing handler app is logged rather than thrown.
		if (!Uri.EMPTY.equals(uri)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(uri);
			try {
				context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				ErrorLogger.log(TAG, "Cannot open uri " + uri,
                        e);
			}
		}
	}
}
