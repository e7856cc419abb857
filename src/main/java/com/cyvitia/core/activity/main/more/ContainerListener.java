package com.cyvitia.core.activity.main.more;

import com.cyvitia.core.datatype.dbmodel.DBInfoPage;

/**
 * Looked up on the parent fragment or activity to open an info page whose html is at hand.
 */
public interface ContainerListener
{
	public void showInfoDetails(DBInfoPage page);
}
