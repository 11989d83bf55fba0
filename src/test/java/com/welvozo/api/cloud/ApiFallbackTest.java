/*
 * Checks the SMS path of ApiFallback. sendData encodes a status call into a text message to
 * SERVICE_NUMBER, and a reply broadcast as SMS_RECEIVED, split across two PDUs, is parsed back
 * into a RequestStatus for the callback. Expected texts are built from the SmsCodes tables, so the
 * test follows the same codes the encoder uses.
 */
package com.welvozo.api.cloud;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.welvozo.api.cloud.contracts.data.RequestStatus;
import com.welvozo.sms.SmsCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call sent through the SMS fallback, and its reply SMS completing it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiFallbackTest {

    @Test
    public void callGoesOutAsSmsAndItsMultipartReplyCompletesIt() throws Exception {
        // A one-element array lets the anonymous callback pass its result out.
        final RequestStatus[] received = new RequestStatus[1];
        ApiFallback.sendData("/request/{request_id}/status", 5, new Api.ApiResultCallback<>(new ApiCallback<RequestStatus>() {
            @Override
            public void success(RequestStatus status) {
                received[0] = status;
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                // Any failure of the call fails the test at once.
                throw new AssertionError(errorMessage);
            }
        }), RequestStatus.class);

        String sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // The second semicolon-separated field is a per-call id chosen by ApiFallback; it is read
        // back and repeated in the reply so the reply matches this call.
        String id = sent.split(";")[1];
        assertEquals("*welvozo*;" + id + ";g;0;" + SmsCodes.pathCodes.get("/request/{requestId}/status") + ";"
                + SmsCodes.fieldCodes.get("{requestId}") + ":5", sent);
        assertEquals(ApiFallback.SERVICE_NUMBER, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

        String reply = "*welvozo*;" + id + ";1;g;0;" + SmsCodes.fieldCodes.get("Status") + ":4";
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The reply is cut at character 12 into two PDUs, so the receiver has to join the parts
        // before parsing.
        intent.putExtra("pdus", new Object[]{deliverPdu(reply.substring(0, 12)), deliverPdu(reply.substring(12))});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the broadcast receiver on the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, received[0].getStatus());
    }

    /**
     * An SMS-DELIVER PDU from the service number, its text in UCS-2.
     */
    private static byte[] deliverPdu(String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(13);   // 13 digits: 5550000000000
        pdu.write(0x81);
        pdu.write(new byte[]{0x55, 0x05, 0x00, 0x00, 0x00, 0x00, (byte) 0xF0});
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x41, 0x00, 0x00, 0x00});
        // UTF-16BE takes 2 bytes per character, and the length byte is that byte count: the
        // 12-character first part gives 24. A part longer than 127 characters would not fit in the
        // single byte.
        byte[] body = text.getBytes("UTF-16BE");
        pdu.write(body.length);
        pdu.write(body);
        return pdu.toByteArray();
    }
}
