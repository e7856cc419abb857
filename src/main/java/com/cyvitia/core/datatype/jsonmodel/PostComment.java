package com.cyvitia.core.datatype.jsonmodel;

/**
 * A comment on a post of an event's stream.
 */
public class PostComment extends CommentBase {
}
