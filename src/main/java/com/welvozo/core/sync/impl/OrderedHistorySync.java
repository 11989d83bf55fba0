/*
 * Copies ride history from the server into OrderedHistories and refreshes rides that are not yet
 * finalized. The pull fetches requests newer than the stored maximum timestamp and passes each to
 * addUpdate. The pending step fetches details for every unfinished ride and stores only those that
 * come back finalized.
 */
package com.welvozo.core.sync.impl;

import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.ServiceHistory;
import com.welvozo.api.map.interfaces.IOrderedHistory;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.sync.SyncTaskBase;
import com.welvozo.core.service.AccountService;
import com.welvozo.data.OrderedHistories;
import com.welvozo.data.poco.OrderedHistory;

import java.util.List;

public class OrderedHistorySync extends SyncTaskBase {
	

	@Override
	public void syncAll(SyncCallback handler) {

		// syncPending starts as soon as pullRemote returns, without waiting for the pull's
		// response, so the callbacks of the two steps may interleave.
		pullRemote(handler);
		syncPending(handler);
	}

	@Override
	public void pullRemote(final SyncCallback handler) {

		AccountService.fetchServiceHistory(OrderedHistories.getMaxTimeStamp(), new ApiCallback<ServiceHistory>() {

			@Override
			public void fail(int code, String message) {
				handler.onError(code, message);

			}

			@Override
			public void success(ServiceHistory result) {
				handleHistory(result);

			}

			public void handleHistory(ServiceHistory result) {

				for (int i = 0; i < result.getRequests().length; i++) {
					ServiceHistory.Request request = result.getRequests()[i];
					OrderedHistories.addUpdate(new OrderedHistory(request.Id,
							request.SourceLatitude, request.SourceLongitude,
							request.DestinationLatitude,
							request.DestinationLongitude, request.SourceAddress,
							request.DestinationAddress, request.AverageSpeed,
							request.Created, request.Status, request.BasePrice,
							request.TimePrice, request.DistancePrice,
							request.TotalPrice, request.TotalDistance,
							request.TotalDuration, request.PassengerFullName,
							request.PassengerRate, request.PassengerComment,
							request.PassengerMessages, request.DriverFullName,
							request.DriverRate, request.DriverComment,
							request.DriverMessages, request.IsFinalized));

				}
				// The pull reports only onSuccess, never onComplete, and an empty result reports
				// nothing.
				if (result.getRequests().length > 0)
					handler.onSuccess(result.getRequests().length);
			}

		});
	}

	/**
	 * Both counters are shared with the per-ride callbacks of one syncPending run and reset at its
	 * start.
	 */
	int totalNotFinished = 0;
	int syncedCount;

	@Override
	public void syncPending(final SyncCallback handler) {

		syncedCount = 0;
		totalNotFinished = OrderedHistories.getTotalNotFinished();
		// With no unfinished rides, onComplete is reported and no request is sent.
		if (totalNotFinished == 0)
			handler.onComplete(0);
		else {
			final List<IOrderedHistory> notFinished = OrderedHistories.getNotFinished();
			for (int i = 0; i < notFinished.size(); i++) {
				// One request is sent per unfinished ride, all without waiting for each other.
				AccountService.fetchRequestDetails(notFinished.get(i).getId(), new ApiCallback<ServiceHistory.Request>() {

					@Override
					public void fail(int code, String message) {
						// Each failure shows the server message as a toast and also reports
						// onError.
						WelvozoApplication.getInstance().showToast(message);
						handler.onError(code, message);
					}

					@Override
					public void success(ServiceHistory.Request result) {
						handleRequest(result);

					}

					public void handleRequest(ServiceHistory.Request request) {
						if (request.IsFinalized) {
							OrderedHistories.addUpdate(new OrderedHistory(request.Id,
									request.SourceLatitude, request.SourceLongitude,
									request.DestinationLatitude, request.DestinationLongitude,
									request.SourceAddress, request.DestinationAddress,
									request.AverageSpeed, request.Created, request.Status,
									request.BasePrice, request.TimePrice, request.DistancePrice,
									request.TotalPrice, request.TotalDistance,
									request.TotalDuration, request.PassengerFullName,
									request.PassengerRate, request.PassengerComment,
									request.PassengerMessages, request.DriverFullName,
									request.DriverRate, request.DriverComment,
									request.DriverMessages, request.IsFinalized));
							// Rides still unfinished are neither stored nor counted. With 3
							// unfinished rides of which 2 come back finalized, syncedCount stops
							// at 2 and onComplete is never called.
							syncedCount++;
						}

						// onComplete fires only when every unfinished ride came back finalized.
						if (syncedCount == totalNotFinished)
							handler.onComplete(syncedCount);

					}
				});
			}

		}
	}

}
