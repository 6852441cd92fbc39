/*
 * Shows contacts in an expandable list whose groups come from ContactsAdapter, with a header row
 * that opens a letter picker dialog. initViews adds the header and the key, click and selection
 * listeners, then shows the loading view. initData registers a ContactManager listener, starts
 * loading and binds the adapter over getAllContacts. It marks the load done at once if that list
 * is non-empty, or later in onMyContactInitOver. A contact with several numbers opens a spoken
 * prompt and a dialog to choose one; otherwise its first number is dialled. onDestroyView removes
 * the listener stored by initData.
 */
package com.ralvero.carbracket.phone.fragment;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.phone.adapter.ContactsAdapter;
import com.ralvero.carbracket.phone.event.TabSelectedEvent;
import com.ralvero.carbracket.phone.impl.ContactManager;
import com.ralvero.carbracket.phone.model.ModelContact;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ralvero.carbracket.widget.ItemListActivityDialog;
import com.ralvero.carbracket.widget.LetterGridViewDialog;
import com.ralvero.carbracket.widget.XListEmptyView;
import com.ralvero.carbracket.yuyin.tts.TtsManager;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment {
    private ContactsAdapter mContactsAdapter;
    private ExpandableListView el_contacts;
    private ImageView iv_pageup;
    private ImageView iv_pagedown;
    private DataLoadingView mDataLodingLayout;
    private ContactManager.OnContactManagerListener contactManagerListener;

    @Override
    public void onVoiceClick() {
        LoggerUtil.d("zeng","onVoiceClick");
    }

    @Override
    public void onBluetoothEvent(BluetoothControlEvent event) {
        LoggerUtil.d("zeng","onBluetoothEvent");
    }
    @Override
    public void onVoiceControlEvent(VoiceControlEvent event) {
        LoggerUtil.d("zeng","onVoiceControlEvent");
    }
    @Override
    public String getTagName() {
        return null;
    }
    @Override
    public int layoutResId() {
        return R.layout.fragment_contacts;
    }

    /**
     * The header row is read by the key listener through isSelected, and it takes flat list
     * position 0.
     */
    RelativeLayout header;
    @Override
    public void initViews() {
        el_contacts = (ExpandableListView) parentView.findViewById(R.id.el_contacts);
        // Inflated with no parent, so layout params declared on the layout's root are not applied.
        header = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.phone_el_header, null);
        // Added here, before initData sets the adapter, which older Android versions require for
        // header views.
        el_contacts.addHeaderView(header);
        el_contacts.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LoggerUtil.d("zeng","el_contacts onKey:"+keyCode);
                // DPAD center released while the header is selected opens the letter picker
                if(keyCode ==KeyEvent.KEYCODE_DPAD_CENTER && event.getAction()==KeyEvent.ACTION_UP && header.isSelected()){
                    header.performClick();
                    // Returning true consumes the key release, so the list does not also handle
                    // it.
                    return true;
                }
                return false;
            }
        });
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click and given the current adapter and list view.
                LetterGridViewDialog letterGridViewDialog = new LetterGridViewDialog(getActivity());
                letterGridViewDialog.setContactsAdapter(mContactsAdapter);
                letterGridViewDialog.setEl_contacts(el_contacts);
                letterGridViewDialog.show();

            }
        });
        iv_pageup = (ImageView) parentView.findViewById(R.id.iv_pageup);
        iv_pagedown = (ImageView) parentView.findViewById(R.id.iv_pagedown);


        // A null indicator removes the default expand arrow from the group rows.
        el_contacts.setGroupIndicator(null);
        el_contacts.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Expand and collapse are toggled by hand, with an animated expand. Returning true
                // stops the list's default group click handling.
                if (el_contacts.isGroupExpanded(groupPosition)) {
                    el_contacts.collapseGroup(groupPosition);
                } else {
                    el_contacts.expandGroup(groupPosition, true);
                }

                return true;
            }
        });
        mDataLodingLayout = (DataLoadingView) parentView.findViewById(R.id.data_loading_view);
        XListEmptyView xListEmptyView = (XListEmptyView) parentView.findViewById(R.id.xlist_empty_view);
        xListEmptyView.setEmptyInfo(R.drawable.default_contect);
        // The empty view replaces the list while the adapter has no groups.
        el_contacts.setEmptyView(xListEmptyView);

        el_contacts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                final ModelContact modelContact = mContactsAdapter.getChild(groupPosition,childPosition);
                final ArrayList<String> numbers = modelContact.getPhoneNums();
                // With several numbers a prompt is spoken and a dialog lists them. For example, 3
                // numbers give a title made of the name, 3 and fixed text, and the chosen dialog
                // position indexes numbers directly.
                if (numbers != null && numbers.size() > 1) {
                    TtsManager.getInstance(getActivity()).speak("请选择联系人号码");
                    ItemListActivityDialog alertListDialog = new ItemListActivityDialog(getActivity());
                    alertListDialog.setTitle(modelContact.getName()+"有"+numbers.size()+"个号码");
                    alertListDialog.setItems(numbers);
                    alertListDialog.setOnDialogItemSelectListener(new ItemListActivityDialog.OnDialogItemSelectListener() {

                        @Override
                        public void onItemSelect(int position) {
                            ComUtil.callPhone(getActivity(), modelContact.getName(), numbers.get(position));
                        }
                    });
                    alertListDialog.show();
                } else {
                    // The single-number case dials the first number without showing a dialog.
                    ComUtil.callPhone(getActivity(), modelContact.getName(), modelContact.getPhoneNums().get(0));
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });
        el_contacts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected view can be null, so the listener returns before tagging anything.
                if (view == null) return;
                LoggerUtil.d("zeng","onItemSelected tag:"+view.getTag());
                // Marks the selected row view with true under the tvKey id, then redraws;
                // ContactsAdapter decides how that tag is used.
                view.setTag(R.id.tvKey,true);
                mContactsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        el_contacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The layout animation is set here and again on each resume.
        el_contacts.setLayoutAnimation(getListAnim());
        mDataLodingLayout.showDataLoading();
    }

    @Override
    public void initData() {
        // The listener is kept in a field so onDestroyView can remove the same instance, and it is
        // added before startLoad so that no completion is missed.
        ContactManager.getInstance(getActivity()).addOnContactManagerListener(contactManagerListener = new ContactManager.OnContactManagerListener() {
            @Override
            public void onMyContactInitOver() {
        		LoggerUtil.d("zeng","onMyContactInitOver");
                mContactsAdapter.notifyDataSetChanged();
                mDataLodingLayout.showDataLoadSuccess();
            }

            @Override
            public void onCallLogInitOver() {

            }
        });
        ContactManager.getInstance(getActivity()).startLoad(getActivity());
        // The list may be null or empty while loading runs; if so, the loading view stays until
        // onMyContactInitOver.
        List<ModelContact> contactList = ContactManager.getInstance(getActivity()).getAllContacts();
        mContactsAdapter = new ContactsAdapter(getActivity(), contactList);
        el_contacts.setAdapter(mContactsAdapter);
        if(contactList!= null && contactList.size() > 0) {
            mContactsAdapter.notifyDataSetChanged();
            mDataLodingLayout.showDataLoadSuccess();
        }
    }

    @Override
    public boolean needBluetoothService() {
        // Returns false, so this fragment does not ask the base class for the Bluetooth service.
        return false;
    }

    @Override
    public void OnClick_my(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtil.d("listanimation","onresume");
        // Setting the adapter again makes the list lay out anew, so the layout animation replays
        // on resume; the null check covers a resume before initViews.
        if(el_contacts!=null){
            el_contacts.setLayoutAnimation(getListAnim());
            el_contacts.setAdapter(mContactsAdapter);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with initData, which runs again when the view is created again.
        ContactManager.getInstance(getActivity()).removeOnContactManagerListener(contactManagerListener);
    }

    /**
     * Index 1 is this tab; flat position 0 here is the header row, so selection moves to the
     * letter picker entry.
     */
    public void onEventMainThread(TabSelectedEvent tabSelectedEvent){
        if(tabSelectedEvent.getIndex() == 1){
            if(el_contacts!=null) {
                el_contacts.setSelection(0);
            }
        }
    }
}
