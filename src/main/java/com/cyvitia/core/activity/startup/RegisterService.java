/*
 * Registers a new account and uploads its photo for the startup flow. register builds a
 * RegisterRequest signed like the login request, but with more fields in the signed string. It
 * posts the request as JSON and reads the reply, taking isOver18 from the nested ageLimits object
 * when it can. uploadPhoto posts a multipart form with the auth token, a filename and the photo.
 * It reads local Uris through a stream whose length comes from localLength, and http or ftp Uris
 * through a UrlResource. RegisterTask calls register first and uses a token derived from its reply
 * for the upload.
 */
package com.cyvitia.core.activity.startup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.jsonmodel.RegisterReply;
import com.cyvitia.core.datatype.jsonmodel.RegisterRequest;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.DeviceTokenProvider;
import com.cyvitia.core.util.ErrorLogger;
import com.cyvitia.core.util.NetUtils;
import com.cyvitia.core.util.ResourceStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.springframework.core.io.AbstractResource;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;

class RegisterService {

  /**
   * Sends a signed registration request to the server and returns the created user.
   */
  static RegisterReply register(final Context context, final Environment environment,
      final RegistrationData data) {

    // A null environment fails with IllegalStateException before any network call.
    if (environment == null) {
      throw new IllegalStateException("Environment is not valid");
    }

    Uri url = environment.resolveUrl("register");
    RegisterRequest request = buildRegisterRequest(context, url, data);

    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    HttpEntity<Object> entity = new HttpEntity<Object>(request, headers);
    ResponseEntity<JsonElement> entityMapping =
        environment.restTemplate.postForEntity(url.toString(), entity, JsonElement.class);

    // An empty body becomes a RestClientException, so a null reply is never parsed.
    if (entityMapping.getBody() == null) {
      throw new RestClientException("Server hasn't returned created user object.");
    }

    JsonElement jsonElement = entityMapping.getBody();
    RegisterReply user = environment.gson.fromJson(jsonElement, RegisterReply.class);
    // The expected shape is {"ageLimits":{"18":true}}. A missing key, a non-object or a
    // non-boolean value throws, and the catch then uses whether data.ageCheck equals "yes"; a null
    // ageCheck gives false.
    try {
      user.isOver18 =
          jsonElement.getAsJsonObject().get("ageLimits").getAsJsonObject().get("18")
              .getAsBoolean();
    } catch (Exception e) {
      // fall back to the age check given by the user
      Crashlytics.log(Log.ERROR, LOG_TAG, "Failed to extract 'ageLimits' field." + e.getMessage());
      user.isOver18 = "yes".equals(data.ageCheck);
    }
    return user;
  }

  /**
   * Uploads the user photo to the server as a multipart form along with the auth token.
   */
  static void uploadPhoto(final Context context, final Environment environment,
      final String authtoken, final String filename, final Uri photoUri) throws IOException {
    if (environment == null) {
      throw new IllegalStateException("Environment is not valid");
    }
    HttpHeaders headers;
    AbstractResource resource;
    InputStream nativeStream = null;
    try {
      // Getting user photo
      String schema = photoUri.getScheme();
      // A null or empty scheme is rejected, e.g. a bare path such as "/sdcard/p.jpg" has no
      // scheme.
      if (TextUtils.isEmpty(schema)) {
        throw new IllegalArgumentException("Photo Uri scheme must be specified.");
      }

      // The test matches substrings, so "http", "https" and "ftp" take the remote branch, while
      // "file" and "content" take the local one.
      if (!schema.contains("http") && !schema.contains("ftp")) {
        // Treat this image source as local file
        nativeStream = ResourceStreams.openStream(context, photoUri);
        // The part's name comes from the Uri's path, not from the opened stream.
        final File photoFile = new File(photoUri.getPath());
        // The length is fixed before the resource is built, so contentLength can answer without
        // touching the stream.
        final long photoLength = localLength(context, photoUri, photoFile);
        StringBuilder sb = new StringBuilder(128);
        sb.append("Profile image - ").append(photoFile.toString());
        // stream-backed resource that takes its name from the local file and its length from the
        // local file or content provider
        resource = new InputStreamResource(nativeStream, sb.toString()) {
          @Override
          public String getFilename() {
            return photoFile.getName();
          }

          @Override
          public long contentLength() {
            return photoLength;
          }
        };
      } else {
        // A remote Uri is given to UrlResource, which opens the connection when the body is
        // written.
        resource = new UrlResource(photoUri.toString());
      }

      // Create headers for part
      headers =
          NetUtils.toHttpHeaders(NetUtils.partHeaderMap(photoUri, MediaType.MULTIPART_FORM_DATA));

      // Create body for part
      HttpEntity<AbstractResource> entity = new HttpEntity<AbstractResource>(resource, headers);

      // Create form
      MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();

      // LinkedMultiValueMap keeps the order in which parts are added: token, filename, then photo.
      form.add("token", authtoken);
      form.add("filename", filename);
      form.add("photo", entity);

      // POST to CYVITIA SERVER
      Uri url = environment.resolveUrl("register/photo-upload");

      // The reply is read as a String and discarded; only an exception signals failure.
      environment.restTemplate.postForObject(url.toString(), form, String.class);
    } finally {
      // The local stream is closed whether or not the post succeeded, and a failed close is
      // ignored. The remote branch leaves nativeStream null.
      if (nativeStream != null) {
        try {
          nativeStream.close();
        } catch (IOException ignore) {
        }
      }
    }
  }

