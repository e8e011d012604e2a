/*
 * Adapter base whose setData receives each list RefreshHandler posts.
 */
package com.renvozo.feedback.network;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListDataAdapter<T> extends BaseAdapter{
    public abstract void setData(ArrayList<T> list);
}
