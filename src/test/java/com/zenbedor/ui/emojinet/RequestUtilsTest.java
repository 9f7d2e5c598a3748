/*
 * Checks RequestUtils' push parsers and list parsers on good and unreadable input. The push
 * parsers read a comic id as the string rid, a video id as an int and an article's url, and they
 * return null for an empty object or text that is not JSON. The list parsers return an empty list
 * for empty or failed answers, and parseOneMessageContent returns null.
 */
package com.zenbedor.ui.emojinet;

import com.zenbedor.ui.weixin.WebItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Pushed items and answers the parsers can't read. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {

    @Test
    public void pushedItemsAndUnreadableAnswers() {
        assertEquals("c2", RequestUtils.parsePushComic("{\"id\":\"c2\",\"name\":\"漫画2\"}").rid);
        assertNull(RequestUtils.parsePushComic("{}"));
        assertEquals(7, RequestUtils.parsePushVideo("{\"id\":7,\"url\":\"http://media.example/anim/7.mp4\"}").id);
        WebItem web = RequestUtils.parsePushArtical("{\"url\":\"http://web.example/a\",\"title\":\"t\"}");
        assertEquals("http://web.example/a", web.url);
        assertNull(RequestUtils.parsePushArtical("not json"));

        // An empty answer string still gives a VideoResponse, with an empty list rather than null.
        assertTrue(RequestUtils.parseAnimJson("").videoList.isEmpty());
        assertTrue(RequestUtils.parsePicJson("{\"success\":\"fail\"}").funnyPicList.isEmpty());
        assertNull(RequestUtils.parseOneMessageContent("{\"success\":\"fail\"}"));
    }
}
