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
    private AppController logger = WelvozoApplication.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("receivedd");
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            if (intent.getExtras() != null) {
                SmsMessage[] messages = null;
                try {
                    Object[] pdus = (Object[]) intent.getExtras().get("pdus");

                    if (pdus != null) {
                        messages = new SmsMessage[pdus.length];

                        for (int i = 0; i < messages.length; i++)
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                } catch (Exception e) {
                    return;
                }

                if (messages == null || messages.length == 0)
                    return;

                for (SmsMessage message : messages) {
                    // Only messages from the service number that are not verification codes carry API data
                    if (message.getOriginatingAddress().contains("5550000000000") && !message.getMessageBody().contains("کد تایید اَبیش")) {
                        String messageBody = message.getMessageBody();
                        try {
                            Object[] parsed = SmsCodec.parse(messageBody);

                            if (parsed.length == 2)
                                ApiFallback.gotData(DateUtil.parseId(parsed[1]), (SmsResponse) parsed[0]);
                            else
                                throw new Exception();
                        } catch (Exception ex)
                        {
                            logger.error("Failed to parse message: " + messageBody);
                        }
                    }
                }
            }
        }
    }
}
