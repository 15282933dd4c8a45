/*
 * Exercises the product group chat and its info screen against the shared Firebase data, which
 * persists across sign-ins within one test. A buyer opens the chat through the React Native module
 * on the products screen, which posts a first message. A master then opens it from Conversations
 * and replies. Assertions read unread counts, last messages and push targets through ChatTest's
 * read, count and lastPushIds helpers. Screens are chained with follow, which gives a controller
 * for the screen the previous one started. The conversation id is read once from the group screen
 * and reused in every database path.
 */
package com.drarolin.lbi;

import static com.drarolin.lbi.ChatTest.close;
import static com.drarolin.lbi.ChatTest.count;
import static com.drarolin.lbi.ChatTest.follow;
import static com.drarolin.lbi.ChatTest.lastPushIds;
import static com.drarolin.lbi.ChatTest.read;
import static com.drarolin.lbi.ChatTest.rowNamed;
import static com.drarolin.lbi.ChatTest.send;
import static com.drarolin.lbi.ChatTest.tab;
import static com.drarolin.lbi.ChatTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolin.lbi.rn_modules.NativeNavigateModule;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** Jobs 16 and 17: the product group chat opened by the native module, and its group info. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Test
    public void productChatOpensTheGroupWithItsFirstMessageAndMembersReply() throws Exception {
        AppRun.reset();
        AppRun.signInAs("+819012345678");
        // The signed-in buyer opens the chat for product 102; the first message is posted without
        // any typing.
        ActivityController<GroupMessagesActivity> group = openProductChat(102, "Dried Apricots");
        String id = group.get().getConversationId();
        assertEquals("Dried Apricots - Kenji Sato", group.get().getToolbarTitle().getText().toString());
        assertTrue(AppRun.texts(group.get()).contains("I am interested in Dried Apricots"));
        // Closing the screen lets its writes finish before they are read.
        close(group);
        // user-1, the group's other member, is unread by one and the only push target.
        assertEquals(1L, read("chat/users/user-1/chats/" + id + "/unreadCount").getValue());
        assertEquals(Arrays.asList(user(1).pushIdsArray()), lastPushIds());

        // The master (the group's other member) opens it from Conversations and replies
        AppRun.signInAs("+14155550101");
        group = fromConversations("Dried Apricots - Kenji Sato");
        assertTrue(AppRun.texts(group.get()).contains("I am interested in Dried Apricots"));
        // Opening the group as user-1 resets that user's unread count to zero.
        assertEquals(0L, read("chat/users/user-1/chats/" + id + "/unreadCount").getValue());
        send(group.get(), "We can ship next week");
        close(group);
        // Two entries: the opening message and the master's reply.
        assertEquals(2, count("chat/conversations/" + id));
        assertEquals("We can ship next week", read("chat/users/user-4/chats/" + id + "/lastMessage").getValue());
        // Unread and push now go to user-4, who opened the chat, and not to the sender.
        assertEquals(1L, read("chat/users/user-4/chats/" + id + "/unreadCount").getValue());
        assertEquals(Arrays.asList(user(4).pushIdsArray()), lastPushIds());
    }

    @Test
    public void groupInfoRenamesRemovesAndAddsMembersForMastersOnly() throws Exception {
        AppRun.reset();
        AppRun.signInAs("+33612345678");
        ActivityController<GroupMessagesActivity> group = openProductChat(103, "Canned Tuna in Olive Oil");
        String id = group.get().getConversationId();
        // Not a master: no adding, renaming or removing
        ActivityController<GroupInfoActivity> info = openInfo(group);
        assertEquals(View.GONE, info.get().findViewById(R.id.addMemberBtn).getVisibility());
        // The latest dialog is kept so that an unchanged value after both clicks proves neither
        // click opened one.
        Dialog before = ShadowDialog.getLatestDialog();
        info.get().findViewById(R.id.groupNameEditBtn).performClick();
        member(info.get(), 0).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        close(info);
        // The buyer's group screen is dropped because the master opens a new one from
        // Conversations.
        group.destroy();

        AppRun.signInAs("+14155550101");
        // Writes users 2 and 4 straight into the member map, giving the four members the list
        // below shows.
        for (int i : new int[]{2, 4}) FirebaseDatabase.getInstance().getReference("chat/groupInfo/" + id + "/users/user-" + i).setValue(user(i));
        group = fromConversations("Canned Tuna in Olive Oil - Sofia Moreau");
        info = openInfo(group);
        info.get().findViewById(R.id.groupNameEditBtn).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.promptEt)).setText("Tuna for Lyon");
        prompt.findViewById(R.id.posBtn).performClick();
        // The title write is asynchronous, so pending work runs before the database is read.
        AppRun.idle();
        assertEquals("Tuna for Lyon", read("chat/groupInfo/" + id + "/title").getValue());

        // Members: the master (user-1), Liam, Sofia, Kenji (user-2 to 4); nobody removes himself
        member(info.get(), 0).performClick();
        assertEquals("You cannot remove yourself!", ShadowToast.getTextOfLatestToast());
        // Each removal shifts the next member into position 1, so three clicks there remove users
        // 2 to 4; the 1000 ms advance lets each removal and refresh finish.
        for (int i = 0; i < 3; i++) {
            member(info.get(), 1).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.advance(1000);
        }
        assertEquals(1, ((RecyclerView) info.get().findViewById(R.id.groupMembersList)).getChildCount());
        assertEquals(1, count("chat/groupInfo/" + id + "/users"));
        // Removal also deletes the group from the removed user's own chat list.
        assertFalse(read("chat/users/user-3/chats/" + id).exists());
        assertEquals(1, ((RecyclerView) info.get().findViewById(R.id.groupMembersList)).getAdapter().getItemCount());

        // Liam added through GroupAddMembers, which lists only non-members
        info.get().findViewById(R.id.addMemberBtn).performClick();
        Intent addIntent = AppRun.nextStarted();
        // Paused as Android would pause it when another screen starts on top.
        info.pause();
        ActivityController<GroupAddMembers> add = Robolectric.buildActivity(GroupAddMembers.class, addIntent).setup();
        RecyclerView contacts = add.get().findViewById(R.id.contactsList);
        AppRun.waitFor(() -> contacts.getChildCount() > 0);
        // Only the one remaining member, the master, is missing, so every other backend user is
        // listed.
        assertEquals(AppRun.backend().getUsers().size() - 1, contacts.getAdapter().getItemCount());
        rowNamed(contacts, "Liam Carter").performClick();
        add.get().findViewById(R.id.addMemberDoneBtn).performClick();
        // The add screen finishes only after its write, so waiting for that makes the read below
        // reliable.
        AppRun.waitFor(() -> add.get().isFinishing());
        close(add);
        Map<?, ?> users = (Map<?, ?>) read("chat/groupInfo/" + id + "/users").getValue();
        // The map keys come back in key order: the master, then the added user.
        assertEquals(Arrays.asList("user-1", "user-2"), Arrays.asList(users.keySet().toArray()));

        // The new group goes back through GroupInfoActivity to the (stopped) group screen
        shadowOf(info.get()).receiveResult(addIntent, shadowOf(add.get()).getResultCode(), shadowOf(add.get()).getResultIntent());
        assertTrue(info.get().isFinishing());
        // The group screen receives the info screen's result and takes the new title from it.
        shadowOf(group.get()).receiveResult(info.get().getIntent(), shadowOf(info.get()).getResultCode(), shadowOf(info.get()).getResultIntent());
        assertEquals("Tuna for Lyon", group.get().getToolbarTitle().getText().toString());
        info.stop().destroy();

        // The next message reaches Liam, who gets the group in his chats
        group.restart().resume();
        AppRun.idle();
        send(group.get(), "Welcome Liam");
        close(group);
        // The added user now has the group in their chats under the new title.
        assertEquals("Tuna for Lyon", read("chat/users/user-2/chats/" + id + "/title").getValue());
        assertEquals(1L, read("chat/users/user-2/chats/" + id + "/unreadCount").getValue());
        assertEquals(Arrays.asList(user(2).pushIdsArray()), lastPushIds());
    }

    /** Products screen, then the native module's product chat as the JS side calls it. */
    private static ActivityController<GroupMessagesActivity> openProductChat(int productId, String title) {
        // The products screen hosts React Native, and idling lets its React context come up before
        // the native module is fetched.
        ActivityController<ProductsActivity> products = Robolectric.buildActivity(ProductsActivity.class).setup();
        AppRun.idle();
        products.get().getmReactInstanceManager().getCurrentReactContext().getNativeModule(NativeNavigateModule.class)
                .openProductChat(productId, title, "", "", 1);
        // The module starts the chat asynchronously, so the test waits until an activity start is
        // queued.
        AppRun.waitFor(() -> shadowOf(products.get()).peekNextStartedActivity() != null);
        ActivityController<GroupMessagesActivity> group = follow(products, GroupMessagesActivity.class);
        products.stop().destroy();
        return group;
    }

    /** The master's Conversations tab, then the group's row. */
    private static ActivityController<GroupMessagesActivity> fromConversations(String title) {
        ActivityController<ChatActivity> tabs = Robolectric.buildActivity(ChatActivity.class).setup();
        // Tab 0 is Conversations.
        View row = rowNamed(tab(tabs.get(), 0), title);
        // The title shows whole, on up to two lines.
        TextView name = row.findViewById(R.id.dialogName);
        Layout layout = name.getLayout();
        // The row passes when it uses no more lines than the maximum and its last line is not
        // ellipsized.
        assertTrue(layout.getLineCount() <= name.getMaxLines() && layout.getEllipsisCount(layout.getLineCount() - 1) == 0);
        row.performClick();
        ActivityController<GroupMessagesActivity> group = follow(tabs, GroupMessagesActivity.class);
        tabs.stop().destroy();
        return group;
    }

    /** The toolbar title of the group screen opens its info. */
    private static ActivityController<GroupInfoActivity> openInfo(ActivityController<GroupMessagesActivity> group) {
        group.get().getToolbarTitle().performClick();
        ActivityController<GroupInfoActivity> info = follow(group, GroupInfoActivity.class);
        // The group screen is stopped because the info screen now covers it.
        group.stop();
        return info;
    }

    private static View member(GroupInfoActivity info, int position) {
        RecyclerView list = info.findViewById(R.id.groupMembersList);
        // The row at this position exists only once the list has more children than the position.
        AppRun.waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }
}
