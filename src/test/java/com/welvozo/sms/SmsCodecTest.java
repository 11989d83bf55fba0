package com.welvozo.sms;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsCodecTest {
    @Test
    public void serializeWritesHeaderPathCodeAndFieldCodes() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Email", "a@b.c");
        SmsRequest request = new SmsRequest();
        request.setPath("/request/{requestId}/cancel_by_passenger");
        request.setParams(params);
        request.setType("POST");
        request.setSequence("7");
        assertEquals("*welvozo*;0;p;7;e;" + SmsCodes.fieldCodes.get("Email") + ":a@b.c", SmsCodec.serialize(request));
    }
}
