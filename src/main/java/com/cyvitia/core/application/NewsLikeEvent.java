/*
 * Published after a news like request; carries the item and the task's error.
 */
package com.cyvitia.core.application;

import com.cyvitia.core.datatype.dbmodel.DBNews;

public final class NewsLikeEvent {
	public final DBNews news;
	public final Exception error;
	
	public NewsLikeEvent(DBNews news, Exception error) {
		this.news = news;
		this.error = error;
	}
}
