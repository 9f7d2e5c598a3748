package com.zenbedor.ui.taptap.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * The characters being set for a story chapter: a face (tap to change it), a name typed straight
 * into the role, a delete button, and a last row to add a character. The face, delete and add
 * views carry R.id.userface, R.id.deleterole and R.id.addrolebtn to the click listener, the first
 * two with their role as tag.
 */
public class RoleAdapter extends BaseAdapter {

    /**
     * addItems copies the list, but the RoleItem objects are shared, so names typed here land in
     * the caller's roles.
     */
    private ArrayList<RoleItem> m_listInfo = new ArrayList<RoleItem>();
    private View.OnClickListener mClick;
    private ImageWorker m_imgWorker;

    public RoleAdapter(View.OnClickListener click, ImageWorker worker) {
        mClick = click;
        m_imgWorker = worker;
    }

    /** Shows these roles in place of the ones shown before. */
    public void addItems(List<RoleItem> items) {
        // Does not notify the list; the caller must call notifyDataSetChanged afterwards.
        m_listInfo.clear();
        m_listInfo.addAll(items);
    }

    @Override
    public int getCount() {
        // One row more than there are roles, for the add row at the end. With no roles, only the
        // add row shows.
        return m_listInfo.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add row has no role, so it gives null.
        return position < m_listInfo.size() ? m_listInfo.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.role_item, null);
            // Listeners are set once per inflated row. They find their role through the view tags
            // set below, so they stay right when the row is reused for another role.
            convertView.findViewById(R.id.userface).setOnClickListener(mClick);
            convertView.findViewById(R.id.deleterole).setOnClickListener(mClick);
            convertView.findViewById(R.id.addrolebtn).setOnClickListener(mClick);
            final EditText name = (EditText) convertView.findViewById(R.id.rolename);
            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The role is read from the tag at the time of the edit, not when the watcher
                    // was made, because a reused row may show another role by then.
                    RoleItem role = (RoleItem) name.getTag();
                    if (role != null) {
                        role.name = s.toString().trim();
                    }
                }
            });
        }
        // Every row toggles both parts, since a reused row may have been the add row before, or
        // the other way round.
        boolean addrow = position >= m_listInfo.size();
        convertView.findViewById(R.id.rolepanel).setVisibility(addrow ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.addrolebtn).setVisibility(addrow ? View.VISIBLE : View.GONE);
        if (addrow) {
            return convertView;
        }
        RoleItem role = m_listInfo.get(position);
        EditText name = (EditText) convertView.findViewById(R.id.rolename);
        // untagged while the text is set, so the recycled row's role keeps its name
        name.setTag(null);
        name.setText(role.name);
        name.setTag(role);
        convertView.findViewById(R.id.deleterole).setTag(role);
        ImageView face = (ImageView) convertView.findViewById(R.id.userface);
        face.setTag(role);
        // With neither a local nor an uploaded face, the default picture is set, so a reused row
        // doesn't keep the previous role's face.
        if (TextUtils.isEmpty(role.facepath) && TextUtils.isEmpty(role.faceurl)) {
            face.setImageResource(R.drawable.userdefault);
        } else {
            // a new local face is its own cache key, so it shows in place of the uploaded one
            m_imgWorker.loadImage(role.facepath, TextUtils.isEmpty(role.facepath) ? role.faceurl : role.facepath, face);
        }
        return convertView;
    }
}
