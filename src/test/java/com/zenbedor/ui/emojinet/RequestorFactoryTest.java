package com.zenbedor.ui.emojinet;

import com.zenbedor.test.Loopers;
import com.zenbedor.test.WithContentServer;
import com.zenbedor.ui.emojinet.RequestorFactory.RequestType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestorFactoryTest extends WithContentServer {

    /** Each type with a parameter the app passes it. */
    private static final String[][] TYPES = {{"ANIM_COMMENT", "1"}, {"ANIM_LIST", ""}, {"ANIM_SEARCH", "视频"},
            {"ANIM_VIDEO", "classic"}, {"COMIC_INFO", "c1"}, {"COMIC_LIB", "hot"}, {"COMIC_SEARCH", "漫画"},
            {"COMIC_UPDATE", "c1"}, {"FANS_USER", "102"}, {"FOLLOW_USER", "101"}, {"MESSAGE_REMIND", "101"},
            {"MUSIC_COMMENT", "1"}, {"MUSIC_LIB", ""}, {"MUSIC_LYRIC", "1"}, {"MUSIC_SEARCH", "歌曲"},
            {"MY_COMMENT", "pic_101"}, {"PIC_CHANNEL_LIB", ""}, {"PIC_COMMENT", "1"}, {"PIC_SEARCH", "耽美"},
            {"SEARCH_TIP", ""}, {"TAPPART_COMMENT", "11"}, {"TAPPART_INFO", "11"}, {"TAPTAP_INFO", "1"},
            {"TAPTAP_LIB", ""}, {"TAPTAP_PART", "1"}, {"USER_PIC", "hot"}, {"VIP_RANK", ""}};

    @Test
    public void everyTypeGetsItsFirstPageAndTheNext() throws Exception {
        // novels are left from an older version: the type stays, the server has none
        assertEquals(RequestType.values().length - 1, TYPES.length);
        for (String[] type : TYPES) {
            final List<String> got = new ArrayList<String>();
            RequestDispatcher dispatcher = RequestorFactory.createRequest(RequestType.valueOf(type[0]), type[1],
                    new GaoINet.Delegate() {
                        @Override
                        public void onGaoNetResponseComplete(String json) {
                            got.add(json);
                        }
                    });
            dispatcher.refresh(false);
            await(got, 1);
            JSONObject first = new JSONObject(got.get(0));
            assertEquals(type[0], "ok", first.getString("success"));
            JSONObject result = first.optJSONObject("result");
            JSONArray list = result != null ? result.optJSONArray("list") : first.getJSONArray("list");
            assertTrue(type[0], list == null ? result.length() > 0 : list.length() > 0);
            if (result != null && result.optInt("total") > 1) {
                dispatcher.setTotalPage(result.getInt("total"));
                dispatcher.requestNextPage();
                await(got, 2);
                assertTrue(type[0], new JSONObject(got.get(1)).getJSONObject("result").getJSONArray("list").length() > 0);
                assertEquals(2, dispatcher.getCurpage());
            }
        }
    }

    private static void await(final List<String> got, final int count) {
        Loopers.runUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return got.size() >= count;
            }
        }, 10000);
    }
}
