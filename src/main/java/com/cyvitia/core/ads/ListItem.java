package com.cyvitia.core.ads;

/**
 * One row of an ItemAdapter. The type selects the renderer (and so the view holder) that draws
 * the row; data is the row's model and extras carries whatever else the row needs (a second
 * event, a message list, a sender).
 */
public class ListItem {
    /**
     * The view type: a key of the adapter's renderer map.
     */
    public final int type;
    /**
     * The row's model. Left open to change: sections fill their data list after loading.
     */
    public Object data;
    /**
     * Further values for the row, never null (empty when none were given).
     */
    public final Object[] extras;

    public ListItem(int type, Object data, Object... extras) {
        this.type = type;
        this.data = data;
        this.extras = extras != null ? extras : new Object[0];
    }
}
