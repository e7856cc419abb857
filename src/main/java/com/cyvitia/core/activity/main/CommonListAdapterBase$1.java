package com.cyvitia.core.activity.main;

import com.cyvitia.core.cell.ActivityHolder;
import com.cyvitia.core.cell.EventActionViewHolder;
import com.cyvitia.core.cell.ResultsHolder;
import com.cyvitia.core.cell.EventImageViewHolder;
import com.cyvitia.core.cell.EventCardHolder;
import com.cyvitia.core.cell.EventActionHolder;
import com.cyvitia.core.cell.PollHolder;
import com.cyvitia.core.cell.ChatHolder;
import com.cyvitia.core.cell.PhotoHolder;
import com.cyvitia.core.cell.VoteHolder;
import com.cyvitia.core.cell.CommentHolder;
import com.cyvitia.core.cell.NewsCardHolder;
import com.cyvitia.core.cell.ProgressViewFactory;
import com.cyvitia.core.cell.EventDetailHolder;
import com.cyvitia.core.cell.CheckInHolder;
import com.cyvitia.core.cell.CaptionItemRenderer;
import com.cyvitia.core.cell.PostHolder2;
import com.cyvitia.core.cell.CommentEntryRenderer;
import com.cyvitia.core.cell.VideoHolder;
import com.cyvitia.core.cell.ItemRenderer;
import com.cyvitia.core.cell.PhotoPostHolder;
import com.cyvitia.core.cell.CommentaryHolder2;
import com.cyvitia.core.cell.PollContainerHolder;
import com.cyvitia.core.cell.ImagePostRenderer;
import com.cyvitia.core.cell.ImageCellRenderer;
import com.cyvitia.core.cell.TextCellRenderer;
import com.cyvitia.core.cell.EmptyListViewFactory;
import com.cyvitia.core.cell.ActionViewHolder;
import com.cyvitia.core.cell.ForumTopicHolder;
import com.cyvitia.core.cell.ForumTopicDetailHolder;
import com.cyvitia.core.cell.InfoPageHolder;
import com.cyvitia.core.cell.EventPairHolder;

import java.util.TreeMap;

/**
 * Maps view-type numbers to their renderer singletons. Keys run contiguously from 1 to 37 with no
 * 0, and a TreeMap iterates them in ascending order whatever the insertion order. A repeated key
 * would silently replace the earlier renderer.
 */
final class CommonListAdapterBase$1 extends TreeMap<Integer, ItemRenderer> {
    CommonListAdapterBase$1() {
        put(1, EventCardHolder.INSTANCE);
        put(2, EventActionHolder.INSTANCE);
        // Several type pairs share one renderer instance: 12/14, 11/13, 15/16, 5/8, 26/36 and
        // 27/37. Changing one renderer therefore changes how both types are drawn.
        ImagePostRenderer localImagePostRenderer = ImagePostRenderer.INSTANCE;
        put(12, localImagePostRenderer);
        put(11, PostHolder2.INSTANCE);
        localImagePostRenderer = ImagePostRenderer.INSTANCE;
        put(14, localImagePostRenderer);
        put(13, PostHolder2.INSTANCE);
        TextCellRenderer localTextCellRenderer = TextCellRenderer.INSTANCE;
        put(15, localTextCellRenderer);
        localTextCellRenderer = TextCellRenderer.INSTANCE;
        put(16, localTextCellRenderer);
        put(3, PhotoPostHolder.INSTANCE);
        put(4, ActivityHolder.INSTANCE);
        ImageCellRenderer localImageCellRenderer = ImageCellRenderer.INSTANCE;
        put(5, localImageCellRenderer);
        localImageCellRenderer = ImageCellRenderer.INSTANCE;
        put(8, localImageCellRenderer);
        put(6, CommentaryHolder2.INSTANCE);
        put(20, CommentHolder.INSTANCE);
        put(10, NewsCardHolder.INSTANCE);
        put(17, EmptyListViewFactory.INSTANCE);
        put(18, CaptionItemRenderer.INSTANCE);
        put(19, ProgressViewFactory.INSTANCE);
        put(21, InfoPageHolder.INSTANCE);
        put(22, ActionViewHolder.INSTANCE);
        put(23, ForumTopicHolder.INSTANCE);
        put(24, ForumTopicDetailHolder.INSTANCE);
        put(25, CommentEntryRenderer.INSTANCE);
        put(26, EventDetailHolder.INSTANCE);
        put(27, CheckInHolder.INSTANCE);
        put(28, EventActionViewHolder.INSTANCE);
        put(29, EventImageViewHolder.INSTANCE);
        put(30, ChatHolder.INSTANCE);
        put(31, PhotoHolder.INSTANCE);
        put(32, VoteHolder.INSTANCE);
        put(33, PollHolder.INSTANCE);
        // Keys 7 and 9 are added late, but the TreeMap still orders them among the rest.
        put(7, EventPairHolder.INSTANCE);
        put(9, PollContainerHolder.INSTANCE);
        put(34, VideoHolder.INSTANCE);
        put(35, ResultsHolder.INSTANCE);
        put(36, EventDetailHolder.INSTANCE);
        put(37, CheckInHolder.INSTANCE);
    }
}
