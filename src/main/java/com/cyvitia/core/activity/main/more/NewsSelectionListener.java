/*
 * Callback given the stored news item that should be opened.
 */
package com.cyvitia.core.activity.main.more;

import com.cyvitia.core.datatype.dbmodel.DBNews;

public interface NewsSelectionListener 
{
	public void onNewsSelected(final DBNews news);
}
