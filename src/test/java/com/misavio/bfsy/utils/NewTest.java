/*
 * Robolectric tests of New.parse and New.parseInfo. A banner answer in JSON is parsed into a
 * BFBanner, and NewBannerBeanList splits its entries into parallel lists of titles, jump types and
 * jump URLs. Input that is not JSON, or is empty, still gives a non-null object whose fields stay
 * unset.
 */
package com.misavio.bfsy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.misavio.bfsy.bean.BFBanner;
import com.misavio.bfsy.bean.NewBannerBeanList;
import com.misavio.bfsy.model.ErrorModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewTest {

    @Test
    public void parsesABannerAnswerIntoItsLists() {
        BFBanner banner = New.parse("{\"status\":1,\"data\":["
                + "{\"title\":\"新游\",\"title_pic\":\"http://img.example/1.png\",\"jump_type\":\"game\",\"jump_url\":\"12\"},"
                + "{\"title\":\"活动\",\"title_pic\":\"http://img.example/2.png\",\"jump_type\":\"h5\",\"jump_url\":\"http://h5.example/a\"}]}",
                BFBanner.class);
        assertEquals(1, banner.status);
        NewBannerBeanList list = new NewBannerBeanList(banner);
        assertEquals(Arrays.asList("新游", "活动"), list.nameList);
        assertEquals(Arrays.asList("game", "h5"), list.TypeList);
        assertEquals(Arrays.asList("12", "http://h5.example/a"), list.idList);
        // idList and webList both hold each jump_url in entry order, whatever its jump_type, so a
        // game number and a web address sit in the same list.
        assertEquals(list.idList, list.webList);
    }

    @Test
    public void aBrokenAnswerGivesAnEmptyObject() {
        BFBanner banner = New.parse("<html>502</html>", BFBanner.class);
        assertNotNull(banner);
        // With no data parsed, imgUrls stays null rather than becoming an empty list.
        assertNull(new NewBannerBeanList(banner).imgUrls);
        assertNull(New.parseInfo("", ErrorModel.class).error);
        assertEquals("密码错误", New.parseInfo("{\"error\":\"invalid_grant\",\"error_description\":\"密码错误\"}",
                ErrorModel.class).error_description);
    }
}
