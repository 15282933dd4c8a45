/*
 * Runs two users in turn on one device to check presence and push handling. The sender opens a
 * chat from the chat tabs, which sets its isOnline flag in Firebase, then sends a message and
 * pauses the screen, which clears the flag; the push built for that message is kept. Signed in as
 * the receiver, the test delivers the same push to this device twice: while the chat is open it is
 * not listed, and after the chat closes it is listed and opening it starts ChatActivity. Chat
 * helpers come from ChatTest.
 */
package com.drarolin.lbi;

import static com.drarolin.lbi.ChatTest.close;
import static com.drarolin.lbi.ChatTest.follow;
import static com.drarolin.lbi.ChatTest.read;
import static com.drarolin.lbi.ChatTest.rowNamed;
import static com.drarolin.lbi.ChatTest.send;
import static com.drarolin.lbi.ChatTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 18: the online flag of chat screens, and chat pushes received and opened on this device. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    @Test
    public void chatScreensSetTheOnlineFlagAndHandleChatPushes() throws Exception {
        AppRun.reset();
        // Clears notifications left by other tests so the counts below start from empty.
        OneSignal.clearOneSignalNotifications();
        AppRun.signInAs("+14155550101");
        ActivityController<ChatActivity> tabs = Robolectric.buildActivity(ChatActivity.class).setup();
        rowNamed(tab(tabs.get(), 1), "Kenji Sato").performClick();
        ActivityController<ChatMessagesActivity> chat = follow(tabs, ChatMessagesActivity.class);
        assertEquals(true, read("chat/users/user-1/isOnline").getValue());
        send(chat.get(), "Your order has shipped");
        chat.pause();
        // Pausing is enough to clear the flag; the screen does not need to be destroyed.
        assertEquals(false, read("chat/users/user-1/isOnline").getValue());
        chat.stop().destroy();
        tabs.stop().destroy();
        // The push produced by the send is kept for delivery to the receiver's device.
        JSONObject push = ChatTest.lastPush();

        // Kenji's phone is this device: the push service hands A's push to its player id
        AppRun.signInAs("+819012345678");
        tabs = Robolectric.buildActivity(ChatActivity.class).setup();
        rowNamed(tab(tabs.get(), 0), "Nadia Rahman").performClick();
        chat = follow(tabs, ChatMessagesActivity.class);
        assertEquals(true, read("chat/users/user-4/isOnline").getValue());
        deliverHere(push);
        assertTrue(OneSignal.deliveredNotifications.isEmpty());

        // With the chat closed the push stays, and opening it opens the chat
        close(chat, tabs);
        deliverHere(push);
        assertEquals(1, OneSignal.deliveredNotifications.size());
        OSNotification shown = OneSignal.deliveredNotifications.get(0);
        assertEquals("Your order has shipped", shown.payload.body);
        OneSignal.openNotification(shown);
        AppRun.idle();
        Intent opened = AppRun.nextStarted();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static void deliverHere(JSONObject push) throws Exception {
        // The push service's user id for this device is the player id the push must target.
        String device = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        // The push is copied before include_player_ids is set, so the saved push stays unchanged
        // between the two deliveries.
        OneSignal.postNotification(new JSONObject(push.toString()).put("include_player_ids", new JSONArray().put(device)), null);
        AppRun.idle();
    }
}
