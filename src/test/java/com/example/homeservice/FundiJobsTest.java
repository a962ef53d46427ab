package com.example.homeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 to 10: fundi 1001 in FundiActivity, opened from MainActivity's fundi button. */
@RunWith(RobolectricTestRunner.class)
public class FundiJobsTest extends ServerTest {
    final String today = LocalDate.now().toString();
    MainActivity main;
    FundiActivity fundi;

    @Before
    public void openAsFundi() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        account("1001");
        main.findViewById(R.id.btnFundi).performClick();
        fundi = Robolectric.buildActivity(FundiActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void registerAServiceStoresItUnderTheAccount() throws Exception {
        Dialog form = openForm("Fundi Bomba", "25000", "maji");
        form.findViewById(R.id.btnAdd).performClick();
        assertFalse(form.isShowing());
        drain();
        assertEquals("Taarifa Zimehifadhiwa", ShadowToast.getTextOfLatestToast());
        assertEquals("[{\"SNo\":\"1\",\"Name\":\"Fundi Bomba\",\"Price\":25000.0,\"DateAdded\":\"" + today + "\"}]",
                post("id=1001&GetService=data"));
    }

    @Test
    public void registerKeepsTheFormOnABlankFieldAndStoresNoPriceThatIsNoNumber() throws Exception {
        Dialog form = openForm("Fundi Bomba", "elfu kumi", "  ");
        form.findViewById(R.id.btnAdd).performClick();
        assertTrue(form.isShowing());
        assertNotNull(ShadowToast.getLatestToast());

        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.desc)).setText("maji");
        form.findViewById(R.id.btnAdd).performClick();
        assertFalse(form.isShowing());
        drain();
        assertEquals("An error occurred: price is not a number", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertEquals("elfu kumi", ((EditText) form.findViewById(R.id.price)).getText().toString());
        assertEquals("[]", post("id=1001&GetService=data"));
    }

    @Test
    public void myServicesListsOnlyThisFundisServices() throws Exception {
        post("id=1001&name=Fundi+Bomba&price=25000&desc=maji&AddService=data");
        post("id=1003&name=Rangi&price=1234.56&desc=kuta&AddService=data");
        fundi.findViewById(R.id.cardView).performClick();
        drain();
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.LinearList);
        assertEquals(1, rows.getChildCount());
        assertEquals("Fundi Bomba", text(rows.getChildAt(0), R.id.name));
        assertEquals("25,000 Tsh", text(rows.getChildAt(0), R.id.sprice));
        assertEquals(today, text(rows.getChildAt(0), R.id.dateadded));
    }

    @Test
    public void myCustomersListsWhoBookedThroughSearch() throws Exception {
        post("id=1001&name=Fundi+Bomba&price=25000&desc=maji&AddService=data");
        account("1002");
        main.findViewById(R.id.btnSearch).performClick();
        drain();
        View row = ((LinearLayout) main.findViewById(R.id.LinearList)).getChildAt(0);
        row.findViewById(R.id.Book).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();

        account("1001");
        fundi.findViewById(R.id.cardWateja).performClick();
        drain();
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.LinearList);
        assertEquals(1, rows.getChildCount());
        assertEquals("Amina Said", text(rows.getChildAt(0), R.id.cname));
        assertEquals("0754321098", text(rows.getChildAt(0), R.id.phone));
        assertEquals(today, text(rows.getChildAt(0), R.id.datebook));
    }

    @Test
    public void logOutOpensMainActivityAndFinishes() {
        fundi.findViewById(R.id.cardNje).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(fundi).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fundi.isFinishing());
    }

    void account(String cid) {
        ((EditText) main.findViewById(R.id.cid)).setText(cid);
    }

    Dialog openForm(String name, String price, String desc) {
        fundi.findViewById(R.id.cardSajili).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.price)).setText(price);
        ((EditText) form.findViewById(R.id.desc)).setText(desc);
        return form;
    }
}
