/*
 * Fetches the chat entries for the current CID from the server and shows them as a list of
 * tappable rows. onCreateView inflates the layout, keeps the LinearListChat container, and starts
 * GetChatHistory only when Setting reports the device online. That task posts its request to
 * Setting's urlPath on a background thread and parses the first response line as a JSON array. Its
 * onPostExecute then rebuilds the container on the main thread, one listchat row per entry.
 * Tapping a row opens ChatActivity for that entry's TID.
 */
package com.example.homeservice.ui.Chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.homeservice.ChatActivity;
import com.example.homeservice.R;
import com.example.homeservice.Setting;
import com.example.homeservice.databinding.FragmentChatBinding;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

    private FragmentChatBinding binding;
    /**
     * Receives one inflated listchat row per chat entry; it is looked up once in onCreateView and
     * cleared at the start of each fill.
     */
    LinearLayout LinearListChat;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ChatViewModel chatViewModel =
                new ViewModelProvider(this).get(ChatViewModel.class);

        binding = FragmentChatBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        LinearListChat = root.findViewById(R.id.LinearListChat);

        // When isOnLine returns false no request is made, and the container keeps only what the
        // layout itself defines.
        if(new Setting().isOnLine(getActivity()))
        {
            new GetChatHistory().execute();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding stops the fragment from holding the destroyed view tree until the
        // next onCreateView.
        binding = null;
    }

    /**
     * doInBackground returns the parsed array or null; onPostExecute reads the jsonArrayList field
     * instead of its parameter, and both hold the same array.
     */
    class GetChatHistory extends AsyncTask<Void, Void, JSONArray> {
        /**
         * Stays null unless the first response line parses as a JSON array; every return path
         * hands back this field.
         */
        JSONArray jsonArrayList = null;

        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {
                URL myUrl = new URL(new Setting().urlPath);
                HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
                conn.setRequestMethod("POST");
                // Form body built by concatenation, e.g. GetChat=data&CID=42 when GetCID returns
                // 42; the CID is appended exactly as returned.
                String data = "";
                data += "GetChat" + "=" + "data";
                data += "&CID" + "=" + new Setting().GetCID(getActivity());


                // Output must be enabled before getOutputStream is called; writing the body
                // already opens the connection, so the connect call after it has no further
                // effect.
                conn.setDoOutput(true);
                conn.getOutputStream().write(data.getBytes());
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream responseBody = conn.getInputStream();
                    InputStreamReader responseBodyReader = new InputStreamReader(responseBody, "UTF-8");
                    BufferedReader buffreader = new BufferedReader(responseBodyReader);
                    String bufferedStrChunk;
                    // Only the first line is read, so the whole array must arrive on one line; an
                    // empty body leaves the field null.
                    if ((bufferedStrChunk = buffreader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        return jsonArrayList;
                    }
                }
            } catch (Exception ex) {
                // Any failure, such as an I/O error or a line that is not a JSON array, lands here
                // with the field still null, because it is assigned only after a successful parse.
                return jsonArrayList;

            }

            // Reached on a non-OK status or an empty body, returning null.
            return jsonArrayList;
        }

        @Override
        protected void onPostExecute(JSONArray s) {
            // Once the user has left this screen there is nothing to fill and no context to toast.
            if (getActivity() == null) return;
            try {
                // Clearing first makes each completed fetch replace the rows instead of appending
                // to them.
                LinearListChat.removeAllViews();
                // If the fetch returned null, the length call throws, and the catch below shows
                // that exception's message instead of a list; a row missing Name or Message also
                // ends the loop there, keeping the rows already added.
                for (int x = 0; x <= jsonArrayList.length() - 1; x++) {
                    final JSONObject JSObject = jsonArrayList.getJSONObject(x);
                    View layout1 = LayoutInflater.from(getActivity()).inflate(R.layout.listchat, null, false);
                    TextView technician = layout1.findViewById(R.id.name);
                    TextView msg = layout1.findViewById(R.id.price);

                    technician.setText(JSObject.getString("Name"));
                    msg.setText(JSObject.getString("Message"));

                    LinearLayout row = layout1.findViewById(R.id.cardSajili);
                    // The listener captures this row's JSObject, so each row opens its own TID;
                    // the UID extra is read from Setting again at click time.
                    row.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                            try {
                                chatIntent.putExtra("com.example.TID", JSObject.getString("TID"));
                                chatIntent.putExtra("com.example.UID", new Setting().GetCID(getActivity()));
                                startActivity(chatIntent);
                            }
                            catch (JSONException e) {
                                // A row without a TID key makes the tap throw this unchecked
                                // exception on the main thread.
                                throw new RuntimeException(e);
                            }

                        }
                    });

                    LinearListChat.addView(layout1);
                }
            }catch (Exception ex){
                Toast.makeText(getActivity(),ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }


    }

}
