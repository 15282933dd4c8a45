/*
 * Exercises the chat screens against the Firebase database and a recorded list of OneSignal sends,
 * switching the signed-in user through AppRun between steps. In the first test, picking a contact
 * opens ChatMessagesActivity. Each message is stored under chat/conversations, and each side's
 * item under chat/users keeps lastMessage, unreadCount and conversationId. The static helpers
 * drive the UI as a person would and read database paths by waiting for a single-value event.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolin.lbi.adapters.ChatsTopTabsAdapter;
import com.drarolin.lbi.chat.tabs.ChatContacts;
import com.drarolin.lbi.models.LbiUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 14 and 15: the chat tabs and a one-to-one chat, a master and a user taking turns. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void masterAndContactChatBothWays() throws Exception {
        AppRun.reset();
        LbiUser a = AppRun.signInAs("+14155550101");
        // The second user comes from the backend's JSON by id and is not signed in until later.
        LbiUser b = user(2);

        // A, a master: both tabs; B picked in Contacts, two messages
        ActivityController<ChatActivity> tabs = Robolectric.buildActivity(ChatActivity.class).setup();
        TabLayout tabLayout = tabs.get().findViewById(R.id.chatTabLayout);
        assertEquals(View.VISIBLE, tabLayout.getVisibility());
        assertEquals("Conversations", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Contacts", tabLayout.getTabAt(1).getText().toString());
        // Tab 1 is Contacts; picking a row starts the messages screen, which follow then builds.
        rowNamed(tab(tabs.get(), 1), b.getFullName()).performClick();
        ActivityController<ChatMessagesActivity> chat = follow(tabs, ChatMessagesActivity.class);
        send(chat.get(), "Hello Liam");
        send(chat.get(), "Samples are on their way");
        String id = chat.get().getConversationId();
        close(chat, tabs);
        // Two sends: two children in the conversation, both items' lastMessage updated, the
        // recipient's unreadCount at 2. The last push goes to the recipient's ids and carries the
        // conversation id.
        assertEquals(2, count("chat/conversations/" + id));
        assertEquals("Samples are on their way", read("chat/users/user-1/chats/chat-2/lastMessage").getValue());
        assertEquals("Samples are on their way", read("chat/users/user-2/chats/chat-1/lastMessage").getValue());
        assertEquals(2L, read("chat/users/user-2/chats/chat-1/unreadCount").getValue());
        assertEquals(Arrays.asList(b.pushIdsArray()), lastPushIds());
        assertEquals(id, lastPush().getJSONObject("data").getString("conversationId"));

        // B, not a master: only Conversations, with A's conversation and its unread count
        AppRun.signInAs("+14155550102");
        tabs = Robolectric.buildActivity(ChatActivity.class).setup();
        // For a non-master the tab bar is gone and the pager holds a single page.
        assertEquals(View.GONE, tabs.get().findViewById(R.id.chatTabLayout).getVisibility());
        assertEquals(1, ((ViewPager) tabs.get().findViewById(R.id.chatTabsPager)).getAdapter().getCount());
        View row = rowNamed(tab(tabs.get(), 0), a.getFullName());
        // The conversation row shows the last message and the unread count of 2.
        assertTrue(AppRun.texts(tabs.get()).containsAll(Arrays.asList("Samples are on their way", "2")));
        row.performClick();
        chat = follow(tabs, ChatMessagesActivity.class);
        assertTrue(AppRun.texts(chat.get()).containsAll(Arrays.asList("Hello Liam", "Samples are on their way")));
        // Opening the conversation resets the reader's own unreadCount to 0.
        assertEquals(0L, read("chat/users/user-2/chats/chat-1/unreadCount").getValue());
        // Sending empty text adds no message; the conversation still holds 2.
        send(chat.get(), "");
        assertEquals(2, count("chat/conversations/" + id));
        send(chat.get(), "Thanks!");
        close(chat, tabs);
        // The reply raises the master's unreadCount to 1 and is pushed to the master's ids.
        assertEquals(1L, read("chat/users/user-1/chats/chat-2/unreadCount").getValue());
        assertEquals(Arrays.asList(a.pushIdsArray()), lastPushIds());

        // A picks B in Contacts again: the same conversation
        AppRun.signInAs("+14155550101");
        tabs = Robolectric.buildActivity(ChatActivity.class).setup();
        rowNamed(tab(tabs.get(), 1), b.getFullName()).performClick();
        chat = follow(tabs, ChatMessagesActivity.class);
        // Picking the same contact reopens the existing conversation instead of starting a new
        // one.
        assertEquals(id, chat.get().getConversationId());
        assertTrue(AppRun.texts(chat.get()).contains("Thanks!"));
        assertEquals(0L, read("chat/users/user-1/chats/chat-2/unreadCount").getValue());
        close(chat, tabs);

        // B's item gone, A's kept: A picks B in Contacts and goes on in the same conversation
        FirebaseDatabase.getInstance().getReference("chat/users/user-2/chats/chat-1").removeValue();
        tabs = Robolectric.buildActivity(ChatActivity.class).setup();
        rowNamed(tab(tabs.get(), 1), b.getFullName()).performClick();
        chat = follow(tabs, ChatMessagesActivity.class);
        assertTrue(AppRun.texts(chat.get()).contains("Thanks!"));
        send(chat.get(), "Still there?");
        close(chat, tabs);
        assertEquals(4, count("chat/conversations/" + id));
        assertEquals(id, read("chat/users/user-2/chats/chat-1/conversationId").getValue());
    }

    @Test
    public void contactsTabLeftBeforeItsListArrivesIsHarmless() throws Exception {
        AppRun.reset();
        // The contacts fragment is added to a bare FragmentActivity and removed at once. The sleep
        // and idle then let any late list callback run against the detached fragment; the test
        // passes if nothing throws.
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        ChatContacts contacts = new ChatContacts();
        fragments.beginTransaction().add(android.R.id.content, contacts).commitNow();
        fragments.beginTransaction().remove(contacts).commitNow();
        Thread.sleep(500);
        AppRun.idle();
    }

    static LbiUser user(int id) {
        // Parses the backend's JSON for the user into an LbiUser with Gson.
        return new Gson().fromJson(AppRun.backend().getUser(id), LbiUser.class);
    }

    /** Types the text and taps send, as a person does. */
    static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.msgEt)).setText(text);
        screen.findViewById(R.id.chatMsgSendBtn).performClick();
        AppRun.idle();
    }

    /** The screen the last one started, with the last one paused as Android does. */
    static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> type) {
        // The current screen is paused before the next is built from the intent AppRun last saw
        // started, matching Android's order.
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(type, AppRun.nextStarted()).setup();
        AppRun.idle();
        return next;
    }

    /** Closes the open screen and then the paused ones under it. */
    static void close(ActivityController<?> open, ActivityController<?>... paused) {
        // The open screen goes through pause first; the others are already paused, so they only
        // stop and are destroyed.
        open.pause().stop().destroy();
        for (ActivityController<?> screen : paused) screen.stop().destroy();
        AppRun.idle();
    }

    /** The list of the tab at the position, once loaded. */
    static RecyclerView tab(ChatActivity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.chatTabsPager);
        // Selecting the page and idling makes the pager create it. The list then loads
        // asynchronously, so waitFor holds until it has at least one child.
        pager.setCurrentItem(position);
        AppRun.idle();
        RecyclerView list = ((ChatsTopTabsAdapter) pager.getAdapter()).getPages().get(position).getView().findViewById(R.id.contactsList);
        AppRun.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** The row whose name is the given one, scrolled to. */
    static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and time advanced 20 ms so its holder is bound; off-screen
            // positions have no holder. The first exact name match wins, and no match throws an
            // AssertionError.
            list.scrollToPosition(i);
            AppRun.advance(20);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.dialogName)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    static DataSnapshot read(String path) {
        // A one-element array carries the snapshot out of the anonymous listener, and waitFor
        // holds until it arrives.
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRun.waitFor(() -> out[0] != null);
        return out[0];
    }

    static int count(String path) {
        Object value = read(path).getValue();
        // A missing path reads as null and counts 0; otherwise the node is taken as a map and its
        // children counted, so two messages give 2.
        return value == null ? 0 : ((Map<?, ?>) value).size();
    }

    static JSONObject lastPush() {
        // The last recorded notification; an empty list makes get throw.
        return OneSignal.sentNotifications.get(OneSignal.sentNotifications.size() - 1);
    }

    static List<Object> lastPushIds() throws Exception {
        // The JSON array is copied into a List so it compares with Arrays.asList of pushIdsArray.
        JSONArray ids = lastPush().getJSONArray("include_player_ids");
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) out.add(ids.get(i));
        return out;
    }
}
