/*
 * Tests the saved tab. Three items are saved through DetailActivity's save icon, then the tab is
 * opened from the drawer. The list shows them newest first, two per row, and tapping a cell opens
 * its detail. Tapping a saved icon only switches the mark on screen; unmarked items are removed
 * when the tab is left and opened again. showSaved lays the list out at a fixed size so that
 * shown() can read its rows as child views.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.arirangtv.common.DetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Items saved from Detail are listed two per row; unmarked ones go when the tab is left. */
@RunWith(RobolectricTestRunner.class)
public class SavedTest {

    /**
     * The save icon is tapped only once the title has text, meaning the item has loaded.
     */
    private static void saveFromDetail(int type, String url) {
        Intent intent = new Intent().putExtra("detail_type", type).putExtra("detail_url", url);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.tv_detail_title);
        TestSupport.waitFor("the detail", () -> title.getText().length() > 0);
        detail.findViewById(R.id.iv_detail_save).performClick();
    }

    private static ListView showSaved(BrinovioTVActivity main) {
        // Idling the main looper lets the fragment for section 500 attach before it is looked up
        // by its "SavedFragment" tag.
        main.onNavigationDrawerItemSelected(500, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("SavedFragment")
                .getView().findViewById(R.id.lv_list);
        // Without a measure and layout pass the ListView has no child rows to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    /** Titles of the shown items, row by row, left before right; the footer's texts come last. */
    private static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.addAll(TestSupport.texts(list.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Returns the drawable resource the icon was created from, which tells the on and off marks
     * apart.
     */
    private static int icon(View icon) {
        return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savedItemsListTwoPerRowAndUnmarkedOnesGoWhenTheTabIsLeft() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        String api = TestSupport.standIn().gatewayUrl().replace("/api/gateurl_tv_pad.xml", "/API/");
        saveFromDetail(1, api + "News/News_Detail.asp?Key=N1001");
        saveFromDetail(2, api + "TV/VOD_Detail.asp?Key=V0101");
        saveFromDetail(1, api + "News/News_Detail.asp?Key=N1005");

        ListView list = showSaved(main);
        // Saved in the order N1001, V0101, N1005, so newest first is N1005 and V0101 in row 0,
        // then N1001 alone in row 1.
        assertEquals(List.of("National museum reopens its ceramics gallery", "2026-11-26 10:05",
                "Harbor Lights Episode 1", "2026-11-02",
                "Parliament opens winter session with budget debate", "2026-11-24 09:10"),
                shown(list));
        // The empty right cell of the last row is hidden but still takes its space.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.llRight).getVisibility());

        list.getChildAt(0).findViewById(R.id.llRight).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("detail_type", 0));
        assertEquals(api + "TV/VOD_Detail.asp?Key=V0101", open.getStringExtra("detail_url"));

        // Unmark the video and the last news, mark the news again: only the video goes.
        View videoIcon = list.getChildAt(0).findViewById(R.id.iv_saved_icon1);
        View lastIcon = list.getChildAt(1).findViewById(R.id.iv_saved_icon);
        assertEquals(R.drawable.icon_saved_on, icon(videoIcon));
        videoIcon.performClick();
        lastIcon.performClick();
        assertEquals(R.drawable.icon_saved, icon(videoIcon));
        lastIcon.performClick();
        assertEquals(R.drawable.icon_saved_on, icon(lastIcon));
        // All three items are still listed right after the taps; nothing goes until the tab is
        // left.
        assertEquals(6, shown(list).size());

        // After leaving for section 100 and coming back, only the video is gone, because the news
        // item was marked again.
        main.onNavigationDrawerItemSelected(100, 0);
        list = showSaved(main);
        assertEquals(List.of("National museum reopens its ceramics gallery", "2026-11-26 10:05",
                "Parliament opens winter session with budget debate", "2026-11-24 09:10"),
                shown(list));

        // Both remaining items are unmarked, so the list opened again shows only the empty
        // message.
        list.getChildAt(0).findViewById(R.id.iv_saved_icon).performClick();
        list.getChildAt(0).findViewById(R.id.iv_saved_icon1).performClick();
        main.onNavigationDrawerItemSelected(300, 0);
        list = showSaved(main);
        assertEquals(List.of(main.getString(R.string.saved_empty)), shown(list));
    }
}
