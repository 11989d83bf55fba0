/*
 * Base activity that hosts every screen of the app in one frame, shows its dialogs and runs its
 * right-side navigation drawer, all through the app-wide controller. onCreate gets the controller
 * and builds the drawer. showScreen maps a Screen value to a fragment, records it as the current
 * screen and swaps it in. showDialog maps a DialogType to a dialog fragment, and some types show
 * only while a preference flag is unset. Back presses go first to the drawer, then to the current
 * screen, then to the exit prompt. The lifecycle methods register this activity with the
 * controller on start and resume and clear it on pause.
 */
package com.welvozo.core;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvozo.api.map.interfaces.IMap;
import com.welvozo.core.navigation.DialogType;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.interfaces.ActivityStateListener;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.core.interfaces.ConfirmCallback;
import com.welvozo.core.interfaces.InputCallback;
import com.welvozo.core.interfaces.ResultListener;
import com.welvozo.core.interfaces.ScreenListener;
import com.welvozo.core.interfaces.ScreenView;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.BaseScreenFragment;
import com.welvozo.screens.NarratorSettingsScreen;
import com.welvozo.screens.ProfileEditScreen;
import com.welvozo.screens.ServiceConfirmationScreen;
import com.welvozo.screens.OrderHistoryDetailsScreen;
import com.welvozo.screens.SplashScreen;
import com.welvozo.screens.TutorialFragment;
import com.welvozo.screens.MapFragment;
import com.welvozo.screens.DetailsFragment;
import com.welvozo.screens.EndOfServiceFragment;
import com.welvozo.screens.DepositFragment;
import com.welvozo.screens.DriverConfirmationFragment;
import com.welvozo.screens.ProfileFragment;
import com.welvozo.screens.NewServiceFragment;
import com.welvozo.screens.PassengerDetailFragment;
import com.welvozo.screens.BrowserFragment;
import com.welvozo.screens.search.location.LocationSearchScreen;
import com.welvozo.screens.dialogs.PermissionsDialog;
import com.welvozo.screens.dialogs.TermsDialog;
import com.welvozo.screens.dialogs.TipDialog;
import com.welvozo.screens.dialogs.ShareReminderDialog;
import com.welvozo.screens.dialogs.ImageSourceDialog;
import com.welvozo.screens.dialogs.PlayServicesDialog;
import com.welvozo.screens.dialogs.TrafficDisclaimerDialog;
import com.welvozo.screens.dialogs.NavDisclaimerDialog;
import com.welvozo.screens.dialogs.SaveFavoriteDialog;
import com.welvozo.screens.media.CameraCaptureFragment;
import com.welvozo.screens.media.GalleryPickerFragment;
import com.welvozo.screens.registration.BeginnerSignUpFragment;
import com.welvozo.screens.registration.FinalSignUpConfirmFragment;
import com.welvozo.screens.registration.PhoneNumberFragment;
import com.welvozo.screens.registration.RegistrationFragment;
import com.welvozo.screens.registration.SignUpStatusFragment;
import com.welvozo.screens.registration.StepRegisterFragment;
import com.welvozo.screens.registration.VerificationScreen;
import com.welvozo.screens.extra.ContactsScreen;
import com.welvozo.screens.extra.FeedbackDetailsScreen;
import com.welvozo.screens.extra.FeedbackFormFragment;
import com.welvozo.screens.extra.MessageViewerFragment;
import com.welvozo.screens.extra.MessagingCenterFragment;
import com.app.resources.AppResources;
import com.app.resources.AppResources.StringIds;
import com.utility.ui.NavItem;
import com.utility.ui.NavigationAdapter;

import java.util.ArrayList;

