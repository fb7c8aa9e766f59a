/*
 * Checks the shared helpers beneath the screens under Robolectric. It covers Common's JSON request
 * body, MD5 and number formats, the user stored through SPUtils, the collection list's row
 * binding, ID card checks and TimeTool's display time. Each test calls a helper directly with
 * fixed input and compares exact output, so any change to a format or rule fails an assertEquals.
 */
package com.alremex.adwarego.tools;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alremex.adwarego.adapter.CollectionVideoAdapter;
import com.alremex.adwarego.adapter.CollectionVideoHolder;
import com.alremex.adwarego.entity.MineVideoInfo;

import com.alremex.adwarego.entity.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the shared helpers that the screens' requests and checks rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlumbingRulesTest {

    @Test
    public void createJsonDataSendsEveryPairAsTextAndKeepsNullValues() throws Exception {
        // Each String[] is one key/value pair. The value "0" comes back as the string "0", not a
        // number, and a null value still creates its key, holding JSON null.
        JSONObject json = new JSONObject(Common.CreateJsonData(
                new String[]{"page", "0"}, new String[]{"nickName", "小明"}, new String[]{"activityId", null}));
        assertEquals("0", json.get("page"));
        assertEquals("小明", json.getString("nickName"));
        assertTrue(json.has("activityId") && json.isNull("activityId"));
        // With no pairs at all the body is an empty object.
        assertEquals("{}", Common.CreateJsonData());
    }

    @Test
    public void storedUserIsReadBackAndBadTextGivesNoUser() {
        Application context = RuntimeEnvironment.getApplication();
        // Stored as JSON text under UserInfo.SP_KEY; with a numeric followNum it parses and the id
        // is read back.
        SPUtils.put(context, UserInfo.SP_KEY, "{\"userId\":\"7\",\"followNum\":3}");
        assertEquals("7", UserInfo.getUserId(context));
        // A non-numeric followNum makes the whole stored user unreadable, so getUserInfo gives
        // null rather than a partly filled user.
        SPUtils.put(context, UserInfo.SP_KEY, "{\"userId\":\"7\",\"followNum\":\"many\"}");
        assertNull(UserInfo.getUserInfo(context));
        SPUtils.remove(context, UserInfo.SP_KEY);
        // Once the key is removed no user is found, so the id is null.
        assertNull(UserInfo.getUserId(context));
        // A key never written returns the default passed in, here true.
        assertTrue(SPUtils.get(context, "sp_danmaku", true));
    }

    @Test
    public void aRecycledCollectionRowDropsTheActivityTitleItShowed() {
        MineVideoInfo withTitle = new MineVideoInfo();
        withTitle.activityTitle = "春游";
        // Two items, the first with an activity title and the second without. One holder is bound
        // to both in turn, as a recycled row would be.
        CollectionVideoAdapter adapter = new CollectionVideoAdapter(Arrays.asList(withTitle, new MineVideoInfo()));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        CollectionVideoHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("活动:春游", holder.txt_activity_title.getText().toString());
        // Binding the untitled item must clear the label; if the binder set the text only when a
        // title exists, the row would still show the first item's title.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", holder.txt_activity_title.getText().toString());
    }

    @Test
    public void passwordsAreSentAsLowerCaseMd5() {
        // The digest is expected as 32 lowercase hex digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Common.MD5("123456"));
    }

    @Test
    public void idCardNeedsItsCheckCharacterAndARealBirthDate() {
        // The eighteenth character is the check character, and both upper and lower case X are
        // accepted.
        assertTrue(IDCardUtil.isIDCard("11010519491231002X"));
        assertTrue(IDCardUtil.isIDCard("11010519491231002x"));
        // The same number with a different final character fails the check.
        assertFalse(IDCardUtil.isIDCard("110105194912310021"));
        // The birth date digits read 1949-02-31, a day that does not exist, so the number is
        // refused.
        assertFalse(IDCardUtil.isIDCard("110105194902310028"));
        // A number cut short is refused.
        assertFalse(IDCardUtil.isIDCard("1101051949"));
    }

    @Test
    public void countsAndMoneyAreShownInTheirDisplayForms() {
        // Counts under ten thousand are shown whole, while 12345 becomes 1.2 in units of 万, with
        // one decimal.
        assertEquals("9999", Common.formatInteger(9999));
        assertEquals("1.2万", Common.formatInteger(12345));
        // formatDouble gives 5 as two decimals, while formatDoubleNotNull shows 5000.0 without a
        // fraction.
        assertEquals("5.00", Common.formatDouble(5));
        assertEquals("5000", Common.formatDoubleNotNull(5000.0));
    }

    @Test
    public void displayTimeIsRelativeAndUnparsableTextIsKept() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The extra second keeps the age past five full minutes while the test runs, so the result
        // is 5分钟前 and not a boundary case.
        String fiveMinutesAgo = format.format(new Date(System.currentTimeMillis() - 5 * 60 * 1000 - 1000));
        assertEquals("5分钟前", TimeTool.formatDisplayTime(fiveMinutesAgo, null));
        // An older time is shown as its date only.
        assertEquals("2019-03-04", TimeTool.formatDisplayTime("2019-03-04 08:00:00", null));
        // Text that does not parse as a date is returned unchanged.
        assertEquals("明天", TimeTool.formatDisplayTime("明天", null));
    }
}
