/*
 * Covers sign-in from end to end. That includes how the splash routes by auth and backend state,
 * the phone screen's checks and the extras it passes on, and code entry with wrong, resent and
 * correct codes. It also covers registration: validation, picture upload, the stored user, and the
 * rollback on a server error. Tests chain screens by taking the intent the previous screen started
 * from AppRun.nextStarted and building the next activity from it. A user is checked in three
 * places that must agree: the backend, the "currentUser" JSON in the "VerificationData"
 * preferences, and GeneralFunctionsKt's CURRENT_USER.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.drarolin.lbi.base.GeneralFunctionsKt;
import com.drarolin.lbi.calling.SensorService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hbb20.CountryCodePicker;
import com.raycoarana.codeinputview.CodeInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Sign-in: splash routing (job 2), phone verification and the code screen (job 3), registration (job 4). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    // Phones of this class only (the backend keeps registrations for the whole run).
    private static final String NEW_PHONE = "+14155550143";
    /**
     * Used only by the test that registers with a cropped picture.
     */
    private static final String REGISTERED_PHONE = "+14155550144";
    /**
     * Used only by the test that registers without a picture and expects the backend's default
     * image.
     */
    private static final String NO_PICTURE_PHONE = "+14155550145";

    @Test
    public void splashOpensTheDashboardForASignedInUserTheBackendKnows() {
        AppRun.reset();
        // Only the phone is signed in; the splash must itself fetch and store the matching backend
        // user.
        AppRun.signInPhone("+14155550102");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        AppRun.connectivityChanged();
        // The user is stored only after the backend answers. The 1000 ms advance then lets the
        // delayed routing to the dashboard run.
        AppRun.waitFor(() -> prefs().contains("currentUser"));
        AppRun.advance(1000);

        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // Id 2 is the backend's user for this phone. A known user also starts SensorService.
        assertEquals(2, storedUser().get("id").getAsInt());
        assertEquals("Liam", GeneralFunctionsKt.getCURRENT_USER().getFname());
        assertEquals(SensorService.class.getName(),
                shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void splashSendsNobodyOrAnUnknownPhoneToVerification() {
        AppRun.reset();
        // With nobody signed in, the broadcast plus 1000 ms sends the splash to Verification. This
        // first splash is fully destroyed before the second one is built.
        ActivityController<Splash> first = Robolectric.buildActivity(Splash.class).setup();
        AppRun.connectivityChanged();
        AppRun.advance(1000);
        assertTrue(first.get().isFinishing());
        assertEquals(Verification.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        first.pause().stop().destroy();

        // Signed in, but the backend has no profile for the phone: not authenticated, no service.
        AppRun.signInPhone("+14155550199");
        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        AppRun.connectivityChanged();
        // The lookup for an unknown phone takes an unknown number of polls. Each poll moves the
        // clock 1000 ms until the splash finishes.
        AppRun.waitFor(() -> {
            AppRun.advance(1000);
            return again.isFinishing();
        });
        assertEquals(Verification.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // Unlike a known phone, nothing is stored and no service is started.
        assertFalse(prefs().contains("currentUser"));
        assertNull(shadowOf(AppRun.app()).getNextStartedService());
    }

    @Test
    public void verificationFlagsEmptyAndInvalidNumbersAndOpensTheCodeScreenWithTheFullNumber() {
        AppRun.reset();
        Verification screen = Robolectric.buildActivity(Verification.class).setup().get();
        EditText phone = screen.findViewById(R.id.verificationPhoneEt);
        ((CountryCodePicker) screen.findViewById(R.id.countryPicker)).setCountryForNameCode("US");

        // Empty input sets an error on the field itself. Five digits instead give a toast. In both
        // cases no screen is started.
        screen.findViewById(R.id.verifyBtn).performClick();
        assertEquals("Please enter Phone Number", String.valueOf(phone.getError()));
        assertNull(AppRun.nextStarted());

        phone.setText("12345");
        screen.findViewById(R.id.verifyBtn).performClick();
        assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.nextStarted());

        phone.setText("415 555 0199");
        screen.findViewById(R.id.verifyBtn).performClick();
        Intent next = AppRun.nextStarted();
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        // The code screen receives the full number and the country name under the keys
        // Verification's companion defines.
        assertEquals("+14155550199", next.getStringExtra(Verification.Companion.getCOMPLETE_PHONE_NUMBER_KEY()));
        assertEquals("United States", next.getStringExtra(Verification.Companion.getCOMPLETE_COUNTRY_KEY()));

        VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class, next).setup().get();
        // The code screen shows the full number as its title.
        assertEquals("+14155550199", String.valueOf(code.getToolbarTitle().getText()));
    }

    @Test
    public void theSentCodeSignsInAndAKnownUserGoesToTheDashboardWithTheUserStored() {
        AppRun.reset();
        VerificationCodeActivity screen = codeScreen("+14155550101");

        // Types the code last recorded by PhoneAuthProvider. The screen finishes once sign-in
        // succeeds and it has routed on.
        type(screen, PhoneAuthProvider.lastSentCode);
        AppRun.waitFor(screen::isFinishing);

        assertEquals("+14155550101", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // User id 1 must be both in preferences and in memory.
        assertEquals(1, storedUser().get("id").getAsInt());
        assertEquals(1, GeneralFunctionsKt.getCURRENT_USER().getId());
    }

    @Test
    public void aWrongCodeIsRefusedAndClearedThenAResentCodeTakesANewUserToRegistration() {
        AppRun.reset();
        VerificationCodeActivity screen = codeScreen(NEW_PHONE);
        CodeInputView input = screen.findViewById(R.id.codeInput);
        String sent = PhoneAuthProvider.lastSentCode;

        // Picks a six-digit code guaranteed to differ from the one sent.
        type(screen, sent.equals("000000") ? "111111" : "000000");
        AppRun.idle();
        assertEquals("Invalid Code, Please Re-Enter Verification Code", ShadowToast.getTextOfLatestToast());
        // A refused code is cleared and the input made editable again. Nobody is signed in and
        // nothing is started.
        assertEquals("", input.getCode());
        assertTrue(input.isEditable());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AppRun.nextStarted());

        // The resend control shows after the 60 s retrieval timeout and sends a new code.
        assertFalse(screen.findViewById(R.id.resendControl).isShown());
        // The resend control appears only once 60 000 ms have passed.
        AppRun.advance(60_000);
        assertTrue(screen.findViewById(R.id.resendControl).isShown());
        // Clearing the recorded code first proves that the click itself sends a new one.
        PhoneAuthProvider.lastSentCode = null;
        screen.findViewById(R.id.resendControl).performClick();
        assertFalse(screen.findViewById(R.id.resendControl).isShown());
        assertNotNull(PhoneAuthProvider.lastSentCode);
        AppRun.idle();

        // For a phone the backend does not know, the correct code leads to registration. The phone
        // and country are passed as extras, and no user is stored yet.
        type(screen, PhoneAuthProvider.lastSentCode);
        AppRun.waitFor(screen::isFinishing);
        Intent next = AppRun.nextStarted();
        assertEquals(ProfileRegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NEW_PHONE, next.getStringExtra("verificationPhone"));
        assertEquals("United States", next.getStringExtra("verificationCountry"));
        assertFalse(prefs().contains("currentUser"));
    }

    @Test
    public void registrationStopsAtTheFirstEmptyFieldThenAtABadEmail() {
        AppRun.reset();
        ProfileRegistrationActivity screen = registration(NEW_PHONE);
        EditText[] fields = {screen.findViewById(R.id.verificationFnameEt), screen.findViewById(R.id.verificationLnameEt),
                screen.findViewById(R.id.verificationCompanyEt), screen.findViewById(R.id.verificationEmailEt)};
        String[] messages = {"Please enter First Name", "Please enter Last Name", "Please enter Company Name", "Please enter Email"};
        String[] values = {"Ada", "Byron", "Byron Works", "ada@"};

        // Each click flags only the first empty field. Every later field must still be free of
        // errors before the current one is filled and the loop moves on.
        for (int i = 0; i < fields.length; i++) {
            screen.findViewById(R.id.registerBtn).performClick();
            assertEquals(messages[i], String.valueOf(fields[i].getError()));
            for (int j = i + 1; j < fields.length; j++) assertNull(fields[j].getError());
            fields[i].setText(values[i]);
        }
        // All fields are filled but "ada@" has no domain, so the email check fails. No dialog has
        // appeared, so registration never started.
        screen.findViewById(R.id.registerBtn).performClick();
        assertEquals("Please enter a valid Email", String.valueOf(fields[3].getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCompleteFormWithACroppedPictureRegistersStoresTheUserAndOpensTheDashboard() throws Exception {
        BackendServer backend = AppRun.reset();
        AppRun.signInPhone(REGISTERED_PHONE);
        // The Firebase uid is read before registering, so the backend record can be checked for
        // the same "firebaseId".
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        ProfileRegistrationActivity screen = registration(REGISTERED_PHONE);

        // The first pick is cropped red. The second is cancelled, and the red picture must remain
        // for upload.
        AppRun.pickAndCrop(screen, screen.findViewById(R.id.regdpSelect), Color.RED);
        AppRun.pickAndCrop(screen, screen.findViewById(R.id.regdpSelect), null);
        assertEquals(Color.RED, AppRun.centreColor(screen.findViewById(R.id.regEditProfileDpCiv)));
        fill(screen, "Ada", "Byron", "Byron Works", "ada@byron.example");
        screen.findViewById(R.id.registerBtn).performClick();
        AppRun.waitFor(screen::isFinishing);

        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        JsonObject user = backend.getUserByPhone(REGISTERED_PHONE);
        assertEquals(uid, user.get("firebaseId").getAsString());
        assertTrue(user.get("image").getAsString().startsWith(backend.baseUrl() + "media/"));
        assertEquals("ada@byron.example", user.get("email").getAsString());
        // The stored id is the one the backend assigned. "profileCreated" is read with a default
        // of false, so true must have been written.
        assertEquals(user.get("id").getAsInt(), storedUser().get("id").getAsInt());
        assertTrue(prefs().getBoolean("profileCreated", false));

        // Read back under the same names: Verification skips to the dashboard, screens load the user.
        GeneralFunctionsKt.setCURRENT_USER(null);
        Verification verification = Robolectric.buildActivity(Verification.class).setup().get();
        assertTrue(verification.isFinishing());
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertEquals("Ada Byron", GeneralFunctionsKt.getCURRENT_USER().getFullName());
    }

    @Test
    public void withoutAPictureTheDashboardAndSettingsShowTheDefaultOne() {
        BackendServer backend = AppRun.reset();
        AppRun.signInPhone(NO_PICTURE_PHONE);
        ProfileRegistrationActivity screen = registration(NO_PICTURE_PHONE);
        fill(screen, "Grace", "Hopper", "Hopper Labs", "grace@hopper.example");
        screen.findViewById(R.id.registerBtn).performClick();
        AppRun.waitFor(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        // Without an uploaded picture, the dashboard must greet by full name and load the
        // backend's media/user-default.png.
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Hello Grace Hopper", ((TextView) dashboard.get().findViewById(R.id.dashboardNameTv)).getText().toString());
        ImageView picture = dashboard.get().findViewById(R.id.editProfileDpCiv);
        AppRun.waitFor(() -> picture.getDrawable() instanceof GlideDrawable);
        assertEquals(backend.baseUrl() + "media/user-default.png", dashboard.get().getLastSetImage());

        dashboard.pause();
        EditProfileActivity settings = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Saving from settings must still succeed when the user's picture is the default one and
        // no new picture was picked.
        settings.findViewById(R.id.editProfileSaveBtn).performClick();
        AppRun.waitFor(() -> "Your profile has been successfully updated!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aServerErrorOnRegistrationDeletesTheSignedInAccountAndShowsTheMessage() {
        AppRun.reset();
        // The backend already holds this phone, so registration is rejected.
        AppRun.signInPhone("+33612345678");
        ProfileRegistrationActivity screen = registration("+33612345678");

        fill(screen, "Sofia", "Moreau", "Moreau Import", "sofia@moreau.example");
        screen.findViewById(R.id.registerBtn).performClick();
        // On the rejection the signed-in Firebase account is removed. The toast shows the server
        // message after "Error : ". The screen stays open, nothing is started, and
        // "profileCreated" is never written.
        AppRun.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        AppRun.idle();

        assertEquals("Error : This phone number is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(AppRun.nextStarted());
        assertFalse(prefs().contains("profileCreated"));
    }

    /**
     * Builds the code screen as Verification would, with the full number and country extras.
     */
    private static VerificationCodeActivity codeScreen(String phone) {
        Intent intent = new Intent(AppRun.app(), VerificationCodeActivity.class)
                .putExtra(Verification.Companion.getCOMPLETE_PHONE_NUMBER_KEY(), phone)
                .putExtra(Verification.Companion.getCOMPLETE_COUNTRY_KEY(), "United States");
        VerificationCodeActivity screen = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
        // Lets the work queued on start run, so PhoneAuthProvider.lastSentCode is set before a
        // test types.
        AppRun.idle();
        return screen;
    }

    /** The registration screen as the code screen opens it after signing in a new phone. */
    private static ProfileRegistrationActivity registration(String phone) {
        // Extra names the registration screen reads for the phone and country.
        Intent intent = new Intent(AppRun.app(), ProfileRegistrationActivity.class)
                .putExtra("verificationPhone", phone).putExtra("verificationCountry", "United States");
        return Robolectric.buildActivity(ProfileRegistrationActivity.class, intent).setup().get();
    }

    private static void fill(ProfileRegistrationActivity screen, String fname, String lname, String company, String email) {
        ((EditText) screen.findViewById(R.id.verificationFnameEt)).setText(fname);
        ((EditText) screen.findViewById(R.id.verificationLnameEt)).setText(lname);
        ((EditText) screen.findViewById(R.id.verificationCompanyEt)).setText(company);
        ((EditText) screen.findViewById(R.id.verificationEmailEt)).setText(email);
    }

    /** Types the digits into the code input, key by key. */
    private static void type(VerificationCodeActivity screen, String code) {
        // Sends one ACTION_DOWN key event per character, with no ACTION_UP.
        CodeInputView input = screen.findViewById(R.id.codeInput);
        for (char c : code.toCharArray()) {
            // Maps a digit to its key code by offset. For example '7' gives KEYCODE_0 + 7, which
            // is KEYCODE_7, because the digit key codes are consecutive. Callers pass digits only.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        }
    }

    private static SharedPreferences prefs() {
        return AppRun.app().getSharedPreferences("VerificationData", Context.MODE_PRIVATE);
    }

    private static JsonObject storedUser() {
        // With no stored user, parses "{}" into an empty object.
        return JsonParser.parseString(prefs().getString("currentUser", "{}")).getAsJsonObject();
    }
}
