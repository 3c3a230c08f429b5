/*
 * Robolectric tests for PointAddActivity, each run against a fresh StubApiServer that is started
 * before the test and stopped after it. Each test launches the screen through StartApp.launch,
 * which stores a signed-in user and points the API at the server. It then waits by running the
 * main looper until a condition holds. Messages are found by scanning the content frame's direct
 * children for a TextView with the exact text, which is where Snackbar's show adds its bar.
 * Toasts, dialogs and started activities are read through Robolectric's shadows.
 */
package com.rendaza.milangames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendaza.milangames.Utility.ProgressRequestBody;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.StartApp;
import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class PointAddActivityTest {
    /**
     * Replaced for every test, so a gateway set or a deposit added in one test never reaches
     * another.
     */
    private StubApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubApiServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns only once max_amt is positive and ac_holder_name is set, so assertions run after the
     * screen has applied the server's replies; StartApp.await fails after ten seconds otherwise.
     */
    private PointAddActivity open(String userid) throws Exception {
        PointAddActivity activity = (PointAddActivity) StartApp.launch(server.url(), userid);
        StartApp.await(() -> activity.max_amt > 0 && activity.ac_holder_name != null);
        return activity;
    }

    /**
     * Looks only at direct children of the content frame, so a Snackbar bar is found only while it
     * is attached; show removes it after its duration, 2750 ms for LENGTH_LONG, once the looper's
     * clock passes that.
     */
    private static boolean shows(Activity activity, String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the points text and clicks next; anything the click posts runs only when the test runs
     * the main looper.
     */
    private static void submit(PointAddActivity activity, String points) {
        activity.edtpoint.setText(points);
        activity.findViewById(R.id.btnnext).performClick();
    }

    // The system's "Pay with" chooser, a host part, so that the chooser intent resolves.
    private static void installChooser(Activity activity) {
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        // Without this entry the chooser intent resolves to nothing, and
        // upiSubmitStartsThePayWithChooser expects the no-UPI-app toast instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
    }

    @Test
    public void openShowsTheLastRequestAndTheMinimum() throws Exception {
        PointAddActivity activity = open("101");
        assertEquals("Enter Minimum amount 100", text(activity, R.id.minumumamount));
        assertEquals("REQ1001", text(activity, R.id.tvrequestnumber));
        assertEquals("500 Points", text(activity, R.id.tvrequestamount));
        assertEquals("14-12-2026", text(activity, R.id.tvrequestday));
        assertEquals("Pending", text(activity, R.id.tvrequeststatus));
        assertTrue(activity.findViewById(R.id.rldetails).isShown());
        assertTrue(activity.findViewById(R.id.btnupload).isShown());

        // Each open launches a new screen against the same server; users 102 and 103 are expected
        // to show the other two statuses.
        assertEquals("Rejected", text(open("102"), R.id.tvrequeststatus));
        assertEquals("Approved", text(open("103"), R.id.tvrequeststatus));
    }

    @Test
    public void openWithoutRequestShowsTheServersMessage() throws Exception {
        PointAddActivity activity = open("200");
        // User 200 is expected to have no request, so the server refuses with this text, which the
        // screen shows as is while keeping the details block hidden.
        StartApp.await(() -> shows(activity, "No deposit request yet"));
        assertEquals("Enter Minimum amount 100", text(activity, R.id.minumumamount));
        assertFalse(activity.findViewById(R.id.rldetails).isShown());
    }

    @Test
    public void openShowsHttpAndConnectionErrors() throws Exception {
        // Pairs of HTTP status and the string the screen is expected to show for it; a 403 reply
        // maps to the error404 string.
        int[][] cases = {{500, R.string.internalserver}, {403, R.string.error404}};
        for (int[] c : cases) {
            // A throwaway loopback server on any free port that answers every path with the given
            // status and no body, -1 meaning no response body.
            HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            failing.createContext("/", exchange -> {
                exchange.sendResponseHeaders(c[0], -1);
                exchange.close();
            });
            failing.start();
            Activity activity = StartApp.launch("http://127.0.0.1:" + failing.getAddress().getPort() + "/", "101");
            StartApp.await(() -> shows(activity, activity.getString(c[1])));
            failing.stop(0);
        }
        // Binding and then closing a socket leaves a port with no listener, so the launch's
        // requests are refused and the serverError string is expected.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        Activity activity = StartApp.launch("http://127.0.0.1:" + closed.getLocalPort() + "/", "101");
        StartApp.await(() -> shows(activity, activity.getString(R.string.serverError)));
    }

    @Test
    public void quickAmountsFillThePointsField() throws Exception {
        PointAddActivity activity = open("101");
        int[] buttons = {R.id.materialButton1, R.id.materialButton2, R.id.materialButton3,
                R.id.materialButton4, R.id.materialButton5, R.id.materialButton6};
        String[] amounts = {"100", "200", "500", "1000", "2000", "5000"};
        // Buttons and amounts pair by index; since each click is checked against one amount, a
        // click must replace the field's text, not add to it.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(amounts[i], activity.edtpoint.getText().toString());
        }
    }

    @Test
    public void submitChecksThePoints() throws Exception {
        PointAddActivity activity = open("101");
        submit(activity, "");
        assertTrue(shows(activity, "Please enter your point"));
        // 50 lies below the minimum of 100 and 20000 above the maximum of 10000, so both give the
        // same range message.
        for (String outOfRange : new String[] {"50", "20000"}) {
            // Advancing the clock 3 s passes the bar's 2750 ms, so the previous bar is removed;
            // for 20000 the old bar has the same text and would otherwise pass the check without
            // this submit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            submit(activity, outOfRange);
            assertTrue(shows(activity, "minimum point 100 and Maximum point 10000"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No toast and no started activity: points that fail the checks must stop before any
        // payment starts.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void gatewaySubmitOpensThePaymentPage() throws Exception {
        // Must come before open, since the bank details that carry active_getway are fetched at
        // launch.
        server.setGateway("upigetway");
        PointAddActivity activity = open("101");
        submit(activity, "500");
        StartApp.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The URL carries the user id and mobile that StartApp.launch stored, the entered amount
        // and a ten-digit order id; the data string is the failure message, so a mismatch shows
        // the actual URL.
        assertTrue(tab.getDataString(), tab.getDataString().matches(
                "https://pay\\.example/admin/pay\\?userID=101&mobile=9876543210&amount=500&orderId=\\d{10}"));
    }

    @Test
    public void upiSubmitStartsThePayWithChooser() throws Exception {
        PointAddActivity activity = open("101");
        submit(activity, "500");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No UPI app found, please install one to continue", ShadowToast.getTextOfLatestToast());

        installChooser(activity);
        submit(activity, "500");
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is started for a result, which comes back through onActivityResult as in
        // upiSuccessRecordsTheDeposit.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Pay with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The UPI intent wrapped in the chooser; its query holds payee, name, a ten-character
        // reference, note, the 500 entered and the currency.
        Uri upi = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("upi", upi.getScheme());
        assertEquals("pay", upi.getAuthority());
        assertEquals("milangames@okhdfc", upi.getQueryParameter("pa"));
        assertEquals("Milan Games", upi.getQueryParameter("pn"));
        assertEquals(10, upi.getQueryParameter("tr").length());
        assertEquals("Paying to Milan Games", upi.getQueryParameter("tn"));
        assertEquals("500", upi.getQueryParameter("am"));
        assertEquals("INR", upi.getQueryParameter("cu"));
    }

    @Test
    public void upiSuccessRecordsTheDeposit() throws Exception {
        // User 200 starts with no request, so the deposit recorded here becomes the last request
        // seen on reopening.
        PointAddActivity activity = open("200");
        installChooser(activity);
        submit(activity, "700");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivers a response extra of key=value pairs joined by &, as a UPI app's reply would be.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T12345&responseCode=00&Status=SUCCESS&txnRef=R1"));
        StartApp.await(() -> shows(activity, "Payment Done Successfully"));
        assertEquals("Payment Success", ShadowToast.getTextOfLatestToast());

        // A new launch against the same server, whose in-memory list now holds the deposit,
        // expected with the txnId as its number, 700 points and Pending.
        PointAddActivity reopened = open("200");
        assertEquals("T12345", text(reopened, R.id.tvrequestnumber));
        assertEquals("700 Points", text(reopened, R.id.tvrequestamount));
        assertEquals("Pending", text(reopened, R.id.tvrequeststatus));

        // With the server stopped, a further success result cannot be recorded: the connection
        // error is expected and no success message.
        server.stop();
        reopened.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T67890&Status=SUCCESS"));
        StartApp.await(() -> shows(reopened, reopened.getString(R.string.serverError)));
        assertFalse(shows(reopened, "Payment Done Successfully"));
    }

    @Test
    public void upiFailuresShowTheirMessages() throws Exception {
        PointAddActivity activity = open("101");
        // A null intent, an empty response, a FAILURE status and a SUBMITTED status each give
        // their own message.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertTrue(shows(activity, "Payment Failed: No response received!"));
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("response", ""));
        assertTrue(shows(activity, "Payment Failed: No transaction data!"));
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T1&Status=FAILURE"));
        assertTrue(shows(activity, "Payment Failed: Try Again!"));
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T1&Status=SUBMITTED"));
        assertTrue(shows(activity, "Payment Status Unknown"));
        // Two answers in the whole test, the ones open waited for, so none of the four results is
        // expected to send a request.
        assertEquals(2, server.answered());
    }

    @Test
    public void requestViewOpensTheBankDetails() throws Exception {
        PointAddActivity activity = open("101");
        activity.findViewById(R.id.mlnistremtkatvrequestview).performClick();
        // getLatestDialog returns the most recently shown dialog, here the one the click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Milan Games", ((TextView) dialog.findViewById(R.id.tvacholdername)).getText().toString());
        assertEquals("50100234567890", ((TextView) dialog.findViewById(R.id.tvaccountnumber)).getText().toString());
        assertEquals("HDFC0001234", ((TextView) dialog.findViewById(R.id.tvifscode)).getText().toString());
        Spanned deposit = (Spanned) ((TextView) dialog.findViewById(R.id.tv)).getText();
        // Checks that the first StyleSpan is bold and covers exactly this sentence.
        StyleSpan bold = deposit.getSpans(0, deposit.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Do not forget to enter Request Number as Payment Reference while processing the deposit.",
                deposit.subSequence(deposit.getSpanStart(bold), deposit.getSpanEnd(bold)).toString());
    }

    @Test
    public void paymentChoicesExcludeEachOther() throws Exception {
        PointAddActivity activity = open("101");
        // Each click is expected to check one choice and clear the other.
        activity.rbgoogle.performClick();
        assertTrue(activity.rbgoogle.isChecked());
        assertFalse(activity.rbphonepe.isChecked());
        activity.rbphonepe.performClick();
        assertFalse(activity.rbgoogle.isChecked());
        assertTrue(activity.rbphonepe.isChecked());
    }

    @Test
    public void backArrowClosesTheScreen() throws Exception {
        PointAddActivity activity = open("101");
        activity.findViewById(R.id.mlnistremtkabackpagebtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadShowsItsProgressAndCloses() throws Exception {
        PointAddActivity activity = open("101");
        // 5000 bytes read in 2048-byte chunks gives 2048, 2048 and 904, so the percentages posted
        // are 40, 81 and 100.
        File screenshot = File.createTempFile("screenshot", ".png");
        Files.write(screenshot.toPath(), new byte[5000]);
        // writeTo runs on the test thread into an in-memory buffer; its callbacks queue on the
        // main looper as uploadStart, 40, 81, 100 and onFinish, and run only as the test steps the
        // looper. The screen itself is the listener.
        new ProgressRequestBody(screenshot, activity).writeTo(new Buffer());
        // The first task is uploadStart, expected to show the dialog with its upload message.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(activity.progressDialog.isShowing());
        assertEquals("Uploading....", shadowOf(activity.progressDialog).getMessage().toString());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(40, activity.progressDialog.getProgress());
        // Running the rest delivers 81, 100 and onFinish, which is expected to close the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, activity.progressDialog.getProgress());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void connectionAvailabilityFollowsTheNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network's state decides the result: connected gives true, disconnected gives
        // false, and no active network also gives false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(PointAddActivity.isConnectionAvailable(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(PointAddActivity.isConnectionAvailable(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(PointAddActivity.isConnectionAvailable(context));
    }
}
