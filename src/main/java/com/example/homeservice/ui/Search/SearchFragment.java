/*
 * Lists services from the server, filters them as the user types, and lets the user call or book a
 * service. onCreateView starts SearchProduct with an empty pattern, then starts a new
 * SearchProduct on every text change in the service field. Each task posts the URL-encoded
 * pattern, parses the first response line as a JSON array, and on the main thread rebuilds
 * LinearList with one listservice row per entry. A row's contact button opens the dialer on its
 * Phone. Its Book button asks for confirmation, then OrderFundi posts the row's SNo with the
 * GetCID value and toasts the outcome.
 */
package com.example.homeservice.ui.Search;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.homeservice.R;
import com.example.homeservice.Setting;
import com.example.homeservice.databinding.FragmentSearchBinding;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    private FragmentSearchBinding binding;
    /**
     * Receives one listservice row per result; cleared and refilled by every finished
     * SearchProduct.
     */
    LinearLayout LinearList;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        SearchViewModel searchViewModel =
                new ViewModelProvider(this).get(SearchViewModel.class);

        binding = FragmentSearchBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        final TextView service = binding.service;
        LinearList = root.findViewById(R.id.LinearList);

        // Loads the list before any typing; the empty pattern goes out as "pattern=" with no
        // value.
        new SearchProduct("").execute();

        service.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke, deletion or paste starts a request with the full current text,
                // so typing "ab" sends "a" and then "ab". AsyncTask.execute runs the tasks one at
                // a time in submission order, so the rows left on screen come from the latest
                // change.
                new SearchProduct(s.toString()).execute();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });
        return root;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Carries one search pattern. doInBackground returns the parsed array or null, and
     * onPostExecute reads the jsonArrayList field, which holds the same array.
     */
    class SearchProduct extends AsyncTask<Void, Void, JSONArray> {
        /**
         * Stays null unless the first response line parses as a JSON array.
         */
        JSONArray jsonArrayList = null;
        String pattern="";

        public SearchProduct(String pattern)
        {
            this.pattern=pattern;
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {
                URL myUrl = new URL(new Setting().urlPath);
                HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
                conn.setRequestMethod("POST");
                String data = "";
                // Encoding keeps spaces and symbols from breaking the form body, e.g. "tap fix" is
                // sent as pattern=tap+fix.
                data += "pattern" + "=" + URLEncoder.encode(pattern, "UTF-8");

                conn.setDoOutput(true);
                conn.getOutputStream().write(data.getBytes());
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream responseBody = conn.getInputStream();
                    InputStreamReader responseBodyReader = new InputStreamReader(responseBody, "UTF-8");
                    BufferedReader buffreader = new BufferedReader(responseBodyReader);
                    String bufferedStrChunk;
                    // Only the first line is read, so the server's array must arrive on a single
                    // line.
                    if ((bufferedStrChunk = buffreader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        return jsonArrayList;
                    }
                }
            } catch (Exception ex) {
                // Network, encoding and parse failures all return null here, because the field is
                // set only after a successful parse.
                return jsonArrayList;

            }

            return jsonArrayList;
        }

        @Override
        protected void onPostExecute(JSONArray s) {
            // Once the user has left this screen there is nothing to fill and no context to toast.
            if (getActivity() == null) return;
            try {
                // Clearing first makes each result replace the previous rows instead of stacking
                // on them.
                LinearList.removeAllViews();
                // A null result makes the length call throw, and the catch below toasts the
                // exception message. A row missing SName, Name or Price, or with a Price that is
                // not numeric, stops the loop at that row and keeps the rows already added.
                for (int x = 0; x <= jsonArrayList.length() - 1; x++) {
                    final JSONObject JSObject = jsonArrayList.getJSONObject(x);
                    View layout1 = LayoutInflater.from(getActivity()).inflate(R.layout.listservice, null, false);
                    TextView servicename = layout1.findViewById(R.id.name);
                    TextView price = layout1.findViewById(R.id.price);
                    TextView serviceTechnician = layout1.findViewById(R.id.dateadded);

                    servicename.setText(JSObject.getString("SName"));
                    serviceTechnician.setText(JSObject.getString("Name"));

                    // The pattern has no fraction digits, so DecimalFormat rounds half-even:
                    // 25000.0 becomes "25,000", 1500.5 becomes "1,500" and 1234567.6 becomes
                    // "1,234,568", all followed by " Tsh".
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String formattedPrice = formatter.format(JSObject.getDouble("Price"));
                    price.setText(formattedPrice+" Tsh");
                    Button contactButton = layout1.findViewById(R.id.contactButton);
                    Button Book = layout1.findViewById(R.id.Book);
                    // Each listener captures its own row's JSObject, so the button dials that
                    // row's Phone.
                    contactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Uri number = Uri.parse("tel:" + JSObject.getString("Phone"));
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // places no call itself.
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);

                                try {

                                    startActivity(callIntent);

                                } catch (Exception e) {
                                    // Reached when startActivity throws, for example when no
                                    // installed app handles the dial intent.
                                    Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_LONG).show();
                                }
                            }catch (JSONException e) {
                                // A row without a Phone key makes the tap throw on the main
                                // thread.
                                throw new RuntimeException(e);
                            }
                        }
                    });

                    Book.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            try {
                                // A row without a Name key throws here, before any dialog is
                                // shown.
                                builder.setMessage("Je! Uko Tayar Kuagiza Fundi '"+JSObject.getString("Name")+"' ?");
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            builder.setTitle("Akiza Fundi");
                            // The back button and touches outside do not close this dialog; only
                            // Yes or No do.
                            builder.setCancelable(false);

                            builder.setPositiveButton("Yes", (dialog, which) -> {
                                try {
                                    // OrderFundi is built here on the main thread, which is where
                                    // its constructor reads the uid; a row without SNo throws
                                    // instead of ordering.
                                    new OrderFundi(JSObject.getString("SNo")).execute();
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                                // Closing the dialog does not stop the order, which keeps running
                                // in its background task.
                                dialog.cancel();

                            });

                            builder.setNegativeButton("No", (dialog, which) -> {
                                dialog.cancel();

                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    });

                    LinearList.addView(layout1);
                }
            }catch (Exception ex){
                // One failure toast covers the whole fill, showing the exception message, such as
                // that of a missing key.
                Toast.makeText(getActivity(),ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Posts one order: the service Id plus the customer id as uid, read when the order is made so
     * that it still goes out if the user leaves this screen. onPostExecute shows whether the reply
     * was "success".
     */
    class OrderFundi extends AsyncTask<Void, Void, String> {
        /**
         * Id holds the row's SNo and uid holds the GetCID value. result stays null on a non-OK
         * status, an empty body, or an exception before any line is read.
         */
        String Id,result,uid;

        public OrderFundi(String Id)
        {
            this.Id=Id;
            this.uid=new Setting().GetCID(getActivity());
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL myUrl = new URL(new Setting().urlPath);
                HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
                conn.setRequestMethod("POST");
                String data = "";
                // Body example: Order=data&Id=7&uid=42 for SNo 7 and uid 42, with both values
                // appended as given.
                data += "Order" + "=" + "data";
                data += "&Id" + "=" + Id;
                data += "&uid" + "=" + uid;

                conn.setDoOutput(true);
                conn.getOutputStream().write(data.getBytes());
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream responseBody = conn.getInputStream();
                    InputStreamReader responseBodyReader = new InputStreamReader(responseBody, "UTF-8");
                    BufferedReader buffreader = new BufferedReader(responseBodyReader);
                    String bufferedStrChunk;
                    // keeps only the last line of the response
                    while ((bufferedStrChunk = buffreader.readLine()) != null) {
                        result=bufferedStrChunk;
                    }
                }
            } catch (Exception ex) {
                // If reading fails partway, result still holds the last line read before the
                // failure, and that line is returned.
                return result;

            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only a last line exactly equal to "success" gives the success toast; null, any other
            // text or extra spaces give the error toast.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "success".equals(s) ? "Taarifa Zimehifadhiwa" : "An error occurred", Toast.LENGTH_LONG).show();
            }
        }

    }

}
