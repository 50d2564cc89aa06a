/*
 * Tests user search. From a comment box, typing "@" opens the search screen, which lists all users
 * and narrows them by the typed text. Picking a user closes the screen and adds "@name " to the
 * comment. names sorts the listed names, so the checks do not depend on list order.
 */
package com.nordalin.asmr.account;

import android.content.Intent;

import com.avos.avoscloud.AVStatus;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.DynamicCommentActivity;
import com.nordalin.asmr.activity.UserSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserSearchTest extends AccountTestBase {

    /** The names listed, in alphabetical order (users saved in the same instant have no fixed order). */
    private static String names(UserSearchActivity search) {
        // Splits the list's shown text into lines, one per listed name.
        String[] names = visibleText(search.findViewById(R.id.rv_search_user)).split("\n");
        Arrays.sort(names);
        return String.join(" ", names);
    }

    private static void search(UserSearchActivity search, String text, String names) {
        type(search, R.id.et_search, text);
        waitUntil(() -> names.equals(names(search)));
    }

    @Test
    public void mentionAUserPickedByNameInACommentBox() throws Exception {
        for (String name : new String[]{"bob", "boris", "alice"}) {
            signUp(name, 0);
        }
        AVStatus status = AVStatus.createStatusWithData(Collections.<String, Object>singletonMap("text", "good night"));
        status.send();
        // The comment screen is given the sent status through the statusObject extra and an empty
        // statusCountId.
        Intent intent = new Intent().putExtra("statusObject", status).putExtra("statusCountId", "");
        DynamicCommentActivity comment = Robolectric.buildActivity(DynamicCommentActivity.class, intent).setup().get();

        // Ending the text with "@" opens the search screen.
        type(comment, R.id.et_comment, "nice @");
        UserSearchActivity search = next(comment, UserSearchActivity.class);
        waitUntil(() -> names(search).equals("alice bob boris"));
        search(search, "bo", "bob boris");
        tap(search.findViewById(R.id.rv_search_user), "bob");

        assertTrue(search.isFinishing());
        assertEquals("nice @bob ", text(comment, R.id.et_comment));
    }

    @Test
    public void aSearchWithNoMatchEmptiesTheList() throws Exception {
        signUp("bob", 0);
        UserSearchActivity search = Robolectric.setupActivity(UserSearchActivity.class);
        waitUntil(() -> names(search).equals("bob"));
        // With no match the shown text is empty: splitting it gives one empty string, and joining
        // that gives "", as expected.
        search(search, "zz", "");
    }
}
