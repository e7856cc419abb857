/*
 * Fills the inbox pager with three tabs in this order: notifications and outbox, both given the
 * user id stored under PrefKeys.USER_ID, then the messages chat list. The order matters outside
 * this class, because FragmentInbox selects pager index 2 to show messages, and both local lists
 * are scoped to that stored id.
 */
package com.cyvitia.core.activity.main.inbox;

import com.cyvitia.core.PrefKeys;
import com.cyvitia.core.StringResources;
import com.cyvitia.core.activity.main.messages.FragmentMessagesChatsList;
import com.cyvitia.core.application.AppPreferences;
import com.cyvitia.core.fragment.BaseTabsFragment;
import com.cyvitia.core.fragment.IntroPagerAdapter;

/**
 * Shows the tabs for the different things that the user can see in their inbox
 */
public final class FragmentInboxTabs extends BaseTabsFragment {

    @Override
    protected final void addTabs(IntroPagerAdapter pagerAdapter) {
        final Class<FragmentNotifications> notificationsClass = FragmentNotifications.class;
        final String realId = AppPreferences.getString(PrefKeys.USER_ID);
        pagerAdapter.addTab(notificationsClass, FragmentNotifications.newArguments(realId), getString(StringResources.title_inbox_notifications));
        pagerAdapter.addTab(FragmentOutbox.class, FragmentOutbox.newArguments(realId), getString(StringResources.title_inbox_outbox));
        pagerAdapter.addTab(FragmentMessagesChatsList.class, FragmentMessagesChatsList.createArguments(), getString(StringResources.title_inbox_messages));
    }
}
