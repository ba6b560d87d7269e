/*
 * Covers the first-run flow and two home features of MainActivity. A first start asks for the
 * welcome screen; each test builds it from that request, clicks accept or decline, and hands its
 * result code back with receiveResult, as the system would when it finishes. Accepting leaves home
 * open, declining finishes it, and a later start opens home with no welcome request. Feedback
 * sending and the home feed's failed load are checked as well.
 */
package nr.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import testhost.AppHost;
import nrapps.android.digitalcalculator.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        return AppHost.startFirstTime();
    }

    private static WelcomeScreenActivity openWelcome(Intent request) {
        // Confirms the request targets the welcome screen before building that activity from the
        // same intent, extras included.
        assertEquals(WelcomeScreenActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeScreenActivity.class, request).setup().get();
    }

    @Test
    public void firstStartShowsTermsAndPolicyOpensFromThem() {
        MainActivity main = start();
        WelcomeScreenActivity welcome = openWelcome(shadowOf(main).getNextStartedActivity());

        welcome.findViewById(R.id.policyText).performClick();
        Intent policyIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policyIntent.getComponent().getClassName());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, policyIntent).setup().get();
        // More than 100 characters rules out an empty or one-line text view.
        assertTrue(((TextView) policy.findViewById(R.id.policyText)).getText().length() > 100);
    }

    @Test
    public void acceptReachesHomeAndNextStartGoesStraightThere() {
        MainActivity main = start();
        Intent request = shadowOf(main).getNextStartedActivity();
        WelcomeScreenActivity welcome = openWelcome(request);

        welcome.findViewById(R.id.acceptButton).performClick();
        assertTrue(welcome.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(welcome).getResultCode(), null);
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.conversionList).isShown());

        MainActivity again = start();
        // Acceptance is remembered: a second start requests no welcome screen and the home lists
        // show at once.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.findViewById(R.id.kmapList).isShown());
    }

    @Test
    public void declineClosesTheApp() {
        MainActivity main = start();
        Intent request = shadowOf(main).getNextStartedActivity();
        WelcomeScreenActivity welcome = openWelcome(request);

        welcome.findViewById(R.id.declineButton).performClick();
        shadowOf(main).receiveResult(request, shadowOf(welcome).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackIsSentToTheDatabaseAndAnEmptyOneIsNot() {
        MainActivity main = start();
        View form = main.findViewById(R.id.feedbackFormSection);
        TextInputEditText input = form.findViewById(R.id.feedbackInput);

        // The empty submit comes first; the single stored entry checked below shows it was dropped
        // while the second one was sent.
        input.setText("");
        form.findViewById(R.id.submitButton).performClick();
        input.setText("Please add a BCD adder");
        form.findViewById(R.id.submitButton).performClick();

        List<String> sent = new ArrayList<>();
        // The listener refills the list from each snapshot, so it ends with the text of every
        // child under "Feedback" at the last change.
        FirebaseDatabase.getInstance().f("Feedback").b(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                sent.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    sent.add(child.child("text").getValue(String.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(1, sent.size());
        assertEquals("Please add a BCD adder", sent.get(0));
        // A sent feedback also clears the input field.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void homeFeedHidesItsShimmerWhenLoadingFails() throws Exception {
        MainActivity main = start();
        View shimmer = main.findViewById(R.id.progressBar);
        // The feed result can arrive late, so the loop polls: up to 100 rounds of a 50 ms sleep
        // plus an idle of the main looper, about 5 seconds, stopping as soon as the shimmer is no
        // longer visible.
        for (int i = 0; i < 100 && shimmer.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, shimmer.getVisibility());
        // With no adapter set, the feed shows nothing after the failure.
        assertNull(((RecyclerView) main.findViewById(R.id.feedList)).getAdapter());
    }
}
