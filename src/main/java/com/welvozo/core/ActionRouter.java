/*
 * Routes an Intent's action string to one Presenter call. handleIntent compares the action with a
 * series of string resources read through the stored Context, and calls the Presenter method
 * paired with the first match. The router holds only the Context and Presenter it was created
 * with, so one instance can handle any number of intents in any order.
 */
package com.welvozo.core;

import android.content.Context;
import android.content.Intent;

import com.welvozo.core.interfaces.Presenter;
import com.app.resources.AppResources;

public class ActionRouter {
    private Context context;
    private Presenter presenter;

    private ActionRouter(Context context, Presenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public static ActionRouter create(Context context, Presenter presenter) {
        return new ActionRouter(context, presenter);
    }

    /**
     * Compares against the resolved resource text, so the action must equal that value exactly;
     * action must be non-null because equals is called on it.
     */
    private boolean matchesAction(String action, int actionId) {
        return action.equals(context.getString(actionId));
    }

    /**
     * Checks run top to bottom and stop at the first match, so each intent triggers at most one
     * presenter call; an action that matches none of the strings is ignored without error.
     */
    public void handleIntent(Intent actionIntent) {
        String action = actionIntent.getAction();
        if (matchesAction(action, AppResources.StringIds.action_my_location)) {
            presenter.showMyLocation();
        } else if (matchesAction(action, AppResources.StringIds.action_drive_here)) {
            presenter.showSavedRoute();
        } else if (matchesAction(action, AppResources.StringIds.action_order_cab)) {
            presenter.orderCab();
        } else if (matchesAction(action, AppResources.StringIds.action_pickup)) {
            presenter.confirmPickup();
        } else if (matchesAction(action, AppResources.StringIds.action_finish_service)) {
            presenter.finishService();
        } else if (matchesAction(action, AppResources.StringIds.action_switch_route)) {
            presenter.switchRoute();
        } else if (matchesAction(action, AppResources.StringIds.action_add_to_favorites)) {
            presenter.saveFavorite();
        } else if (matchesAction(action, AppResources.StringIds.action_toggle_favorites)) {
            // Toggle-favorites and more-options both call showDetails, so either action opens the
            // same details screen.
            presenter.showDetails();
        } else if (matchesAction(action, AppResources.StringIds.action_share_location)) {
            presenter.shareLocation();
        } else if (matchesAction(action, AppResources.StringIds.action_more_options)) {
            presenter.showDetails();
        } else if (matchesAction(action, AppResources.StringIds.action_map)) {
            presenter.showMap();
        } else if (matchesAction(action, AppResources.StringIds.action_profile)) {
            presenter.showProfile();
        } else if (matchesAction(action, AppResources.StringIds.action_profile_edit)) {
            presenter.editProfile();
        } else if (matchesAction(action, AppResources.StringIds.action_change_phone_number)) {
            presenter.changePhoneNumber();
        } else if (matchesAction(action, AppResources.StringIds.action_account_balance)) {
            presenter.showDeposit();
        } else if (matchesAction(action, AppResources.StringIds.action_partial_exit)) {
            presenter.partialExit();
        }
    }
}
