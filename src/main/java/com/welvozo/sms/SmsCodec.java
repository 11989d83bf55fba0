/*
 * Turns an SmsRequest into a compact ';'-separated SMS text, and turns a received SMS text back
 * into an SmsResponse. Both directions swap long path and field names for the short codes in
 * SmsCodes. Both also use the "*welvozo*" marker, which serialize writes first and which parse
 * requires at the start.
 */
package com.welvozo.sms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SmsCodec {
    /**
     * Puts c between items. The list must hold at least one item, because the last item is read by
     * index and an empty list throws; both callers pass non-empty lists.
     */
    private static String join(char c, List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size() - 1; i++) {
            stringBuilder.append(list.get(i));
            stringBuilder.append(c);
        }
        stringBuilder.append(list.get(list.size() - 1));
        return stringBuilder.toString();
    }


    /**
     * Builds marker;requestId;typeLetter;sequence;pathCode and adds ;params when there are any. A
     * null request id becomes "0", and only the first letter of the lowercased type is kept.
     * Example: id "12", type "Get", sequence "3" and path "/driver/status" give
     * "*welvozo*;12;g;3;v", and a Token param "x" adds ";a:x". The type must be non-empty, and the
     * path must be a key of pathCodes.
     */
    public static String serialize(SmsRequest request) {
        List<String> strings = new ArrayList<>(Arrays.asList(new String[]{"*welvozo*",
                request.getRequestId() == null ? "0" : request.getRequestId(),
                "" + request.getType().toLowerCase().charAt(0), request.getSequence(), SmsCodes.pathCodes.get(request.getPath())}));
        if (request.getParams() != null && request.getParams().size() > 0) {
            List<String> params = new ArrayList<>();
            // Param order follows HashMap iteration order, and names without a code are sent as
            // they are.
            for (String paramKey : request.getParams().keySet()) {
                if (SmsCodes.fieldCodes.containsKey(paramKey)) {
                    params.add(SmsCodes.fieldCodes.get(paramKey) + ":" + request.getParams().get(paramKey));
                } else {
                    params.add(paramKey + ":" + request.getParams().get(paramKey));
                }
            }
            strings.add(join('|', params));
        }
        return join(';', strings);
    }


    public static Object[] parse(String text) throws Exception {
        String[] delimited = text.split(";", -1); // avoid getting rid of empty or null fields
        String requestId;
        SmsResponse smsResponse;
        if (!delimited[0].equals("*welvozo*")) {
            throw new Exception("Invalid SMS");
        }

        delimited = Arrays.copyOfRange(delimited, 1, delimited.length);
        requestId = delimited[0];
        smsResponse = new SmsResponse(null, null, null);
        // After the marker is dropped, the fields are read as: 0 the request id, 1 the success
        // flag ("1" means true), 2 the type, 4 the params. Fewer than three fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric id throws NumberFormatException.
        smsResponse.setSuccess(delimited[1].equals("1"));
        smsResponse.setRequestId(!delimited[0].equals("") ? Integer.parseInt(delimited[0]) : null);
        smsResponse.setType(!delimited[2].equals("") ? delimited[2] : null);

        if (delimited.length >= 5) {
            HashMap<String, Object> parsedJson = new HashMap<>();
            String[] paramsList = (delimited[4].trim()).split("\\|", -1);
            for (String param : paramsList) {
                String[] val = param.split(":", 2); // only the first ':' ends the field code
                if (SmsCodes.fieldMappings.containsKey(val[0].trim())) {
                    FieldMapping fieldMapping = SmsCodes.fieldMappings.get(val[0].trim());
                    // Every mapping in SmsCodes has an empty type, so values come back as strings.
                    // An entry without ':', including an empty params field, throws when val[1] is
                    // read.
                    parsedJson.put(fieldMapping.getName(), fieldMapping.convertValue(val[1]));
                } else {
                    parsedJson.put(val[0], val[1]);
                }
            }
            smsResponse.setParams(parsedJson);
        }

        // Index 0 holds the response and index 1 the request id as raw text.
        return new Object[]{smsResponse, requestId};
    }
}
