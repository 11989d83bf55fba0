package com.welvozo.api.cloud.contracts.data;

/**
 * Body of charge_account: the amount in rial.
 */
public class ChargeRequest {
    private int Amount;

    public static ChargeRequest create(int amount) {
        ChargeRequest request = new ChargeRequest();
        request.Amount = amount;
        return request;
    }
}
