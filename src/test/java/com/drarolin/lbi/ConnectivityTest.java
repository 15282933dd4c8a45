/*
 * Checks how screens react to losing and regaining the network, using Robolectric's
 * ConnectivityManager shadow. Each test swaps the active network info and calls
 * AppRun.connectivityChanged so the app sees the change. The first expects a dialog that back does
 * not dismiss and usersActiveStatus set false, then dismissed and true on return. The second
 * expects only the activity in front to raise its dialog.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Reads usersActiveStatus for the uid once; idle delivers the listener, and null comes back if
     * no value arrived.
     */
    private static Object online(String uid) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("usersActiveStatus").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        AppRun.idle();
        return value[0];
    }

    @Test
    public void losingTheConnectionBlocksTheScreenUntilItReturns() {
        AppRun.reset();
        AppRun.signInAs("+14155550101");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The connected info is kept so it can be restored later.
        NetworkInfo connected = connectivity().getActiveNetworkInfo();

        // The shadow builds a Wi-Fi network info marked available but in the DISCONNECTED state.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AppRun.connectivityChanged();

        AlertDialog dialog = main.getConnectivityDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please check your internet connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing back must leave the dialog showing while the network is gone.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(false, online(uid));

        shadowOf(connectivity()).setActiveNetworkInfo(connected);
        AppRun.connectivityChanged();

        assertFalse(dialog.isShowing());
        assertEquals(true, online(uid));
    }

    @Test
    public void onlyTheScreenInFrontAnswers() {
        AppRun.reset();
        AppRun.signInAs("+14155550102");
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        // The dashboard is paused before settings resumes and stopped after, as Android orders it,
        // so only settings is in front.
        dashboard.pause();
        EditProfileActivity settings = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        dashboard.stop();

        // A null active network means no connection at all.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        AppRun.connectivityChanged();

        assertTrue(settings.getConnectivityDialog().isShowing());
        // The stopped dashboard never creates its dialog, so its getter returns null.
        assertNull(dashboard.get().getConnectivityDialog());
    }
}
