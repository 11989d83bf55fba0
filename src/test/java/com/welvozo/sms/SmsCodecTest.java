/*
 * Checks the SMS codec in both directions on single examples: serialize turns a request into
 * semicolon-separated text with a field code before each value, and parse reads such text back
 * into a response and its request id.
 */
package com.welvozo.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        // Field codes come from SmsCodes, so only the layout is fixed here: the header, then 0, p,
        // the sequence 7, e, and the Email code with its value after a colon.
        assertEquals("*welvozo*;0;p;7;e;" + SmsCodes.fieldCodes.get("Email") + ":a@b.c", SmsCodec.serialize(request));
    }

    @Test
    public void parseReadsRequestIdSuccessAndWholeValues() throws Exception {
        // The ImageUrl value contains colons yet must come back whole, and | separates the fields;
        // parse returns the response first and the request id as text second.
        Object[] parsed = SmsCodec.parse("*welvozo*;12;1;g;0;" + SmsCodes.fieldCodes.get("ImageUrl") + ":http://host/a.png|"
                + SmsCodes.fieldCodes.get("Status") + ":3");
        SmsResponse response = (SmsResponse) parsed[0];
        assertEquals("12", parsed[1]);
        assertEquals(Integer.valueOf(12), response.getRequestId());
        assertTrue(response.getSuccess());
        assertEquals("http://host/a.png", response.getParams().get("ImageUrl"));
        assertEquals("3", response.getParams().get("Status"));
    }
}
