package com.cyvitia.core.activity.main.messages;

import com.cyvitia.core.datatype.dbmodel.DBMessage;
import com.cyvitia.core.datatype.dbmodel.DBMessageStream;

/**
 * A message of the shown chat with the stream it is in: sent (standard) or still waiting in the
 * outbox.
 */
final class MessageEntry {

    final DBMessage message;
    final DBMessageStream.TYPE type;

    MessageEntry(DBMessage message, DBMessageStream.TYPE type) {
        this.message = message;
        this.type = type;
    }
}
