/*
 * Posts user changes to the server. editUser sends form-encoded profile fields to
 * users/{userid}/edit and returns the reply's requireCode flag. uploadPhoto reads the whole photo
 * into memory and posts it with the token as a multipart form. Both reject missing arguments with
 * IllegalArgumentException before any request.
 */
package com.cyvitia.core.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cyvitia.core.application.Environment;
import com.cyvitia.core.datatype.dbmodel.DBUser;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public final class UserApi {

    public static boolean editUser(Environment appHandler,
                                   String accountToken, String userId, String firstName, String lastName,
                                   DBUser.GENDER gender, String dateOfBirth, String groups, String aux) {
        if (appHandler == null || TextUtils.isEmpty(accountToken)
                || TextUtils.isEmpty(firstName)
                || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException(
                    "Environment, token, first or last name or user id are not valid");
        }

        // A multi-value map is what RestTemplate sends as a form-encoded body.
        MultiValueMap<String, String> var = new LinkedMultiValueMap<>();
        try {
            var.add("token", accountToken);
            var.add("firstname", firstName);
            var.add("lastname", lastName);
            // Gender, date of birth and aux email are sent only when non-null; groupids is sent
            // every time.
            if (gender != null) {
                var.add("gender", gender.name());
            }
            if (dateOfBirth != null) {
                var.add("agecheck", dateOfBirth);
            }
            if (groups == null) {
                // A null group list is sent as an empty value rather than left out.
                groups = "";
            }
            var.add("groupids", groups);

            if (aux != null) {
                var.add("auxemail", aux);
            }
            Uri endpoint = appHandler
                    .buildUrl("users/{userid}/edit");
            // userId fills the {userid} placeholder of the path.
            JsonObject reply = appHandler.restTemplate.postForObject(
                    endpoint.toString(), var, JsonObject.class, userId);

            // A null reply or one without requireCode yields false.
            if (reply != null && reply.has("requireCode")) {
                return reply.getAsJsonPrimitive("requireCode").getAsBoolean();
            }

            return false;
        } finally {
            // The map is cleared in finally, whether the request succeeded or threw.
            var.clear();
        }
    }

    /**
     * Uploads a new profile photo (a local file or content Uri) as a multipart form to
     * users/{userid}/photo: the token and the photo part.
     */
    public static void uploadPhoto(Context context, Environment environment, String accountToken,
                                   String userId, Uri photoUri) {
        if (context == null || environment == null || TextUtils.isEmpty(accountToken)
                || TextUtils.isEmpty(userId) || photoUri == null) {
            throw new IllegalArgumentException(
                    "Context, environment, token, user id or photo values are invalid");
        }
        try {
            // The content resolver opens both file and content Uris.
            java.io.InputStream in = context.getContentResolver().openInputStream(photoUri);
            if (in == null) {
                // A null stream becomes an IOException, which the catch below rethrows as
                // IllegalArgumentException.
                throw new java.io.IOException("No stream for " + photoUri);
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8192-byte chunks until read returns -1, so the whole image sits in
                // memory before upload.
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            } finally {
                // The stream is closed in finally even when a read fails.
                in.close();
            }
            final String fileName = photoUri.getLastPathSegment();
            // The override supplies a filename, which ByteArrayResource does not report by
            // default, so the part goes out as a named file.
            ByteArrayResource resource = new ByteArrayResource(bytes.toByteArray()) {
                @Override
                public String getFilename() {
                    return fileName;
                }
            };
            HttpHeaders headers = new HttpHeaders();
            // The photo part is declared as image/jpeg.
            headers.setContentType(MediaType.IMAGE_JPEG);
            // Object values let the map hold both the token string and the photo entity, and that
            // entity makes RestTemplate send multipart.
            MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
            form.add("token", accountToken);
            form.add("photo", new HttpEntity<ByteArrayResource>(resource, headers));
            Uri endpoint = environment.buildUrl("users/{userid}/photo");
            // The reply body is read as a String and not used.
            environment.restTemplate.postForObject(endpoint.toString(), form, String.class, userId);
        } catch (java.io.IOException e) {
            // Read failures surface as IllegalArgumentException carrying the IOException as cause.
            throw new IllegalArgumentException("Photo cannot be read: " + photoUri, e);
        }
    }

}
