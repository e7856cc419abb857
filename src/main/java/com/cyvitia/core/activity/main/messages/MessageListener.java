package com.cyvitia.core.activity.main.messages;

import com.cyvitia.core.datatype.dbmodel.DBUser;

/**
 * Opens the conversation with a user: a picked recipient, or the message button of a profile.
 */
public interface MessageListener {

    /**
     * Shows the messages exchanged with the user, starting a new conversation when there are none.
     */
    void showMessages(DBUser user);
}
