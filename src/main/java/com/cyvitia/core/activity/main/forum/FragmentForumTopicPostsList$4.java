package com.cyvitia.core.activity.main.forum;

import android.support.v7.widget.an;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyvitia.core.StringResources;
import com.cyvitia.core.ViewIds;
import com.cyvitia.core.application.ForumReporter;
import com.cyvitia.core.datatype.dbmodel.DBForumTopic;
import com.cyvitia.core.util.NetUtils;

/**
 * Menu handler for reporting the whole topic.
 */
final class FragmentForumTopicPostsList$4 implements an {
    final FragmentForumTopicPostsList fragment;
    final DBForumTopic topic;
    
    FragmentForumTopicPostsList$4(final FragmentForumTopicPostsList fragment, final DBForumTopic topic) {
        this.fragment = fragment;
        this.topic = topic;
    }
    
    @Override
    public final boolean a(final MenuItem menuItem) {
        boolean result = false;
        // A report is sent only while the network is available. Otherwise a toast asks the user to
        // connect. The report item counts as handled either way, and other items return false.
        if (menuItem.getItemId() == ViewIds.report) {
            if (NetUtils.isOnline(this.fragment.getActivity())) {
                ForumReporter.reportTopic(this.topic.cyvitiaTopicId);
            } else {
                Toast.makeText(this.fragment.getActivity(), StringResources.please_connect, Toast.LENGTH_SHORT).show();
            }
            result = true;
        }
        return result;
    }
}
