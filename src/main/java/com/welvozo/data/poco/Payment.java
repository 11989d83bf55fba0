/*
 * Holds one payment's id, amount and timestamp as nullable values. PaymentDao builds it through
 * the three-argument constructor and setters and reads it through the getters.
 */
package com.welvozo.data.poco;

public class Payment {

    private Integer Amount;
    private Long id;
    private Double TimeStamp;

    public Payment() {
    }

    /**
     * Sets only the id, leaving Amount and TimeStamp null.
     */
    public Payment(Long id) {
        this.id = id;
    }

    public Payment(Long id, Integer Amount, Double TimeStamp) {
        this.id = id;
        this.Amount = Amount;
        this.TimeStamp = TimeStamp;
    }

    public Integer getAmount() {
        return Amount;
    }

    public Long getId() {
        return id;
    }

    public Double getTimeStamp() {
        return TimeStamp;
    }

    public void setAmount(Integer Amount) {
        this.Amount = Amount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTimeStamp(Double TimeStamp) {
        this.TimeStamp = TimeStamp;
    }

}
