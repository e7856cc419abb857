/*
 * Hosts the inbox inside a child container: on first creation it stacks the tabs fragment, then
 * swaps in message streams, the recipients picker and user profiles in response to chat, message
 * and notification callbacks. While started it is registered with EventBus, so a sticky
 * ShowMessages event jumps to the messages tab and opens that chat. Each screen it opens also
 * enables the up button, which InboxBaseFragment turns off again when the back stack returns to
 * the tabs.
 */
package com.cyvitia.core.activity.main.inbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.activeandroid.Model;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.activity.main.messages.ChatListener;
import com.cyvitia.core.activity.main.messages.FragmentMessagesRecipients;
import com.cyvitia.core.activity.main.messages.FragmentMessagesStream;
import com.cyvitia.core.activity.main.messages.MessageListener;
import com.cyvitia.core.datatype.EventBusNotifications;
import com.cyvitia.core.datatype.dbmodel.DBChat;
import com.cyvitia.core.datatype.dbmodel.DBNotification;
import com.cyvitia.core.datatype.dbmodel.DBUser;
import com.cyvitia.core.datatype.jsonmodel.Notification;
import com.cyvitia.core.fragment.ProgressDialogs;

import de.greenrobot.event.EventBus;

public class FragmentInbox extends InboxBaseFragment implements NotificationListener, ChatListener, MessageListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child manager brings its fragments back itself, so adding tabs again
        // would stack a duplicate; the tag check covers a view recreated without saved state.
        if (savedInstanceState == null && getChildFragmentManager().findFragmentByTag(":fragment_inbox_tabs") == null) {
            //We add the inbox tabs.
            final FragmentInboxTabs tabs = new FragmentInboxTabs();
            // Put on the back stack as the first entry, so a count of one means the tabs are
            // showing; InboxBaseFragment's up-button logic counts from this.
            getChildFragmentManager().beginTransaction().add(ViewIds.container_fragments, tabs, ":fragment_inbox_tabs")
                    .addToBackStack("Home").commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration also delivers a ShowMessages event that was posted before this
        // fragment started.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(EventBusNotifications.ShowMessages event) {
        //We switch us to the messages tab
        final Fragment tab = getChildFragmentManager().findFragmentByTag(":fragment_inbox_tabs");
        if (tab != null) {
            final FragmentInboxTabs inboxTabs = (FragmentInboxTabs)tab;
            final int howManyTiabs = inboxTabs.pager.getAdapter().getCount();
            if (howManyTiabs > 1) {
                // Index 2 is the third tab, which FragmentInboxTabs fills with the messages chat
                // list.
                inboxTabs.pager.setCurrentItem(2);
            }
            //Then we open the proper chat stream
            openMessagesStream(event.chatId);
        }

        // Removed even when no tabs were found, so the same event is not delivered again at the
        // next sticky registration in onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public final void onChatSelected(DBChat chat) {
        openMessagesStream(chat.cyvitiaChatId);
    }

    /**
     * Opens a stream by chat id with no user id. showMessages does the reverse, so exactly one
     * of the two is set.
     */
    private void openMessagesStream(String cyvitiaCharId) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        final FragmentMessagesStream messagesStream = new FragmentMessagesStream();
        messagesStream.setArguments(FragmentMessagesStream.createArguments(cyvitiaCharId, null));
        replaceChildFragment(messagesStream, ViewIds.container_fragments, "fragment_messages_stream", null);
    }

    @Override
    public final void onRefresh() {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        final FragmentMessagesRecipients messageRecipients = new FragmentMessagesRecipients();
        messageRecipients.setArguments(FragmentMessagesRecipients.createArguments());
        replaceChildFragment(messageRecipients, ViewIds.container_fragments, "fragment_message_recipients", null);
    }

    @Override
    public final void onNotificationAction(DBNotification notification, Model value) {
        // Only user notifications whose value is a DBUser open a profile; any other pairing is
        // ignored.
        if (notification.type == Notification.TYPE.user && (value instanceof DBUser)) {
            openProfile((DBUser)value);
        }
    }

    @Override
    public final void showMessages(DBUser user) {
        ProgressDialogs.setHomeUpEnabled((AppCompatActivity) getActivity(), true);
        final FragmentMessagesStream messagesStream = new FragmentMessagesStream();
        messagesStream.setArguments(FragmentMessagesStream.createArguments(null, user.cyvitiaUserId));
        replaceChildFragment(messagesStream, ViewIds.container_fragments, "fragment_messages_stream", null);
    }
}
