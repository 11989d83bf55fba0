/*
 * Keeps a local notification table. It reads all or only unread notifications, marks one as read,
 * and pulls new ones from the server starting at the newest stored timestamp, while syncPending
 * does nothing.
 */
package com.welvozo.core.sync.impl;

import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.Notifications;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.sync.SyncTaskBase;
import com.welvozo.core.service.AccountService;
import com.welvozo.data.NotificationDao;
import com.welvozo.data.poco.Notification;

import java.util.List;

public class NotificationSync extends SyncTaskBase {
    /**
     * Taken from the application database when the instance is built.
     */
    private NotificationDao notificationDao = app.getDatabase().getNotificationDao();

    public List<Notification> getNotifications() {
        return notificationDao.loadAll();
    }

    public void markRead(Notification notification) {
        // Sets the flag on the given object and persists the change through the DAO.
        notification.setIsRead(true);
        notificationDao.update(notification);
    }

    public List<Notification> getUnreadNotifications() {
        return notificationDao.queryBuilder().where(NotificationDao.Properties.IsRead.eq(false))
                .list();
    }

    @Override
    public void syncPending(SyncCallback handler) {


    }

    @Override
    public void pullRemote(final SyncCallback handler) {

        // Stays 0 when the table is empty, because get(0) throws and the catch keeps the default.
        double timestamp = 0;
        try {
            timestamp =
                    notificationDao.queryBuilder().orderDesc(NotificationDao.Properties.TimeStamp)
                            .list().get(0)
                            .getTimeStamp();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AccountService.fetchNotifications(timestamp, 0, false, new ApiCallback<Notifications>() {

            // Each pullRemote call creates a new callback object, so this counter starts at 0 for
            // every fetch.
            int count = 0;

            @Override
            public void fail(int code, String message) {
                handler.onError(code, message);
            }

            @Override
            public void success(Notifications result) {
                handleNotifications(result);
            }

            public void handleNotifications(Notifications result) {

                // A null result reports onComplete at once. A non-null result reports onSuccess
                // when at least one item arrived, then onComplete.
                if (result == null)
                    handler.onComplete(0);
                else {

                    for (int i = 0; i < result.getNotificationsResults().length; i++) {
                        Notifications.CheckNewNotificationsResultItem item =
                                result.getNotificationsResults()[i];

                        // insertOrReplace overwrites a stored row with the same key instead of
                        // failing on a duplicate, so items fetched again are not stored twice.
                        notificationDao.insertOrReplace(new Notification(item.Id, false,
                                item.TimeStamp, item.NotificationBody, item.NotificationType,
                                item.NotificationPriority));
                        count++;
                    }

                    if (count > 0)
                        handler.onSuccess(count);
                    handler.onComplete(count);
                }

            }

        });

    }

}
