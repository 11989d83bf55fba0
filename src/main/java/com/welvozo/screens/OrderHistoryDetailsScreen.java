/*
 * onCreateView builds the view only when the stored object is an OrderedHistory, and back always
 * leads to the Details screen.
 */
package com.welvozo.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvozo.core.navigation.Screen;
import com.welvozo.data.poco.OrderedHistory;
import com.app.resources.AppResources;
import com.utility.DateUtil;

/**
 * Read-only details of one past order, taken from the "order_details" preference object.
 */
public class OrderHistoryDetailsScreen extends BaseScreenFragment {
	private OrderedHistory order;

	public static OrderHistoryDetailsScreen newInstance() {
		return new OrderHistoryDetailsScreen();
	}

	@Override
	public Screen getScreen() {
		return Screen.MoreDetails;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		Object objectState = coordinator.getPreferences().getObject("order_details");
		// A missing value or one of another type leaves order unchanged, so a fresh instance keeps
		// it null and returns no view at all.
		if (objectState != null && objectState instanceof OrderedHistory)
			order = (OrderedHistory) objectState;

		if (order == null)
			view = null;
		else {
			view = inflater.inflate(AppResources.layout.fragment_service_history_details, container, false);
			((TextView) findView(view, AppResources.id.source_address_text_view)).setText(order.getSourceAddress());
			((TextView) findView(view, AppResources.id.destination_address_text_view)).setText(order.getDestinationAddress());
			((TextView) findView(view, AppResources.id.created_text_view)).setText(DateUtil.format(DateUtil.toDate(order.getCreated())));
			((TextView) findView(view, AppResources.id.price_text_view)).setText(order.getTotalPrice() + "");
			((TextView) findView(view, AppResources.id.duration_text_view)).setText(order.getTotalDuration() + "");
			((TextView) findView(view, AppResources.id.passenger_name_text_view)).setText(order.getPassengerFullName());
			((TextView) findView(view, AppResources.id.driver_name_text_view)).setText(order.getDriverFullName());
		}

		return view;
	}

	@Override
	public boolean isBackHandled() {
		// Returns true after navigating, so the base class's back handling is not used.
		navigateTo(Screen.Details);
		return true;
	}
}
