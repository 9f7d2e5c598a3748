package com.zenbedor.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;

import java.util.ArrayList;

/**
 * The stack of pages shown over MainActivity's tabs, in its frag_container. The page on top gets
 * the keys; back closes it.
 */
public class FragmentControl {

    private static final FragmentControl instance = new FragmentControl();

    /**
     * pages and tags are parallel lists, one index per page. Every add and remove must touch both,
     * or getTopFragmentName goes out of step.
     */
    private final ArrayList<BaseFragment> pages = new ArrayList<BaseFragment>();
    private final ArrayList<String> tags = new ArrayList<String>();

    public static FragmentControl getInstance() {
        return instance;
    }

    /** Starts with no page, for a new main activity. */
    public void init() {
        pages.clear();
        tags.clear();
    }

    public void realese() {
        init();
    }

    public void showMainFrag(BaseFragment fragment, String tag) {
        FragmentActivity host = MainActivity.getInstance();
        // a page already on top under this tag stays: a tap's touch events show it once
        if (host == null || fragment == null || tag != null && tag.equals(getTopFragmentName())) {
            return;
        }
        BaseFragment top = getTopFragment();
        if (top != null) {
            // The covered page hears it went out of sight. It gets Resume again when the pages
            // above it close.
            top.Pause();
        }
        fragment.bInFragmentControl = true;
        pages.add(fragment);
        tags.add(tag);
        host.findViewById(R.id.frag_container).setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the change run after the activity has saved its state,
        // where commit would throw. The change can then be lost on restore.
        host.getSupportFragmentManager().beginTransaction().add(R.id.frag_container, fragment, tag)
                .commitAllowingStateLoss();
    }

    /** Closes the top page; false when there is none. */
    public boolean closeFragment() {
        return !pages.isEmpty() && closeFragment(pages.get(pages.size() - 1));
    }

    boolean closeFragment(BaseFragment fragment) {
        int i = pages.indexOf(fragment);
        FragmentActivity host = MainActivity.getInstance();
        if (i < 0 || host == null) {
            return false;
        }
        pages.remove(i);
        tags.remove(i);
        // Pause comes before the removal, and the page below gets Resume, mirroring showMainFrag.
        fragment.Pause();
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.Resume();
        } else {
            // With the last page gone the container is hidden, and the tabs show again.
            host.findViewById(R.id.frag_container).setVisibility(View.GONE);
        }
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.onKeyDown(keyCode, event);
    }

    public BaseFragment getTopFragment() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** The tag the top page was shown with, "" when there is none. */
    public String getTopFragmentName() {
        return tags.isEmpty() ? "" : tags.get(tags.size() - 1);
    }
}
