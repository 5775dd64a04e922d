/*
 * Walks the contact form through its defaults, a date pick, a blocked send and a successful send.
 * It then checks what ContentServer received and that the fields were cleared.
 */
package com.obvizo.v2.core.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvizo.ihorror.R;
import com.obvizo.v2.AppStart;
import com.obvizo.v2.core.forms.fields.GBFieldCommon;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    @Test
    public void fieldsCheckSendAndClean() throws Exception {
        View form = AppStart.start(AppStart.LINK + "contact").get()
                .getSupportFragmentManager().findFragmentById(R.id.root_container).requireView();
        // find visits views depth-first, so the fields come in layout order: visit, birthday,
        // fear.
        List<GBFieldCommon> fields = AppStart.find(form, GBFieldCommon.class);
        GBFieldCommon visit = fields.get(0), birthday = fields.get(1), fear = fields.get(2);
        TextView visitDate = visit.findViewById(R.id.form_field_picker_button);
        Spinner choices = fear.findViewById(R.id.form_field_spinner);
        Button send = AppStart.find(form, Button.class).get(0);

        assertEquals("Visit date *", ((TextView) visit.findViewById(R.id.form_field_top_placeholder)).getText().toString());
        // GregorianCalendar months start at 0, so (2024, 2, 9) is 9 March 2024, shown in the
        // locale's date format, while the data uses unpadded yyyy-M-d.
        assertEquals(DateFormat.getDateInstance().format(new GregorianCalendar(2024, 2, 9).getTime()), visitDate.getText().toString());
        assertEquals("\"visit\":\"2024-3-9\"", visit.getFieldData());
        assertEquals("\"birthday\":\"" + new SimpleDateFormat("yyyy-M-d").format(new Date()) + "\"", birthday.getFieldData());
        assertEquals("\"fear\":\"\"", fear.getFieldData());

        visitDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 9 is October, so the data becomes 2025-10-31.
        picker.updateDate(2025, 9, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(() -> visit.getFieldData().equals("\"visit\":\"2025-10-31\""));

        // The server's list may already hold posts from other tests, so only growth beyond this
        // count is checked.
        int sent = ContentServer.FORMS.size();
        birthday.cleanField();
        // After cleaning, birthday still passes, so it is optional, while the required fear field
        // with nothing picked fails.
        assertTrue(birthday.isFieldValid());
        assertFalse(fear.isFieldValid());
        send.performClick();
        // The blocked send turns fear's top placeholder red.
        assertEquals(Color.RED, ((TextView) fear.findViewById(R.id.form_field_top_placeholder)).getCurrentTextColor());

        choices.setSelection(2);
        // Choice 2 contains quotes, which cleanQuotes escapes inside the JSON string.
        assertEquals("\"fear\":\"The \\\"thing\\\"\"", fear.getFieldData());
        send.performClick();
        AppStart.waitFor(() -> ContentServer.FORMS.size() == sent + 1);
        JSONObject posted = new JSONObject(ContentServer.FORMS.get(sent));
        // Parsing the posted body undoes the escaping and gives the plain text back.
        assertEquals("2025-10-31 The \"thing\"", posted.getString("visit") + " " + posted.getString("fear"));
        // On success the fields are cleaned on the main thread: the date text empties and the
        // spinner returns to position 0.
        AppStart.waitFor(() -> visitDate.getText().length() == 0 && choices.getSelectedItemPosition() == 0);
    }
}
