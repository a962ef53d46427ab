/*
 * Shows a chat screen that posts a typed message to the server and then redraws a list from the
 * server's reply. The screen reads UID and TID extras from its launching intent, and the send
 * button passes them with the text to SendChat. SendChat's onPostExecute starts GetMessage with
 * the same UID. GetMessage fetches a JSON array and inflates one row per entry into LinearList,
 * each row carrying a button that reopens this activity for that row's TID. Both tasks are
 * AsyncTasks, so network work runs off the main thread and views change only in onPostExecute.
 */
package com.example.homeservice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {
    /**
     * Container for the rows GetMessage inflates; it is cleared before each refill.
     */
    LinearLayout LinearList;
    EditText messaget;
    ImageButton sendmsg;

    /**
     * Kept so the send handler can read the UID and TID extras on every click, not only at
     * creation.
     */
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        intent = getIntent();
        LinearList = findViewById(R.id.LinearList);
        messaget = findViewById(R.id.messaget);
        sendmsg = findViewById(R.id.sendmsg);

        sendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only when Setting reports the device online and the text has a non-blank
                // character. A message of spaces, or any message typed while offline, is dropped
                // with no toast.
                if (new Setting().isOnLine(getApplicationContext()) && !messaget.getText().toString().trim().isEmpty()) {
                    // The untrimmed text is sent, so leading and trailing spaces reach the server.
                    // If either extra is absent, getStringExtra gives null and string
                    // concatenation in SendChat posts the literal text null.
                    new SendChat(messaget.getText().toString(), intent.getStringExtra("com.example.UID"), intent.getStringExtra("com.example.TID")).execute();
                    // Cleared right after the task starts, before the server replies, so after a
                    // failed send only the error toast remains and the text is gone from the
                    // field.
                    messaget.setText("");
                }
            }
        });
    }

    /**
     * Loads the list for one user id and rebuilds LinearList from it. In this class it runs only
     * after SendChat finishes, so the list stays empty until the first send.
     */
    class GetMessage extends AsyncTask<Void, Void, JSONArray> {
        /**
         * Stays null unless the first line of a 200 reply parses as a JSON array. onPostExecute
         * reads this field, which holds the same reference as its parameter.
         */
        JSONArray jsonArrayList = null;
        String uid;
        public GetMessage(String uid) {

            this.uid = uid;
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {
                URL url = new URL(new Setting().urlPath);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                // The body is form-encoded by hand: getMessage acts as a flag and uid is inserted
                // as given.
                String urlParam = "getMessage=notempty&uid=" + uid;

                httpURLConnection.setDoOutput(true);
                // getOutputStream opens the connection itself, so the body is written first and
                // the later connect() call has no further effect.
                httpURLConnection.getOutputStream().write(urlParam.getBytes());
                httpURLConnection.connect();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = "";
                    // Only the first line of the body is read, so the array must arrive on one
                    // line. A multi-line array fails to parse, and the catch returns the
                    // still-null field.
                    if ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        return jsonArrayList;
                    }

                }
                return jsonArrayList;
            } catch (Exception ex) {
                // Any network or JSON failure yields null instead of an exception reaching the UI
                // thread.
                return jsonArrayList;
            }
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            try {
                // Removing old rows first keeps each refresh from appending to the last. A null
                // list throws on length() below, and the catch turns that into a toast.
                LinearList.removeAllViews();
                // x <= length - 1 is the same as x < length. For an empty array the bound is -1,
                // so no rows are added.
                for (int x = 0; x <= jsonArrayList.length() - 1; x++) {
                    JSONObject JSObject = jsonArrayList.getJSONObject(x);

                    final View layout1 = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.listservice, null, false);
                    TextView servicename = layout1.findViewById(R.id.name);
                    TextView price = layout1.findViewById(R.id.price);
                    // The view with id dateadded shows the entry's Name field here, not a date.
                    TextView serviceTechnician = layout1.findViewById(R.id.dateadded);

                    servicename.setText(JSObject.getString("SName"));
                    serviceTechnician.setText(JSObject.getString("Name"));

                    // The pattern groups thousands and drops decimals with rounding: a Price of
                    // 1234567.6 shows as 1,234,568 Tsh.
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String formattedPrice = formatter.format(JSObject.getDouble("Price"));


                    price.setText(formattedPrice+" Tsh");

                    Button contactButton = layout1.findViewById(R.id.contactButton);
                    // The listener closes over this row's JSObject, so each button opens a chat
                    // for its own TID while keeping the current uid.
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            try {
                                intent.putExtra("com.example.TID", JSObject.getString("TID"));
                                intent.putExtra("com.example.UID", uid);

                                startActivity(intent);
                            } catch (JSONException e) {
                                // A row missing TID fails only when its button is tapped. The
                                // wrapped exception is rethrown on the UI thread and is not caught
                                // by the outer toast handler.
                                throw new RuntimeException(e);
                            }
                        }
                    });
                    LinearList.addView(layout1);
                }
            }catch (Exception ex){
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Posts one message. onPostExecute shows a failure's message, then reloads the list whatever
     * the outcome.
     */
    class SendChat extends AsyncTask<Void, Void, String> {
        String result;
        String message;
        String uid;
        String tid;
        public SendChat(String message, String uid, String tid) {
            this.message = message;
            this.uid = uid;
            this.tid = tid;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL(new Setting().urlPath);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                // Only the message is URL-encoded; uid and tid go in as given. For the message a&b
                // the body starts message=a%26b.
                String urlParam = "message=" + URLEncoder.encode(message, "UTF-8") + "&uid=" + uid +"&tid="+tid;

                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(urlParam.getBytes());
                httpURLConnection.connect();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = "";
                    // Every line is consumed and only the last is kept in the field. The reply
                    // content does not change the returned status.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        result = bufferedStrChunk;
                    }
                }
                // An empty string tells onPostExecute the send worked. Non-200 responses also
                // reach this line, so they raise no error toast.
                return "";
            } catch (Exception ex) {
                // The exception's message becomes the error text. getMessage can be null, and
                // onPostExecute then shows "An error occurred: null".
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!"".equals(result)) {
                    Toast.makeText(getApplicationContext(), "An error occurred: " + result, Toast.LENGTH_LONG).show();
                }
                // Reloads with the sender's uid after every attempt, so a failed send also
                // refreshes the list.
                new GetMessage(uid).execute();
            }catch (Exception ex){
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();

            }
        }
    }
}
