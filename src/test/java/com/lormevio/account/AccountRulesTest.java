package com.lormevio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.adapter.CitySearchAdapter;
import com.lormevio.adapter.ForumCommentedAdapter;
import com.lormevio.adapter.GjjHistoryAdapter;
import com.lormevio.data.ForumMinePostCommentedInfo;
import com.lormevio.data.GjjHisData;
import com.lormevio.data.GjjLocData;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportOrgs;
import com.lormevio.fundcd.R;
import com.lormevio.funds.GjjCityBranchActivity;
import com.lormevio.funds.GjjOrgsChooseActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class AccountRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static <T> T call(Object target, String name, Class<?> type, Object arg) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name, type);
        method.setAccessible(true);
        return (T) method.invoke(target, arg);
    }

    private static SupportOrgs.GroupEntity group(String title, String... names) {
        SupportOrgs.GroupEntity group = new SupportOrgs.GroupEntity();
        group.sectiontitle = title;
        group.sectionorgs = new ArrayList<>();
        for (String name : names) {
            SupportOrgs.ListEntity org = new SupportOrgs.ListEntity();
            org.ccitycode = "c" + name;
            org.corgname = name;
            group.sectionorgs.add(org);
        }
        return group;
    }

    private static int[] colourRange(CharSequence text) {
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan span = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        return new int[]{spanned.getSpanStart(span), spanned.getSpanEnd(span)};
    }

    @Test
    public void orgsGetSortLettersAndBecomeCities() throws Exception {
        GjjOrgsChooseActivity activity = Robolectric.buildActivity(GjjOrgsChooseActivity.class).get();
        ArrayList<SupportOrgs.ListEntity> sorted = call(activity, "buildSortedList", List.class,
                Arrays.asList(group("热门", "成都"), group("beijing", "北京", "北京2")));
        assertEquals("#", sorted.get(0).getCsortletter());
        assertEquals("B", sorted.get(2).getCsortletter());
        sorted.add(1, null);
        ArrayList<SupportCity.ListEntity> cities = call(activity, "convertToCities", ArrayList.class, sorted);
        assertEquals(3, cities.size());
        assertEquals("c北京", cities.get(1).ccitycode);
        assertEquals("北京", cities.get(1).ccityname);
    }

    @Test
    public void searchMatchesAndHighlightsTheKeywordLiterally() {
        CitySearchAdapter adapter = new CitySearchAdapter(app, R.layout.list_simple_text_item);
        List<SupportCity.ListEntity> list = Arrays.asList(new SupportCity.ListEntity("1", "xa.b", 0),
                new SupportCity.ListEntity("2", "axb", 0), null, new SupportCity.ListEntity("3", "A.B", 0));
        adapter.filterCities(list, "a.");
        assertEquals(1, adapter.getCount());
        TextView row = adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.tv_simple_text_item);
        assertEquals("[1, 3]", Arrays.toString(colourRange(row.getText())));
        adapter.filterCities(list, "");
        assertEquals(1, adapter.getCount());
    }

    private static GjjHisData record(String date, String title, String money) {
        GjjHisData data = new GjjHisData();
        data.item1 = date;
        data.item2 = title;
        data.item3 = money;
        return data;
    }

    private String row(GjjHistoryAdapter adapter, int child) {
        View view = adapter.getChildView(0, child, false, null, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.item_time)).getText() + "|" + ((TextView) view.findViewById(R.id.item_title)).getText()
                + "|" + ((TextView) view.findViewById(R.id.item_money)).getText();
    }

    @Test
    public void historyRowsFormatDatesAndYuan() {
        LinkedHashMap<String, ArrayList<GjjHisData>> data = new LinkedHashMap<>();
        data.put("2024年", new ArrayList<>(Arrays.asList(record("2024年03月05日", "汇缴", "1元00元"),
                record("20240305", "3000元", ""), record("202403", "3000", null), record("2024-03", null, "5"))));
        GjjHistoryAdapter fund = new GjjHistoryAdapter(app, 0);
        fund.setData(data);
        assertEquals("03月05日|汇缴|100元", row(fund, 0));
        assertEquals("03月05日|3000元|", row(fund, 1));
        assertEquals("24年03月|3000|", row(fund, 2));
        assertEquals("2024-03||5元", row(fund, 3));
        GjjHistoryAdapter social = new GjjHistoryAdapter(app, 1);
        social.setData(data);
        assertEquals("03月05日|3000元|", row(social, 1));
        assertEquals("24年03月|3000元|", row(social, 2));
    }

    @Test
    public void branchParsingStopsAtABadElement() throws Exception {
        GjjCityBranchActivity activity = Robolectric.buildActivity(GjjCityBranchActivity.class).get();
        List<GjjLocData> branches = call(activity, "parseBranches", JSONArray.class,
                new JSONArray("[{\"cname\":\"一\"},{\"cname\":\"二\"},\"bad\",{\"cname\":\"三\"}]"));
        assertEquals(2, branches.size());
        assertEquals("二", branches.get(1).cname);
    }

    private CharSequence origin(int type, String content) {
        ForumMinePostCommentedInfo item = new ForumMinePostCommentedInfo();
        item.commentType = type;
        item.originContent = content;
        item.originAuthorName = "张三";
        ForumCommentedAdapter adapter = new ForumCommentedAdapter(app, R.layout.list_forum_comment_item);
        adapter.setItems(Arrays.asList(item));
        TextView view = adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.tv_origin_message);
        return view.getVisibility() == View.VISIBLE ? view.getText() : null;
    }

    @Test
    public void originTextColoursOnlyItsPrefix() {
        assertEquals("原文：好文", origin(0, "好文").toString());
        assertEquals("[0, 3]", Arrays.toString(colourRange(origin(0, "好文"))));
        assertEquals("@张三\n好文", origin(1, "好文").toString());
        assertEquals("[0, 3]", Arrays.toString(colourRange(origin(1, "好文"))));
        assertEquals("", origin(2, "好文").toString());
        assertNull(origin(0, ""));
    }
}
