/*
 * Receives incoming SMS broadcasts and rebuilds the message text from its PDUs. Messages from the
 * service number that are not verification codes are decoded with SmsCodec.parse and passed to
 * ApiFallback.gotData. Verification-code texts are left to the receiver in SmsReceiverRegistry.
 * Failures before parsing end the call without logging, and parse failures are logged with the
 * message text.
 */
package com.welvozo.sms.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.welvozo.api.cloud.ApiFallback;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.sms.SmsCodec;
import com.welvozo.sms.SmsResponse;
import com.utility.DateUtil;

public class SmsBroadcastReceiver extends BroadcastReceiver {
    private AppController logger;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read here: a receiver named in the manifest may be made before the application is created
        logger = WelvozoApplication.getInstance();
        logger.logDebug("receivedd");
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            if (intent.getExtras() != null) {
                SmsMessage[] messages = null;
                try {
                    // "pdus" holds the raw PDUs of the broadcast. A failed cast or an undecodable
                    // PDU ends the call without logging.
                    Object[] pdus = (Object[]) intent.getExtras().get("pdus");

                    if (pdus != null) {
                        messages = new SmsMessage[pdus.length];

                        for (int i = 0; i < messages.length; i++)
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                } catch (Exception e) {
                    return;
                }

                // A broadcast without PDUs leaves nothing to parse.
                if (messages == null || messages.length == 0)
                    return;

                // The parts of a long SMS arrive together; joined, they make the one message
                StringBuilder joinedBody = new StringBuilder();
                for (SmsMessage message : messages)
                    joinedBody.append(message.getMessageBody());
                // The sender check uses the address of the first PDU.
                SmsMessage message = messages[0];
                // Only messages from the service number that are not verification codes carry API data
                if (message.getOriginatingAddress().contains("5550000000000") && !joinedBody.toString().contains("کد تایید اَبیش")) {
                    String messageBody = joinedBody.toString();
                    try {
                        Object[] parsed = SmsCodec.parse(messageBody);

                        // parse puts the response at index 0 and the raw request id text at index
                        // 1. The id text goes through DateUtil.parseId before it reaches
                        // ApiFallback.gotData.
                        if (parsed.length == 2)
                            ApiFallback.gotData(DateUtil.parseId(parsed[1]), (SmsResponse) parsed[0]);
                        else
                            throw new Exception();
                    } catch (Exception ex)
                    {
                        // Catches a missing marker, short or malformed fields and errors thrown by
                        // gotData, and logs each with the full text.
                        logger.logError("Failed to parse message: " + messageBody);
                    }
                }
            }
        }
    }
}
