/*
 * Sends the two account calls of the startup flow that need no session: a signed JSON login POST
 * and a form POST that asks for a password reset. login resolves the endpoint, has
 * buildLoginRequest fill the request and sign a query string built from that same endpoint, posts
 * the request through the environment's RestTemplate and maps the JSON body to a LoginReply. Both
 * public methods check the environment first and make the HTTP call on the calling thread, so any
 * exception from the post reaches the caller.
 */
package com.cyvitia.core.activity.startup;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.jsonmodel.LoginReply;
import com.cyvitia.core.datatype.jsonmodel.LoginRequest;
import com.cyvitia.core.util.AppUtils;
import com.cyvitia.core.util.DeviceTokenProvider;
import com.cyvitia.core.util.ErrorLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.GregorianCalendar;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;

public class LoginService {

  /**
   * Sends a signed login request to the server and returns the logged in user.
   */
  public static LoginReply login(final Context context, final Environment environment,
      final String email, final String password, final String extid, final String extsrc,
      final String fbtoken) {

    // A null environment fails with IllegalStateException before any resource lookup or network
    // call.
    if (environment == null) {
      throw new IllegalStateException("Environment is not valid");
    }

    Uri url = environment.resolveUrl("login");
    // The resolved url is both the POST target and the base of the signed string, so the two
    // always match.
    LoginRequest request = buildLoginRequest(context, url, email, password, extid, extsrc, fbtoken);

    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    HttpEntity<Object> entity = new HttpEntity<Object>(request, headers);
    ResponseEntity<JsonElement> entityMapping =
        environment.restTemplate.postForEntity(url.toString(), entity, JsonElement.class);

    // An empty body becomes a RestClientException, so this method never returns a null reply.
    if (entityMapping.getBody() == null) {
      throw new RestClientException("Server hasn't returned logged in user object.");
    }

    JsonElement isOver18 = entityMapping.getBody();

    return Application.getInstance().gson.fromJson(isOver18, LoginReply.class);
  }

  public static void requestPasswordReset(final Context context, final Environment environment,
      final String email) {

    if (environment == null) {
      throw new IllegalStateException("Environment is not valid");
    }

    // custid comes from string resources. The reply body is read as Void, so success is only the
    // absence of an exception.
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
    try {
      form.add("custid", context.getString(StringResources.customer_id));
      form.add("email", email);

      // POST to CYVITIA SERVER
      Uri url = environment.resolveUrl("password-reset");

      environment.restTemplate.postForObject(url.toString(), form, Void.class);
    } finally {
      // Clearing in finally runs whether the post succeeds or throws; an exception from the post
      // still propagates.
      form.clear();
    }
  }

  private static final String LOG_TAG = LoginService.class.getName();

  /**
   * Builds the login request and signs it with the consumer secret. When extid is set, the
   * password is left out.
   */
  private static LoginRequest buildLoginRequest(final Context context, final Uri baseUrl,
      final String email, final String password, final String extid, final String extsrc,
      final String fbtoken) {
    // All fields are set before signing because the nonce and signature read back email, mode,
    // password, timestamp and version from the request.
    final LoginRequest request = new LoginRequest();
    request.consumerkey = context.getString(StringResources.consumer_key);
    request.custid = context.getString(StringResources.customer_id);
    // The new instance is discarded; the token is read through the static getDeviceToken right
    // after the provider is constructed with the context.
    new DeviceTokenProvider(context);
    request.devicetoken = DeviceTokenProvider.getDeviceToken().toString();
    request.version = "3";
    request.email = email;
    request.extid = extid;
    request.extsrc = extsrc;
    request.fbtoken = fbtoken;
    request.mode = "app_auth";
    // The password is kept only when extid is null or empty; with extid set it is sent and signed
    // as empty.
    request.password = TextUtils.isEmpty(extid) ? password : null; // required for email
    // authentication
    request.platform = "android";
    // Whole seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000"; the calendar's
    // time zone does not change this value.
    request.timestamp =
        String.valueOf(GregorianCalendar.getInstance().getTimeInMillis() / 1000);
    try {
      // The nonce comes from the email and the timestamp, so it changes from one second to the
      // next.
      request.nonce = AppUtils.hmacSha1Hex(request.email, request.timestamp);
      StringBuilder sb = new StringBuilder(256);
      // The signed string is the base url, then parameters in alphabetical order, e.g.
      // "<url>?consumerkey=k&email=a%40b.c&mode=app_auth&nonce=…". consumerkey, email and password
      // are URL-encoded; mode, nonce, timestamp and version are appended raw. extid, extsrc,
      // fbtoken, custid, devicetoken and platform are sent but not signed. email must be non-null,
      // since URLEncoder.encode rejects null.
      sb.append(baseUrl).append("?");
      sb.append("consumerkey=").append(URLEncoder.encode(request.consumerkey, "UTF-8"));
      sb.append("&email=").append(URLEncoder.encode(request.email, "UTF-8"));
      sb.append("&mode=").append(request.mode);
      sb.append("&nonce=").append(request.nonce);
      // The name stays even with no password, e.g. "...&password=&timestamp=...".
      sb.append("&password=");
      if (!TextUtils.isEmpty(request.password)) {
        sb.append(URLEncoder.encode(request.password, "UTF-8"));
      }
      sb.append("&timestamp=").append(request.timestamp);
      sb.append("&version=").append(request.version);

      // The signature is an HMAC-SHA1 hex of the whole string using the consumer_secret resource.
      request.signature = AppUtils.hmacSha1Hex(sb.toString(),
          context.getString(StringResources.consumer_secret));
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this path is not expected; it is logged and
      // rethrown unchecked.
      ErrorLogger.log(LOG_TAG, "Unsupported encoding", e);
      throw new IllegalStateException("Unsupported encoding", e);
    }

    return request;
  }
}