  private static final String LOG_TAG = RegisterService.class.getName();

  /**
   * For content Uris, the provider's asset descriptor gives the length, which may be
   * AssetFileDescriptor.UNKNOWN_LENGTH (-1). Other schemes, and a null descriptor, fall back to
   * File.length of the Uri path, which is 0 for a missing file.
   */
  private static long localLength(final Context context, final Uri uri, final File file)
      throws IOException {
    if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      return file.length();
    }
    AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
    if (afd == null) {
      return file.length();
    }
    try {
      return afd.getLength();
    } finally {
      afd.close();
    }
  }

  private static RegisterRequest buildRegisterRequest(final Context context, final Uri baseUrl,
      final RegistrationData data) {
    final RegisterRequest request = new RegisterRequest();
    // All fields are set before signing because the signed string reads them back from the
    // request.
    request.agecheck = data.ageCheck;
    request.consumerkey = context.getString(StringResources.consumer_key);
    request.custid = context.getString(StringResources.customer_id);
    new DeviceTokenProvider(context);
    request.devicetoken = DeviceTokenProvider.getDeviceToken().toString();
    request.version = "3";
    // A null gender is sent and signed as an empty string; otherwise the enum constant's name is
    // used.
    request.gender = (data.gender == null) ? "" : data.gender.name();
    request.email = data.email;
    request.extid = data.extid;
    request.extsrc = data.extsrc;
    request.fbtoken = data.fbtoken;
    request.firstname = data.firstName;
    request.lastname = data.lastName;
    request.mode = "app_reg";
    request.password = TextUtils.isEmpty(data.extid) ? data.password : null; // null when an
                                                                            // external id
                                                                            // is given
    request.groupids = data.groupIds;
    request.platform = "android";
    request.role = "user";
    // Whole seconds since the epoch; the UTC zone does not change the value.
    request.timestamp =
        String.valueOf(GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"))
            .getTimeInMillis() / 1000);
    try {
      request.nonce = AppUtils.hmacSha1Hex(request.email, request.timestamp);
      StringBuilder sb = new StringBuilder(256);
      sb.append(baseUrl).append("?");
      // Parameters are signed in alphabetical order. agecheck, gender, mode, nonce, timestamp and
      // version are appended raw, so a null agecheck appears as "null". consumerkey, email,
      // firstname, lastname and password are URL-encoded and must be non-null, except password.
      // groupids, role, extid, extsrc, fbtoken, custid, devicetoken and platform are not signed.
      sb.append("agecheck=").append(request.agecheck);
      sb.append("&consumerkey=").append(URLEncoder.encode(request.consumerkey, "UTF-8"));
      sb.append("&email=").append(URLEncoder.encode(request.email, "UTF-8"));
      sb.append("&firstname=").append(URLEncoder.encode(request.firstname, "UTF-8"));
      sb.append("&gender=").append(request.gender);
      sb.append("&lastname=").append(URLEncoder.encode(request.lastname, "UTF-8"));
      sb.append("&mode=").append(request.mode);
      sb.append("&nonce=").append(request.nonce);
      sb.append("&password=");
      if (!TextUtils.isEmpty(request.password)) {
        sb.append(URLEncoder.encode(request.password, "UTF-8"));
      }
      sb.append("&timestamp=").append(request.timestamp);
      sb.append("&version=").append(request.version);

      // The signature is an HMAC-SHA1 hex using the consumer_secret resource.
      request.signature = AppUtils.hmacSha1Hex(sb.toString(),
          context.getString(StringResources.consumer_secret));
    } catch (UnsupportedEncodingException e) {
      ErrorLogger.log(LOG_TAG, "Unsupported encoding", e);
      throw new IllegalStateException("Unsupported encoding", e);
    }

    return request;
  }
}
