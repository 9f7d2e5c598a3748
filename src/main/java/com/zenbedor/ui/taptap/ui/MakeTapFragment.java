/*
 * Lets the user write a story chapter in lines: the role bar picks the speaker, the edit box adds
 * a line, and the delete button removes the last line. The lines live in the TapPartItem passed
 * in, and the list adapter mirrors them. The host MakeTapActivity supplies the word minimum and
 * opens the role and upload panels. setTapPart and setImageWork must come before the view is
 * built, because onCreateView reads both.
 */
package com.zenbedor.ui.taptap.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.ArrayList;

/**
 * Writes a story chapter line by line: pick who speaks (the narrator or a character) in the role
 * bar, type the line and add it. "人物设定" opens the role panel; "下一步" opens the upload panel
 * once the chapter has MakeTapActivity.getmWordMin() characters of text.
 */
public class MakeTapFragment extends Fragment {

    private TapPartItem mtappart;
    private ImageWorker m_imgWorker;
    private TapTextAdapter madapter;
    private View rootview;
    /**
     * Starts on the main left character. resetRolePanel moves it when that id is not among the
     * roles.
     */
    private int curroleid = TapPartItem.MAIN_LEFT_ID;

    public void setImageWork(ImageWorker worker) {
        m_imgWorker = worker;
    }

    public void setTapPart(TapPartItem part) {
        mtappart = part;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.maketap_fragment, container, false);
        ((TextView) rootview.findViewById(R.id.tv_Title)).setText("产粮");
        TextView tvright = (TextView) rootview.findViewById(R.id.tv_Right);
        tvright.setText("下一步");
        int[] ids = {R.id.returnbtn, R.id.tv_Right, R.id.rolebtn, R.id.sendbtn, R.id.delbtn};
        for (int id : ids) {
            rootview.findViewById(id).setOnClickListener(onclick);
        }
        madapter = new TapTextAdapter();
        madapter.setImageWorker(m_imgWorker);
        ((ListView) rootview.findViewById(R.id.textlist)).setAdapter(madapter);
        refreshText();
        resetRolePanel();
        return rootview;
    }

    /** Shows the chapter's lines again, after the roles (and so maybe the lines) changed. */
    public void refreshText() {
        // The host may call this before onCreateView. In that case the adapter doesn't exist yet,
        // and the view builds the list itself.
        if (madapter == null) {
            return;
        }
        // Creating the list here lets the add and delete handlers use textarr without null checks.
        if (mtappart.textarr == null) {
            mtappart.textarr = new ArrayList<TextItem>();
        }
        madapter.setTapPart(mtappart);
        madapter.addItemTop(null);
        // The adapter is refilled from textarr, so the part item stays the single source of the
        // lines.
        for (TextItem line : mtappart.textarr) {
            madapter.addItem(line);
        }
        showWordNum();
    }

    /** Makes a button for the narrator and each character; the speaker stays picked if still there. */
    public void resetRolePanel() {
        if (rootview == null) {
            return;
        }
        LinearLayout panel = (LinearLayout) rootview.findViewById(R.id.rolepanel);
        panel.removeAllViews();
        ArrayList<RoleItem> roles = new ArrayList<RoleItem>();
        // Index 0 is always the narrator and the characters follow, which is why the fallback
        // below takes index 1.
        roles.add(mtappart.roleaside);
        if (mtappart.rolearr != null) {
            roles.addAll(mtappart.rolearr);
        }
        boolean bfound = false;
        for (RoleItem role : roles) {
            bfound |= role.id == curroleid;
        }
        // When the speaker was removed, the first character is picked, or the narrator if there
        // are no characters. For example, with roles [narrator, A, B] and a missing id, A becomes
        // the speaker.
        if (!bfound) {
            curroleid = roles.get(roles.size() > 1 ? 1 : 0).id;
        }
        for (RoleItem role : roles) {
            TextView btn = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.role_button, panel, false);
            // An unnamed character is labelled "人物" plus its id, so for example id 3 shows "人物3".
            btn.setText(TextUtils.isEmpty(role.name) ? "人物" + role.id : role.name);
            btn.setTag(role);
            btn.setSelected(role.id == curroleid);
            btn.setOnClickListener(roleclick);
            panel.addView(btn);
        }
    }

    /**
     * Counts the length of each string in characters, and a line with null text counts 0. For
     * example, lines "你好" and "再见了" give 5.
     */
    int wordNum() {
        int num = 0;
        for (TextItem line : mtappart.textarr) {
            num += line.text == null ? 0 : line.text.length();
        }
        return num;
    }

    void showWordNum() {
        ((TextView) rootview.findViewById(R.id.wordnum)).setText(
                "字数 " + wordNum() + "/" + MakeTapActivity.getInstance().getmWordMin());
    }

    View.OnClickListener roleclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            curroleid = ((RoleItem) v.getTag()).id;
            // Rebuilding the panel moves the selected state to the tapped button.
            resetRolePanel();
        }
    };

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                MakeTapActivity.getInstance().close();
            } else if (v.getId() == R.id.rolebtn) {
                MakeTapActivity.getInstance().showRolePanel(true);
            } else if (v.getId() == R.id.sendbtn) {
                EditText edit = (EditText) rootview.findViewById(R.id.textedit);
                String text = edit.getText().toString().trim();
                // Only a line that is empty after trimming is ignored.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                TextItem line = new TextItem();
                line.roleid = curroleid;
                line.text = text;
                // The line goes into the part and into the adapter, so a full refresh isn't needed
                // for an add.
                mtappart.textarr.add(line);
                madapter.addItem(line);
                edit.setText("");
                showWordNum();
            } else if (v.getId() == R.id.delbtn) {
                if (!mtappart.textarr.isEmpty()) {
                    // A removal rebuilds the whole list from textarr, because this code never
                    // removes rows from the adapter one by one.
                    mtappart.textarr.remove(mtappart.textarr.size() - 1);
                    refreshText();
                }
            } else if (v.getId() == R.id.tv_Right) {
                int min = MakeTapActivity.getInstance().getmWordMin();
                // For example, with a minimum of 100 and 80 characters written, the toast asks for
                // 100 and the upload panel stays closed.
                if (wordNum() < min) {
                    BaseToast.show("至少需要" + min + "字才能发布哦");
                    return;
                }
                MakeTapActivity.getInstance().showUploadPanel(true);
            }
        }
    };
}
