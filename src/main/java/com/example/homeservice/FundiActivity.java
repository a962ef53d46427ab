/*
 * Runs a dashboard of cards that open modals to add a service, list the current account's
 * services, or list its bookings. One Dialog is shared by OpenModal, ViewService and ViewCustomer,
 * and each of them replaces the dialog's content view before showing it. GetMyService and
 * GetBooking fill the LinearList of the dialog's current content, and SendService posts the
 * add-service form. Every request is a POST to Setting's urlPath carrying the id from
 * Setting.GetCID plus a flag field that selects the operation. Network work runs in
 * doInBackground, and views change only in onPostExecute.
 */
package com.example.homeservice;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import org.json.JSONObject;

public class FundiActivity extends AppCompatActivity {
    LinearLayout cardSajili;
    LinearLayout cardView;
    LinearLayout cardVyeti;
    LinearLayout cardNje;
    LinearLayout cardWateja;
    /**
     * One Dialog shared by every modal. Opening one replaces the others' content, so only one
     * shows at a time, and SendService re-shows whatever content was set last.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fundi);

        // Built with the activity as context, because a Dialog needs the activity's window token.
        dialog = new Dialog(FundiActivity.this);

        cardSajili = findViewById(R.id.cardSajili);
        cardView = findViewById(R.id.cardView);
        cardWateja = findViewById(R.id.cardWateja);
        cardVyeti = findViewById(R.id.cardVyeti);
        cardNje = findViewById(R.id.cardNje);

        cardNje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after the start means Back from MainActivity does not return here.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ViewService();
                }catch (Exception ex){
                    // The appended " NULL" is fixed text and appears for any exception, not only
                    // null ones.
                    Toast.makeText(getApplicationContext(), ex.getMessage()+ " NULL", Toast.LENGTH_LONG).show();
                }
            }
        });
        cardSajili.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    OpenModal();
                }catch (Exception ex){
                    Toast.makeText(getApplicationContext(), ex.getMessage()+ " NULL", Toast.LENGTH_LONG).show();
                }
            }
        });

        cardWateja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ViewCustomer();
                }catch (Exception ex){
                    Toast.makeText(getApplicationContext(), ex.getMessage()+ " NULL", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Each call resets the shared dialog's content, so the form fields start blank every time it
     * opens.
     */
    void OpenModal() {
        dialog.setContentView(R.layout.modal_service);
        // The width fills the screen and the height wraps the form.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses and outside taps do not close it, so btnClose or a valid submit is the only
        // way out.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_HomeService;

        EditText name = dialog.findViewById(R.id.name);
        EditText price = dialog.findViewById(R.id.price);
        EditText desc = dialog.findViewById(R.id.desc);
        Button btnAdd = dialog.findViewById(R.id.btnAdd);
        Button btnClose = dialog.findViewById(R.id.btnClose);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields need a non-blank character, and the device must be online.
                // Values are sent untrimmed, and the price goes out as typed text.
                if (new Setting().isOnLine(getApplicationContext()) && !name.getText().toString().trim().isEmpty() && !price.getText().toString().trim().isEmpty() && !desc.getText().toString().trim().isEmpty()) {
                    // Dismissed before the task starts. On failure SendService shows it again
                    // without resetting the content view, so the typed text is still there.
                    dialog.dismiss();
                    new SendService(
                            name.getText().toString(), price.getText().toString(), desc.getText().toString()
                    ).execute();
                } else if(!new Setting().isOnLine(getApplicationContext())){
                    Toast.makeText(getApplicationContext(), "No Internet Connection!!", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(), "No Internet Connection!!", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Swaps in the service-list layout and starts GetMyService with its container. The dialog
     * shows at once, and rows appear when the request returns.
     */
    void ViewService(){
        dialog.setContentView(R.layout.modal_service_list);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_HomeService;

        // Looked up after setContentView, so the task gets the container from this layout, not an
        // earlier one.
        LinearLayout LinearList = dialog.findViewById(R.id.LinearList);
        new GetMyService(LinearList).execute();
        dialog.show();

    }

    /**
     * Same steps as ViewService, but with the booking layout and GetBooking.
     */
    void ViewCustomer(){
        dialog.setContentView(R.layout.modal_customer);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_HomeService;

        LinearLayout LinearList = dialog.findViewById(R.id.LinearList);
        new GetBooking(LinearList).execute();
        dialog.show();

    }

    /**
     * Fetches the current id's services and fills the LinearList given at construction.
     */
    class GetMyService extends AsyncTask<Void, Void, JSONArray> {
        JSONArray jsonArrayList = null;
        LinearLayout LinearList;

        public GetMyService(LinearLayout LinearList) {
            this.LinearList = LinearList;
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {
                URL url = new URL(new Setting().urlPath);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");


                // GetCID supplies the id, and GetService=data selects this query.
                String urlParam = "id=" + new Setting().GetCID(getApplicationContext()) + "&GetService=data";

                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(urlParam.getBytes());
                httpURLConnection.connect();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = "";
                    // Only the first line is parsed. A non-200 reply, an empty body or a parse
                    // failure reaches onPostExecute as null.
                    if ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        return jsonArrayList;
                    }

                }
                return jsonArrayList;
            } catch (Exception ex) {
                return jsonArrayList;
            }
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            try {
                // Clearing first keeps a reopened dialog from stacking duplicate rows. A failure
                // here, including a null list, shows a toast, so it does not look like no services.
                LinearList.removeAllViews();
                for (int x = 0; x <= jsonArrayList.length() - 1; x++) {
                    JSONObject JSObject = jsonArrayList.getJSONObject(x);

                    final View layout1 = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.listservice_list, null, false);
                    TextView servicename = layout1.findViewById(R.id.name);
                    // In this row layout the price view has id sprice.
                    TextView price = layout1.findViewById(R.id.sprice);
                    TextView dateadded = layout1.findViewById(R.id.dateadded);

                    // A missing Name, DateAdded or Price throws JSONException. Rows already added
                    // remain, and the catch shows one toast in place of the rest.
                    servicename.setText(JSObject.getString("Name"));
                    dateadded.setText(JSObject.getString("DateAdded"));

                    // Same whole-number grouping as the chat list: 25000.0 shows as 25,000 Tsh.
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String formattedPrice = formatter.format(JSObject.getDouble("Price"));


                    price.setText(formattedPrice+" Tsh");

                    Button removeButton = layout1.findViewById(R.id.button2);
                    removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }


                    });
                    LinearList.addView(layout1);
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "An error occurred", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the add-service form and hands the server's first reply line to onPostExecute.
     */
    class SendService extends AsyncTask<Void, Void, String> {

        String name;
        String price;
        String desc;

        public SendService(String name, String price, String desc) {
            this.name = name;
            this.price = price;
            this.desc = desc;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL(new Setting().urlPath);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                // Each user field is URL-encoded, so a name containing & or spaces arrives whole.
                // The id and the AddService flag go in unencoded.
                String urlParam = "id=" + new Setting().GetCID(getApplicationContext()) +"&name=" + URLEncoder.encode(name, "UTF-8") + "&price=" + URLEncoder.encode(price, "UTF-8") + "&desc=" + URLEncoder.encode(desc, "UTF-8")+ "&AddService=data";

                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(urlParam.getBytes());
                httpURLConnection.connect();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = "";
                    if ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        // The first line of a 200 reply is returned unchanged for onPostExecute to
                        // compare with success.
                        return bufferedStrChunk;
                    }
                }
                // Non-200 replies and empty bodies both return an empty string, which
                // onPostExecute shows as an error with nothing after the colon.
                return "";
            } catch (Exception ex) {
                // Network or encoding failures return their message, which can be null and then
                // shows as null in the toast.
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Only the exact reply "success" counts as saved. Any other reply, an empty body
                // or an exception message is shown, and the form comes back with the typed values.
                if ("success".equals(result)) {
                    Toast.makeText(getApplicationContext(), "Taarifa Zimehifadhiwa", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getApplicationContext(), "An error occurred: " + result, Toast.LENGTH_LONG).show();
                    dialog.show();
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Fetches bookings for the current id and lists one row per booking with name, phone and
     * booked date.
     */
    class GetBooking extends AsyncTask<Void, Void, JSONArray> {
        JSONArray jsonArrayList = null;
        LinearLayout LinearList;

        public GetBooking(LinearLayout LinearList) {
            this.LinearList = LinearList;
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {
                URL url = new URL(new Setting().urlPath);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");


                // GetBook=data selects the bookings query. The id is the same GetCID value the
                // service requests use.
                String urlParam = "id=" + new Setting().GetCID(getApplicationContext()) + "&GetBook=data";

                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(urlParam.getBytes());
                httpURLConnection.connect();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = "";
                    // The same single-line parse as GetMyService. A failure leaves the field null,
                    // and onPostExecute turns that into a toast.
                    if ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        return jsonArrayList;
                    }

                }
                return jsonArrayList;
            } catch (Exception ex) {
                return jsonArrayList;
            }
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            try {
                // Same clearing and failure rules as GetMyService.
                LinearList.removeAllViews();
                for (int x = 0; x <= jsonArrayList.length() - 1; x++) {
                    JSONObject JSObject = jsonArrayList.getJSONObject(x);

                    final View layout1 = LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.listbooking_list, null, false);
                    TextView customerName = layout1.findViewById(R.id.cname);
                    TextView number = layout1.findViewById(R.id.phone);
                    TextView dateadded = layout1.findViewById(R.id.datebook);

                    // Each row needs Name, DateBooked and Phone. A missing key stops the loop, so
                    // earlier rows stay and one toast replaces the rest.
                    customerName.setText(JSObject.getString("Name"));
                    dateadded.setText(JSObject.getString("DateBooked"));
                    number.setText(JSObject.getString("Phone"));

                    Button removeButton = layout1.findViewById(R.id.button);
                    removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }


                    });
                    LinearList.addView(layout1);
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "An error occurred", Toast.LENGTH_LONG).show();
            }
        }
    }
}
