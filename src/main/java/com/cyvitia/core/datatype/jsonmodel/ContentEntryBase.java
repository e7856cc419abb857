package com.cyvitia.core.datatype.jsonmodel;

/**
 * Common type of the entries a stream can carry (events, posts, news, commentaries, polls). The
 * entry's class is chosen by the stream_type tag next to it, see TaggedContentAdapterFactory.
 */
public class ContentEntryBase {
}
