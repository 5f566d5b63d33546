/*
 * Robolectric tests of the invite-friend and payment screens, run against the fake backend held by
 * the AppDriver rule. setUp takes the backend's UserState for this device's UUID, and tests assert
 * on it after the app's requests. openInvite launches the app on its first call only and keeps the
 * MainActivity in main for later calls. send, codeField and text read the latest dialog and the
 * payment_status view, so a code dialog must be open before send or codeField is used. Purchases
 * go through the replaceable static InAppBilling.store.
 */
package com.security.supervpn.payment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.backend.UserState;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.loadingfree.LoadingFreeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    @Rule
    public final AppDriver driver = new AppDriver();
    private UserState user;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Fields such as isvip, sreferer and friends on this record are read after each action to
        // see what the app sent.
        user = driver.backend.user(VPNApplication.getUUID());
    }

    @Test
    public void inviteScreenCopiesAndSharesTheOwnCodeAndTakesAFriendsCode() {
        Activity invite = openInvite();
        assertEquals(user.scode, text(invite, R.id.invite_friend_code));
        assertEquals("No friends invited yet", text(invite, R.id.invite_friend_list_invited_null));
        click(invite, R.id.invite_friend_code_layout);
        ClipboardManager clipboard = (ClipboardManager) driver.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.scode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());
        click(invite, R.id.invite_friend_send_code);
        Intent share = driver.shadowApp().getNextStartedActivity();
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must hold both the user's own code and the store listing for the app's
        // package.
        assertTrue(text, text.contains(user.scode) && text.contains("play.google.com/store/apps/details?id=com.security.supervpn"));
        click(invite, R.id.invite_friend_how_invites_work);
        driver.followTo(HowInvitesWork.class);

        // A second backend user supplies a valid code. Once it is sent, this user's sreferer must
        // equal it, and the friend's first friend entry must carry this device's detail string.
        UserState friend = driver.backend.user("friend");
        click(invite, R.id.invite_friend_enter_code);
        Activity payment = driver.followTo(PaymentActivity.class);
        codeField().setText(friend.scode);
        assertEquals("Your friend's code was accepted", send(payment));
        assertEquals(friend.scode, user.sreferer);
        assertEquals(VPNApplication.getDeviceDetail(), friend.friends.get(0).devicename);
        // The invite screen is reopened from the same main screen and must now show the accepted
        // code on its enter-code button.
        assertEquals("Friend's code: " + friend.scode, text(openInvite(), R.id.invite_friend_enter_code));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void invitedFriendsAreListedOrNoConnectionIsShown() {
        // The friend is added on the backend before the screen opens, so the loaded list shows one
        // row numbered #1 and hides the empty text.
        user.friends.add(new UserState.Friend("", "Pixel 9", 0));
        Activity invite = openInvite();
        View row = ((RecyclerView) invite.findViewById(R.id.invite_friend_list_invited)).getChildAt(0);
        assertEquals(View.GONE, invite.findViewById(R.id.invite_friend_list_invited_null).getVisibility());
        assertEquals("#1", ((TextView) row.findViewById(R.id.item_friend_invited_index)).getText().toString());
        assertEquals("Pixel 9", ((TextView) row.findViewById(R.id.item_friend_invited_detail)).getText().toString());

        // With the backend stopped, the reopened screen ends loading with the no-connection
        // message in the empty-list view.
        driver.backend.stop();
        assertEquals(invite.getString(R.string.network_no_connection), text(openInvite(), R.id.invite_friend_list_invited_null));
    }

    @Test
    public void codeGivenByTheIntentGoesOutWithTheUserDataAndTheAnswerShows() {
        // This action and the tag_sale_code extra make PaymentActivity open the code dialog
        // already filled in. Sending it must make the backend user VIP.
        Intent intent = new Intent("show_dialog_enter_code").putExtra("tag_sale_code", "VIP7");
        PaymentActivity payment = driver.launch(PaymentActivity.class, intent);
        assertEquals("VIP7", codeField().getText().toString());
        assertEquals("Code accepted: 7 VIP days", send(payment));
        assertEquals(1, user.isvip);
    }

    @Test
    public void emptyCodeIsNotSentAndAnUnknownOneShowsTheBackendsMessage() {
        PaymentActivity payment = driver.launch(PaymentActivity.class, new Intent());
        payment.findViewById(R.id.payment_enter_code).performClick();
        // A blank code never leaves the screen. The status is never set to Sending…, so send
        // returns at once with the empty status, and the field shows an error.
        codeField().setText(" ");
        assertEquals("", send(payment));
        assertEquals("Please type a code", codeField().getError().toString());
        // An unknown code does reach the backend, whose message is shown, and isvip stays 0.
        codeField().setText("NOPE");
        assertEquals("This code is not valid", send(payment));
        assertEquals(0, user.isvip);
    }

    @Test
    public void plansGoThroughTheStoreUnpaidOrPaid() {
        final PaymentActivity payment = driver.launch(PaymentActivity.class, new Intent());
        ViewGroup plans = payment.findViewById(R.id.payment_plans);
        assertEquals(7, plans.getChildCount());
        // With the default store, buying the plan in the second row does not complete, and the
        // status says so.
        plans.getChildAt(1).performClick();
        assertEquals("Payment was not completed", text(payment, R.id.payment_status));

        // The static store is replaced with one that answers RESULT_OK, so the same click goes on.
        // The status shows Sending… and then, once the purchase is consumed, You are VIP now.
        InAppBilling.store = new InAppBilling.Store() {
            @Override
            public int purchase(String sku, String itemType) {
                return InAppBilling.RESULT_OK;
            }
        };
        plans.getChildAt(1).performClick();
        assertEquals("Sending…", text(payment, R.id.payment_status));
        AppDriver.waitFor("the consumed purchase", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(payment, R.id.payment_status).equals("You are VIP now");
            }
        });
        assertEquals(1, user.isvip);
    }

    /** Opens Invite friends from the main screen's drawer; the first call launches the app. */
    private Activity openInvite() {
        // Only the first call launches the app. It waits until UserManager holds the user detail
        // before pressing the free-user button, and later calls reuse the cached main.
        if (main == null) {
            LoadingFreeActivity launcher = driver.launch(LoadingFreeActivity.class, new Intent());
            AppDriver.waitFor("the user data", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return VPNApplication.getInstance().getUserManager().getUserDetail() != null;
                }
            });
            launcher.findViewById(R.id.tutorial_button_freeuser).performClick();
            main = driver.followTo(MainActivity.class);
        }
        main.findViewById(R.id.drawer_free_vip).performClick();
        final Activity invite = driver.followTo(InviteFriendActivity.class);
        // The invited list loads asynchronously, so the screen is returned only after its loading
        // view is gone. Callers then see the list, the empty text or the error.
        AppDriver.waitFor("the invited list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return invite.findViewById(R.id.invite_friend_list_invited_loading).getVisibility() == View.GONE;
            }
        });
        return invite;
    }

    /** Clicks after the next looper turn, which re-arms ButterKnife's click debouncing. */
    private static void click(Activity activity, int id) {
        AppDriver.idle();
        activity.findViewById(id).performClick();
    }

    /** Sends the code dialog; returns what the screen shows once answered. */
    private static String send(final Activity payment) {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_enter_code_send).performClick();
        // Polls until the status leaves Sending…; a status that never showed it ends the wait at
        // once.
        AppDriver.waitFor("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(payment, R.id.payment_status).equals("Sending…");
            }
        });
        return text(payment, R.id.payment_status);
    }

    private static TextView codeField() {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_enter_code_text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
