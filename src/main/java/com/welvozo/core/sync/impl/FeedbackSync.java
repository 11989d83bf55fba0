/*
 * Keeps the local ProCon table in step with the user's feedback on the server. syncAll reports
 * onStart, then pullRemote asks for feedback newer than the latest stored Created value and
 * upserts each item by ServerId. Once that reply is handled, it calls syncPending. syncPending
 * requests the first answer for every stored row that has a ServerId but no Response, and calls
 * onComplete once the last of those requests has returned. getUnreadFeedback and markRead track
 * which answers the user has seen.
 */
package com.welvozo.core.sync.impl;

import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.FeedbackHistory;
import com.welvozo.api.cloud.contracts.data.FeedbackResponses;
import com.welvozo.core.service.AccountService;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.sync.SyncTaskBase;
import com.welvozo.data.ProConDao;
import com.welvozo.data.poco.ProCon;

import java.util.List;

/**
 * Pulls the user's feedback and the answers to it into the local ProConDao and tracks which
 * answers were read.
 */
public class FeedbackSync extends SyncTaskBase {

    /**
     * Java runs field initializers after the SyncTaskBase constructor has reset app, so the DAO
     * comes from the current application instance.
     */
    private ProConDao proConDao = app.getDatabase().getProConDao();

    public List<ProCon> getFeedback() {
        // Newest first, so pullRemote can read the latest Created value at index 0.
        return proConDao.queryBuilder().orderDesc(ProConDao.Properties.Created).list();
    }

    /**
     * Answered feedback whose answer has not been shown yet.
     */
    public List<ProCon> getUnreadFeedback() {
        // IsRead must be false, not null, for a row to match; handleHistory and syncPending both
        // set the flag to false when an answer arrives.
        return proConDao.queryBuilder().where(ProConDao.Properties.IsRead.eq(false),
                ProConDao.Properties.Response.isNotNull()).list();
    }

    public void markRead(ProCon feedback) {
        feedback.setIsRead(true);
        proConDao.update(feedback);
    }

    @Override
    public void syncAll(SyncCallback handler) {
        handler.onStart();
        // pullRemote chains into syncPending, so the answers are asked for the pulled rows too.
        pullRemote(handler);
    }

    @Override
    public void pullRemote(final SyncCallback handler) {
        // Stays 0 when nothing is stored yet, so everything is fetched.
        double lastCreated = 0;
        // An empty table or a null Created leaves the bound at 0. A newest row created at 1500
        // sends 1500 as the lower bound instead.
        List<ProCon> stored = getFeedback();
        if (stored.size() > 0 && stored.get(0).getCreated() != null)
            lastCreated = stored.get(0).getCreated();

        AccountService.fetchFeedbackHistory(lastCreated, new ApiCallback<FeedbackHistory>() {

            @Override
            public void fail(int code, String message) {
                handler.onError(code, message);
            }

            @Override
            public void success(FeedbackHistory result) {
                handleHistory(result);
            }

            public void handleHistory(FeedbackHistory result) {
                // Reset on every reply, so onSuccess reports only this pull's rows.
                pulledCount = 0;
                for (int i = 0; i < result.getFeedbacks().length; i++) {
                    FeedbackHistory.FeedbackItem item = result.getFeedbacks()[i];
                    // Looking the item up by ServerId makes a re-pulled item update its existing
                    // row instead of adding a second one.
                    List<ProCon> rows = proConDao.queryBuilder()
                            .where(ProConDao.Properties.ServerId.eq(item.Id)).list();
                    ProCon row = rows.size() == 0 ? new ProCon() : rows.get(0);
                    row.setServerId(item.Id);
                    row.setComment(item.Comment);
                    row.setCommentType(item.CommentType);
                    row.setCreated(item.Created);
                    row.setIsSynced(true);
                    // A new row, or one whose Response changes to a different non-null text,
                    // becomes unread, since && binds tighter than ||. A stored answer "ok" that
                    // comes back as "ok" keeps the user's flag, while "thanks" resets it to false.
                    if (row.getIsRead() == null || item.Response != null && !item.Response.equals(row.getResponse()))
                        row.setIsRead(false);
                    row.setResponse(item.Response);
                    row.setResponseTimeStamp(item.ResponseTimeStamp);
                    proConDao.insertOrReplace(row);
                    pulledCount++;
                }
                if (pulledCount > 0)
                    handler.onSuccess(pulledCount);

                // Reached only after a successful pull. On fail, the chain stops at onError and
                // onComplete is not called.
                syncPending(handler);
            }
        });
    }

    /**
     * Asks for the answers of every stored feedback that has none yet.
     */
    @Override
    public void syncPending(final SyncCallback handler) {
        // pushedCount counts every reply, with or without an answer, while answered counts only
        // replies that carried one. answered is a one-element array so the anonymous callbacks can
        // change it.
        pushedCount = 0;
        final int[] answered = {0};
        // Only rows with a ServerId are asked about, because the request is made with that id.
        final List<ProCon> unanswered = proConDao.queryBuilder()
                .where(ProConDao.Properties.ServerId.isNotNull(), ProConDao.Properties.Response.isNull()).list();
        totalToPush = unanswered.size();
        // With nothing to ask, completion is reported at once with a count of 0, and onSuccess is
        // not called.
        if (totalToPush == 0) {
            handler.onComplete(0);
            return;
        }
        for (int i = 0; i < unanswered.size(); i++) {
            final ProCon feedback = unanswered.get(i);
            // All requests start together, one per row, and their replies may come back in any
            // order.
            AccountService.fetchFeedbackResponses(feedback.getServerId(), 0, 1, false, new ApiCallback<FeedbackResponses>() {

                @Override
                public void fail(int code, String message) {
                    handler.onError(code, message);
                }

                @Override
                public void success(FeedbackResponses result) {
                    handleResponses(result);
                }

                public void handleResponses(FeedbackResponses result) {
                    // Only the first response is stored. A null or empty list leaves the row
                    // without an answer, so the next sync asks for it again.
                    if (result.getResponses() != null && result.getResponses().length > 0) {
                        feedback.setResponse(result.getResponses()[0].Response);
                        feedback.setResponseTimeStamp(result.getResponses()[0].ResponseTimeStamp);
                        feedback.setIsRead(false);
                        proConDao.update(feedback);
                        answered[0]++;
                    }
                    // Ends when every request has come back; a failed one keeps it from ending.
                    if (++pushedCount == totalToPush) {
                        // For example, with three requests and two answered, the calls are
                        // onSuccess(2) then onComplete(2). With none answered, only onComplete(0)
                        // is called.
                        if (answered[0] > 0)
                            handler.onSuccess(answered[0]);
                        handler.onComplete(answered[0]);
                    }
                }
            });
        }
    }
}
