/*
 * Keeps at most one SMS receiver, registered at runtime, that waits for a verification-code text
 * and hands the code to a VerificationCallback. register first drops any earlier receiver, and the
 * receiver drops itself on the first match, so each registration delivers at most one code. Both
 * static methods work on the single static instance.
 */
package com.welvozo.sms.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.welvozo.core.WelvozoApplication;

public class SmsReceiverRegistry {
    private BroadcastReceiver receiver = null;
    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static SmsReceiverRegistry instance = new SmsReceiverRegistry();

    private SmsReceiverRegistry() {
    }

    /**
     * Does nothing when no receiver is held. Clearing the field lets later calls skip the platform
     * unregister.
     */
    public static void unregister() {
        if (instance.receiver != null) {
            WelvozoApplication.getInstance().unregisterReceiver(instance.receiver);
        instance.receiver = null;}
    }

    public static void register(final VerificationCallback callback) {
        unregister();
        instance.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                    if (intent.getExtras() != null) {
                        try {
                            Object[] pdus = (Object[]) intent.getExtras().get("pdus");

                            if (pdus != null) {
                                SmsMessage[] messages = new SmsMessage[pdus.length];

                                for (int i = 0; i < messages.length; i++) {
                                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                                    // Each PDU is checked on its own, not joined with the others.
                                    // The body must split into exactly prefix and code, so a text
                                    // with a second ':' gives three parts and is ignored. For
                                    // example, "<prefix>: 1234" gives the code "1234" after trim.
                                    final String[] parts = messages[i].getMessageBody().split(":");
                                    if (parts.length == 2 && parts[0].equals("کد تایید اَبیش")) {
                                        unregister();
                                        // Handler() binds to the current thread's Looper, which is
                                        // the main thread for a receiver registered without a
                                        // handler. The code reaches the callback 3000 ms later.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onCodeReceived(parts[1].trim());
                                            }
                                        }, 3000);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Reports the exception message, which may be null; the receiver stays
                            // registered.
                            callback.onError(e.getMessage());
                        }
                    }
                }
            }
        };
        WelvozoApplication.getInstance().registerReceiver(instance.receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }
}
