/*
 * Callback through which a selected DBVideo is handed to the implementer.
 */
package com.cyvitia.core.activity.main.more;

import com.cyvitia.core.datatype.dbmodel.DBVideo;

public interface VideoSelectListener {
    void onVideoSelected(DBVideo dbVideo);
}
