/*
 * Builds and routes push notifications and handles the user's notification preference lists.
 * getNotificationPushType classifies incoming message data. createOrderNotification turns an order
 * update into a high-priority notification, and tapping it starts ZennetraTrackMessageOpenService
 * with the message data that createIntent bundled. intentOrder then turns that service intent into
 * a LaunchActivity launch, using click_url as the data Uri. The label getters read localized
 * strings from App, and these labels are what getStatusPermission and setStatusPermission match
 * against, while sortPushTypes groups PushNotification entries by kind.
 */
package com.zennetra.Zennetra.util

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.LaunchActivity
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.PushNotification
import com.zennetra.Zennetra.push.ZennetraTrackMessageOpenService

object PushTools {
    private val TAG: String = PushTools::class.java.name

    const val ICON_SMALL_DEFAULT = R.drawable.ic_zennetra_notification
    /**
     * Manifest meta-data key whose integer value, when present, replaces the default small icon
     * for order status notifications.
     */
    const val ICON_SMALL_ORDER_STATUS = "com.zennetra.Zennetra.small_notification_icon"

    const val DEFAULT_PUSH_TITLE = "Storefront"

    const val FIELD_BODY = "body"
    const val FIELD_HEADER = "header"
    const val FIELD_TITLE = "title"
    const val FIELD_CLICK_URL = "click_url"
    const val FIELD_IMAGE_URL = "image_url"
    /**
     * A message carrying this key is classed as ITERABLE by getNotificationPushType.
     */
    const val FIELD_ITERABLE_DATA_OBJ = "itbl"

    const val KEY_ALL = "all"
    const val KEY_PROMOTIONS = "emarsys"
    const val KEY_TRANSACTION_PUSH = "transaction_push"
    const val KEY_TRANSACTION_SMS = "transaction_sms"
    const val KIND_OTHER = "other"
    const val KIND_PUSH = "push"
    const val KIND_TEXT = "sms"
    const val KIND_EMAIL = "email"

    @JvmField
    val NOTIFICATION_CHANNEL_TRANSACTION_PUSH = Regex(" ").replace("push_${getPushOrderUpdatesLabel()}", "_").uppercase()

    @JvmStatic
    fun createIntent(context: Context, pushType: PushType, remoteMessageData: MutableMap<String, String>): Intent {
        val intent = Intent(context, ZennetraTrackMessageOpenService::class.java)

        val extras = Bundle()
        remoteMessageData.entries.forEach {
            extras.putString(it.key, it.value)
        }

        intent.putExtra(NavTools.EXTRA_NOTIFICATION_PAYLOAD, extras)
        intent.putExtra(NavTools.EXTRA_NOTIFICATION_TYPE, pushType.key)

        return intent
    }

    @JvmStatic
    fun createOrderNotification(context: Context, remoteMessageData: MutableMap<String, String>): Notification {
        val type = PushType.ORDER_STATUS
        val smallIconResourceId = getSmallIconResourceId(context, type)

        Log.d(TAG, remoteMessageData.toString())
        val header: String? = remoteMessageData[FIELD_HEADER]
        val title: String? = remoteMessageData[FIELD_TITLE]

        // On API 26 and later, a toggles object replaces the derived channel id with its own
        // transaction channel id. The non-null assertion below needs that value to be non-null.
        var channelId: String? = NOTIFICATION_CHANNEL_TRANSACTION_PUSH

        if (Tools.isApiOrGreater(26)) {
            App.instance.toggles?.let {
                channelId = it.notificationChannelIdTransaction
            }
        }

        // The header becomes the title, and the title field becomes both the collapsed text and
        // the expanded text.
        val builder = NotificationCompat.Builder(context, channelId!!)
                .setContentTitle(header)
                .setContentText(title)
                .setSmallIcon(smallIconResourceId)
                .setStyle(NotificationCompat.BigTextStyle().bigText(title))
                .setColor(ContextCompat.getColor(context, R.color.zennetra_red))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true)

