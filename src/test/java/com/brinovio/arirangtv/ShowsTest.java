/*
 * Opens the shows section and checks the program list for three categories served by the local
 * server. Each list row holds two programs, left and right, and its visible texts read name then
 * schedule. A click on a cell must start ProgramActivity with the program's title and detail URL.
 * Switching to a category with no programs must empty the list instead of keeping the previous
 * category's rows.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.arirangtv.program.ProgramActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shows list a category's programs two per row; a program opens ProgramActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShowsTest {

    /**
     * Only the end of the URL is compared, because the server builds its links from the request's
     * host and port, and the port is picked at run time.
     */
    private static void assertOpens(BrinovioTVActivity main, View cell, String title, String code) {
        cell.performClick();
        Intent program = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), program.getComponent().getClassName());
        assertEquals(title, program.getStringExtra("program_title"));
        assertTrue(program.getStringExtra("program_url").endsWith("Show_Detail.asp?Prog_Code=" + code));
    }

    @Test
    public void categoryProgramsOpenTheirProgram() throws Exception {
        BrinovioTVActivity main = TestSupport.startApp();
        // Opens the shows section through the drawer callback and waits until the fragment tagged
        // ShowListFragment has a view.
        View shows = TestSupport.openSection(main, 300, 0, "ShowListFragment");
        ListView list = (ListView) shows.findViewById(R.id.lv_list);
        // Two programs fill exactly one row, so a child count of 1 means the load has reached the
        // list.
        TestSupport.waitFor("the Drama programs", () -> list.getChildCount() == 1);

        assertEquals("Drama", ((TextView) shows.findViewById(R.id.tv_category_name)).getText().toString());
        List<String> texts = TestSupport.texts(list);
        assertEquals(List.of("Harbor Lights", "Mon-Tue 21:00", "The Quiet Orchard", "Wed-Thu 21:00"), texts);
        // The left cell of row 0 holds the first program, Harbor Lights with code P001.
        assertOpens(main, list.getChildAt(0).findViewById(R.id.llLeft), "Harbor Lights", "P001");

        shows.findViewById(R.id.rl_sections).performClick();
        ((ViewGroup) shows.findViewById(R.id.ll_sections_list)).getChildAt(1).performClick();
        // The category name changes as soon as the section is picked, but the programs arrive
        // later, so the next wait checks the list's contents.
        assertEquals("Entertainment", ((TextView) shows.findViewById(R.id.tv_category_name)).getText().toString());
        TestSupport.waitFor("the Entertainment programs", () -> TestSupport.texts(list).contains("Stage Lights Live"));
        assertEquals(List.of("Weekend Kitchen", "Sat 18:00", "Stage Lights Live", "Fri 20:00"), TestSupport.texts(list));
        // The right cell of row 0 holds the second program, Stage Lights Live with code P004.
        assertOpens(main, list.getChildAt(0).findViewById(R.id.llRight), "Stage Lights Live", "P004");

        // A category with no programs yet shows none, not the previous category's.
        shows.findViewById(R.id.rl_sections).performClick();
        ((ViewGroup) shows.findViewById(R.id.ll_sections_list)).getChildAt(2).performClick();
        assertEquals("Documentary", ((TextView) shows.findViewById(R.id.tv_category_name)).getText().toString());
        // This waits on the adapter's count rather than the child count, because an empty adapter
        // shows no rows at all and the check must not depend on old rows.
        TestSupport.waitFor("the empty category", () -> list.getAdapter().getCount() == 0);
    }
}
