/*
 * Keeps the adapter's rows in mList, which stays null until setList or addList fills it. While it
 * is null, getCount reports 0. Item ids are simply positions. Subclasses supply only getView and
 * read each row's element through getItem.
 */
package com.ralvero.carbracket.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a replaceable list; setList and addList refresh the view, removeItem leaves that
 * to the caller. Subclasses only build the rows.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter implements CommonAdapterOptible<T> {

    protected Context mContext;
    protected List<T> mList;

    /**
     * The list starts null, so a list must be set before getItem or removeItem is called.
     */
    public CommonBaseAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void setList(List<T> newList) {
        // Keeps the caller's list object itself, not a copy, so later changes the caller makes to
        // it appear at the next refresh.
        mList = newList;
        notifyDataSetChanged();
    }

    @Override
    public List<T> getList() {
        return mList;
    }

    @Override
    public void addList(List<T> newList) {
        // Created lazily so that addList works before any setList; after a setList it appends into
        // the caller's own list object.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int index) {
        // Triggers no refresh, so the caller must call notifyDataSetChanged after removing.
        mList.remove(index);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are inserted or removed.
        return position;
    }
}
