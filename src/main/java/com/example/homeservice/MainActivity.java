package com.example.homeservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.homeservice.ui.Chat.ChatFragment;
import com.example.homeservice.ui.Search.SearchFragment;

/**
 * The launcher. Sign-in is not part of this app, so the account number is typed here and saved
 * through Setting, where every request reads it with GetCID. Search shows first; Chat replaces it
 * in the same container, and Fundi opens the fundi's menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        EditText cid = findViewById(R.id.cid);
        cid.setText(new Setting().GetCID(getApplicationContext()));
        cid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new Setting().SetCID(getApplicationContext(), s.toString().trim());
            }
        });

        findViewById(R.id.btnSearch).setOnClickListener(view -> show(new SearchFragment()));
        findViewById(R.id.btnChat).setOnClickListener(view -> show(new ChatFragment()));
        findViewById(R.id.btnFundi).setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), FundiActivity.class)));

        if (savedInstanceState == null) {
            show(new SearchFragment());
        }
    }

    void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
