/*
 * Robolectric tests of the profile's verification page. Each test signs a fresh spotter in through
 * Spotters, opens the profile and taps Verify account. It then drives one check: the e-mail link,
 * the ID and business card photos, or the mobile number and its PIN. It compares what the app
 * shows with the server replacement's outbox and with the user record the server returns. The
 * helpers below read the newest alert and the newest outbox message. receiveSms hands a server
 * message back to the app as an incoming SMS broadcast.
 */
package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.Server;
import server.State;
import ui.activity.MobileVerificationPinActivity;
import ui.activity.ProfileMeActivity;

@RunWith(AppTestRunner.class)
public class VerificationTest {
    /**
     * The cast throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Spotters.signedIn starts the server and signs up a new user, so no test sees another test's
     * verification state.
     */
    private static Activity verificationScreen() throws Exception {
        Activity me = Spotters.profile(Spotters.signedIn());
        App.click(me, R.id.tvVerifyAccount);
        return App.next(me);
    }

    /**
     * Reads the newest entry of the shared outbox; an empty outbox makes get(-1) throw.
     */
    private static String lastMessage() throws Exception {
        List<State.Message> outbox = Server.shared().getApi().getOutbox();
        return outbox.get(outbox.size() - 1).text;
    }

    /**
     * Reads only the newest AlertDialog, so callers must check it before another alert opens.
     */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * settle runs the work queued by the button click before the test's next step looks at the
     * screen or the server.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
    }

    /** An SMS-DELIVER PDU (UCS-2 text) as the phone's radio hands it to the SMS_RECEIVED broadcast. */
    private static void receiveSms(String text) {
        // UTF-16BE gives two bytes per character with no byte-order mark, the layout the PDU's
        // UCS-2 body uses.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // These are the 15 fixed bytes that come before the body; only their count, passed as 15,
        // has to match the array.
        pdu.write(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 15);
        // write(int) keeps only the low eight bits, so a text must stay within 255 bytes (127
        // characters) for the length byte to be right.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        // The "pdus" extra is an array holding one byte array for each PDU; this message uses one.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The broadcast is delivered on the main looper, so settling lets the app's receiver run
        // before the caller continues.
        App.settle();
    }

    @Test
    public void emailVerificationSendsTheLink() throws Exception {
        Activity verification = verificationScreen();
        App.click(verification, R.id.llEmail);
        // The expected alert is built from the address the server holds rather than from a typed
        // constant, because signUp makes a new address on each run.
        String email = Spotters.mine("bio").get("email").getAsString();
        assertEquals("We sent a verification link to " + email + ".", alert());
        // Only the link's path and query key are checked, because the code itself is generated by
        // the server.
        assertTrue(lastMessage().contains("/verify_email?code="));
    }

    @Test
    public void idAndBusinessCardPhotosGoToReview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity verification = verificationScreen();
        App.click(verification, R.id.llGovernmentId);
        confirm();
        // takePhoto asserts that the app asked for ACTION_IMAGE_CAPTURE and then writes a small
        // JPEG where the app looks for the photo.
        Spotters.takePhoto(verification);
        assertTrue(alert().contains("your ID"));
        assertEquals("Pending", text(verification, R.id.tvGovVerStatus));
        App.click(verification, R.id.llBusinessCard);
        confirm();
        Spotters.takePhoto(verification);
        assertTrue(alert().contains("your business card"));
        assertEquals("Pending", text(verification, R.id.tvBusinessCardVerStatus));
        JsonObject states = Spotters.mine("me").getAsJsonObject("user_verifications");
        // The server records 2 for both, the state the screen labels Pending; a verified mobile is
        // recorded as 1 (see the next test).
        assertEquals(2, states.get("government_id").getAsInt());
        assertEquals(2, states.get("business_card").getAsInt());
    }

    /** The mobile number page, opened from the verification screen on a phone in Bahrain that lets the app read SMS. */
    private static Activity mobileNumberScreenInBahrain() throws Exception {
        // Granting the SMS permissions lets the app read the PIN message, and the network country
        // "bh" is what makes the page preselect Bahrain.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setNetworkCountryIso("bh");
        Activity verification = verificationScreen();
        App.click(verification, R.id.llMobileNumber);
        return App.next(verification);
    }

    @Test
    public void mobileNumberIsVerifiedWithThePinFromTheSms() throws Exception {
        Activity mobile = mobileNumberScreenInBahrain();
        assertEquals("BH +973", text(mobile, R.id.tvCountryCode));
        App.click(mobile, R.id.tvCountryCode);
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker codes = (NumberPicker) picker.findViewById(R.id.npCountryCode);
        // The picker opens on the code the field already shows, so pressing OK keeps BH +973.
        assertEquals("BH +973", codes.getDisplayedValues()[codes.getValue()]);
        picker.findViewById(R.id.btnOk).performClick();
        App.type(mobile, R.id.etMobileNumber, "36001234");
        App.click(mobile, R.id.btnSendMe);
        Activity pin = App.next(mobile);
        assertEquals(MobileVerificationPinActivity.class, pin.getClass());
        // Resending adds a second message. Both must go to 973 followed by the typed 36001234,
        // giving 97336001234.
        App.click(pin, R.id.btnResendCode);
        List<State.Message> outbox = Server.shared().getApi().getOutbox();
        assertEquals("97336001234", outbox.get(outbox.size() - 1).to);
        assertEquals("97336001234", outbox.get(outbox.size() - 2).to);
        // The newest message, the resent one, arrives as an SMS. The PIN field is never typed
        // into, so a successful verify shows that the app filled the code in from the SMS.
        receiveSms(lastMessage());
        App.click(pin, R.id.btnVerifyMe);
        Activity after = App.next(pin);
        assertEquals(ProfileMeActivity.class, after.getClass());
        assertEquals("Your mobile number is verified.", text(after, R.id.tvToastNotification));
        assertEquals(1, Spotters.mine("me").getAsJsonObject("user_verifications").get("mobile").getAsInt());
    }

    @Test
    public void mobileChecksTheNumberLengthAndAWrongPin() throws Exception {
        // No network country is set here, so the page keeps its default country code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Activity verification = verificationScreen();
        App.click(verification, R.id.llMobileNumber);
        Activity mobile = App.next(verification);
        // Seven digits keep Send disabled; the eighth digit (next line) enables it.
        App.type(mobile, R.id.etMobileNumber, "5012345");
        assertFalse(mobile.findViewById(R.id.btnSendMe).isEnabled());
        App.type(mobile, R.id.etMobileNumber, "50123456");
        App.click(mobile, R.id.btnSendMe);
        Activity pin = App.next(mobile);
        String sent = lastMessage();
        // The PIN is taken from between the first and last double quote of the sent text.
        String code = sent.substring(sent.indexOf('"') + 1, sent.lastIndexOf('"'));
        App.type(pin, R.id.etPinNumber, code.substring(0, 3));
        assertFalse(pin.findViewById(R.id.btnVerifyMe).isEnabled());
        // Keeps the length but changes the fourth digit: "4821" becomes "4820" and "4820" becomes
        // "4821", so the code is always wrong.
        App.type(pin, R.id.etPinNumber, code.substring(0, 3) + (code.charAt(3) == '0' ? '1' : '0'));
        App.click(pin, R.id.btnVerifyMe);
        // A wrong PIN keeps the user on the PIN screen with a notice, and the correct one then
        // still works.
        assertEquals("The code is not correct.", text(pin, R.id.tvToastNotification));
        App.type(pin, R.id.etPinNumber, code);
        App.click(pin, R.id.btnVerifyMe);
        assertEquals(ProfileMeActivity.class, App.next(pin).getClass());
    }

    @Test
    public void aCountryScrolledToAndCancelledIsNotTheOneThePinGoesTo() throws Exception {
        Activity mobile = mobileNumberScreenInBahrain();
        App.click(mobile, R.id.tvCountryCode);
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker codes = (NumberPicker) picker.findViewById(R.id.npCountryCode);
        int bahrain = codes.getValue();
        // NumberPicker.setValue does not call the value-change listener, so the test calls it by
        // hand the way a user's scroll would.
        codes.setValue(bahrain + 1);
        shadowOf(codes).getOnValueChangeListener().onValueChange(codes, bahrain, bahrain + 1);
        picker.findViewById(R.id.btnCancel).performClick();
        // Cancel must undo the scroll: the field still shows Bahrain.
        assertEquals("BH +973", text(mobile, R.id.tvCountryCode));
        App.type(mobile, R.id.etMobileNumber, "36001234");
        App.click(mobile, R.id.btnSendMe);
        List<State.Message> outbox = Server.shared().getApi().getOutbox();
        // The PIN still goes to 973 + 36001234 and not to the country that was scrolled to.
        assertEquals("97336001234", outbox.get(outbox.size() - 1).to);
    }
}
