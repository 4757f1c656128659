/*
 * Robolectric tests of the review screen for an item and for a venue. They cover rating by touch,
 * commenting, liking and disliking others' reviews, editing and deleting one's own, and the rule
 * that only buyers see the review form. Each test reaches the screen as the app does, from an item
 * page or a venue profile. The item page and its for-result intent are kept in fields so a result
 * can be returned to it. rate and comment act on the form and wait for the backend, and annsReview
 * then reads the stored review back by kind.
 */
package com.fenrino.shop;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.cart.ItemProfileDetails;
import com.fenrino.cart.Review;
import com.fenrino.ratingBar.BaseRatingBar;
import com.fenrino.venueProfilePhase3.VenueProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.fenrino.shop.ItemTest.row;
import static com.fenrino.shop.ItemTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Item reviews: rate, comment, like, edit, delete; the same for a venue. */
public class ReviewTest extends AppTest {

    /** Taps the star bar at its n-th star, as a finger would. */
    static void rate(Review review, int stars) throws Exception {
        // the form's bar (the rows have bars of the same id)
        BaseRatingBar bar = (BaseRatingBar) review.findViewById(R.id.addReviewLayout).findViewById(R.id.ratingBar);
        // A fixed 500 by 60 pixel layout gives the bar a known width to aim the touch at.
        bar.measure(0, 0);
        bar.layout(0, 0, 500, 60);
        // Aims at the middle of the n-th of five equal cells inside the padding. With no padding,
        // 5 stars gives 500 × 4.5 / 5 = 450, and 1 star gives 50.
        float x = bar.getPaddingLeft() + (500 - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / 5;
        long t = SystemClock.uptimeMillis();
        // A down event, then an up event 50 ms later at the same point, forms a tap. A y of 30 is
        // the bar's vertical middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 30, 0));
        // The rating is sent to the backend, so the test waits before reading the stored points.
        waitForTasks();
    }

    static void comment(Review review, String text) throws Exception {
        ((EditText) review.findViewById(R.id.messageBox)).setText(text);
        // Send submits the box's text as the comment, and the wait lets that request complete.
        review.findViewById(R.id.sendText).performClick();
        waitForTasks();
    }


    JSONObject annsReview(String kind) {
        // Returns the test user's first review of the given kind, item or venue, or null when
        // there is none.
        for (JSONObject r : backend.where("reviews", "user_id", "7")) if (r.optString("kind").equals(kind)) return r;
        return null;
    }

    /**
     * Kept so that a test can later deliver the Review screen's result back to this same item
     * page.
     */
    ItemProfileDetails item;
    Intent reviews;

    /** The item page, then its reviews (by "all reviews", or "be the first" when there are none). */
    Review openItemReviews(String itemId, String venueId) throws Exception {
        item = ItemTest.openItem(itemId, venueId);
        // The item page shows either the all-reviews link or the be-first link, depending on
        // whether reviews exist, and whichever one is visible is clicked.
        boolean any = item.findViewById(R.id.allReviews).getVisibility() == View.VISIBLE;
        item.findViewById(any ? R.id.allReviews : R.id.beFirstReview).performClick();
        // Both links start Review for a result, so its intent comes from the for-result queue.
        reviews = shadowOf(item).getNextStartedActivityForResult().intent;
        Review review = Robolectric.buildActivity(Review.class, reviews).setup().get();
        waitForTasks();
        return review;
    }

    @Test
    public void buyerRatesCommentsLikesEditsAndDeletes() throws Exception {
        // Ann bought the bourbon (504): its page leads to the reviews
        Review review = openItemReviews("504", "23");
        assertEquals("All reviews (1)", text(item, R.id.allReviews));
        assertEquals(View.VISIBLE, review.findViewById(R.id.addReviewLayout).getVisibility());
        // Before rating, the one existing review is the four-star one: 1 of 1 is 100%.
        assertEquals("1 (100%)", text(review, R.id.review4));

        rate(review, 5);
        // Rating alone creates the review with points 5.00, before any comment, and opens the
        // comment box.
        assertEquals("5.00", annsReview("item").getString("points"));
        assertEquals(View.VISIBLE, review.findViewById(R.id.commentLayout).getVisibility());
        comment(review, "Worth the wait.");
        assertEquals("Worth the wait.", annsReview("item").getString("comment"));
        // With the new review, the five-star line reads 1 of 2, which is 50%.
        assertEquals("1 (50%)", text(review, R.id.review5));

        // Cleo's review (row 0), which Ann liked: like again takes it back, dislike votes down
        row(review, R.id.recyclerView, 0).findViewById(R.id.likeCountLayout).performClick();
        waitForTasks();
        // Liking a review this user had already liked withdraws the like, leaving the likes array
        // empty.
        assertEquals(0, backend.first("reviews", "review_id", "851").getJSONArray("likes").length());
        row(review, R.id.recyclerView, 0).findViewById(R.id.disLikeCountLayout).performClick();
        waitForTasks();
        // A dislike is stored in the same likes array with type unlike.
        assertEquals("unlike", backend.first("reviews", "review_id", "851").getJSONArray("likes").getJSONObject(0).getString("type"));
        assertEquals("1", text(row(review, R.id.recyclerView, 0), R.id.disLikeCount));

        // edit her own (row 1): new stars keep the comment and open it for change
        row(review, R.id.recyclerView, 1).findViewById(R.id.deleteComment).performClick();
        // The edit icon puts the user's review back into the form. Rating again keeps the old
        // comment in the box so it can be changed.
        rate(review, 3);
        assertEquals("3.00", annsReview("item").getString("points"));
        assertEquals("Worth the wait.", ((EditText) review.findViewById(R.id.messageBox)).getText().toString());
        comment(review, "Good, not great.");
        assertEquals("Good, not great.", annsReview("item").getString("comment"));

        // delete it: the edit icon turns to the trash, which asks first
        row(review, R.id.recyclerView, 1).findViewById(R.id.deleteComment).performClick();
        // The first tap turned the edit icon into a trash icon. This second tap asks for
        // confirmation, and Yes deletes the review.
        row(review, R.id.recyclerView, 1).findViewById(R.id.deleteComment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        assertNull(annsReview("item"));
        // Only the other review remains in the list.
        assertEquals(1, ((RecyclerView) review.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // back on the item page, which reloads: its one image is shown once
        review.onBackPressed();
        // Hands the Review screen's result code back to the item page with no data, as its back
        // press left it.
        shadowOf(item).receiveResult(reviews, shadowOf(review).getResultCode(), null);
        waitForTasks();
        // After the reload the pager still holds one page, so reloading does not add the image a
        // second time.
        assertEquals(1, ((ViewPager) item.findViewById(R.id.imageViewPager)).getAdapter().getCount());
    }

    @Test
    public void venueReviewIsLikedEditedAndDeleted() throws Exception {
        ItemTest.logInAnn();
        VenueProfile venue = Robolectric.buildActivity(VenueProfile.class,
                new Intent(RuntimeEnvironment.getApplication(), VenueProfile.class).putExtra("venue_id", "21")).setup().get();
        waitForTasks();
        venue.findViewById(R.id.reviewTextView).performClick();
        Review review = Robolectric.buildActivity(Review.class, shadowOf(venue).getNextStartedActivity()).setup().get();
        waitForTasks();
        // Row 1 is the user's own seeded venue review, and row 0 is the other user's.
        assertEquals("Busy on Fridays.", text(row(review, R.id.recyclerView, 1), R.id.review));

        // Cleo's (row 0) liked
        row(review, R.id.recyclerView, 0).findViewById(R.id.likeCountLayout).performClick();
        waitForTasks();
        assertEquals("like", backend.first("reviews", "review_id", "852").getJSONArray("likes").getJSONObject(0).getString("type"));
        // Liking a review not yet liked adds one entry of type like and shows a count of 1.
        assertEquals("1", text(row(review, R.id.recyclerView, 0), R.id.likeCount));

        // Ann's own (row 1): 3 -> 4 stars, the comment kept and open for change
        row(review, R.id.recyclerView, 1).findViewById(R.id.deleteComment).performClick();
        rate(review, 4);
        assertEquals("4.00", annsReview("venue").getString("points"));
        comment(review, "Busy, but worth it.");
        assertEquals("Busy, but worth it.", annsReview("venue").getString("comment"));

        row(review, R.id.recyclerView, 1).findViewById(R.id.deleteComment).performClick();
        // Two taps, as for the item review: the first turns edit into trash, and the second opens
        // the confirm dialog.
        row(review, R.id.recyclerView, 1).findViewById(R.id.deleteComment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        assertNull(annsReview("venue"));
        // The last request's path, cut after its final slash, must name the venue delete call
        // rather than an item one.
        assertEquals("deleteVenueReview", backend.received.get(backend.received.size() - 1).path.replaceAll(".*/", ""));
    }

    @Test
    public void onlyBuyersReview() throws Exception {
        Review review = openItemReviews("503", "22");
        assertEquals(View.VISIBLE, review.findViewById(R.id.contactSeller).getVisibility());
        // The user has not bought item 503, so only contact-seller shows and the review form stays
        // hidden.
        assertEquals(View.GONE, review.findViewById(R.id.addReviewLayout).getVisibility());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        Review review = openItemReviews("504", "23");
        rate(review, 5);
        // Requests are counted after the rating, so only the blank comment's send is measured.
        int requests = backend.received.size();
        comment(review, "   ");
        assertEquals(review.getString(R.string.errorReview), ItemTest.alertMessage());
        assertEquals(requests, backend.received.size());
        // A comment of only spaces is refused with an error, and the stored comment stays empty.
        assertEquals("", annsReview("item").getString("comment"));
    }
}
