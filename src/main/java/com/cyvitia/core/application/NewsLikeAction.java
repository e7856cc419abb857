/*
 * Like request for a news item; LikeTask stores the reloaded item in news.
 */
package com.cyvitia.core.application;

import com.cyvitia.core.datatype.dbmodel.DBNews;

final class NewsLikeAction extends LikeAction {
	final String newsId;
	DBNews news;
	
	NewsLikeAction(String newsId, boolean liked) {
		super(liked, LikeManager.newsKey(newsId));
		this.newsId = newsId;
	}
}
