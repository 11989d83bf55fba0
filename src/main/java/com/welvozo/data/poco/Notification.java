/*
 * Holds one notification's body text, read flag, priority, type and timestamp, all nullable, with
 * plain getters and setters.
 */
package com.welvozo.data.poco;

public class Notification {

    private String Body;
    private Long id;
    /**
     * IsRead is a Boolean, not a boolean, so it is null until set, and unboxing it in a condition
     * then throws NullPointerException.
     */
    private Boolean IsRead;
    private Integer Priority;
    private Double TimeStamp;
    private Integer Type;

    public Notification() {
    }

    public Notification(Long id) {
        this.id = id;
    }

    /**
     * The argument order is id, IsRead, TimeStamp, Body, Type, Priority, which differs from the
     * field order, so positional callers must follow this signature.
     */
    public Notification(Long id, Boolean IsRead, Double TimeStamp, String Body, Integer Type, Integer Priority) {
        this.id = id;
        this.IsRead = IsRead;
        this.TimeStamp = TimeStamp;
        this.Body = Body;
        this.Type = Type;
        this.Priority = Priority;
    }

    public String getBody() {
        return Body;
    }

    public Long getId() {
        return id;
    }

    public Boolean getIsRead() {
        return IsRead;
    }

    public Integer getPriority() {
        return Priority;
    }

    public Double getTimeStamp() {
        return TimeStamp;
    }

    public Integer getType() {
        return Type;
    }

    public void setBody(String Body) {
        this.Body = Body;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsRead(Boolean IsRead) {
        this.IsRead = IsRead;
    }

    public void setPriority(Integer Priority) {
        this.Priority = Priority;
    }

    public void setTimeStamp(Double TimeStamp) {
        this.TimeStamp = TimeStamp;
    }

    public void setType(Integer Type) {
        this.Type = Type;
    }

}
