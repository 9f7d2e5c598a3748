/*
 * Backs a list of users, each row showing a name and an avatar from the user_item layout. Rows
 * come from a LinkedList; addItemLast appends a page, addItemTop replaces the whole list and
 * clearAll empties it. None of them call notifyDataSetChanged, so the caller must.
 */
package com.zenbedor.ui.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
    public static String Tag = "SearchListAdapter";

    private LinkedList<UserItem> m_listInfo = new LinkedList<>();
    ImageWorker m_imgWorker;

    public UserListAdapter(Context context) {
        m_imgWorker = new ImageWorker(context, 200, 200);
        // Placeholder shown in each row until its avatar loads.
        m_imgWorker.setLoadingImage(R.drawable.userdefault);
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only their name and avatar are rebound.
        if (null == convertView) {
            convertView = View.inflate(parent.getContext(), R.layout.user_item, null);
        }
        // A position past the end returns the row as it is, without binding.
        if (m_listInfo.size() <= position) {
            return convertView;
        }
        UserItem item = m_listInfo.get(position);

        TextView namestr = (TextView) convertView.findViewById(R.id.user_name);
        namestr.setText(item.name);


        ImageView userimg = (ImageView) convertView.findViewById(R.id.user_header);

        m_imgWorker.loadImage("", item.upic, userimg);


        return convertView;
    }

    public void addItemLast(List<UserItem> datas) {
        m_listInfo.addAll(datas);
    }

    public void addItemTop(List<UserItem> datas) {
        m_listInfo.clear();
        m_listInfo.addAll(datas);
    }

    public void clearAll() {
        m_listInfo.clear();
    }


}
