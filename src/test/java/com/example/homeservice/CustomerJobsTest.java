package com.example.homeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.time.LocalDate;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 6: customer 1002 searches, calls, books and chats with fundis 1001 and 1003. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest extends ServerTest {
    MainActivity main;
    LinearLayout services;

    @Before
    public void openAsCustomer() throws Exception {
        post("id=1001&name=Fundi+Bomba&price=25000&desc=maji&AddService=data");
        post("id=1003&name=Rangi&price=1234.56&desc=kuta&AddService=data");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.cid)).setText("1002");
        drain();
        services = main.findViewById(R.id.LinearList);
    }

    @Test
    public void searchListsServicesAndFiltersAsYouType() throws Exception {
        assertEquals(2, services.getChildCount());
        assertEquals("Fundi Bomba", text(services.getChildAt(0), R.id.name));
        assertEquals("Juma Hassan", text(services.getChildAt(0), R.id.dateadded));
        assertEquals("25,000 Tsh", text(services.getChildAt(0), R.id.price));

        ((EditText) main.findViewById(R.id.service)).setText("mushi");
        drain();
        assertEquals(1, services.getChildCount());
        assertEquals("Rangi", text(services.getChildAt(0), R.id.name));
        assertEquals("1,235 Tsh", text(services.getChildAt(0), R.id.price));
    }

    @Test
    public void searchWithTheServerDownShowsAToast() throws Exception {
        server.stop(0);
        main.findViewById(R.id.btnSearch).performClick();
        drain();
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.LinearList)).getChildCount());
    }

    @Test
    public void contactButtonOpensTheDialerWithTheFundisPhone() {
        services.getChildAt(0).findViewById(R.id.contactButton).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0712345678", dial.getDataString());
    }

    @Test
    public void bookingAsksFirstAndOnlyYesStoresIt() throws Exception {
        services.getChildAt(0).findViewById(R.id.Book).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Akiza Fundi", shadowOf(ask).getTitle());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drain();
        assertEquals("[]", post("id=1001&GetBook=data"));

        services.getChildAt(0).findViewById(R.id.Book).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("[{\"Name\":\"Amina Said\",\"Phone\":\"0754321098\",\"DateBooked\":\"" + LocalDate.now() + "\"}]",
                post("id=1001&GetBook=data"));
        assertEquals("Taarifa Zimehifadhiwa", ShadowToast.getTextOfLatestToast());

        server.stop(0);
        services.getChildAt(0).findViewById(R.id.Book).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("An error occurred", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingSearchOrChatBeforeTheirRepliesKeepsTheBookingAndDoesNotCrash() throws Exception {
        CompletableFuture<Void> hold = new CompletableFuture<>();
        AsyncTask.SERIAL_EXECUTOR.execute(hold::join);
        services.getChildAt(0).findViewById(R.id.Book).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) main.findViewById(R.id.service)).setText("Fundi");
        main.findViewById(R.id.btnChat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hold.complete(null);
        drain();
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.LinearList)).getChildCount());
        assertEquals(1, new JSONArray(post("id=1001&GetBook=data")).length());
    }

    @Test
    public void chatListShowsEachChatAndATapOpensIt() throws Exception {
        post("message=Habari&uid=1002&tid=1001");
        post("message=Uko+wapi%3F&uid=1002&tid=1001");
        post("message=Hello&uid=1003&tid=1001");
        main.findViewById(R.id.btnChat).performClick();
        drain();
        LinearLayout chats = main.findViewById(R.id.LinearListChat);
        assertEquals(1, chats.getChildCount());
        assertEquals("Juma Hassan", text(chats.getChildAt(0), R.id.name));
        assertEquals("Uko wapi?", text(chats.getChildAt(0), R.id.price));

        chats.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("com.example.TID"));
        assertEquals("1002", open.getStringExtra("com.example.UID"));
    }

    @Test
    public void chatSendsClearsReloadsAndOpensARowsChat() throws Exception {
        post("message=Habari&uid=1002&tid=1003");
        ChatActivity chat = openChat();
        EditText field = chat.findViewById(R.id.messaget);
        field.setText("Habari fundi");
        chat.findViewById(R.id.sendmsg).performClick();
        assertEquals("", field.getText().toString());
        drain();
        assertEquals("[{\"TID\":\"1003\",\"Name\":\"Baraka Mushi\",\"Message\":\"Habari\"},"
                + "{\"TID\":\"1001\",\"Name\":\"Juma Hassan\",\"Message\":\"Habari fundi\"}]", post("GetChat=data&CID=1002"));

        LinearLayout rows = chat.findViewById(R.id.LinearList);
        assertEquals(2, rows.getChildCount());
        assertEquals("Rangi", text(rows.getChildAt(0), R.id.name));
        assertEquals("Baraka Mushi", text(rows.getChildAt(0), R.id.dateadded));
        assertEquals("1,235 Tsh", text(rows.getChildAt(0), R.id.price));
        rows.getChildAt(0).findViewById(R.id.contactButton).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals("1003", next.getStringExtra("com.example.TID"));
        assertEquals("1002", next.getStringExtra("com.example.UID"));
    }

    @Test
    public void chatSendsNothingWhenBlankOrOffline() throws Exception {
        ChatActivity chat = openChat();
        EditText field = chat.findViewById(R.id.messaget);
        field.setText("   ");
        chat.findViewById(R.id.sendmsg).performClick();
        assertEquals("   ", field.getText().toString());

        shadowOf(chat.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        field.setText("Habari");
        chat.findViewById(R.id.sendmsg).performClick();
        assertEquals("Habari", field.getText().toString());
        drain();
        assertEquals("[]", post("GetChat=data&CID=1002"));
    }

    /** ChatActivity for fundi 1001, started as ChatFragment starts it. */
    ChatActivity openChat() {
        Intent intent = new Intent(main, ChatActivity.class)
                .putExtra("com.example.TID", "1001").putExtra("com.example.UID", "1002");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }
}