public abstract class MainActivityBase extends AppCompatActivity implements ScreenListener, ActivityStateListener {
    /**
     * App-wide controller taken from the application singleton in onCreate; createDialogBuilder
     * casts it to Context, so it must also be a Context.
     */
    protected AppController controller;
    NavigationAdapter menuAdapter;
    DrawerLayout drawerLayout;
    /**
     * Set together with screenType in showScreen; getCurrentScreen, refreshScreen and
     * onBackPressed read it, and it is null until the first screen is shown.
     */
    private ScreenView currentScreen;
    /**
     * Read by replaceScreenFragment to pick enter and exit animations, so it must be assigned
     * before the fragment swap.
     */
    private Screen screenType;
    /**
     * Holds a single listener: each setResultListener call replaces the previous one, and
     * onActivityResult forwards every result to whichever is set.
     */
    private ResultListener resultListener;
    /**
     * While false, a back press with nothing else to handle it opens the exit prompt; while true,
     * it calls controller.exitApp directly.
     */
    private boolean exitOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler becomes the process-wide default for uncaught exceptions, and each new
        // instance of this activity replaces the one set before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // The layout must be inflated before setupDrawer runs, because setupDrawer looks up the
        // drawer, list and menu button by id.
        setContentView(AppResources.layout.activity_main);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        controller = WelvozoApplication.getInstance();
        setupDrawer();
    }

    /**
     * Alpha is reset to 1 first, so the fade always starts fully visible. GONE is applied only in
     * the end action, after the 300 ms animation, so the layout does not collapse while the view
     * is still fading.
     */
    protected void fadeOut(final View v) {
        v.setAlpha(1);
        v.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * The view is made visible at alpha 0 and animated up to the given target over 300 ms. A
     * target of 0.5f, for example, leaves it half transparent.
     */
    protected void fadeIn(View v, float alpha) {
        v.setAlpha(0);
        v.setVisibility(View.VISIBLE);
        v.animate().alpha(alpha).setDuration(300).start();
    }

    @Override
    public void showScreen(final Screen type) {
        BaseScreenFragment f = null;
        // The top bar is shown for every screen first; the Map tutorial, BeginnerSignUp and Help
        // cases then hide it again.
        findViewById(AppResources.id.master_top_bar).setVisibility(View.VISIBLE);
        switch (type) {
            case DriverConfirmation:
                f = DriverConfirmationFragment.newInstance();
                break;
            case Details:
                f = DetailsFragment.newInstance();
                break;
            case Registration:
                f = RegistrationFragment.newInstance();
                break;
            case NewService:
                f = NewServiceFragment.create();
                break;
            case Map:
                // The first Map request shows the tutorial instead of the map and commits
                // help_shown=true. The next Map request therefore takes the else branch: update
                // check, terms dialog, then the map.
                if (!controller.getPreferences().getBoolean("help_shown", false)) {
                    findViewById(AppResources.id.master_top_bar).setVisibility(View.GONE);
                    f = TutorialFragment.newInstance();
                    controller.getPreferences().putBoolean("help_shown", true).commit();
                } else {
                    controller.checkForUpdate();
                    // showDialog only creates the terms dialog while terms_condition_shown is
                    // unset, so on later map visits this call shows nothing.
                    showDialog(DialogType.termsConditions);
                    f = MapFragment.create();
                }
                break;
            case SplashScreen:
                f = SplashScreen.newInstance();
                break;
            case EndOfService:
                f = EndOfServiceFragment.newInstance();
                break;
            case PassengerDetail:
                f = PassengerDetailFragment.create();
                break;
            case BeginnerSignUp:
                // Besides this case, update checks run for SignUpStatus and for the non-tutorial
                // Map path.
                controller.checkForUpdate();
                findViewById(AppResources.id.master_top_bar).setVisibility(View.GONE);
                f = BeginnerSignUpFragment.newInstance();
                break;
            case FeedbackDetails:
                f = FeedbackDetailsScreen.newInstance();
                break;
            case Profile:
                f = ProfileFragment.create();
                break;
            case ProfileUpdate:
                f = ProfileEditScreen.newInstance();
                break;
            case Deposit:
                f = DepositFragment.newInstance();
                break;
            case FinalSignUpConfirmation:
                f = FinalSignUpConfirmFragment.getInstance();
                break;
            case SignUpStatus:
                controller.checkForUpdate();
                f = SignUpStatusFragment.newInstance();
                break;
            case GalleryHelper:
                f = GalleryPickerFragment.newInstance();
                break;
            case LocationSearch:
                f = LocationSearchScreen.newInstance();
                break;
            case PhoneNumber:
                f = PhoneNumberFragment.newInstance();
                break;
            case ServiceConfirmation:
                f = ServiceConfirmationScreen.newInstance();
                break;
            case MoreDetails:
                f = OrderHistoryDetailsScreen.newInstance();
                break;
            case MessageViewer:
                f = MessageViewerFragment.newInstance();
                break;
            case MessagingCenter:
                f = MessagingCenterFragment.newInstance();
                break;
            case SendFeedback:
                f = FeedbackFormFragment.newInstance();
                break;
            case CameraHelper:
                f = CameraCaptureFragment.newInstance();
                break;
            case StepRegister:
                f = StepRegisterFragment.newInstance();
                break;
            case Verification:
                f = VerificationScreen.newInstance();
                break;
            case Help:
                findViewById(AppResources.id.master_top_bar).setVisibility(View.GONE);
                f = TutorialFragment.newInstance();
                break;
            case Contacts:
                f = ContactsScreen.newInstance();
                break;
            case Settings:
                f = NarratorSettingsScreen.newInstance();
                break;
            case Browser:
                f = BrowserFragment.create();
                break;
        }
        // screenType is assigned before replaceScreenFragment because the transaction reads it for
        // its animations.
        screenType = type;
        currentScreen = f;
        replaceScreenFragment(f);
    }

    @Override
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Uses the screenType field rather than a parameter, so a direct call from a subclass animates
     * with whatever type showScreen recorded last.
     */
    protected void replaceScreenFragment(BaseScreenFragment f) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(Screen.enterAnimation(screenType), Screen.exitAnimation(screenType))
                .replace(AppResources.id.frame_layout, f).commit();
    }

    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public AlertDialog.Builder createDialogBuilder(String title, String positiveText, String negativeText, final ConfirmCallback callback) {
        TextView titleView = new TextView((Context) controller);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(controller.getTypefaceSource().getTypeface());
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(20, 20, 20, 20);
        titleView.setText(title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setCustomTitle(titleView);
        // The positive button is added only when both its text and a callback are given. The
        // negative button has no listener, so it only dismisses the dialog.
        if (positiveText != null && callback != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onConfirm();
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        return builder;
    }

    @Override
    public void showConfirmDialog(String prompt, final ConfirmCallback callback) {
        // The callback runs only on the yes button and is called directly, so it must be non-null;
        // no just dismisses.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(prompt)
                .setPositiveButton(getString(StringIds.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(getString(StringIds.no), null)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .create().show();
    }

    @Override
    public void showInputDialog(String hint, final InputCallback callback) {
        // The field has a transparent background and a hint in black at alpha 0x44 of 0xFF. OK
        // passes the raw text, which may be empty, to the callback; Cancel only dismisses.
        final EditText input = new EditText(this);
        input.setPadding(50, 50, 50, 50);
        input.setHint(hint);
        input.setHintTextColor(0x44000000);
        input.setBackgroundColor(Color.TRANSPARENT);
        new AlertDialog.Builder(this)
                .setView(input)
                .setTitle("")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onInput(input.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public Toast showToast(Object message) {
        // Calls message.toString() twice, so any non-null object works. The inflated custom layout
        // replaces the toast's default view, and the toast sits top-center, 40 px down. The toast
        // is returned so the caller can cancel it early.
        Toast toast = Toast.makeText(this, message.toString(), Toast.LENGTH_LONG);
        View layout = getLayoutInflater().inflate(AppResources.layout.toast, null);
        TextView text = layout.findViewById(AppResources.id.text_view);
        text.setText(message.toString());
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
        toast.setView(layout);
        toast.show();
        return toast;
    }

    @Override
    public DialogFragment showDialog(DialogType type) {
        // termsConditions, tip, traffic and startNav check a preference flag, and when it is set
        // the dialog stays null, nothing is shown and null is returned. This method only reads
        // these flags and never writes them.
        DialogFragment dialog = null;
        switch (type) {
            case termsConditions:
                if (!controller.getPreferences().getBoolean("terms_condition_shown", false)) {
                    dialog = TermsDialog.create();
                    // A non-cancelable dialog cannot be dismissed by back or an outside tap, so
                    // the user has to act through the dialog itself.
                    dialog.setCancelable(false);
                }
                break;
            case tip:
                if (!controller.getPreferences().getBoolean("tip_condition_shown", false)) {
                    dialog = TipDialog.create();
                }
                break;
            case exitPrompt:
                dialog = ShareReminderDialog.create();
                break;
            case permissions:
                dialog = PermissionsDialog.create();
                ((PermissionsDialog) dialog).setListener(new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            MainActivityBase.this.requestPermissions(StatusNames.permissions, 50);
                        }
                    }
                });
                dialog.setCancelable(false);
                break;
            case CameraGalleryChooser:
                dialog = ImageSourceDialog.create();
                break;
            case GoogleServicesVersionCheck:
                dialog = PlayServicesDialog.create();
                break;
            case traffic:
                if (!controller.getPreferences().getBoolean("traffic_disclamer", false)) {
                    controller.logTrace("try to show dialog");
                    dialog = TrafficDisclaimerDialog.create();
                }
                break;
            case startNav:
                if (!controller.getPreferences().getBoolean("start_nav_disclaimer", false)) {
                    dialog = NavDisclaimerDialog.create();
                }
                break;
            case saveFavorite:
                dialog = SaveFavoriteDialog.create();
                break;
        }
        if (dialog != null) {
            // The enum name is used as the fragment tag. These dialogs go through the framework
            // fragment manager, while screens use the support manager in replaceScreenFragment.
            dialog.show(getFragmentManager(), type.name());
        }
        return dialog;
    }

    /**
     * Makes each passed view visible and does nothing when called with no views.
     */
    protected void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the clicked view's tag to controller.launch; a view without a tag passes null.
     */
    public void action(View v) throws Exception {
        controller.launch(v.getTag());
    }

    @Override
    public void refreshScreen() {
        if (currentScreen != null) {
            currentScreen.onScreenHidden();
        }
    }

    @Override
    public void setupDrawer() {
        drawerLayout = findViewById(AppResources.id.drawer_layout);
        ListView listView = findViewById(AppResources.id.list_slidermenu);
        final ArrayList<NavItem> items = new ArrayList<>();
        // adding header row
        items.add(new NavItem("header", "a"));
        items.add(new NavItem(getString(StringIds.traffic_info_tag), getString(StringIds.traffic_light_symbol)));
        // The satellite item starts disabled; after each toggle its enabled state mirrors the
        // map's satellite mode.
        NavItem satelliteItem = new NavItem("نقشه ماهواره ای", getString(StringIds.map_symbol));
        satelliteItem.setEnabled(false);
        items.add(satelliteItem);
        items.add(new NavItem(getString(StringIds.favorite_locations_tag), getString(StringIds.filled_star_symbol)));
        items.add(new NavItem(getString(StringIds.send_app_tag), getString(StringIds.send_apk_symbol)));
        items.add(new NavItem(getString(StringIds.setting_tag), getString(StringIds.setting_symbol)));
        items.add(new NavItem(getString(StringIds.feedback_tag), getString(StringIds.about_us_symbol)));

        items.add(new NavItem(getString(StringIds.help_tag), getString(StringIds.feedback_symbol)));
        items.add(new NavItem(getString(StringIds.FAQ_tag), getString(StringIds.faq_symbol)));
        items.add(new NavItem(getString(StringIds.exit_tag), getString(StringIds.exit_symbol)));

        menuAdapter = new NavigationAdapter(getApplicationContext(), items);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Analytics logging is wrapped so that a failure is reported but never stops the
                // menu action that follows.
                try {
                    WelvozoApplication.getInstance().logEvent("Main Menu", "none", items.get(position).getTitle());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    WelvozoApplication.getInstance().reportException(ex);
                }
                // Traffic is flipped and the item's enabled flag is set to the new state. The
                // traffic disclaimer is requested only when traffic turns on, for example off→on
                // shows it and on→off does not. notifyDataSetChanged redraws the row.
                if (position == 1) {
                    controller.getMap().setTraffic(!controller.getMap().isTrafficEnabled());
                    items.get(position).setEnabled(controller.getMap().isTrafficEnabled());
                    if (controller.getMap().isTrafficEnabled()) {
                        controller.logTrace("Traffic is " + controller.getMap().isTrafficEnabled());
                        showDialog(DialogType.traffic);
                    }
                    menuAdapter.notifyDataSetChanged();
                } else if (position == 2) {
                    IMap map = controller.getMap();
                    map.setSatelliteView(!map.isSatelliteView());
                    items.get(position).setEnabled(controller.getMap().isSatelliteView());
                    menuAdapter.notifyDataSetChanged();
                } else {
                    // Positions 3 to 8 act and then close the drawer; a tap on the header at
                    // position 0 only closes it.
                    if (position == 3) {
                        showScreen(Screen.Details);
                    } else if (position == 4) {
                        ShareReminderDialog.shareApp(MainActivityBase.this);
                    } else if (position == 5) {
                        controller.openScreen(Screen.Settings);
                    } else if (position == 6) {
                        // Signed-in users go to the messaging center; others are sent to phone
                        // number entry first.
                        if (AccountService.isLoggedIn())
                            controller.openScreen(Screen.MessagingCenter);
                        else
                            controller.openScreen(Screen.PhoneNumber);
                    } else if (position == 7) {
                        controller.openScreen(Screen.Help);
                    } else if (position == 8) {
                        // The FAQ link is committed under web_view_external_link before the
                        // Browser screen is opened, so it is already stored when that screen
                        // starts.
                        controller.getPreferences().putString("web_view_external_link", getString(StringIds.faq_link)).commit();
                        controller.openScreen(Screen.Browser);
                    } else if (position == 9) {
                        // Returns before toggleDrawer, so the drawer stays open behind the exit
                        // prompt.
                        showDialog(DialogType.exitPrompt);
                        return;
                    }
                    toggleDrawer();
                }
            }
        });
        // The toggle gets no toolbar and uses the yes/no strings as its open/close descriptions.
        // syncState aligns its indicator with the drawer's current state.
        final ActionBarDrawerToggle barToggle = new ActionBarDrawerToggle(this, drawerLayout, null, StringIds.yes, StringIds.no);
        drawerLayout.setDrawerListener(barToggle);
        barToggle.syncState();
        findViewById(AppResources.id.side_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
    }

    @Override
    public void toggleDrawer() {
        // The drawer is attached on the right, so opening, closing and the isDrawerOpen check all
        // use Gravity.RIGHT.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    @Override
    public ScreenView getCurrentScreen() {
        return currentScreen;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the activity's fragments also receive the result; it is then passed
        // to the one registered listener, if any.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultListener != null)
            resultListener.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press first. After that the current screen may claim it
        // through isBackHandled, and only then does the exit prompt or exitApp apply.
        if (isDrawerOpen()) {
            toggleDrawer();
            return;
        }
        if (currentScreen != null && currentScreen.isBackHandled())
            return;
        if (!exitOnBack) {
            showDialog(DialogType.exitPrompt);
        } else
            controller.exitApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Going offline and clearing the window handler and error listener here keeps the
        // controller from targeting this activity while it is paused.
        controller.setOnline(false);
        controller.clearWindowHandler(this);
        controller.clearErrorListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated here because returning from a pause that did not stop the
        // activity runs onResume without onStart.
        controller.setOnline(true);
        controller.setWindowHandler(this);
        controller.setErrorListener(this);
    }

    @Override
    protected void onStart() {
        // Registration happens before super.onStart, so the controller already points at this
        // activity when the fragments start.
        controller.setOnline(true);
        controller.setWindowHandler(this);
        controller.setErrorListener(this);
        super.onStart();
    }
}
