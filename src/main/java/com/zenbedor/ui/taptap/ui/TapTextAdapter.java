/*
 * Lays out a chapter's lines as chat rows. Each line's role id is looked up in the chapter given
 * to setTapPart. The role found, or the lack of one, picks the middle, left or right panel of the
 * row, and the face comes through the image worker. Unlike the comment list, addItemTop and
 * addItem refresh the view themselves after changing the list.
 */
package com.zenbedor.ui.taptap.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.folkking.R;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;

/**
 * The lines of a story chapter shown so far, as a chat: the narrator's lines (and those of a
 * character no longer in the chapter) in the middle, the left main character's on the left and
 * the others' on the right, each with the character's face and name. Each row's root carries
 * R.id.rootlistview to the click listener.
 */
public class TapTextAdapter extends BaseAdapter {

    private ArrayList<TextItem> m_listInfo = new ArrayList<TextItem>();
    private TapPartItem mtappart;
    private View.OnClickListener mClick;
    private ImageWorker m_imgWorker;

    public TapTextAdapter() {
    }

    /** The chapter whose characters the lines name. */
    public void setTapPart(TapPartItem part) {
        mtappart = part;
    }

    /**
     * Must be set before the first row is inflated, because only rows inflated after it get the
     * listener.
     */
    public void setOnclick(View.OnClickListener click) {
        mClick = click;
    }

    /**
     * Optional: without a worker, every face is the default one.
     */
    public void setImageWorker(ImageWorker worker) {
        m_imgWorker = worker;
    }

    /** Starts the list again with this line alone, or empty for null. */
    public void addItemTop(TextItem item) {
        m_listInfo.clear();
        if (item != null) {
            m_listInfo.add(item);
        }
        notifyDataSetChanged();
    }

    public void addItem(TextItem item) {
        m_listInfo.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The narrator's role is checked first, then the chapter's roles in order, and the first role
     * with the id wins. Returns null when no chapter is set or no role has the id.
     */
    private RoleItem findRole(int roleid) {
        if (mtappart == null) {
            return null;
        }
        if (mtappart.roleaside != null && mtappart.roleaside.id == roleid) {
            return mtappart.roleaside;
        }
        for (int i = 0; mtappart.rolearr != null && i < mtappart.rolearr.size(); i++) {
            if (mtappart.rolearr.get(i).id == roleid) {
                return mtappart.rolearr.get(i);
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.tap_text_item, null);
            if (mClick != null) {
                convertView.findViewById(R.id.rootlistview).setOnClickListener(mClick);
            }
        }
        TextItem line = m_listInfo.get(position);
        RoleItem role = findRole(line.roleid);
        // A line whose role is not found, such as one spoken by a character since removed from the
        // chapter, falls back to the middle. Only a found role with the left main id goes left,
        // and every other found role goes right.
        boolean bside = role == null || line.roleid == TapPartItem.MAIN_SIDE_ID;
        boolean bleft = !bside && line.roleid == TapPartItem.MAIN_LEFT_ID;
        convertView.findViewById(R.id.asidetext).setVisibility(bside ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.leftpanel).setVisibility(bleft ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.rightpanel).setVisibility(!bside && !bleft ? View.VISIBLE : View.GONE);
        // Returns before role is read, since role may be null for a middle row.
        if (bside) {
            ((TextView) convertView.findViewById(R.id.asidetext)).setText(line.text);
            return convertView;
        }
        ((TextView) convertView.findViewById(bleft ? R.id.leftname : R.id.rightname)).setText(role.name);
        ((TextView) convertView.findViewById(bleft ? R.id.lefttext : R.id.righttext)).setText(line.text);
        ImageView face = (ImageView) convertView.findViewById(bleft ? R.id.leftface : R.id.rightface);
        // A picked local face is loaded from its own path and keyed by it. Otherwise the uploaded
        // face's URL is the key.
        if (m_imgWorker == null || (TextUtils.isEmpty(role.facepath) && TextUtils.isEmpty(role.faceurl))) {
            face.setImageResource(R.drawable.userdefault);
        } else {
            m_imgWorker.loadImage(role.facepath, TextUtils.isEmpty(role.facepath) ? role.faceurl : role.facepath, face);
        }
        return convertView;
    }
}
