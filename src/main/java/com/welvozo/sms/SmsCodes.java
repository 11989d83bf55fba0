/*
 * Static lookup tables, filled once when the class is first used. They map long API paths to short
 * path codes and field names to short field codes, and hold the reverse field table that parsing
 * needs. SmsCodec.serialize reads pathCodes and fieldCodes to shorten outgoing requests, and
 * SmsCodec.parse reads fieldMappings to restore names in replies. Both derived maps are built at
 * the end of the static block from the finished forward maps.
 */
package com.welvozo.sms;

import java.util.HashMap;

public class SmsCodes {
    /**
     * Maps each path to its path code. Each code is written into a ';'-separated field, so no code
     * may contain ';'.
     */
    public static final HashMap<String, String> pathCodes = new HashMap<>();
    /**
     * Maps each path to a RouteEntry with an empty prefix and the same code as pathCodes.
     */
    public static final HashMap<String, RouteEntry> pathRoutes = new HashMap<>();
    /**
     * Maps each field name to its code. serialize writes code:value pairs joined by '|', so codes
     * must avoid ':' and '|'.
     */
    public static final HashMap<String, String> fieldCodes = new HashMap<>();
    /**
     * Maps each field code to a FieldMapping, the inverse of fieldCodes. If two names shared a
     * code, only one would survive here, depending on HashMap order.
     */
    public static final HashMap<String, FieldMapping> fieldMappings = new HashMap<>();

