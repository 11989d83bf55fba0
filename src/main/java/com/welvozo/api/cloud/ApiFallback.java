/*
 * Sends a named API call as a text message and completes its callback when the reply arrives. The
 * endpoint is matched against ApiContract's annotated methods to get its HTTP verb and its
 * parameter values by name. The request is serialized by SmsCodec and sent to SERVICE_NUMBER, and
 * the callback waits in a static map keyed by a request id counted up within the process. gotData
 * finds the waiting call by that id and removes it, then turns the reply's params into the result
 * type or into a failure code and message.
 */
package com.welvozo.api.cloud;

import android.telephony.SmsManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvozo.core.AppError;
import com.welvozo.sms.SmsCodec;
import com.welvozo.sms.SmsRequest;
import com.welvozo.sms.SmsResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The SMS channel of a critical call whose network attempts are spent: the call goes to the
 * service number in the SmsCodec format, and the reply SMS (SmsBroadcastReceiver) completes it.
 */
public class ApiFallback {

    /**
     * Destination of every request message.
     */
    public static final String SERVICE_NUMBER = "5550000000000";

    private static final Gson gson = new Gson();
    /**
     * Calls waiting for a reply, by request id. An entry leaves only on a reply or when sending
     * throws.
     */
    private static final HashMap<Long, PendingCall> pendingCalls = new HashMap<>();
    /**
     * Counts up from 1 within the process, so ids start again after a restart.
     */
    private static long lastRequestId = 0;

    public static <T, V> void sendData(String endPoint, T parameter, ApiBaseCallback callback, Class<V> resultType) {
        Method method = findContractMethod(endPoint);
        SmsRequest request = new SmsRequest();
        long requestId = ++lastRequestId;

        request.setRequestId(String.valueOf(requestId));
        // The SMS path codes spell a path parameter in camel case: {request_id} is {requestId}.
        request.setPath(toCamelCase(endPoint));
        // With no matching contract method the message still goes out, with an empty verb and no
        // parameters.
        request.setType(method == null ? "" : verbOf(method));
        request.setParams(method == null ? new HashMap<String, Object>() : paramsOf(method, parameter));

        // Registered before sending and removed if sending throws, so the callback gets exactly
        // one failure in that case.
        pendingCalls.put(requestId, new PendingCall(callback, resultType));
        try {
            String text = SmsCodec.serialize(request);
            SmsManager smsManager = SmsManager.getDefault();
            // Text over 160 characters is split by divideMessage and sent as one multipart
            // message.
            if (text.length() > 160)
                smsManager.sendMultipartTextMessage(SERVICE_NUMBER, null, smsManager.divideMessage(text), null, null);
            else
                smsManager.sendTextMessage(SERVICE_NUMBER, null, text, null, null);
        } catch (Exception e) {
            pendingCalls.remove(requestId);
            callback.failure(-1, "External Error: NETWORK");
        }
    }

    public static void gotData(long requestId, SmsResponse response) {
        // remove makes a second reply with the same id, or a reply with an unknown id, do nothing.
        PendingCall call = pendingCalls.remove(requestId);
        if (call == null)
            return;

        Map<String, Object> params = response.getParams() == null ? new HashMap<String, Object>() : response.getParams();
        // A missing success flag counts as a failure.
        boolean success = response.getSuccess() != null && response.getSuccess();
        try {
            // The params map becomes the result type through a Gson JSON tree, so a "name" key
            // fills a name field. With no result type the payload is null. A conversion or
            // ErrorCode parse error reports the fixed AppError code instead.
            Object payload = call.resultType == null ? null : gson.fromJson(gson.toJsonTree(params), call.resultType);
            if (success)
                call.callback.success(ApiResult.create(true, 0, null, payload));
            else
                call.callback.failure(params.containsKey("ErrorCode") ? Integer.parseInt(String.valueOf(params.get("ErrorCode"))) : -1,
                        params.containsKey("ErrorMessage") ? String.valueOf(params.get("ErrorMessage")) : null);
        } catch (Exception e) {
            AppError error = AppError.fromCode(-36867);
            call.callback.failure(error.getCode(), error.getMessage());
        }
    }

    private static Method findContractMethod(String endPoint) {
        for (Method method : ApiContract.class.getMethods()) {
            // The endpoint must equal the annotation's path exactly, in its form before
            // camel-casing. The first such method wins.
            if (endPoint.equals(pathOf(method)))
                return method;
        }
        return null;
    }

    private static String pathOf(Method method) {
        if (method.isAnnotationPresent(GET.class)) return method.getAnnotation(GET.class).value();
        if (method.isAnnotationPresent(POST.class)) return method.getAnnotation(POST.class).value();
        if (method.isAnnotationPresent(PUT.class)) return method.getAnnotation(PUT.class).value();
        if (method.isAnnotationPresent(DELETE.class)) return method.getAnnotation(DELETE.class).value();
        return null;
    }

    private static String verbOf(Method method) {
        if (method.isAnnotationPresent(GET.class)) return "GET";
        if (method.isAnnotationPresent(POST.class)) return "POST";
        if (method.isAnnotationPresent(PUT.class)) return "PUT";
        // Any method that is not GET, POST or PUT is treated as DELETE. Only methods found through
        // pathOf reach this.
        return "DELETE";
    }

    /**
     * The call's values by name: a path value under its {placeholder}, a query value under its
     * name, and each field of the body.
     */
    private static HashMap<String, Object> paramsOf(Method method, Object parameter) {
        // A single argument is wrapped. An Object[] gives one value per contract parameter by
        // position, and extra values or parameters are ignored.
        Object[] values = parameter instanceof Object[] ? (Object[]) parameter : new Object[]{parameter};
        Annotation[][] annotations = method.getParameterAnnotations();
        HashMap<String, Object> params = new HashMap<>();

        for (int i = 0; i < values.length && i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Path) {
                    // Path keys keep their braces and are camel-cased, so @Path("request_id")
                    // gives {requestId}, matching the path that is sent.
                    params.put(toCamelCase("{" + ((Path) annotation).value() + "}"), values[i]);
                } else if (annotation instanceof Query) {
                    params.put(((Query) annotation).value(), values[i]);
                } else if (annotation instanceof Body && values[i] != null) {
                    JsonObject body = gson.toJsonTree(values[i]).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                        JsonElement value = field.getValue();
                        // Primitive fields are sent as strings, and nested objects and arrays as
                        // their JSON text. Gson leaves out null fields by default.
                        params.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                }
            }
        }
        return params;
    }

    private static String toCamelCase(String path) {
        // Only underscores inside braces change, because the lookahead needs lower-case letters or
        // underscores up to a closing brace. For example, /trip/{trip_id}/stop_list becomes
        // /trip/{tripId}/stop_list.
        Matcher matcher = Pattern.compile("_([a-z])(?=[a-z_]*\\})").matcher(path);
        StringBuffer result = new StringBuffer();
        while (matcher.find())
            matcher.appendReplacement(result, matcher.group(1).toUpperCase());
        matcher.appendTail(result);
        return result.toString();
    }

    private static class PendingCall {
        private final ApiBaseCallback callback;
        private final Class<?> resultType;

        PendingCall(ApiBaseCallback callback, Class<?> resultType) {
            this.callback = callback;
            this.resultType = resultType;
        }
    }
}
