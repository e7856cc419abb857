package com.cyvitia.core.activity.main.more;

/**
 * One entry of the More menu: its text, its icon (0 or less for none) and the id that the
 * container's accept() receives when the entry is tapped.
 */
public final class MenuEntry
{
	public final int label;
	public final int iconRes;
	public final int itemId;

	public MenuEntry(int label, int iconRes, int itemId)
	{
		this.label = label;
		this.iconRes = iconRes;
		this.itemId = itemId;
	}
}
