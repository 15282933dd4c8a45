/*
 * Drives the settings screen through three cases: showing the stored user, saving edited fields
 * with a newly cropped picture, validating fields in a fixed order, and logging out back to the
 * splash. Each test first calls AppRun.reset and signs a phone in. Results are checked in up to
 * three places that must agree: the backend's user, the "currentUser" JSON in the
 * "VerificationData" preferences, and GeneralFunctionsKt's CURRENT_USER.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarolin.lbi.base.GeneralFunctionsKt;
import com.drarolin.lbi.models.LbiUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The preferences file the checks read: "currentUser" holds the user as JSON, and
     * "profileCreated" is a boolean.
     */
    private static SharedPreferences prefs() {
        return AppRun.app().getSharedPreferences("VerificationData", Context.MODE_PRIVATE);
    }

    @Test
    public void showsTheStoredUserAndSavesThroughUpdateProfileWithANewPicture() throws Exception {
        BackendServer backend = AppRun.reset();
        AppRun.signInAs("+819012345678");
        // The dashboard is set up, paused before settings starts, and stopped after, the order
        // Android uses for a covered activity. It is later restarted and resumed to check that it
        // picks up the saved picture.
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        dashboard.pause();
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        EditProfileActivity settings = controller.get();
        dashboard.stop();

        assertEquals("Settings", settings.getToolbarTitle().getText().toString());
        EditText company = settings.findViewById(R.id.editProfileCompanyNameEt);
        assertEquals("Kenji", ((EditText) settings.findViewById(R.id.editProfileFirstNameEt)).getText().toString());
        assertEquals("Sato", ((EditText) settings.findViewById(R.id.editProfileLastNameEt)).getText().toString());
        assertEquals("kenji.sato@example.com", ((EditText) settings.findViewById(R.id.editProfileEmailEt)).getText().toString());
        assertEquals("Sato Distribution", company.getText().toString());

        // The stored picture takes the placeholder's place; then a picked and cropped one replaces it.
        ImageView picture = settings.findViewById(R.id.editProfileDpCiv);
        // The stored picture loads asynchronously, so the test waits for a drawable on a visible
        // view before checking that the placeholder is GONE.
        AppRun.waitFor(() -> picture.getDrawable() != null && picture.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, settings.findViewById(R.id.editProfileDpCivPlaceHolder).getVisibility());
        // Picks and crops an all-red image. The centre pixel turning red shows the cropped bitmap
        // replaced the stored picture.
        AppRun.pickAndCrop(settings, settings.findViewById(R.id.dpSelect), Color.RED);
        AppRun.waitFor(() -> AppRun.centreColor(picture) == Color.RED);
        // Another pick whose crop is cancelled keeps the cropped picture for the save.
        AppRun.pickAndCrop(settings, settings.findViewById(R.id.dpSelect), null);

        // The nanoTime suffix makes the value unique to this run, so the checks below can only
        // match this save.
        String newCompany = "Sato Distribution " + System.nanoTime();
        company.setText(newCompany);
        settings.findViewById(R.id.editProfileSaveBtn).performClick();
        // The progress dialog is already up right after the click. It must be dismissed by the
        // time the success toast appears.
        assertTrue(settings.getProgressDialog().isShowing());
        AppRun.waitFor(() -> "Your profile has been successfully updated!".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(settings.getProgressDialog().isShowing());
        // User 4 on the backend must hold the new company and an image URL under its media/ path.
        // The stored JSON and the in-memory user must carry that same URL.
        JsonObject held = backend.getUser(4);
        assertEquals(newCompany, held.get("company").getAsString());
        String image = held.get("image").getAsString();
        assertTrue(image.startsWith(backend.baseUrl() + "media/"));
        LbiUser stored = new Gson().fromJson(prefs().getString("currentUser", null), LbiUser.class);
        assertEquals(newCompany, stored.getCompany());
        assertEquals(image, stored.getImage());
        assertEquals(image, GeneralFunctionsKt.getCURRENT_USER().getImage());

        // Back on the dashboard the new picture is loaded
        controller.pause();
        // Restarting and resuming the covered dashboard must make it set the saved image URL.
        dashboard.restart().resume();
        assertEquals(image, dashboard.get().getLastSetImage());
    }

    @Test
    public void checksTheFieldsInOrderAndSendsNothingUntilTheyPass() {
        BackendServer backend = AppRun.reset();
        AppRun.signInAs("+819012345678");
        EditProfileActivity settings = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Update count before any click; it must be unchanged at the end, proving no request went
        // out.
        int sent = backend.getProfileUpdates().size();
        EditText[] fields = {settings.findViewById(R.id.editProfileFirstNameEt), settings.findViewById(R.id.editProfileLastNameEt),
                settings.findViewById(R.id.editProfileCompanyNameEt), settings.findViewById(R.id.editProfileEmailEt)};
        String[] errors = {"Please enter First Name", "Please enter Last Name", "Please enter Company Name", "Please enter Email"};
        // With all four fields empty, each click stops at the first empty one.
        for (EditText field : fields) field.setText("");

        // Each pass flags only the first empty field, then fills it. For example at i = 1 the
        // first name already holds "x", the last name gets its error, and the company still has
        // none.
        for (int i = 0; i < fields.length; i++) {
            settings.findViewById(R.id.editProfileSaveBtn).performClick();
            assertEquals(errors[i], String.valueOf(fields[i].getError()));
            if (i + 1 < fields.length) assertNull(fields[i + 1].getError());
            fields[i].setText("x");
        }
        // With every field filled, an email with nothing after "@" fails the format check with its
        // own message.
        fields[3].setText("kenji.sato@");
        settings.findViewById(R.id.editProfileSaveBtn).performClick();
        assertEquals("Please enter a valid Email", String.valueOf(fields[3].getError()));

        // Lets queued work run, so that a request sent by mistake would show in the count below.
        AppRun.idle();
        assertFalse(settings.getProgressDialog().isShowing());
        assertEquals(sent, backend.getProfileUpdates().size());
    }

    @Test
    public void logoutClearsTheUserAndReturnsToTheSplash() {
        AppRun.reset();
        AppRun.signInAs("+14155550102");
        EditProfileActivity settings = Robolectric.buildActivity(EditProfileActivity.class).setup().get();

        // Logout asks for confirmation first; the positive button carries it out.
        settings.findViewById(R.id.editProfileLogoutBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();

        // The user must be gone from memory, Firebase, and preferences. "profileCreated" is read
        // with a default of true, so that check passes only if false was stored explicitly.
        // OneSignal must also be unsubscribed.
        assertNull(GeneralFunctionsKt.getCURRENT_USER());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(prefs().contains("currentUser"));
        assertFalse(prefs().getBoolean("profileCreated", true));
        assertFalse(OneSignal.subscribed);
        assertTrue(settings.isFinishing());
        Intent next = AppRun.nextStarted();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set on the splash intent, so the settings screen cannot
        // be returned to.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The splash, signed out, goes on to phone verification.
        Robolectric.buildActivity(Splash.class, next).setup();
        AppRun.connectivityChanged();
        AppRun.advance(1000);
        assertEquals(Verification.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }
}