    static {
        // [path, value]

        pathCodes.put("/request/{requestId}/status", "a");
        // Request paths keep the {requestId} placeholder exactly as written, because serialize
        // looks up the path string as given; a path with a real id filled in finds no code.
        pathCodes.put("/request/{requestId}/confirm_by_driver", "b");
        pathCodes.put("/request/{requestId}/confirm_by_passenger", "c");
        pathCodes.put("/request/{requestId}/pickup_by_driver", "d");
        pathCodes.put("/request/{requestId}/cancel_by_passenger", "e");
        pathCodes.put("/request/{requestId}/complete_by_driver", "f");
        pathCodes.put("/request/{requestId}/check_assigned_driver", "g");
        pathCodes.put("/request/{requestId}/check_completion", "h");
        pathCodes.put("/request/{requestId}/check_driver_details", "i");
        pathCodes.put("/request/{requestId}/check_passenger_details", "j");
        pathCodes.put("/request/{requestId}/check_driver_location", "k");
        pathCodes.put("/request/{requestId}/check_passenger_location", "l");
        pathCodes.put("/request/{requestId}/send_driver_track", "m");
        pathCodes.put("/request/{requestId}/send_passenger_track", "n");
        pathCodes.put("/request/{requestId}/send_driver_review", "o");
        pathCodes.put("/request/{requestId}/send_passenger_review", "p");

        // Driver account and state paths take q to z, since the sixteen request paths above used a
        // to p.
        pathCodes.put("/driver/register_phone", "q");
        pathCodes.put("/driver/update", "r");
        pathCodes.put("/driver/profile", "s");
        pathCodes.put("/driver/check_new_request", "t");
        pathCodes.put("/driver/requests_history", "u");
        pathCodes.put("/driver/status", "v");
        pathCodes.put("/driver/go_online", "w");
        pathCodes.put("/driver/go_offline", "x");
        pathCodes.put("/driver/current_location", "y");
        pathCodes.put("/driver/send_raw_track", "z");

        // Passenger paths take the digits 1 to 8; 9 and 0 go to the two message paths below.
        pathCodes.put("/passenger/register_phone", "1");
        pathCodes.put("/passenger/update", "2");
        pathCodes.put("/passenger/profile", "3");
        pathCodes.put("/passenger/order_new_request", "4");
        pathCodes.put("/passenger/requests_history", "5");
        pathCodes.put("/passenger/charge_account", "6");
        pathCodes.put("/passenger/status", "7");
        pathCodes.put("/passenger/send_raw_track", "8");

        pathCodes.put("/request/{requestId}/send_driver_message", "9");
        pathCodes.put("/request/{requestId}/send_passenger_message", "0");

        // With letters and digits used up, punctuation marks serve as codes. Each is still one
        // character, so a path costs one character in the SMS.
        pathCodes.put("/request/{requestId}/check_new_passenger_messages", "!");
        pathCodes.put("/request/{requestId}/check_new_driver_messages", "@");

        pathCodes.put("/request/{requestId}/check_next_passenger_message", "#");
        pathCodes.put("/request/{requestId}/check_next_driver_message", "$");

        pathCodes.put("/passenger/send_favorite_location", "%");
        pathCodes.put("/passenger/check_favorite_locations", "*");
        // Only the placeholder form of this path has a code, as with {requestId}.
        pathCodes.put("/passenger/remove_favorite_location/{favoriteLocationId}", "(");
        pathCodes.put("/driver/send_favorite_location", ")");
        pathCodes.put("/driver/check_favorite_locations", "_");
        pathCodes.put("/driver/remove_favorite_location/{favoriteLocationId}", "=");

        pathCodes.put("/driver/verify_phone", "+");
        pathCodes.put("/driver/complete_registration", "-");
        pathCodes.put("/driver/update_phone", "[");
        pathCodes.put("/driver/verify_updated_phone", "]");

        pathCodes.put("/passenger/verify_phone", "{");
        pathCodes.put("/passenger/complete_registration", "}");
        pathCodes.put("/passenger/update_phone", "~");
        pathCodes.put("/passenger/verify_updated_phone", "^");

        pathCodes.put("/passenger/send_feedback", "?");
        pathCodes.put("/passenger/check_new_notifications", "'");
        // "\\" in Java source is a single backslash, so this code is one character like the
        // others.
        pathCodes.put("/passenger/check_next_notification", "\\");
        pathCodes.put("/passenger/mark_notification_as_read/{notificationId}", "/");

        pathCodes.put("/driver/send_feedback", "`");
        pathCodes.put("/driver/check_new_notifications", ".");
        pathCodes.put("/driver/check_next_notification", ",");
        pathCodes.put("/driver/mark_notification_as_read/{notificationId}", "&");

        // Runs after every pathCodes entry is in place; a put placed below this loop would get no
        // RouteEntry.
        for (String path : pathCodes.keySet()) {
            pathRoutes.put(path, new RouteEntry("", pathCodes.get(path)));
        }

        // [name, code]

        fieldCodes.put("Token", "a");
        // Field codes follow the same scheme as path codes: letters first, then digits, then
        // punctuation.
        fieldCodes.put("FirstName", "b");
        fieldCodes.put("LastName", "c");
        fieldCodes.put("Password", "d");
        fieldCodes.put("Bearing", "e");
        fieldCodes.put("Email", "f");
        fieldCodes.put("Address", "g");
        fieldCodes.put("Gender", "h");
        fieldCodes.put("NationalIdentityCode", "i");
        fieldCodes.put("Car", "j");
        fieldCodes.put("Rate", "k");
        fieldCodes.put("Status", "l");
        fieldCodes.put("Balance", "m");
        fieldCodes.put("RequestId", "n");
        fieldCodes.put("CurrentServerTime", "o");
        fieldCodes.put("SourceLatitude", "p");
        fieldCodes.put("SourceLongitude", "q");
        fieldCodes.put("DestinationLatitude", "r");
        fieldCodes.put("DestinationLongitude", "s");
        fieldCodes.put("SourceAddress", "t");
        fieldCodes.put("DestinationAddress", "u");
        fieldCodes.put("AverageSpeed", "v");
        fieldCodes.put("Created", "w");
        fieldCodes.put("BasePrice", "x");
        fieldCodes.put("TimePrice", "y");
        fieldCodes.put("DistancePrice", "z");
        fieldCodes.put("TotalPrice", "1");
        fieldCodes.put("TotalDistance", "2");
        fieldCodes.put("TotalDuration", "3");
        fieldCodes.put("PassengerFullName", "4");
        fieldCodes.put("PassengerRate", "5");
        fieldCodes.put("PassengerComment", "6");
        fieldCodes.put("DriverFullName", "7");
        fieldCodes.put("DriverRate", "8");
        fieldCodes.put("DriverComment", "9");
        // Longitude takes 0 after the digits 1 to 9.
        fieldCodes.put("Longitude", "0");
        fieldCodes.put("Latitude", "!");
        fieldCodes.put("Speed", "@");
        fieldCodes.put("TimeStamp", "#");
        fieldCodes.put("TrackId", "$");
        fieldCodes.put("Assigned", "%");
        fieldCodes.put("EstimatedMinPrice", "*");
        fieldCodes.put("EstimatedMaxPrice", "(");
        fieldCodes.put("EstimatedMinDuration", ")");
        fieldCodes.put("EstimatedMaxDuration", "_");
        fieldCodes.put("EstimatedMinDistance", "=");
        fieldCodes.put("EstimatedMaxDistance", "+");
        fieldCodes.put("Completed", "-");
        // Two-letter codes start here and again from ab onward. parse matches the whole trimmed
        // code, so "aa" is not read as Token's "a".
        fieldCodes.put("Comment", "aa");
        fieldCodes.put("ReviewId", "]");
        fieldCodes.put("Amount", "{");
        fieldCodes.put("Tracks", "}");
        fieldCodes.put("Messages", "~");
        fieldCodes.put("Body", "^");
        fieldCodes.put("MessageId", "?");
        fieldCodes.put("FavoriteLocations", "'");
        fieldCodes.put("FavoriteLocationId", "\\");
        fieldCodes.put("Name", "/");
        fieldCodes.put("ImageUrl", "`");
        // Path placeholder names are field names too, so a param keyed "{favoriteLocationId}" is
        // sent as ".:" followed by its value.
        fieldCodes.put("{favoriteLocationId}", ".");
        fieldCodes.put("{requestId}", ",");
        fieldCodes.put("Id", "&");
        fieldCodes.put("PhoneNumber", "<");
        fieldCodes.put("VerificationCode", ">");
        // The code is a single double-quote character, escaped in the source.
        fieldCodes.put("AlreadyRegistered", "\"");
        fieldCodes.put("CommentType", "ab");
        fieldCodes.put("FeedbackId", "ac");
        fieldCodes.put("LastNotificationId", "ad");
        fieldCodes.put("Notifications", "ae");
        fieldCodes.put("NotificationBody", "af");
        fieldCodes.put("NotificationType", "ag");
        fieldCodes.put("NotificationPriority", "ah");
        fieldCodes.put("Read", "ai");
        fieldCodes.put("{notificationId}", "aj");
        fieldCodes.put("LastMessageId", "ak");
        fieldCodes.put("OnlyUnread", "al");
        fieldCodes.put("Drivers","ao");
        fieldCodes.put("DeviceModel","ap");
        fieldCodes.put("DeviceOS","aq");

        // Runs after every fieldCodes entry is in place. The empty type makes convertValue of each
        // mapping return the received text unchanged.
        for (String fieldKey : fieldCodes.keySet()) {
            fieldMappings.put(fieldCodes.get(fieldKey), new FieldMapping("", fieldKey));
        }
    }


}
