/*
 * Binds notification list rows by treating each item's type as an ordinal of
 * FragmentNotifications.DATA_TYPE. Empty-list rows are sized to fill the list and show an optional
 * string resource, notification rows are drawn by CellBinder against a fixed reference time, and
 * binding the progress row asks the fragment for its next page.
 */
package com.cyvitia.core.activity.main.inbox;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.activity.main.CellBinder;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.ItemRenderer;
import com.cyvitia.core.viewholder.NotificationHolder;
import com.cyvitia.core.viewholder.ViewHolder;
import com.cyvitia.core.datatype.dbmodel.DBNotification;

import java.util.Calendar;
import java.util.Date;
import java.util.SortedMap;

final class NotificationsAdapter extends ItemAdapter {
    final FragmentNotifications notificationsFragment;
    /**
     * Captured once when the adapter is built and shared by every bound row, so times are shown
     * relative to that moment rather than to each bind.
     */
    private final Date listDate = Calendar.getInstance().getTime();
    private final ImageLoader imageLoader = Application.getImageLoader();

    public NotificationsAdapter(FragmentNotifications notifications, Context context, SortedMap<Integer, ItemRenderer> types) {
        super(context, types);
        notificationsFragment = notifications;
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected final void bindItemView(ViewHolder holder, ListItem item, int position, final ViewGroup list) {
        final int type = item.type;
        // The type must be a valid DATA_TYPE ordinal; any other value makes the values() indexing
        // throw.
        final FragmentNotifications.DATA_TYPE whichType = FragmentNotifications.DATA_TYPE.values()[type];
        switch (whichType) {
            case EmptyList:
                //We configure the holder depending on the size of our enclosing.
                final EmptyListViewFactory emptyHolder = (EmptyListViewFactory)holder;
                final int listWidth = list.getMeasuredWidth();
                int listHeight = list.getMeasuredHeight();
                if (list instanceof ListView) {
                    //Is this a list?  If so, we leave out its top padding
                    final ListView listView = (ListView)list;
                    // Example: a list measured at 800 px with 16 px of top padding gives a minimum
                    // height of 784, so the empty message fills the visible area below the
                    // padding.
                    listHeight -= listView.getListPaddingTop();
                }
                emptyHolder.rootView.setMinimumHeight(listHeight);
                emptyHolder.rootView.setMinimumWidth(listWidth);
                break;
        }
    }

    @SuppressWarnings("ResourceType, unchecked")
    @Override
    protected final void bindItemData(ViewHolder holder, ListItem item, int position, ViewGroup list) {
        final FragmentNotifications.DATA_TYPE whichType = FragmentNotifications.DATA_TYPE.values()[item.type];
        //We look at ourself to determine what to do
        switch (whichType) {
            case Notification:
                final NotificationHolder notificationHolder = (NotificationHolder)holder;
                CellBinder.bindNotification((DBNotification)item.data, listDate, notificationHolder);
                break;
            case EmptyList:
                //We simply bind the message, if it is there
                if (item.data != null) {
                    final int intValue = (Integer)item.data;
                    final EmptyListViewFactory emptyHolder = (EmptyListViewFactory)holder;
                    // The data is a string resource id, so setText looks the text up.
                    emptyHolder.text.setText(intValue);
                }
                break;
            case Progress:
                // Binding happens when the list needs this row's view, so showing the progress row
                // requests the next page; it can run again each time the row is rebound.
                notificationsFragment.loadNextPage();
                break;
        }
    }
}
