/*
 * Tests the groups and contacts the core sends after sign-in. These are read from the static
 * JalsaNoMain.groupList and the main screen's contactsVector. One test taps a group row to make it
 * active. It then checks that presence changes, added groups and removed groups reach the lists.
 * Another recreates the screen and checks that state, contacts and groups survive. The last one
 * keeps the local database across a reset and checks that the core is refilled from it on the next
 * sign-in.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The groups and contacts the core sends, the active group, changes on the server and the DB refill. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private final AppRun run = new AppRun();

    @Before
    public void freshProcess() throws Exception {
        TestState.reset();
    }

    private JalsaNoMain signIn() {
        JalsaNoMain main = run.signIn("ana", "ana-1001");
        // Sign-in counts as done once all three groups are listed.
        assertTrue(AppRun.waitFor(() -> JalsaNoMain.groupList.size() == 3, 10000));
        return main;
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (RowData row : JalsaNoMain.groupList) names.add(row.getName());
        return names;
    }

    @Test
    public void groupsAfterSignInFollowTheServerAndATapMakesOneActive() {
        JalsaNoMain main = signIn();
        assertEquals(List.of("Dispatch", "Field Team", "Radio 1"), names());
        // needToShowGroupInBold gives 1 for the active group and 0 for the others; group 5001
        // starts active.
        assertEquals(1, main.needToShowGroupInBold(5001));

        RecyclerView list = main.findViewById(R.id.groupList);
        // The list gets a measure and layout pass so its rows exist as child views; getChildAt(1)
        // then finds the second row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Tapping the second row makes 5002 active in both the UI and the core, and takes 5001 out
        // of bold.
        list.getChildAt(1).findViewById(R.id.innerRelative).performClick();
        assertTrue(AppRun.waitFor(() -> main.needToShowGroupInBold(5002) == 1, 5000));
        assertEquals(5002L, mtcore.Core.activeGroupId());
        assertEquals(0, main.needToShowGroupInBold(5001));

        mtcore.Core.setPresence(1002, MTConstants.EUserState_DND);
        // A presence change at the core must reach the matching contact in contactsVector.
        assertTrue(AppRun.waitFor(() -> main.contactsVector.stream().anyMatch(c -> c.getID() == 1002 && c.getStatus() == MTConstants.EUserState_DND), 5000));

        // A group added at the core appears in groupList, and it is gone again after removal.
        mtcore.Core.addGroup(5005, "Convoy", 1, 1001, 1002);
        assertTrue(AppRun.waitFor(() -> names().contains("Convoy"), 5000));
        mtcore.Core.removeGroup(5005);
        assertTrue(AppRun.waitFor(() -> !names().contains("Convoy"), 5000));
    }

    @Test
    public void aScreenTurnedWhileSignedInShowsTheStateAndTheContacts() {
        signIn();
        // A turned screen must show the same state text and contacts in name order; groupList is
        // static and still holds three groups.
        JalsaNoMain turned = run.turn();
        assertEquals(turned.getString(R.string.UI_STATE_CONNECTED_ONLINE), turned.getStateText().toString());
        assertEquals(List.of("Beto Gil", "Carla Diaz", "Dario Paz", "Elena Soto"), turned.contactsVector.stream().map(RowData::getName).collect(java.util.stream.Collectors.toList()));
        assertEquals(3, JalsaNoMain.groupList.size());
    }

    @Test
    public void aRestartRefillsTheCoreFromTheDatabase() throws Exception {
        // keep_local_db keeps the database across TestState.reset, so the second sign-in can find
        // stored groups.
        RuntimeEnvironment.getApplication().getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("keep_local_db", true).commit();
        signIn();
        // On the first sign-in the database is empty, so the core is refilled with nothing.
        assertTrue(mtcore.Core.groupsFromDb().isEmpty());

        TestState.reset();
        signIn();
        assertEquals(3, mtcore.Core.groupsFromDb().size());
        assertTrue(mtcore.Core.groupsFromDb().containsValue("Radio 1"));
        // After the reset, the core is refilled with the three stored groups and three members of
        // group 5001.
        assertEquals(3, mtcore.Core.membersFromDb(5001).length);
    }
}
