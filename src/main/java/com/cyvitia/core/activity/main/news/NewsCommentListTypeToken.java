/*
 * Gson type token carrying List<NewsComment>, used when deserializing fetched comment arrays.
 */
package com.cyvitia.core.activity.main.news;

import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.datatype.jsonmodel.NewsComment;

import java.util.List;

final class NewsCommentListTypeToken extends TypeToken<List<NewsComment>> {
}
