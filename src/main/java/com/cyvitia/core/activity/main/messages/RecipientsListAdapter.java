/*
 * Binds the recipients list, where each item's type is an ordinal of the recipients fragment's
 * DATA_TYPE enum. bindItemView shapes each row: user rows lose their divider and the empty row is
 * stretched to fill the list. bindItemData fills in names, photos and empty-list text. Binding the
 * progress row asks the fragment for its next page.
 */
package com.cyvitia.core.activity.main.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvitia.core.R;
import com.cyvitia.core.ads.ItemAdapter;
import com.cyvitia.core.ads.ListItem;
import com.cyvitia.core.application.Application;
import com.cyvitia.core.application.ImageLoader;
import com.cyvitia.core.viewholder.EmptyListViewFactory;
import com.cyvitia.core.viewholder.UserViewHolder;
import com.cyvitia.core.viewholder.ViewHolder;
import com.cyvitia.core.datatype.dbmodel.DBUser;

import java.util.SortedMap;

public final class RecipientsListAdapter extends ItemAdapter {
    final FragmentMessagesRecipients recipients;
    private final ImageLoader settings = Application.getImageLoader();

    public RecipientsListAdapter(FragmentMessagesRecipients recipients, Context context, SortedMap typeViewMap) {
        super(context, typeViewMap);
        this.recipients = recipients;
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override protected final void bindItemView(ViewHolder viewHolder, ListItem item, int position, ViewGroup parent) {
        // item.type must be a valid DATA_TYPE ordinal, or the array lookup throws.
        FragmentMessagesRecipients.DATA_TYPE[] types = FragmentMessagesRecipients.DATA_TYPE.values();

        switch (types[item.type]) {
            case User:
                UserViewHolder user = (UserViewHolder) viewHolder;
                user.divider.setVisibility(View.GONE);
                break;
            case EmptyList:
                EmptyListViewFactory emptyList = (EmptyListViewFactory) viewHolder;
                // The empty row gets the parent's measured size, less the list's top padding. A
                // list 800 pixels high with 16 pixels top padding gives a minimum height of 784.
                int emptyListW = parent.getMeasuredWidth();
                int emptyListH = parent.getMeasuredHeight();
                if (parent instanceof ListView)
                    emptyListH -= ((ListView) parent).getListPaddingTop();
                emptyList.rootView.setMinimumHeight(emptyListH);
                emptyList.rootView.setMinimumWidth(emptyListW);
                break;
        }
    }

    @Override protected final void bindItemData(ViewHolder viewHolder, ListItem item, int position, ViewGroup parent) {
        FragmentMessagesRecipients.DATA_TYPE[] types = FragmentMessagesRecipients.DATA_TYPE.values();

        switch (types[item.type]) {
            case User:
                UserViewHolder personHolder = (UserViewHolder) viewHolder;
                DBUser user = (DBUser) item.data;
                personHolder.name.setText(user.userName);

                // The photo is requested at the size in the view's layout params, with a
                // placeholder drawable until it loads.
                final ViewGroup.LayoutParams lp = personHolder.photo.getLayoutParams();
                ImageLoader.loadImage(personHolder.photo, user.userPhoto, R.drawable.user_profile_holder, lp.width, lp.height);
                break;
            case EmptyList:
                // An empty row without a string resource keeps the text from its layout.
                if (item.data == null)
                    return;
                EmptyListViewFactory emptyList = (EmptyListViewFactory) viewHolder;
                int message = (Integer) item.data;
                emptyList.text.setText(message);
                break;
            case Progress:
                // Reaching the progress row during binding loads the next page.
                recipients.loadNextPage();
                break;
        }
    }
}
