/*
 * Declares the two callbacks a chat list uses: a chat was picked, and a refresh was asked for.
 */
package com.cyvitia.core.activity.main.messages;

import com.cyvitia.core.datatype.dbmodel.DBChat;

public interface ChatListener {

    void onChatSelected(DBChat chat);

    void onRefresh();
}
