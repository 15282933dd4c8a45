/*
 * Exercises NativeNavigateModule the way JavaScript would, by taking it from the React context of
 * a running ProductsActivity and calling its methods directly. openProducts resets the app, signs
 * a user in, builds the Products screen and drains the intents started during setup, so each test
 * sees only the intents its own calls start. The tests check which screen and startIndex each
 * openActivity key leads to, the backend round trip behind openProductChat, the back callback,
 * showMsg's toast, and what the package registers with the React host. Every test destroys the
 * activity at the end.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.drarolin.lbi.chat.models.ChatListItem;
import com.drarolin.lbi.rn_modules.NativeNavigateModule;
import com.drarolin.lbi.rn_modules.views.RCTBookLoadingView;
import com.drarolin.lbi.tabs.ContactTab;
import com.drarolin.lbi.tabs.CountryTab;
import com.drarolin.lbi.tabs.EventTab;
import com.drarolin.lbi.tabs.PartnerWithUsTab;
import com.drarolin.lbi.tabs.TrackingTab;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.victor.loading.book.BookLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 23: NativeNavigationModule, called as the JS side calls it, and the package it comes in. */
@RunWith(RobolectricTestRunner.class)
public class NativeModuleTest {

    /**
     * Kept as a field so each test can reach the activity and tear it down after its calls.
     */
    private ActivityController<ProductsActivity> controller;

    /** The Products screen open and the module its React context holds for JavaScript. */
    private NativeNavigateModule openProducts(String phone) {
        AppRun.reset();
        AppRun.signInAs(phone);
        // The Companion holds static state, so a callback set by an earlier test would carry into
        // this one; it is cleared before the screen is built.
        ProductsActivity.Companion.setCallbackInterface(null);
        controller = Robolectric.buildActivity(ProductsActivity.class).setup();
        AppRun.idle();
        while (AppRun.nextStarted() != null) ;
        // The module is taken from the current React context, which must exist once idle has run.
        return controller.get().getmReactInstanceManager().getCurrentReactContext()
                .getNativeModule(NativeNavigateModule.class);
    }

    @Test
    public void openActivityOpensTheScreenOfEachKeyFromTheCurrentActivity() {
        NativeNavigateModule module = openProducts("+14155550102");
        // Each row holds the key passed from JS, the screen it must start, and the expected
        // startIndex, where -1 means the intent has no such extra.
        Object[][] keys = {
                {"Company", AboutCompanyActivity.class, -1},
                {"Contact", ContactTab.class, 4},
                {"Products", ProductsActivity.class, -1},
                {"Countries", CountryTab.class, 2},
                {"Mag", MagzineActivity.class, -1},
                {"Chat", ChatActivity.class, -1},
                {"Partner", PartnerWithUsTab.class, 3},
                {"Tracking", TrackingTab.class, 0},
                {"Exhibitions", EventTab.class, 1},
        };
        for (Object[] key : keys) {
            module.openActivity((String) key[0]);
            Intent intent = AppRun.nextStarted();
            assertEquals(((Class<?>) key[1]).getName(), intent.getComponent().getClassName());
            assertEquals(key[2], intent.getIntExtra("startIndex", -1));
            // A non-null resolveActivity shows the screen is declared in the manifest, so a real
            // launch of this intent would find it.
            assertNotNull(key[0] + " is registered", AppRun.app().getPackageManager().resolveActivity(intent, 0));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void openProductChatAsksTheBackendForTheGroupAndOpensItsChat() {
        NativeNavigateModule module = openProducts("+819012345678");

        // The backend answers later, so the progress dialog is showing first and is hidden once
        // the chat starts.
        module.openProductChat(4711, "Olive Oil 5 L", "http://img/4711.png", "http://shop/4711", 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent first = waitForStarted();
        assertFalse(progress.isShowing());
        assertEquals(GroupMessagesActivity.class.getName(), first.getComponent().getClassName());
        ChatListItem group = (ChatListItem) first.getSerializableExtra("chatListItem");
        // The conversation id is built from the product id and the user, and the title joins the
        // product name to the signed-in user's name.
        assertEquals("product-4711-user-4", group.getConversationId());
        assertEquals("Olive Oil 5 L - Kenji Sato", group.getTitle());
        // Only the first opening carries the interest message for the new group.
        assertEquals("I am interested in Olive Oil 5 L", first.getStringExtra("chatListItemInitMsg"));

        // The group exists now: the same chat opens, with no first message to send again.
        module.openProductChat(4711, "Olive Oil 5 L", "http://img/4711.png", "http://shop/4711", 1);
        Intent again = waitForStarted();
        assertEquals("product-4711-user-4", ((ChatListItem) again.getSerializableExtra("chatListItem")).getConversationId());
        assertFalse(again.hasExtra("chatListItemInitMsg"));

        // An error answer: a message, and no chat
        module.openProductChat(4711, "", "http://img/4711.png", "http://shop/4711", 1);
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Failed Missing field: ptitle", ShadowToast.getTextOfLatestToast());
        // nextStarted returns null when nothing new was started.
        assertEquals(null, AppRun.nextStarted());
        controller.pause().stop().destroy();
    }

    @Test
    public void setupBackCallbackMakesTheProductsBackButtonCallTheJsCallback() {
        NativeNavigateModule module = openProducts("+14155550102");
        int[] calls = new int[1];

        // The call count lives in a one-element array, since a lambda may only capture effectively
        // final variables.
        module.setupBackCallback(args -> calls[0]++);
        controller.get().getBackBtn().performClick();
        AppRun.idle();

        assertEquals(1, calls[0]);
        // The back button hands control to JS instead of finishing the screen.
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void showMsgShowsItsText() {
        NativeNavigateModule module = openProducts("+14155550102");
        module.showMsg("Added to your list");
        assertEquals("Added to your list", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void packageHandsTheModuleAndTheBookLoaderManagerToTheHost() {
        NativeNavigateModule module = openProducts("+14155550102");
        ReactInstanceManager manager = controller.get().getmReactInstanceManager();
        assertEquals("NativeNavigationModule", module.getName());
        RCTBookLoadingView bookManager = null;
        // Searches all view managers the host registered; if the book loader is not among them,
        // bookManager stays null and the getName call below throws.
        for (ViewManager<?, ?> viewManager : manager.getViewManagers()) {
            if (viewManager instanceof RCTBookLoadingView) bookManager = (RCTBookLoadingView) viewManager;
        }
        assertEquals("RCTBookLoadingView", bookManager.getName());
        BookLoading view = bookManager.createViewInstance(
                new ThemedReactContext(module.getReactApplicationContext(), controller.get()));
        // The view must be animating as soon as it is created.
        assertTrue(view.isStarted());
        controller.pause().stop().destroy();
    }

    private static Intent waitForStarted() {
        Intent[] started = new Intent[1];
        // The assignment inside the lambda stores the first non-null intent in the array, because
        // a lambda cannot reassign a local.
        AppRun.waitFor(() -> (started[0] = AppRun.nextStarted()) != null);
        return started[0];
    }
}
