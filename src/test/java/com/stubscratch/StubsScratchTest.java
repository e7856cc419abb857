package com.stubscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.*;
import com.facebook.login.*;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import in.uncod.android.bypass.Bypass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StubsScratchTest {
	@Test public void all() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CharSequence md = new Bypass(a).markdownToSpannable("Hello **bold** _it_\n\n* one\n* two");
		System.out.println("BYPASS[" + md + "]");
		assertTrue(md.toString().startsWith("Hello bold it"));

		final String[] got = new String[3];
		GoogleApiClient c = new GoogleApiClient.Builder(a).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			public void onConnected(Bundle b) { got[0] = "connected"; }
			public void onConnectionSuspended(int i) {}
		}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			public void onConnectionFailed(ConnectionResult r) { got[0] = "failed " + r.getErrorCode(); }
		}).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
		c.connect();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("connected", got[0]);
		Person p = Plus.PeopleApi.getCurrentPerson(c);
		assertEquals("Alex Morgan", p.getDisplayName());
		assertEquals("alex.morgan@example.org", Plus.AccountApi.getAccountName(c));
		assertFalse(p.hasImage()); assertFalse(p.hasOrganizations()); assertEquals(1, p.getGender());

		MapView mv = new MapView(a, new GoogleMapOptions().liteMode(true));
		GoogleMap m = mv.getMap(); m.clear();
		m.addMarker(new MarkerOptions().position(new LatLng(1.5, 2.5)).title("Stadium"));
		m.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(1.5, 2.5)));
		assertEquals("Stadium (1.5, 2.5)", ((TextView) mv.getChildAt(0)).getText().toString());

		CallbackManager cm = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(cm, new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult r) {
				GraphRequest.newMeRequest(r.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					public void onCompleted(JSONObject me, GraphResponse resp) { got[1] = resp.getError() == null ? me.optString("name") : "err"; }
				}).executeAsync();
			}
			public void onCancel() {}
			public void onError(FacebookException e) { got[1] = "error " + e.getMessage(); }
		});
		LoginManager.getInstance().logInWithReadPermissions(a, Arrays.asList("email"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sam Taylor", got[1]);
		ShareDialog d = new ShareDialog(a);
		d.registerCallback(cm, new FacebookCallback<Sharer.Result>() {
			public void onSuccess(Sharer.Result r) { got[2] = "ok"; }
			public void onCancel() {} public void onError(FacebookException e) {}
		});
		d.show(new ShareLinkContent.Builder().setContentTitle("T").build());
		assertNull(got[2]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ok", got[2]);
		boolean logged = false;
		for (ShadowLog.LogItem li : ShadowLog.getLogsForTag("FacebookShare")) logged |= li.msg.contains("contentTitle=T");
		assertTrue(logged);

		System.setProperty("stubs.google.account", "none");
		try {
			c.reconnect(); shadowOf(Looper.getMainLooper()).idle();
			assertEquals("failed 4", got[0]);
		} finally { System.clearProperty("stubs.google.account"); }
	}
}
