/*
 * Shows notification preferences in four cards (other, push, text, email), each a RecyclerView
 * with its own adapter and one switch per row. For a signed-in user, refresh asks
 * locationPresenter to fetch preferences, and the UserAuthEvent subscriber then sorts them into
 * the four lists, binds them and updates the empty state. Guests get a single "all" switch whose
 * value lives in StorageTools. Flipping a switch writes the value into the bound PushNotification
 * and, for a signed-in user, sends the collected list back through locationPresenter.
 */
package com.zennetra.Zennetra.activities.profile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.events.UserAuthEvent;
import com.zennetra.Zennetra.model.PushNotification;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.push.ZennetraMessagingService;
import com.zennetra.Zennetra.util.IterableTools;
import com.zennetra.Zennetra.util.PushTools;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.squareup.otto.Subscribe;

public class NotificationsActivity extends BaseActivity {
    private static final String TAG = NotificationsActivity.class.getName();

    /**
     * Kept so the inner view holder can pass the activity to analytics.
     */
    private Context context = this;

    private Toolbar toolbar;
    private ScrollView scroller;
    private View emptyView;
    private RecyclerView otherRecycler, pushRecycler, textRecycler, emailRecycler;
    private CardView otherCard, pushCard, textCard, emailCard;
    private NotificationsAdapter otherAdapter, pushAdapter, textAdapter, emailAdapter;

    /**
     * The four lists are replaced wholesale by loadNotifications or setGuestDefaults; after
     * bindLists each adapter holds a reference to one of them, so switch changes edit these same
     * objects.
     */
    private List<PushNotification> otherNotifications = new ArrayList<PushNotification>();
    private List<PushNotification> pushNotifications = new ArrayList<PushNotification>();
    private List<PushNotification> textNotifications = new ArrayList<PushNotification>();
    private List<PushNotification> emailNotifications = new ArrayList<PushNotification>();

