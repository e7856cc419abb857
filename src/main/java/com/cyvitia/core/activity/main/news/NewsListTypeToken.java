/*
 * Gson type token carrying the generic List<News> type for deserializing news lists.
 */
package com.cyvitia.core.activity.main.news;

import com.google.gson.reflect.TypeToken;
import com.cyvitia.core.datatype.jsonmodel.News;

import java.util.List;

public final class NewsListTypeToken extends TypeToken<List<News>> {
}
