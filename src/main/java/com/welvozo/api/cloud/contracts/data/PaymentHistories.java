package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of payment_history.
 */
public class PaymentHistories {
    private PaymentHistory[] PaymentHistories;

    public PaymentHistory[] getPaymentHistories() {
        return PaymentHistories;
    }

    /**
     * One payment: the amount in rial and its time.
     */
    public static class PaymentHistory {
        public int Amount;
        public double TimeStamp;
    }
}
