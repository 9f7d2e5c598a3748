package com.zenbedor.umengkit;

import android.content.Intent;

import com.zenbedor.folkking.App;
import com.zenbedor.folkking.MainActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.test.WithStartedApp;
import com.zenbedor.ui.fragment.FragmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UmengShareTest extends WithStartedApp {

    /** A pushed comic's page shares its name, author and intro through the send chooser. */
    @Test
    public void sharesAComicFromItsPage() {
        start(new Intent(App.getInstance(), MainActivity.class).putExtra("comic", "{\"id\":\"c1\",\"name\":\"漫画1\"}"));
        run(500);
        assertEquals("ComicInfoFragment", FragmentControl.getInstance().getTopFragmentName());
        runUntil(() -> FragmentControl.getInstance().getTopFragment().getView().findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
        FragmentControl.getInstance().getTopFragment().getView().findViewById(R.id.info_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("《漫画1》 画师1\n漫画1的简介"));
    }
}
