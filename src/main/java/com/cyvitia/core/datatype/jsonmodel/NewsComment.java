package com.cyvitia.core.datatype.jsonmodel;

/**
 * A comment on a news article.
 */
public class NewsComment extends CommentBase {
}
