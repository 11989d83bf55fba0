/*
 * Maps error codes to user-facing message strings and wraps either a code or a free-text message
 * in an AppError value that has no setters. A static initializer fills the shared messages table
 * once, when the class loads. fromCode looks the message up in that table, while fromMessage skips
 * the table and tags the text with the fixed code -65535. Two entries are read from string
 * resources through WelvozoApplication.getInstance(), so the class must first be used after the
 * application's onCreate has stored its instance; otherwise app is null when the initializer runs.
 */
package com.welvozo.core;

import java.util.HashMap;

import com.welvozo.R;

public class AppError {
    /**
     * These hex codes do not clash with the decimal keys below: -0xA000 is -40960, -0xA003 is
     * -40963 and -0xB000 is -45056, so none of them overwrites another entry in messages.
     */
    public static final Integer
            DOWNLOAD_ERROR = -0xA000,
            INSTALL_ERROR = -0xA001,
            INTERNET_ERROR = -0xA002,
            DATE_TIME_ERROR = -0xA003,
            ROUTING_ERROR = -0xB000;

    /**
     * Lookup table shared by every AppError and filled only by the static initializer; a code with
     * no entry gives fromCode a null message.
     */
    public static final HashMap<Integer, String>
            messages = new HashMap<Integer, String>();
    /**
     * Read once at class load rather than on each lookup, so it holds whatever getInstance
     * returned at that moment.
     */
    static WelvozoApplication
            app = WelvozoApplication.getInstance();

    static {

        // Form level
        messages.put(
                -8192,
                "Please enter your first name.");

        // Each put adds a separate key; reusing an existing key would silently replace the earlier
        // message.
        messages.put(
                -8193,
                "Please enter your last name.");

        messages.put(
                -8194,
                "Please enter your password.");

        // The cellPhone number is not correct
        messages.put(
                -4096,
                "\u0644\u0637\u0641\u0627 \u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647 \u062e\u0648\u062f \u0631\u0627 \u0635\u062d\u06cc\u062d \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f.");

        // Email is not correct
        messages.put(
                -4097,
                "Please enter your correct email address.");

        // Passwords do not match
        messages.put(
                -12288,
                "Passwords don't match.");

        // User agreement not accepted
        messages.put(
                -20480,
                "You must accept the license agreement to continue.");

        // GPS or network GPS be unable
        messages.put(
                -16384,
                "Your location is unknown. Make sure location services are enabled on your device.");

        // Destination not set
        messages.put(
                -16385,
                "Choose a destination first!");

        // Internet connection error
        messages.put(
                -24576,
                "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.");

        // Driver is not registered
        messages.put(
                -28672,
                "Driver is not registered.");

        // Passenger is not registered
        messages.put(
                -32768,
                "Passenger is not registered.");

        // Passenger is suspended
        messages.put(
                -32769,
                "Passenger is suspended.");

        // An invalid operation caught
        messages.put(
                -65534,
                "Invalid Operation!");

        //request canceled
        messages.put(8, "Request is cancelled.");

        // API not found
        messages.put(
                -36864,
                "API not found.");

        // API endpoint not found
        messages.put(
                -36865,
                "API endpoint not found.");


        //API Unpack failed
        messages.put(
                -36867,
                "API data unpack failed.");

        messages.put(DOWNLOAD_ERROR, "\u062e\u0637\u0627\u06cc \u062f\u0627\u0646\u0644\u0648\u062f \u0628\u0631\u0646\u0627\u0645\u0647");

        messages.put(INSTALL_ERROR, "\u062e\u0637\u0627 \u062f\u0631 \u0646\u0635\u0628 \u0628\u0631\u0646\u0627\u0645\u0647");

        // getString runs during class initialization, so app must already be non-null here.
        messages.put(INTERNET_ERROR, app.getString(R.string.internet_error_tag));

        messages.put(DATE_TIME_ERROR, app.getString(R.string.date_time_error_tag));

        messages.put(ROUTING_ERROR, "\u062e\u0637\u0627\u06cc \u0645\u0633\u06cc\u0631\u06cc\u0627\u0628\u06cc");
    }

    private int
            code;
    private String
            message;

    /**
     * The int is boxed to Integer for the HashMap lookup and so matches the Integer keys; for
     * example fromCode(-4097) gets the email message, and fromCode(-1) gets null.
     */
    private AppError(int errorCode) {
        this.code = errorCode;
        this.message = messages.get(errorCode);
    }

    private AppError(String errorMessage) {
        // -65535 marks a free-text error and has no entry in messages, which is next to -65534,
        // the invalid-operation key.
        this.code = -65535;
        this.message = errorMessage;
    }

    public static AppError fromCode(int errorCode) {
        return new AppError(errorCode);
    }

    public static AppError fromMessage(String errorMessage) {
        return new AppError(errorMessage);
    }

    /**
     * Accepts zero and positive codes except 401: 200 and 8 pass, while 401 and negative table
     * codes such as -24576 fail.
     */
    public static boolean isValidCode(int code) {
        return code >= 0 && code != 401;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
