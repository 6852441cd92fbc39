package com.ralvero.carbracket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Template adapter with a view holder: a new row is inflated from getLayResId and set up once by
 * initViews with a fresh holder; every row then gets its values from setValuesForViews, with the
 * row's holder in {@link #holder}.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> mItems;
    protected Context mContext;
    /**
     * Holder of the row being bound, reassigned on every getView; read it only inside initViews
     * and setValuesForViews.
     */
    protected ViewHolder holder;

    public static class ViewHolder {
    }

    public BaseListAdapter(List<T> items, Context context) {
        mItems = items;
        mContext = context;
    }

    protected abstract ViewHolder getViewHolder();

    protected abstract int getLayResId();

    protected abstract void initViews(View convertView);

    protected abstract void setValuesForViews(View convertView, int position);

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent for its layout params, but not attached: the list adds
            // the row itself.
            convertView = LayoutInflater.from(mContext).inflate(getLayResId(), parent, false);
            // The holder must exist before initViews, which fills it, and before it is stored as
            // the tag for recycled rows.
            holder = getViewHolder();
            initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setValuesForViews(convertView, position);
        return convertView;
    }
}
