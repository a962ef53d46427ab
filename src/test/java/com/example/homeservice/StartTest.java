package com.example.homeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.example.homeservice.ui.Chat.ChatFragment;
import com.example.homeservice.ui.Search.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityKeepsTheAccountNumberAndOpensEachPart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof SearchFragment);

        ((EditText) main.findViewById(R.id.cid)).setText(" 1001 ");
        assertEquals("1001", new Setting().GetCID(main));

        main.findViewById(R.id.btnChat).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ChatFragment);

        main.findViewById(R.id.btnSearch).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(shown(main) instanceof SearchFragment);

        main.findViewById(R.id.btnFundi).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FundiActivity.class.getName(), started.getComponent().getClassName());

        FundiActivity fundi = Robolectric.buildActivity(FundiActivity.class, started).setup().get();
        assertNotNull(fundi.findViewById(R.id.cardSajili));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        assertNotNull(chat.get().findViewById(R.id.sendmsg));

        // A restarted launcher shows the saved number again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("1001", ((EditText) again.findViewById(R.id.cid)).getText().toString());
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
