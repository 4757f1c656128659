/*
 * Adds a relationship from the edit-profile screen through two nested pickers, then deletes it. A
 * second test shows that a pending friend is refused. Each picker is opened with openForResult,
 * which returns the screen and exposes its request through a one-element array; giveBack later
 * returns each finished screen's result to the screen that opened it. The checks cover the stored
 * relations row, the request sent on delete, and the relation list, whose last row is the add
 * footer.
 */
package com.fenrino.gallery;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.profile.AddRelationFriend;
import com.fenrino.profile.EditProfileNew;
import com.fenrino.profile.SelectRelation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Relationships on my profile: add one (pick a friend, pick a relation), delete it. */
public class RelationsTest extends GalleryTestBase {

    @Test
    public void addAndDeleteARelationship() throws Exception {
        logInAnn();
        EditProfileNew edit = open(EditProfileNew.class, new Intent(RuntimeEnvironment.getApplication(), EditProfileNew.class));
        RecyclerView relations = (RecyclerView) edit.findViewById(R.id.relation_recycler);
        assertEquals(1, relations.getAdapter().getItemCount()); // only the "add" footer
        // Tapping the add footer starts the friend picker.
        row(relations, 0).performClick();

        // Used as an out slot: toFriends[0] is read later and passed to giveBack together with the
        // finished picker.
        ShadowActivity.IntentForResult[] toFriends = new ShadowActivity.IntentForResult[1];
        AddRelationFriend friends = openForResult(edit, AddRelationFriend.class, toFriends);
        ListView friendRows = (ListView) friends.findViewById(R.id.frndz_listing);
        // populateItems makes the ListView create its child views, so getChildAt returns rows and
        // not null.
        shadowOf(friendRows).populateItems();
        assertEquals(1, friendRows.getCount()); // Cleo, Ann's one accepted friend
        assertEquals("Cleo Park", ((TextView) friendRows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        friendRows.getChildAt(0).performClick();

        ShadowActivity.IntentForResult[] toOptions = new ShadowActivity.IntentForResult[1];
        SelectRelation options = openForResult(friends, SelectRelation.class, toOptions);
        ListView optionRows = (ListView) options.findViewById(R.id.frndz_listing);
        shadowOf(optionRows).populateItems();
        // The second option is stored below as id_relation 2 and shown as "Married to".
        optionRows.getChildAt(1).performClick();
        assertEquals("Assign Cleo Park as Married to?", answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(options.isFinishing());
        // Results go back innermost first: the relation picker to the friend picker, then the
        // friend picker to the edit screen. The friend picker is finishing only after it has
        // received the option's result.
        giveBack(friends, toOptions[0], options);
        assertTrue(friends.isFinishing());
        giveBack(edit, toFriends[0], friends);

        JSONObject stored = backend.first("relations", "user_id", "7");
        assertEquals("9", stored.getString("friend_id"));
        assertEquals("2", stored.getString("id_relation"));
        assertEquals("pending", stored.getString("is_confirmed"));
        assertEquals(2, relations.getAdapter().getItemCount());
        // The new relation is listed first; the add footer moves to index 1.
        assertEquals("Married to (pending)", ((TextView) row(relations, 0).findViewById(R.id.relation)).getText().toString());

        row(relations, 0).findViewById(R.id.delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The delete request sent to the backend names the friend by id_friend.
        assertEquals("9", backend.received.get(backend.received.size() - 1).get("id_friend"));
        assertTrue(backend.where("relations", "user_id", "7").isEmpty());
        // Only the add footer is left.
        assertEquals(1, relations.getAdapter().getItemCount());
    }

    @Test
    public void onlyAFriendCanBeGivenARelation() throws Exception {
        logInAnn();
        // Dana's friendship with Ann is still pending: the stand-in refuses, the picker stays open
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectRelation.class)
                .putExtra("relationUserId", "10").putExtra("relationUserName", "Dana Cruz")
                .putExtra("relationOptions", backend.array(backend.table("relation_options")).toString());
        SelectRelation options = open(SelectRelation.class, intent);
        ListView optionRows = (ListView) options.findViewById(R.id.frndz_listing);
        shadowOf(optionRows).populateItems();
        optionRows.getChildAt(0).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("You can only add a relationship with a friend.", answer(AlertDialog.BUTTON_POSITIVE));
        // After the refusal the picker stays open, and no relations row is stored.
        assertTrue(!options.isFinishing());
        assertTrue(backend.where("relations", "user_id", "7").isEmpty());
    }
}
