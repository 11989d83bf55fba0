/*
 * Builds one session over a single SQLiteDatabase. Each of the four DAO configs is cloned from the
 * shared map and given its own identity scope. A DAO is then made from each clone and registered
 * under its entity class, and callers reach the DAOs through the getters, all bound to the
 * connection passed in.
 */
package com.welvozo.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity, all on the session's database.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Clones of the shared configs, so identity scopes set up here belong to this session alone
     * and other sessions built from the same map are unaffected.
     */
    private final DaoConfig locationDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig paymentDaoConfig;
    private final DaoConfig proConDaoConfig;

    private final LocationDao locationDao;
    private final NotificationDao notificationDao;
    private final PaymentDao paymentDao;
    private final ProConDao proConDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // If the map lacks one of the four DAO classes, get returns null and the clone call
        // throws, so the map has to hold all four.
        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);
        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);
        paymentDaoConfig = daoConfigMap.get(PaymentDao.class).clone();
        paymentDaoConfig.initIdentityScope(type);
        proConDaoConfig = daoConfigMap.get(ProConDao.class).clone();
        proConDaoConfig.initIdentityScope(type);

        locationDao = new LocationDao(locationDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        paymentDao = new PaymentDao(paymentDaoConfig, this);
        proConDao = new ProConDao(proConDaoConfig, this);

        // Registering ties each entity class to its DAO, so the session's generic calls that take
        // an entity find the right DAO.
        registerDao(com.welvozo.data.poco.Location.class, locationDao);
        registerDao(com.welvozo.data.poco.Notification.class, notificationDao);
        registerDao(com.welvozo.data.poco.Payment.class, paymentDao);
        registerDao(com.welvozo.data.poco.ProCon.class, proConDao);
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public PaymentDao getPaymentDao() {
        return paymentDao;
    }

    public ProConDao getProConDao() {
        return proConDao;
    }
}
