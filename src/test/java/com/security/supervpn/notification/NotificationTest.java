/*
 * Robolectric tests of the in-app notification list and of push messages. The first test opens
 * NotificationActivity from MainActivity and pulls to refresh through refresh. It taps rows
 * through row, which idles the looper so view holders exist. The second test drives the shared
 * UserManager directly to check unread counts and seen marks. The third feeds RemoteMessage
 * objects to MyFirebaseMessagingService and replays the intent of the posted notification into the
 * app.
 */
package com.security.supervpn.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.database.notification.NotificationDetail;
import com.security.supervpn.loadingfree.LoadingFreeActivity;
import com.security.supervpn.message.MyFirebaseMessagingService;
import com.security.supervpn.payment.InviteFriendActivity;
import com.security.supervpn.payment.PaymentActivity;
import com.security.supervpn.user.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Rule
    public final AppDriver driver = new AppDriver();
    private final UserManager userManager = VPNApplication.getInstance().getUserManager();

    @Test
    @Config(qualifiers = "h1200dp")
    public void pullLoadsTapsMarkSeenAndOpenInviteAndCode() throws Exception {
        MainActivity main = driver.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_notification_layout).performClick();
        NotificationActivity screen = driver.followTo(NotificationActivity.class);
        RecyclerView list = screen.findViewById(R.id.list_notifications);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_empty).getVisibility());

        refresh(screen);
        // The view of row 1 is kept, then the adapter is told its data changed, so that view's
        // holder loses its valid position. Clicking it must start no activity, which means a click
        // on a stale row is ignored.
        View stale = row(list, 1);
        list.getAdapter().notifyDataSetChanged(); // as a refresh does, before the next layout
        stale.performClick();
        assertNull(driver.shadowApp().peekNextStartedActivity());
        row(list, 0).performClick();
        row(list, 1).performClick();
        // getNextStartedActivity returns the oldest queued start, so the first activity started by
        // the two clicks above must be InviteFriendActivity.
        assertEquals(InviteFriendActivity.class.getName(), driver.shadowApp().getNextStartedActivity().getComponent().getClassName());
        // Row 2's enter-code button must open PaymentActivity with the code dialog already filled
        // with VIP7.
        row(list, 2).findViewById(R.id.item_notification_enter_code).performClick();
        driver.followTo(PaymentActivity.class);
        assertEquals("VIP7", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_enter_code_text)).getText().toString());

        // A second refresh rebuilds the rows. Row 2, used above, loses its new marker while row 3
        // keeps it, and both counters on a fresh main screen read 1.
        refresh(screen);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.item_notification_new).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.item_notification_new).getVisibility());
        MainActivity back = driver.launch(MainActivity.class, new Intent());
        assertEquals("1", ((TextView) back.findViewById(R.id.main_notification_number)).getText().toString());
        assertEquals("1", ((TextView) back.findViewById(R.id.drawer_notification_count)).getText().toString());
    }

    @Test
    public void unreadCountsOnlyAfterAFetchAndSeenFollowsTheId() {
        // Storing a list without a fetch leaves the unread count at 0. Only loadListNotification,
        // which completes asynchronously, brings it to 4, hence the polling wait.
        userManager.updateListNotification(Collections.singletonList(detail(1)));
        assertEquals(0, userManager.getTotalUnReadNotifications());
        userManager.loadListNotification(driver.app, null);
        AppDriver.waitFor("the notifications", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userManager.getTotalUnReadNotifications() == 4;
            }
        });
        NotificationDetail third = userManager.getListNotifications().get(2);
        // addSeenNotification returns true only the first time for the same item, so the duplicate
        // mark lowers the count once: 4 becomes 3.
        assertTrue(userManager.addSeenNotification(third));
        assertFalse(userManager.addSeenNotification(third));
        assertEquals(3, userManager.getTotalUnReadNotifications());

        // Index 1 holds id 3 and must report seen, so the mark follows the id rather than the
        // position. With id 4 unseen, the unread count is 1.
        userManager.updateListNotification(Arrays.asList(detail(4), detail(3)));
        assertTrue(userManager.getListNotifications().get(1).isSeen());
        assertEquals(1, userManager.getTotalUnReadNotifications());
    }

    @Test
    public void pushBecomesASystemNotificationThatOpensTheList() {
        MyFirebaseMessagingService service = (MyFirebaseMessagingService) driver.service(MyFirebaseMessagingService.class);
        // The title of the notification payload becomes the content title, and the data id 3
        // travels in the saved intent of the content PendingIntent.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("id", "3"), "7 VIP days", "Enter VIP7"));
        NotificationManager manager = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("7 VIP days", shadowOf(notification).getContentTitle().toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("3", intent.getStringExtra("id"));

        Map<String, String> data = new HashMap<>();
        data.put("id", "4");
        data.put("title", "Invite friends");
        // A data-only message has no notification part, so the title comes from the title key of
        // the data map. It is posted under the same id 0 and replaces the earlier one.
        service.onMessageReceived(new RemoteMessage("sender", data, null, null)); // data only
        assertEquals("Invite friends", shadowOf(shadowOf(manager).getNotification(0)).getContentTitle().toString());

        // The saved intent is replayed into LoadingFreeActivity. After the free-user button,
        // MainActivity must carry ACTION_SHOW_NOTIFICATION and go on to NotificationActivity.
        driver.launch(LoadingFreeActivity.class, intent).findViewById(R.id.tutorial_button_freeuser).performClick();
        assertEquals(MainActivity.ACTION_SHOW_NOTIFICATION, driver.followTo(MainActivity.class).getIntent().getAction());
        driver.followTo(NotificationActivity.class);
    }

    private static NotificationDetail detail(int id) {
        NotificationDetail detail = new NotificationDetail();
        detail.setId(id);
        return detail;
    }

    private static View row(RecyclerView list, int position) {
        // Idling first runs pending layout passes; without them the view holder can be missing and
        // findViewHolderForAdapterPosition returns null.
        AppDriver.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Robolectric draws no frames to end the pull's animation, so its listener is called as that would. */
    private static void refresh(NotificationActivity screen) throws Exception {
        final SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_layout);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read by
        // reflection. setRefreshing(true) sets the state the wait below polls for: it ends once
        // the spinner has been cleared.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.waitFor("the refreshed list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }
}
