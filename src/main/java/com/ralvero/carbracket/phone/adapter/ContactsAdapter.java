/*
 * Groups contacts by sort key for an expandable list. Each distinct key becomes one group in
 * first-seen order, and every contact whose key contains "#" goes into a single "#" group placed
 * last. The grouping is built in the constructor and rebuilt from the same list reference on
 * notifyDataSetChanged, so callers edit the list they passed in and then notify. Groups are stored
 * by index, and getGroup, getChildrenCount and getChild look them up there. Group headers show the
 * key and a member count, and child rows show a name and up to two numbers.
 */
package com.ralvero.carbracket.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.phone.model.ModelContact;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;

public class ContactsAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Insertion order gives the group order, and the set drops repeated keys.
     */
    private LinkedHashSet<String> keys = new LinkedHashSet<String>();
    /**
     * Maps group position, 0 to n-1 in key order, to that group's contacts.
     */
    private TreeMap<Integer, List<ModelContact>> data = new TreeMap<>();
    /**
     * Kept as the caller's own list object, which notifyDataSetChanged reads again on each
     * rebuild.
     */
    private List<ModelContact> mContactList;

    public ContactsAdapter(Context context, List<ModelContact> contactList) {
        super();
        mContext = context;
        mContactList = contactList;
        //去重复
        keys.clear();
        data.clear();
        boolean hasHashKey = false;   //是否含有无名氏
        for (int i = 0; i < mContactList.size(); i++) {
            // Example: keys B, A, B, #x give the key order B, A, #, which makes groups 0 = B, 1 =
            // A, 2 = #. Every key containing "#" collapses into that one last group.
            if(!mContactList.get(i).getSortKey().contains("#")){
                keys.add(mContactList.get(i).getSortKey());
            }else{
                hasHashKey = true;
            }
        }
        if (hasHashKey) {//"#"分组放在最后
            keys.add("#");
        }
        // 分组信息存放
        int groupKey = 0;
        for (String key : keys) {
            List<ModelContact> contactLists = new ArrayList<ModelContact>();
            for (int i = 0; i < mContactList.size(); i++) {
                // && binds tighter than ||, so a contact matches on an equal key, or, for the "#"
                // group, on any key containing "#". A contact is added at most once per group.
                if(mContactList.get(i).getSortKey().equals(key) || key.equals("#") && mContactList.get(i).getSortKey().contains("#")){
                    contactLists.add(mContactList.get(i));
                }
            }
            data.put(groupKey, contactLists);
            groupKey++;
        }
    }


    /**
     * Repeats the constructor's grouping on the current list contents, then lets the base class
     * tell the list view to redraw.
     */
    @Override
    public void notifyDataSetChanged(){
        //去重复
        keys.clear();
        data.clear();
        boolean hasHashKey = false;   //是否含有无名氏
        for (int i = 0; i < mContactList.size(); i++) {
            if(!mContactList.get(i).getSortKey().contains("#")){
                keys.add(mContactList.get(i).getSortKey());
            }else{
                hasHashKey = true;
            }
        }
        if (hasHashKey) {//"#"分组放在最后
            keys.add("#");
        }
        // 分组信息存放
        int groupKey = 0;
        for (String key : keys) {
            List<ModelContact> contactLists = new ArrayList<ModelContact>();
            for (int i = 0; i < mContactList.size(); i++) {
                if(mContactList.get(i).getSortKey().equals(key) || key.equals("#") && mContactList.get(i).getSortKey().contains("#")){
                    contactLists.add(mContactList.get(i));
                }
            }
            data.put(groupKey, contactLists);
            groupKey++;
        }
        super.notifyDataSetChanged();

    }


    @Override
    public int getGroupCount() {
        // Equals the number of entries in data, since each key gets exactly one group.
        return keys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        // Every group has at least one member, because each key came from a contact. For the "#"
        // group this returns the first member's actual key, which may contain more than "#".
        return data.get(groupPosition).get(0).getSortKey();
    }

    @Override
    public ModelContact getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0, so hasStableIds returns false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_group, null);
            holder = new GroupHolder();
            holder.tv_key = (TextView) convertView.findViewById(R.id.tvKey);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        if (convertView.getTag(R.id.tvKey) != null && (Boolean) convertView.getTag(R.id.tvKey)) {
            convertView.setTag(R.id.tvKey, false);
        }
        holder.tv_key.setText("" + getGroup(groupPosition));
        holder.tv_count.setText(data.get(groupPosition).size() + "个联系人");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
            convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_list, null);
            holder = new ItemHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tvName);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tvNum);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // When the Boolean tag under the tvKey id is true, this bind uses the larger text sizes 32
        // and 18 (in sp) and clears the flag, so the next bind of that view uses 27 and 16.
        if (convertView.getTag(R.id.tvKey) != null && (Boolean) convertView.getTag(R.id.tvKey)) {
            holder.tv_name.setTextSize(32);
            holder.tv_num.setTextSize(18);
            convertView.setTag(R.id.tvKey, false);
        } else {
            holder.tv_name.setTextSize(27);
            holder.tv_num.setTextSize(16);
        }
        holder.tv_name.setText("" + getChild(groupPosition, childPosition).getName());
        // Two or more numbers show the first two joined by a comma; otherwise the first number
        // alone is shown, which needs at least one number.
        if (getChild(groupPosition, childPosition).getPhoneNums().size() > 1) {
            holder.tv_num.setText(getChild(groupPosition, childPosition).getPhoneNums().get(0) + "," + getChild(groupPosition, childPosition).getPhoneNums().get(1));
        } else {
            holder.tv_num.setText("" + getChild(groupPosition, childPosition).getPhoneNums().get(0));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stored on the row view with setTag so recycled group views skip findViewById.
     */
    public class GroupHolder {
        public TextView tv_key;
        public TextView tv_count;
    }

    public class ItemHolder {
        public TextView tv_name;
        public TextView tv_num;
    }
}
