/*
 * Holds one comment record with its type, server id, sync and read flags, response text and two
 * timestamps. ProConDao fills it through the nine-argument constructor and the setters, and reads
 * it through the getters.
 */
package com.welvozo.data.poco;

public class ProCon {

    /**
     * Comment must be non-null before ProConDao stores the object, because it is bound there
     * without a null check.
     */
    private String Comment;
    /**
     * CommentType is a primitive int, unlike the other fields, matching its NOT NULL column in
     * ProConDao. It stays 0 when an instance comes from a constructor that does not set it.
     */
    private int CommentType;
    private Double Created;
    private Long id;
    private Boolean IsRead;
    private Boolean IsSynced;
    private String Response;
    private Double ResponseTimeStamp;
    private Integer ServerId;

    public ProCon() {
    }

    /**
     * Sets only the id, so Comment stays null and CommentType stays 0 until they are set.
     */
    public ProCon(Long id) {
        this.id = id;
    }

    public ProCon(Long id, String Comment, int CommentType, Integer ServerId, Boolean IsSynced, Boolean IsRead, String Response, Double Created, Double ResponseTimeStamp) {
        this.id = id;
        this.Comment = Comment;
        this.CommentType = CommentType;
        this.ServerId = ServerId;
        this.IsSynced = IsSynced;
        this.IsRead = IsRead;
        this.Response = Response;
        this.Created = Created;
        this.ResponseTimeStamp = ResponseTimeStamp;
    }

    public String getComment() {
        return Comment;
    }

    public int getCommentType() {
        return CommentType;
    }

    public Double getCreated() {
        return Created;
    }

    public Long getId() {
        return id;
    }

    public Boolean getIsRead() {
        return IsRead;
    }

    public Boolean getIsSynced() {
        return IsSynced;
    }

    public String getResponse() {
        return Response;
    }

    public Double getResponseTimeStamp() {
        return ResponseTimeStamp;
    }

    public Integer getServerId() {
        return ServerId;
    }

    public void setComment(String Comment) {
        this.Comment = Comment;
    }

    public void setCommentType(int CommentType) {
        this.CommentType = CommentType;
    }

    public void setCreated(Double Created) {
        this.Created = Created;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsRead(Boolean IsRead) {
        this.IsRead = IsRead;
    }

    public void setIsSynced(Boolean IsSynced) {
        this.IsSynced = IsSynced;
    }

    public void setResponse(String Response) {
        this.Response = Response;
    }

    public void setResponseTimeStamp(Double ResponseTimeStamp) {
        this.ResponseTimeStamp = ResponseTimeStamp;
    }

    public void setServerId(Integer ServerId) {
        this.ServerId = ServerId;
    }

}
