/*
 * Lets the user pick an amount of points and pay for it, either through a UPI app picked from a
 * chooser or by opening a web payment page in a Custom Tab, depending on the gateway mode the
 * server reports. At creation the activity starts two asynchronous API calls, one for the admin
 * bank and UPI details and one for the user's last fund request. Their responses fill shared
 * fields (bank details, payment mode, min_amt and max_amt) that the submit handler reads later, so
 * its checks depend on those responses having arrived. A UPI payment comes back through
 * onActivityResult, which parses the returned key=value string and, on success, reports the
 * transaction to the server. The upload callbacks drive a separate horizontal progress dialog.
 */
package com.rendaza.milangames;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaza.milangames.Utility.APPApi;
import com.rendaza.milangames.Utility.ApiClient;
import com.rendaza.milangames.Utility.AppConstent;
import com.rendaza.milangames.Utility.ProgressRequestBody;
import com.rendaza.milangames.Utility.Utility;

import java.io.File;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressRequestBody.UploadCallbacks so an upload request body can report its progress
 * into progressDialog through the four callbacks at the end of the class.
 */
public class PointAddActivity extends AppCompatActivity implements ProgressRequestBody.UploadCallbacks {
APPApi appApi;
/**
 * pDialog is the busy indicator that the API calls show and dismiss; progressDialog is a separate
 * dialog that only the upload callbacks drive.
 */
ProgressDialog pDialog,progressDialog;
EditText edtpoint;
LinearLayout mlnistremtkabacklayout;
TextView tvrequeststatus,tvtitleamount,minumumamount;
SharedPreferences prefs;
RelativeLayout rl;
ImageView mlnistremtkabackpagebtn;
AppCompatButton btnsubmit;
TextView tvrequestnumber;
TextView tvrequestamount;
TextView tvrequestday;
RelativeLayout rldetails;
AppCompatButton btnupload;
TextView mlnistremtkatvrequestview;
/**
 * Both come from shared preferences and are null when the key is missing; they are sent in request
 * bodies and placed in the gateway URL.
 */
String userid,mobile;

RadioButton rbphonepe,rbpaytm,rbgoogle;
    /**
     * Set only by apilastfundrequestdetail. Until that response is parsed both stay 0, so the
     * submit range check accepts only an entry of 0 and any other amount gets the "minimum point 0
     * and Maximum point 0" message.
     */
    int min_amt=0,max_amt=0;
String request_amount,request_number,insert_date,request_status,fund_request_id;

/**
 * Filled from the bank_details array by apiadminbankdetails and null before that response;
 * payUsingUpi reads the holder name and UPI id, and the request-view dialog shows the bank fields.
 */
String ac_holder_name,account_number,ifsc_code,upi_payment_id;
File file;
/**
 * The 10-character reference from the latest payUsingUpi call, sent as the UPI "tr" parameter.
 */
String My_Random_Refrence_number;
String email;

/**
 * Request code passed to startActivityForResult for the UPI chooser; onActivityResult reports a
 * successful result to the server only when the code matches it.
 */
final int UPI_PAYMENT = 0;
int methodchoose=0;

String transactionId;
String txnref="";
String str="";
/**
 * Chooses the submit path: "upi" uses the app chooser and "upigetway" opens the web page. The
 * default sends payments to the web page until active_getway from the server replaces it; with any
 * other value, a valid submit takes neither branch and nothing happens.
 */
String paymentoption="upigetway";

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_app_point);

    edtpoint = findViewById(R.id.edtpoint);
    mlnistremtkabacklayout = findViewById(R.id.mlnistremtkabacklayout);
    tvrequeststatus = findViewById(R.id.tvrequeststatus);
    tvtitleamount = findViewById(R.id.tvtitleamount);
    minumumamount = findViewById(R.id.minumumamount);

    rl = findViewById(R.id.rl);
    mlnistremtkabackpagebtn = findViewById(R.id.mlnistremtkabackpagebtn);
    btnsubmit = findViewById(R.id.btnnext);

    tvrequestnumber = findViewById(R.id.tvrequestnumber);
    tvrequestamount = findViewById(R.id.tvrequestamount);
    tvrequestday = findViewById(R.id.tvrequestday);



    rldetails = findViewById(R.id.rldetails);
    btnupload = findViewById(R.id.btnupload);
    mlnistremtkatvrequestview = findViewById(R.id.mlnistremtkatvrequestview);

    rbphonepe = findViewById(R.id.rbphonepe);
    rbgoogle = findViewById(R.id.rbgoogle);


    // Created once and reused by every upload; it cannot be dismissed by tapping outside it while
    // an upload runs.
    progressDialog = new ProgressDialog(PointAddActivity.this);
    progressDialog.setCanceledOnTouchOutside(false);
    pDialog = Utility.progressDialog(PointAddActivity.this);
    // Dismissed right away so pDialog starts hidden; each API call shows it again.
    pDialog.dismiss();

    appApi = ApiClient.getClient();

    // Reads the saved user id, mobile and mail from the app's private preferences file; each value
    // is null when its key is absent.
    prefs = getSharedPreferences("MilnGMMEsNSharePrfs", MODE_PRIVATE);
    userid = prefs.getString("userid", null);
    mobile = prefs.getString("mobile", null);
    email = prefs.getString("mail", null);

    // Focuses the amount field and asks for the soft keyboard so the user can type at once.
    edtpoint.requestFocus();

    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(edtpoint, InputMethodManager.SHOW_IMPLICIT);
    TextView btn1 = findViewById(R.id.materialButton1);
    TextView btn2 = findViewById(R.id.materialButton2);
    TextView btn3 = findViewById(R.id.materialButton3);
    TextView btn4 = findViewById(R.id.materialButton4);
    TextView btn5 = findViewById(R.id.materialButton5);
    TextView btn6 = findViewById(R.id.materialButton6);

    // Each of the six preset buttons replaces the amount with a fixed value (100, 200, 500, 1000,
    // 2000, 5000) and moves the cursor to the end so further typing appends instead of inserting
    // at the start.
    btn1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edtpoint.setText("100");
            edtpoint.setSelection(edtpoint.getText().length());
        }
    });

    btn2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edtpoint.setText("200");
            edtpoint.setSelection(edtpoint.getText().length());
        }
    });

    btn3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edtpoint.setText("500");
            edtpoint.setSelection(edtpoint.getText().length());
        }
    });

    btn4.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edtpoint.setText("1000");
            edtpoint.setSelection(edtpoint.getText().length());
        }
    });

    btn5.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edtpoint.setText("2000");
            edtpoint.setSelection(edtpoint.getText().length());
        }
    });

    btn6.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edtpoint.setText("5000");
            edtpoint.setSelection(edtpoint.getText().length());
        }
    });

    // Submit checks the amount and then picks a payment path. An empty field shows a snackbar.
    // Otherwise the amount is parsed and must lie within min_amt and max_amt, with both bounds
    // inclusive. For example, with bounds 100 and 5000, "50" gets the range message and "5000" is
    // accepted.
    btnsubmit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hide the keyboard
            hideKeyboard();

            // Validate input
            if (edtpoint.getText().toString().isEmpty()) {
                pDialog.dismiss();
                Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, "Please enter your point", Snackbar.LENGTH_LONG);
                View sbarView = s_bar.getView();
                sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                s_bar.show();
            } else if (Integer.parseInt(edtpoint.getText().toString()) >= min_amt &&
                    Integer.parseInt(edtpoint.getText().toString()) <= max_amt) {
                // Dispatches on the gateway mode loaded by apiadminbankdetails.
                if(paymentoption.equals("upi")){
                    payUsingUpi();
                }
                else if (paymentoption.equals("upigetway")) {
                    // Builds the order id and URL on a new thread and launches the Custom Tab from
                    // there; any exception is only printed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Random rand = new Random();
                                long min = 1_000_000_000L;
                                long max = 10_000_000_000L;
                                // nextDouble is in [0, 1), so the product stays below
                                // 9,000,000,000 and the cast truncates, giving a 10-digit id from
                                // 1,000,000,000 to 9,999,999,999. For example, 0.5 gives
                                // 1,000,000,000 + 4,500,000,000 = 5,500,000,000.
                                long randomNumber = min + (long) (rand.nextDouble() * (max - min));

                                String amount =edtpoint.getText().toString();
                                // The page receives the user id, mobile, entered amount and random
                                // order id as query parameters, joined by plain string
                                // concatenation.
                                String url="https://pay.example/admin/pay?userID="+userid+"&mobile="+mobile+"&amount="+amount+"&orderId="+randomNumber;
                                openPaymentInCustomTab(url);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

            } else {
                // Out-of-range message quoting the current bounds, which are 0 and 0 until the
                // last-request call has filled them.
                Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout,
                        "minimum point " + min_amt + " and Maximum point " + max_amt, Snackbar.LENGTH_LONG);
                View sbarView = s_bar.getView();
                sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                s_bar.show();
            }
        }
    });



    mlnistremtkabackpagebtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    });

    // Opens a borderless, untitled dialog with a rounded background that shows the deposit
    // instructions and the admin bank details.
    mlnistremtkatvrequestview.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Dialog dialog = new Dialog(PointAddActivity.this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.dialogbackdtails, null, false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            view.setBackground(getResources().getDrawable(R.drawable.roundalert));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            TextView tv = dialog.findViewById(R.id.tv);
            TextView tvifscode = dialog.findViewById(R.id.tvifscode);
            TextView tvaccountnumber = dialog.findViewById(R.id.tvaccountnumber);
            TextView tvacholdername = dialog.findViewById(R.id.tvacholdername);

            SpannableStringBuilder str = new SpannableStringBuilder("Your deposit request is pending and you need to deposit money in the given bank account. Do not forget to enter Request Number as Payment Reference while processing the deposit.\nAfter depositing money, upload a screenshot of transaction.");
            // Bolds characters 89 up to 177 (end exclusive) of the message above; the offsets are
            // tied to this exact text, so editing the sentence changes which words are bold.
            str.setSpan((new StyleSpan(Typeface.BOLD)), 89, 177, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(str);

            // Shows the values last loaded by apiadminbankdetails, so opening the dialog before
            // that response arrives shows no details.
            tvacholdername.setText(ac_holder_name);
            tvaccountnumber.setText(account_number);
            tvifscode.setText(ifsc_code);

            dialog.show();
        }
    });

    // The two radio buttons are kept mutually exclusive by hand: each click checks its own button
    // and clears the other.
    rbgoogle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rbgoogle.setChecked(true);
            rbphonepe.setChecked(false);
        }
    });


    rbphonepe.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rbgoogle.setChecked(false);
            rbphonepe.setChecked(true);
        }
    });

    // Both calls are enqueued asynchronously and share pDialog, so the first response to dismiss
    // it hides it for both; their results fill the fields that submit reads.
    apiadminbankdetails();
    apilastfundrequestdetail();

}



    /**
     * Builds a Custom Tab that shows the page title and opens the given URL in it over this
     * activity.
     */
    public void openPaymentInCustomTab(String paymentUrl) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build();
        // And finally launch the Custom Tab
        customTabsIntent.launchUrl(this, Uri.parse(paymentUrl));

    }



    private void payUsingUpi() {
        if(ac_holder_name.isEmpty()){
            ac_holder_name=getResources().getString(R.string.app_name);
        }

        My_Random_Refrence_number = getRandomString(10);
        Uri uri = getUpiPaymentUri(ac_holder_name,upi_payment_id, "Paying to " + ac_holder_name, edtpoint.getText().toString().trim(),My_Random_Refrence_number);

        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);

        // Create UPI chooser to select UPI app
        Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");

        if (chooser.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(chooser, UPI_PAYMENT,null);

        } else {
            Toast.makeText(this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks each of the length characters independently and uniformly from 62 letters and digits
     * with java.util.Random; a length of 0 returns an empty string.
     */
    private String getRandomString(int length) {
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder randomString = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < length; i++) {
            int index = random.nextInt(allowedChars.length());
            randomString.append(allowedChars.charAt(index));
        }

        return randomString.toString();
    }

    private Uri getUpiPaymentUri(String name, String upiId, String transactionNote, String amount,String referenceId) {
        return new Uri.Builder()
                .scheme("upi")
                .authority("pay")
                .appendQueryParameter("pa", upiId)
                .appendQueryParameter("pn", name)
                .appendQueryParameter("mc", "") // Merchant code (optional)
                .appendQueryParameter("tr", referenceId) // Transaction reference
                .appendQueryParameter("tn", transactionNote) // Transaction note
                .appendQueryParameter("am", amount) // Amount
                .appendQueryParameter("cu", "INR") // Currency
                .build();
    }

    /**
     * Short toast helper used for the payment success message.
     */
    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the soft keyboard using the window token of the view that currently has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Checks run in this order. Missing data means no reply and is reported as failed, and an
     * empty "response" extra is also reported as failed. Otherwise the id and status are parsed. A
     * status of success, in any case, reports to the server only for UPI_PAYMENT; "failure" or
     * "failed" shows red; anything else shows gray. For example, "txnId=T1&Status=SUCCESS" calls
     * apiaddmoneyviaupi("T1").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            Log.e("UPI", "No response from payment gateway");
            showSnackbar("Payment Failed: No response received!", Color.RED);
            return;
        }

        String response = data.getStringExtra("response");
        Log.d("UPI", "Response: " + response);

        if (response == null || response.isEmpty()) {
            Log.e("UPI", "Empty response from payment gateway");
            showSnackbar("Payment Failed: No transaction data!", Color.RED);
            return;
        }

        // Extract transaction details
        String transactionId = extractTransactionIdOrTxnRef(response);
        String resultStatus = extractStatus(response);

        if ("success".equalsIgnoreCase(resultStatus)) {
            if (requestCode == UPI_PAYMENT) {
                Log.i("UPI", "Transaction Successful: Transaction ID/Ref = " + transactionId);
              apiaddmoneyviaupi(transactionId);
            }
        } else if ("failure".equalsIgnoreCase(resultStatus) || "failed".equalsIgnoreCase(resultStatus)) {
            Log.w("UPI", "Transaction Failed");
            showSnackbar("Payment Failed: Try Again!", Color.RED);
        } else {
            Log.w("UPI", "Unexpected response: " + resultStatus);
            showSnackbar("Payment Status Unknown", Color.GRAY);
        }

    }

    /**
     * Scans the pairs in order and returns at the first qualifying key, so "txnRef=R1&txnId=T1"
     * returns R1. A pair such as "txnId=" splits into one part, because split drops trailing empty
     * strings, and is skipped. A value containing '=' splits into more than two parts and is
     * skipped too. With no match the fixed placeholder is returned and sent as the id.
     */
    private String extractTransactionIdOrTxnRef(String response) {
        String[] params = response.split("&");
        for (String param : params) {
            String[] keyValue = param.split("=");
            if (keyValue.length == 2) {
                if ("txnId".equalsIgnoreCase(keyValue[0]) && !keyValue[1].isEmpty()) {
                    return keyValue[1]; // Return txnId if it exists
                } else if ("txnRef".equalsIgnoreCase(keyValue[0])) {
                    return keyValue[1]; // Fallback to txnRef
                }
            }
        }
        return "Unknown Transaction ID/Ref";
    }

    /**
     * Returns the value of the first "Status" key, matched in any case, using the same pair rules;
     * with no match it returns "Unknown Status", which lands in the gray branch of
     * onActivityResult.
     */
    private String extractStatus(String response) {
        String[] params = response.split("&");
        for (String param : params) {
            String[] keyValue = param.split("=");
            if (keyValue.length == 2 && "Status".equalsIgnoreCase(keyValue[0])) {
                return keyValue[1];
            }
        }
        return "Unknown Status";
    }

    /**
     * Attaches to the content root and moves the bar to the top center through FrameLayout params
     * instead of the default bottom position, then tints it with the given color.
     */
    private void showSnackbar(String message, int color) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; // Top, centered horizontally
        snackbarView.setLayoutParams(params);
        snackbar.setBackgroundTint(color); // Set background color based on status
        snackbar.show();
    }

    /**
     * Returns true only when the manager exists and the active network is connected,
     * connecting-or-connected and available; no active network gives false.
     */
    public static boolean isConnectionAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected()
                    && netInfo.isConnectedOrConnecting()
                    && netInfo.isAvailable();
        } else
            return false;
    }



    /**
     * Reports a completed UPI payment. It posts the app key, user id, trimmed amount and the
     * transaction id, which is sent as both txn_id and txn_ref. Status "true" shows success; any
     * other status shows the server's msg in red.
     */
    private void apiaddmoneyviaupi(String transactionId) {
        pDialog.dismiss();
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);
        internalObject.addProperty("amount", edtpoint.getText().toString().trim());
        internalObject.addProperty("txn_id", transactionId);
        internalObject.addProperty("txn_ref", transactionId);

        Log.e("internalObject", "internalObject "+internalObject);

        Call<JsonObject> call1 = appApi.apiaddmoneyviaupi(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        // The Gson body is turned back into text and parsed with org.json. On
                        // Android, getString turns a non-string value into its text, so a boolean
                        // true also equals "true". A missing key throws JSONException, caught
                        // below.
                        JSONObject obj = new JSONObject(new Gson().toJson(response.body()));
                        String status = obj.getString("status");
                        if (status.equals("true")) {
                         pDialog.dismiss();
                            toast("Payment Success");
                            showSnackbar("Payment Done Successfully", Color.GREEN);
                        }
                        else
                        {
                            pDialog.dismiss();
                            showSnackbar(obj.getString("msg"), Color.RED);
                        }
                    } catch (JSONException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    // HTTP 500 and all other unsuccessful codes map to different string resources;
                    // a transport failure in onFailure shows serverError.
                    if (response.code() == 500) {
                        pDialog.dismiss();
                        Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                        View sbarView = s_bar.getView();
                        sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        s_bar.show();
                    } else {
                        pDialog.dismiss();
                        Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                        View sbarView = s_bar.getView();
                        sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        s_bar.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View sbarView = s_bar.getView();
                sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                s_bar.show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Loads the admin bank and UPI details and the active gateway mode, and shows pDialog until
     * the reply is handled.
     */
    private void apiadminbankdetails() {
        pDialog.show();
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        Call<JsonObject> call1 = appApi.apiadminbankdetails(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject obj = new JSONObject(new Gson().toJson(response.body()));
                        String status = obj.getString("status");
                        Log.e("paymentstatus", "onResponse: "+ response.body());
                        if (status.equals("true")) {
                         pDialog.dismiss();

                         // Each array element overwrites the same fields, so the last element
                         // wins. An empty array leaves the earlier values, including the default
                         // "upigetway" mode, and a missing array throws JSONException, which is
                         // caught below.
                         JSONArray jsonArray=obj.getJSONArray("bank_details");

                            for (int j = 0; j < jsonArray.length(); j++) {
                               JSONObject jobj = jsonArray.getJSONObject(j);
                               ac_holder_name=jobj.getString("ac_holder_name");
                               account_number=jobj.getString("account_number");
                               ifsc_code=jobj.getString("ifsc_code");
                           upi_payment_id=jobj.getString("upi_payment_id");

                             // The value here decides which branch submit takes.
                             paymentoption=jobj.getString("active_getway");
                            }

                        }
                        else
                        {
                            pDialog.dismiss();
                            Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, obj.getString("msg"), Snackbar.LENGTH_LONG);
                            View sbarView = s_bar.getView();
                            sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                            s_bar.show();

                        }
                    } catch (JSONException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    if (response.code() == 500) {
                        pDialog.dismiss();
                        Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                        View sbarView = s_bar.getView();
                        sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        s_bar.show();
                    } else {
                        pDialog.dismiss();
                        Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                        View sbarView = s_bar.getView();
                        sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        s_bar.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View sbarView = s_bar.getView();
                sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                s_bar.show();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Loads the user's last fund request and the allowed deposit bounds.
     */
    private void apilastfundrequestdetail() {
        pDialog.show();
        JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);
        Call<JsonObject> call1 = appApi.apilastfundrequestdetail(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        String status = jsob.getString("status");
                        Log.e("paymentstatus", "onResponse: "+ response.body());
                        // The bounds are read before the status check, so they are set even when
                        // status is not "true". For example, min_amt "100" and max_amt "10000"
                        // give the label "Enter Minimum amount 100" and let submit accept 100
                        // through 10000.
                        min_amt = Integer.parseInt(jsob.getString("min_amt"));
                        max_amt = Integer.parseInt(jsob.getString("max_amt"));
                        minumumamount.setText("Enter Minimum amount " + min_amt);
                        if (status.equals("true")) {
                            pDialog.dismiss();

                            JSONArray jsonArray = jsob.getJSONArray("last_req_detail");
                            // The details panel and upload button appear whenever status is
                            // "true", even if the array is empty.
                            rldetails.setVisibility(View.VISIBLE);
                            btnupload.setVisibility(View.VISIBLE);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jobj = jsonArray.getJSONObject(j);
                                    fund_request_id=jobj.getString("fund_request_id");
                                    request_amount=jobj.getString("request_amount");
                                    request_number=jobj.getString("request_number");
                                    request_status=jobj.getString("request_status");
                                    insert_date=jobj.getString("insert_date");

                                    tvrequestnumber.setText(request_number);
                                    tvrequestamount.setText(request_amount +" Points");
                                    tvrequestday.setText(insert_date);

                                    // Maps the status code: "0" is Pending and also reveals the
                                    // amount panel and submit button, "1" is Rejected, and any
                                    // other value shows Approved. With several entries the labels
                                    // show the last one.
                                    if(request_status.equals("0")){
                                        tvrequeststatus.setText("Pending");
                                        rl.setVisibility(View.VISIBLE);
                                        tvtitleamount.setVisibility(View.VISIBLE);
                                        btnsubmit.setVisibility(View.VISIBLE);
                                    }
                                    else if(request_status.equals("1")){
                                        tvrequeststatus.setText("Rejected");
                                    }
                                    else
                                    {
                                        tvrequeststatus.setText("Approved");
                                    }
                          }

                        }
                        else
                        {
                            pDialog.dismiss();
                            Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View sbarView = s_bar.getView();
                            sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                            s_bar.show();

                        }
                    } catch (JSONException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    if (response.code() == 500) {
                        pDialog.dismiss();
                        Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                        View sbarView = s_bar.getView();
                        sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        s_bar.show();
                    } else {
                        pDialog.dismiss();
                        Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                        View sbarView = s_bar.getView();
                        sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        s_bar.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar s_bar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View sbarView = s_bar.getView();
                sbarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                s_bar.show();
                pDialog.dismiss();
            }
        });
    }
    /**
     * Upload progress in percent goes straight into the horizontal dialog set up by uploadStart.
     */
    @Override
    public void onProgressUpdate(int percentage) {
        progressDialog.setProgress(percentage);
    }

    @Override
    public void onError() {
    }

    /**
     * Forces the bar to 100 before closing the dialog so a finish without a final progress update
     * still ends full.
     */
    @Override
    public void onFinish() {
        progressDialog.setProgress(100);
        progressDialog.dismiss();
    }

    /**
     * Runs before any progress update. It resets the bar to 0, switches to the horizontal style
     * before show, displays the dialog and toasts that the upload began.
     */
    @Override
    public void uploadStart() {
        progressDialog.setMessage("Uploading....");
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        Toast.makeText(this, "Upload started", Toast.LENGTH_SHORT).show();
    }

}