    /**
     * Reports a cancelled result before leaving through the normal back path, which also hides the
     * keyboard.
     */
    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        onBackPressed();
    }

    /**
     * A signed-in user sees the empty view only when all four lists are empty; a guest only ever
     * has the "other" list, so that list alone decides.
     */
    private void updateEmptyState() {
        if (App.getInstance().getCurrentUser() != null) {
            boolean empty = !Tools.notEmpty(otherNotifications) && !Tools.notEmpty(pushNotifications) && !Tools.notEmpty(textNotifications) && !Tools.notEmpty(emailNotifications);
            if (empty) {
                emptyView.setVisibility(View.VISIBLE);
                scroller.setVisibility(View.GONE);
            }
            else {
                emptyView.setVisibility(View.GONE);
                scroller.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (!Tools.notEmpty(otherNotifications)) {
                emptyView.setVisibility(View.VISIBLE);
                scroller.setVisibility(View.GONE);
            }
            else {
                emptyView.setVisibility(View.GONE);
                scroller.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gathers the four lists, but for a signed-in user the value returned is the user's own
     * getPushNotifications() list; the merged copy is returned only when there is no user, and
     * saveNotifications never calls this without one.
     */
    private List<PushNotification> collectNotifications() {
        List<PushNotification> notifications = new ArrayList<>();
        notifications.addAll(otherNotifications);
        notifications.addAll(pushNotifications);
        notifications.addAll(textNotifications);
        notifications.addAll(emailNotifications);

        User user = App.getInstance().getCurrentUser();
        if (user != null && Tools.notEmpty(user.getPushNotifications())) {
            for (PushNotification pn : user.getPushNotifications()) {
                if (pn != null) {
                    for (PushNotification inner : notifications) {
                        if (inner != null && pn.getKey().equals(inner.getKey()) && pn.getKind().equals(inner.getKind())) {
                            pn = inner;
                        }
                    }
                }
            }
        }
        if (user != null) {
            notifications = user.getPushNotifications();
        }

        return notifications;
    }

    private void openSystemSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        // From Android O the package name goes in EXTRA_APP_PACKAGE; older releases read the
        // "app_package" and "app_uid" extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }

        startActivity(intent);
    }

    /**
     * Guests get one "all" entry in the other category, seeded from the stored guest flag; the
     * other three lists are emptied so bindLists hides their cards.
     */
    private void setGuestDefaults() {
        boolean allOn = StorageTools.getGuestNotifications();
        PushNotification push = new PushNotification("all", PushTools.getNotificationsLabel(), "other", allOn);
        otherNotifications = new ArrayList<>();
        otherNotifications.add(push);

        pushNotifications = new ArrayList<>();
        textNotifications = new ArrayList<>();
        emailNotifications = new ArrayList<>();
    }

    /**
     * Splits the user's preferences by channel key from PushTools.sortPushTypes, e.g. entries
     * under "sms" land in textNotifications; any unknown key falls into the other list. If the map
     * is null or empty the lists keep their previous contents.
     */
    private void loadNotifications() {
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            HashMap<String, List<PushNotification>> notifications = PushTools.sortPushTypes(user.getPushNotifications());

            if (notifications != null && !notifications.isEmpty()) {
                pushNotifications = new ArrayList<>();
                textNotifications = new ArrayList<>();
                emailNotifications = new ArrayList<>();
                otherNotifications = new ArrayList<>();

                for (String key : notifications.keySet()) {
                    switch (key) {
                        case "push":
                            pushNotifications.addAll(notifications.get(key));
                            break;
                        case "sms":
                            textNotifications.addAll(notifications.get(key));
                            break;
                        case "email":
                            emailNotifications.addAll(notifications.get(key));
                            break;
                        case "other":
                        default:
                            // For signed-in users the "all" entry is dropped from the other card,
                            // unlike the guest path where it is the only row.
                            for (PushNotification pn : notifications.get(key)) {
                                if (!pn.getKey().equals("all")) {
                                    otherNotifications.add(pn);
                                }
                            }
                            break;
                    }
                }
            }
        }
        else {
            setGuestDefaults();
        }
    }

    /**
     * Each recycler gets its own adapter before the first refresh, because bindLists assumes all
     * four adapters exist.
     */
    private void setupRecyclers() {
        setSupportActionBar(toolbar);

        otherAdapter = new NotificationsAdapter();
        otherRecycler.setAdapter(otherAdapter);

        pushAdapter = new NotificationsAdapter();
        pushRecycler.setAdapter(pushAdapter);

        textAdapter = new NotificationsAdapter();
        textRecycler.setAdapter(textAdapter);

        emailAdapter = new NotificationsAdapter();
        emailRecycler.setAdapter(emailAdapter);

        refresh();
    }

    /**
     * Signed in, the load is asynchronous and the lists are rebuilt later in onUserEvent; as a
     * guest the lists are built and shown immediately.
     */
    private void refresh() {
        if (App.getInstance().getCurrentUser() != null) {
            setLoading(true);
            locationPresenter.fetchPushNotifications();
        }
        else {
            loadNotifications();
            bindLists();
            updateEmptyState();
        }
    }

    /**
     * A card is hidden when its list is empty; setItems runs only for non-empty lists, so a hidden
     * card's adapter keeps its older items.
     */
    private void bindLists() {
        if (Tools.notEmpty(otherNotifications)) {
            otherCard.setVisibility(View.VISIBLE);
            otherAdapter.setItems(otherNotifications);
        }
        else {
            otherCard.setVisibility(View.GONE);
        }

        if (Tools.notEmpty(pushNotifications)) {
            pushCard.setVisibility(View.VISIBLE);
            pushAdapter.setItems(pushNotifications);
        }
        else {
            pushCard.setVisibility(View.GONE);
        }

        if (Tools.notEmpty(textNotifications)) {
            textCard.setVisibility(View.VISIBLE);
            textAdapter.setItems(textNotifications);
        }
        else {
            textCard.setVisibility(View.GONE);
        }

        if (Tools.notEmpty(emailNotifications)) {
            emailCard.setVisibility(View.VISIBLE);
            emailAdapter.setItems(emailNotifications);
        }
        else {
            emailCard.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the whole preference list rather than the one changed item; does nothing for guests,
     * whose value is stored in onCheckedChanged instead.
     */
    private void saveNotifications() {
        if (App.getInstance().getCurrentUser() != null) {
            setLoading(true);

            List<PushNotification> toSave = collectNotifications();

            locationPresenter.updatePushNotifications(toSave);
        }
    }

    /**
     * The View parameter is unused; this simply reruns refresh.
     */
    public void loadPushNotifications(View view) {
        refresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UITools.hideKeyboard(this);
    }

    /**
     * The views must be looked up before setupRecyclers, which attaches adapters to them and
     * triggers the first load.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_notifications);

        this.toolbar = findViewById(R.id.account_notifications_toolbar);
        this.scroller = findViewById(R.id.account_notifications_scroller);
        this.emptyView = findViewById(R.id.account_notifications_empty_view);
        this.otherRecycler = findViewById(R.id.account_notifications_other_recycler);
        this.pushRecycler = findViewById(R.id.account_notifications_push_recycler);
        this.textRecycler = findViewById(R.id.account_notifications_text_recycler);
        this.emailRecycler = findViewById(R.id.account_notifications_email_recycler);

        this.otherCard = findViewById(R.id.account_notification_card_other);
        this.pushCard = findViewById(R.id.account_notification_card_push);
        this.textCard = findViewById(R.id.account_notification_card_text);
        this.emailCard = findViewById(R.id.account_notification_card_email);

        setupRecyclers();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        UITools.setupMenu(this, menu, R.menu.menu_account_notifications, 16);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cancel();
                return true;
            case R.id.menu_account_notification_settings:
                openSystemSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        detachNavigator();
    }

    /**
     * Reloading on every resume means changes made in the system notification settings screen show
     * up on return.
     */
    @Override protected void onResume() {
        super.onResume();
        attachNavigator();
        refresh();
    }

    /**
     * Arrives after a fetch or update request: clears the spinner, then re-sorts, rebinds and
     * recomputes the empty state in that order.
     */
    @Subscribe public void onUserEvent(UserAuthEvent message) {
        setLoading(false);
        loadNotifications();
        bindLists();
        updateEmptyState();
    }

    @Override public String getScreenName() {
        return "Notifications";
    }

    private class NotificationsAdapter extends RecyclerView.Adapter<NotificationViewHolder> {

        /**
         * Public so the view holder can look up the PushNotification at its position when the
         * switch changes.
         */
        public List<PushNotification> items = new ArrayList<>();

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.account_notifications_row, parent, false);

            NotificationViewHolder holder = new NotificationViewHolder(view, this);

            return holder;
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {

            PushNotification notification = items.get(position);
            holder.toggle.setText(notification.getLabel());

            // Binding sets the switch state without treating it as a user change
            holder.userInitiated = false;
            holder.toggle.setChecked(notification.getValue());
            holder.userInitiated = true;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        /**
         * Stores the given list itself, not a copy, then redraws every row.
         */
        public void setItems(List<PushNotification> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder implements Switch.OnCheckedChangeListener {

        private Switch toggle;
        private NotificationsAdapter adapter;
        /**
         * True except for the moment onBindViewHolder sets the switch, so only real taps trigger
         * saving and side effects.
         */
        private boolean userInitiated = true;

        private NotificationViewHolder(View itemView, NotificationsAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            this.toggle = itemView.findViewById(R.id.account_notification_row_switch);
            toggle.setOnCheckedChangeListener(this);
        }

        /**
         * The model value is updated on every change, including binding; saving, channel updates
         * and analytics run only for user taps. A NullPointerException anywhere in this path is
         * logged instead of propagating.
         */
        @Override public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            try {
                PushNotification notification = adapter.items.get(getAdapterPosition());
                notification.setValue(isChecked);

                User user = App.getInstance().getCurrentUser();

                if (userInitiated) {
                    if (user != null) {
                        saveNotifications();
                    }
                    else {
                        StorageTools.putGuestNotifications(isChecked);
                    }

                    // When the key is "emarsys" or "all": switching on refreshes the Firebase
                    // token (skipped if locationPresenter is null) and calls unsubscribeChannels
                    // with no channel; switching off unsubscribes from the push marketing channel.
                    if (Tools.notEmpty(notification.getKey()) && notification.getKey().equals("emarsys") || notification.getKey().equals("all")) {
                        if (isChecked) {
                            if (locationPresenter != null) {
                                ZennetraMessagingService.updateFirebaseToken(locationPresenter);
                            }
                            IterableTools.unsubscribeChannels();
                        }
                        else {
                            IterableTools.unsubscribeChannels(IterableTools.PushChannel.PUSH_MARKETING_CHANNEL);
                        }
                    }

                    // Tracked once per user tap, after any save or channel change has been
                    // started.
                    AnalyticsTracker.instance.trackPushOptionSaved(context, notification);
                }
            } catch (NullPointerException ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }
}
