/*
 * Opens another user's About screen the way a user reaches it: from that user's profile, through
 * the About row of the right drawer. It then checks which detail rows show for the viewer's
 * relationship (local or friend). about reuses OtherUserTest's helpers and builds the About
 * activity from the Intent the profile started, so it gets the same extras. text reads the string
 * of one TextView inside a list row.
 */
package com.fenrino.gallery;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.profile.OtherUserProfile;
import com.fenrino.profile.OtherUserProfileImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Another user's About page: the fields their privacy allows, relations, mutual friends. */
public class OtherUserAboutTest extends GalleryTestBase {

    static OtherUserProfile about(String id, String section) throws Exception {
        OtherUserProfileImage profile = OtherUserTest.profile(id, section);
        OtherUserTest.drawer(profile, R.string.about);
        // getNextStartedActivity returns the Intent the drawer tap launched. Building the screen
        // from it keeps the friend id and section the profile passed on.
        return open(OtherUserProfile.class, shadowOf(profile).getNextStartedActivity());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aLocalUsersAboutPageWithRelationsAndMutualFriends() throws Exception {
        OtherUserProfile dana = about("10", "local");
        assertEquals(View.VISIBLE, dana.findViewById(R.id.interested_in_layout).getVisibility()); // everyone
        assertEquals(View.GONE, dana.findViewById(R.id.email_layout).getVisibility()); // friends only
        assertEquals(View.GONE, dana.findViewById(R.id.phone_layout).getVisibility());
        assertEquals(View.GONE, dana.findViewById(R.id.birthday_layout).getVisibility());

        // The first relation row holds Dana's only relation.
        View relation = row((RecyclerView) dana.findViewById(R.id.relation_recycler), 0);
        assertEquals("Sibling of", text(relation, R.id.relation));
        assertEquals("Cleo Park", text(relation, R.id.name));

        RecyclerView mutual = (RecyclerView) dana.findViewById(R.id.mutual_friends_recycler);
        assertEquals(1, mutual.getAdapter().getItemCount());
        View cleo = row(mutual, 0);
        assertEquals("Cleo Park", text(cleo, R.id.name));
        // Tapping a mutual friend's row opens their profile. The id and section in the extras come
        // from that row, not from the page being viewed.
        cleo.performClick();
        Intent next = shadowOf(dana).getNextStartedActivity();
        assertEquals(OtherUserProfileImage.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("friend_id"));
        assertEquals("friend", next.getStringExtra("section"));
    }

    @Test
    public void aFriendSeesFriendsOnlyFieldsButNotHidden() throws Exception {
        OtherUserProfile cleo = about("9", "friend");
        assertEquals(View.VISIBLE, cleo.findViewById(R.id.work_layout).getVisibility()); // occupation F
        assertEquals("Metro Transit", ((TextView) cleo.findViewById(R.id.work_auto)).getText().toString());
        assertEquals(View.GONE, cleo.findViewById(R.id.email_layout).getVisibility()); // email N
        // Seen as a friend, the profile shows no mutual-friends block at all.
        assertEquals(View.GONE, cleo.findViewById(R.id.mutual_friend_layout).getVisibility());
    }
}
