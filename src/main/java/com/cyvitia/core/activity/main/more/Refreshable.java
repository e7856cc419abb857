package com.cyvitia.core.activity.main.more;

/**
 * A component that is refreshable and needs to refresh
 * its contents
 */
public interface Refreshable 
{
	/**
	 * Do the refresh of this refreshable component
	 */
	public void refresh();
}