        // A request code per message keeps one PendingIntent per notification, so each one shown
        // opens its own link. Android 12 and later ask for the mutability flag.
        builder.setContentIntent(PendingIntent.getService(context, remoteMessageData.hashCode(), createIntent(context, type, remoteMessageData), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

        return builder.build()
    }

    @JvmStatic
    fun getNotificationPushType(data: MutableMap<String, String>?): PushType {
        // Null or empty data gives UNKNOWN. Data holding the itbl key gives ITERABLE. Any other
        // non-empty data gives ORDER_STATUS.
        return when {
            Tools.notEmpty(data) -> when {
                data!!.containsKey(FIELD_ITERABLE_DATA_OBJ) -> PushType.ITERABLE
                else -> PushType.ORDER_STATUS
            }
            else -> PushType.UNKNOWN
        }
    }

    @JvmStatic
    fun getNotificationsLabel(): String {
        return App.instance.getStringById(R.string.account_notifications_all)
    }

    @JvmStatic
    fun getPromotionsLabel(): String {
        return App.instance.getStringById(R.string.account_notifications_promotions)
    }

    @JvmStatic
    fun getPushOrderUpdatesLabel(): String {
        return App.instance.getStringById(R.string.account_notifications_push_order_updates)
    }

    @JvmStatic
    fun getSmallIconResourceId(context: Context, type: PushType): Int {
        // The default icon stays when the meta-data lacks the key, the package lookup fails, or
        // the type is not ORDER_STATUS.
        var smallIconResourceId: Int = ICON_SMALL_DEFAULT

        try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

            when (type) {
                PushType.ORDER_STATUS -> if (applicationInfo.metaData.containsKey(ICON_SMALL_ORDER_STATUS)) {
                    smallIconResourceId = applicationInfo.metaData.getInt(ICON_SMALL_ORDER_STATUS)
                }
                else -> Log.d(TAG, "Unknown notification type")
            }

        } catch (e: PackageManager.NameNotFoundException) {
            // Falls back to the default icon
        }

        return smallIconResourceId
    }

    @JvmStatic
    fun getSmsOrderUpdatesLabel(): String {
        return App.instance.getStringById(R.string.account_notifications_sms_order_updates)
    }

    @JvmStatic
    fun getStatusPermission(label: String, pushNotifications: MutableList<PushNotification>): Boolean {
        // Labels match without regard to case and the first match wins. The result is false when
        // no entry matches or when the matching entry's value is null.
        return pushNotifications.firstOrNull {
            it.label?.equals(label, true) == true
        }?.value ?: false
    }

    @JvmStatic
    fun intentOrder(context: Context, remoteIntent: Intent): Intent {
        // This is the nested payload bundle that createIntent stored.
        val extras: Bundle? = remoteIntent.extras?.getBundle(NavTools.EXTRA_NOTIFICATION_PAYLOAD)

        val newIntent = Intent(context, LaunchActivity::class.java)
        // Starting a new task and clearing the activities above LaunchActivity lets the launch
        // work from a service context and reuse an existing LaunchActivity.
        newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        if (extras?.containsKey(FIELD_CLICK_URL) == true) {
            Log.d(TAG, extras.toString())
            newIntent.data = Uri.parse(extras.getString(FIELD_CLICK_URL))
        }
        // All the original extras are copied, including the nested payload and the type key, so
        // LaunchActivity sees the same data.
        newIntent.putExtras(remoteIntent.extras ?: Bundle.EMPTY)

        return newIntent
    }

    @JvmStatic
    fun setStatusPermission(label: String, pushNotifications: MutableList<PushNotification>, value: Boolean) {
        // Only the first case-insensitive label match is changed. If nothing matches, nothing
        // changes.
        pushNotifications.firstOrNull {
            it.label?.equals(label, true) == true
        }?.apply {
            this.value = value
        }
    }

    @JvmStatic
    fun sortPushTypes(pushNotifications: MutableList<PushNotification>): HashMap<String, MutableList<PushNotification>> {
        // Groups entries by kind and keeps their list order. Example: kinds push, sms, push give
        // {"push": [first, third], "sms": [second]}. Entries whose kind is null or empty are
        // dropped.
        val sortTypes: HashMap<String, MutableList<PushNotification>> = hashMapOf()

        if (Tools.notEmpty(pushNotifications)) {
            pushNotifications.forEach { pushChannel ->
                if (sortTypes.containsKey(pushChannel.kind)) {
                    sortTypes[pushChannel.kind]?.add(pushChannel)
                } else {
                    if (Tools.notEmpty(pushChannel.kind)) {
                        sortTypes[pushChannel.kind!!] = mutableListOf(pushChannel)
                    }
                }
            }
        }

        return sortTypes
    }

    /**
     * The key is the value that createIntent puts into the notification-type extra.
     */
    enum class PushType(val key: String) {
        ORDER_STATUS("order_status"),

        ITERABLE("iterable"),

        UNKNOWN("unknown"),
    }
}
