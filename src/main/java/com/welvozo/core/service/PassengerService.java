/*
 * Thin passenger-side wrappers over Api.Passenger: confirm and cancel act on the request id held
 * in AppState, payment history is paged by time and last payment id, and login status is delegated
 * to AccountService.
 */
package com.welvozo.core.service;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.DefaultApiAction;
import com.welvozo.api.cloud.contracts.data.PaymentHistories;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.AppState;

public class PassengerService {
    /**
     * Captured once when the class loads, unlike the per-call lookups in the other services.
     */
    private static WelvozoApplication app = WelvozoApplication.getInstance();

    public static void loadPaymentHistory(double since, int lastPaymentId, ApiCallback<PaymentHistories> callback) {
        Api.Passenger.getPaymentHistory(since, lastPaymentId, callback);
    }

    public static void confirmService(ApiAction callback) {
        Api.Passenger.confirmService(AppState.getRequestId(), callback);
    }

    public static boolean isLoggedIn() {
        return AccountService.isLoggedIn();
    }

    public static void cancelService() {
        Api.Passenger.cancelService(AppState.getRequestId(), new DefaultApiAction());
    }
}
