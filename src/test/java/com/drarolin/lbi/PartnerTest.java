/*
 * Tests the partner form. setUp resets the in-process backend, signs a user in and builds
 * PartnerWithUsTab, and each test fills fields and taps submit. A valid form is posted to the
 * backend, whose stored forms the test reads to check the JSON that was sent. A failed post, run
 * through AppRun.throughProxy, must leave the form as typed. Validation flags one field per tap,
 * in a fixed order.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarolin.lbi.tabs.PartnerWithUsTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

    /**
     * Kept from reset so the tests can count and read the forms the backend stored.
     */
    private BackendServer backend;
    private PartnerWithUsTab form;

    @Before
    public void setUp() {
        backend = AppRun.reset();
        AppRun.signInAs("+14155550102");
        form = Robolectric.buildActivity(PartnerWithUsTab.class).setup().get();
    }

    /** Job 13: a filled form is posted with the chosen type, the answer is shown and the form resets. */
    @Test
    public void postsTheFormAndResetsIt() {
        field(R.id.nameEt).setText("Ava Partner");
        field(R.id.emailEt).setText("ava@partner.example");
        field(R.id.contactNoEt).setText("+14155550177");
        ((RadioButton) form.findViewById(R.id.investorType)).setChecked(true);
        field(R.id.messageEt).setText("We would like to invest.");
        // Counting first lets the checks hold even if forms are already stored; the new form lands
        // at index before and gets id before + 1, so with 0 stored it sits at index 0 with id 1.
        int before = backend.getPartnerForms().size();
        submit();
        RadioGroup types = form.findViewById(R.id.types);
        // The radio group clears only after the answer comes back, so its reset signals that the
        // post has finished.
        AppRun.waitFor(() -> types.getCheckedRadioButtonId() == -1);

        assertEquals(before + 1, backend.getPartnerForms().size());
        // The checked type is sent as its text, and the backend appends its own id last.
        assertEquals("{\"name\":\"Ava Partner\",\"email\":\"ava@partner.example\",\"contact\":\"+14155550177\","
                        + "\"type\":\"Investor\",\"message\":\"We would like to invest.\",\"id\":" + (before + 1) + "}",
                backend.getPartnerForms().get(before).toString());
        assertEquals("Thank you, your request has been submitted", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(R.id.nameEt).getText().toString() + field(R.id.emailEt).getText()
                + field(R.id.contactNoEt).getText() + field(R.id.messageEt).getText());
    }

    /** A post that fails (an error answer, no network) says so and keeps the form. */
    @Test
    public void keepsTheFormWhenThePostFails() throws Exception {
        field(R.id.nameEt).setText("Ava Partner");
        field(R.id.emailEt).setText("ava@partner.example");
        field(R.id.contactNoEt).setText("+14155550177");
        ((RadioButton) form.findViewById(R.id.salesType)).setChecked(true);
        field(R.id.messageEt).setText("Hello");
        // The two statuses are tried in turn on the same filled form, and each must give the same
        // error toast.
        for (int status : new int[]{503, 0}) {
            // Counting toasts before the post lets the wait notice a new toast even when its text
            // matches the previous one.
            int shown = ShadowToast.shownToastCount();
            AppRun.throughProxy(status, () -> {
                submit();
                AppRun.waitFor(() -> ShadowToast.shownToastCount() > shown);
            });
            assertEquals("Error while submitting Ava Partner Hello", ShadowToast.getTextOfLatestToast() + " "
                    + field(R.id.nameEt).getText() + " " + field(R.id.messageEt).getText());
            // The chosen type also survives the failure.
            assertEquals(R.id.salesType, ((RadioGroup) form.findViewById(R.id.types)).getCheckedRadioButtonId());
        }
    }

    /** Fields are checked in order, one flagged per tap; the type comes before the message, and picking one clears its error. */
    @Test
    public void checksTheFieldsInOrder() {
        RadioButton factory = form.findViewById(R.id.factoryType);
        int[] ids = {R.id.nameEt, R.id.emailEt, R.id.contactNoEt};
        String[] errors = {"Please enter Name", "Please enter Email", "Please enter Contact Number"};
        // With all fields empty, each tap flags only the first empty field: tap 1 flags the name,
        // the name is then filled, tap 2 flags the email, and so on. The next field must still
        // have no error.
        for (int i = 0; i < ids.length; i++) {
            submit();
            assertEquals(errors[i], field(ids[i]).getError().toString());
            assertNull(i + 1 < ids.length ? field(ids[i + 1]).getError() : factory.getError());
            field(ids[i]).setText("filled " + i);
        }
        submit();
        // After the three text fields, the type is checked before the message, so the message has
        // no error yet.
        assertEquals("Please select one of them", factory.getError().toString());
        assertNull(field(R.id.messageEt).getError());

        ((RadioButton) form.findViewById(R.id.salesType)).setChecked(true);
        // Checking a type clears the error that was set on the factory button.
        assertNull(factory.getError());
        int before = backend.getPartnerForms().size();
        submit();
        assertEquals("Please enter Message", field(R.id.messageEt).getError().toString());
        // Idle lets any started post run, so an unchanged count shows that none was sent.
        AppRun.idle();
        assertEquals(before, backend.getPartnerForms().size());
    }

    private void submit() {
        form.findViewById(R.id.submitBtn).performClick();
    }

    private EditText field(int id) {
        return form.findViewById(id);
    }
}
