package com.ralvero.carbracket.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.phone.adapter.ContactsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen grid of the contact list's index letters; picking one moves the contact list to that
 * group and closes the dialog.
 */
public class LetterGridViewDialog extends Dialog {

    private GridView gv_letter;
    private ExpandableListView el_contacts;

    public LetterGridViewDialog(Context context) {
        super(context, R.style.DialogMainFullScreenWithAnim);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_letter_grid);
        gv_letter = (GridView) findViewById(R.id.gv_letter);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        gv_letter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (el_contacts != null) {
                    el_contacts.setSelectedGroup(position);
                }
                dismiss();
            }
        });
    }

    public void setContactsAdapter(ContactsAdapter contactsAdapter) {
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < contactsAdapter.getGroupCount(); i++) {
            letters.add(contactsAdapter.getGroup(i));
        }
        gv_letter.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_letter_grid, letters));
    }

    public void setEl_contacts(ExpandableListView el_contacts) {
        this.el_contacts = el_contacts;
    }
}
