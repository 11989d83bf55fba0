/*
 * Reads a list of notifications, each with an id, a time, a body and numeric type and priority.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of check_new_notifications.
 */
public class Notifications {
    private CheckNewNotificationsResultItem[] Notifications;

    /**
     * The getter's name differs from the field; it returns null when the reply has no
     * Notifications key.
     */
    public CheckNewNotificationsResultItem[] getNotificationsResults() {
        return Notifications;
    }

    /**
     * One notification, also the reply of check_next_notification.
     */
    public static class CheckNewNotificationsResultItem {
        public long Id;
        public double TimeStamp;
        public String NotificationBody;
        public int NotificationType;
        public int NotificationPriority;
    }
}
