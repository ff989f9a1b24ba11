/*
 * Holds one detected context state (a type string, a probability, a timestamp in milliseconds,
 * optional PersistableBundle extras and a local sequence number) and defines the type names and
 * bundle keys used with it. generateIntent packs a state into Intent extras under private keys,
 * and hasResult and extractResult read it back from such an Intent. writeToParcel and the Parcel
 * constructor carry the same four fields in the same order. The sequence number travels in
 * neither, so a rebuilt state has 0 there. Static lists group the type names, and the is...Type
 * checks test membership in them.
 */
package com.motorola.mya.lib.engine.context;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Instances are mutable: setCurrentState overwrites every field in place, so a holder can keep one
 * object and refresh it.
 */
public class CurrentState implements Parcelable {
    /**
     * Type names stored in activityType and matched against the static lists below. Matching uses
     * String.equals, so case counts: AT_BOWLINGALLEY is "at_bowlingAlley" and AT_MOVIETHEATER is
     * "at_movieTheater", and a lower-case spelling would not match.
     */
    public static final String AT_AIRPORT = "at_airport";
    public static final String AT_AQUARIUM = "at_aquarium";
    public static final String AT_ARTGALLERY = "at_artgallery";
    public static final String AT_BICYCLE_STORE = "at_bicyclestore";
    public static final String AT_BOOK_STORE = "at_bookstore";
    public static final String AT_BOWLINGALLEY = "at_bowlingAlley";
    public static final String AT_BUS_STATION = "at_bus_station";
    public static final String AT_CAR_DEALER = "at_cardealer";
    public static final String AT_CASINO = "at_casino";
    public static final String AT_CLOTHING_STORE = "at_clothingstore";
    public static final String AT_CONVENIENCESTORE = "at_conveniencestore";
    public static final String AT_DEPARTMENTSTORE = "at_departmentstore";
    public static final String AT_ELECTRONICSSTORE = "at_electronicsstore";
    public static final String AT_FLORIST = "at_florist";
    public static final String AT_FURNITURESTORE = "at_furniturestore";
    public static final String AT_GASSTATION = "at_gasstation";
    public static final String AT_GENERALSTORE = "at_generalstore";
    public static final String AT_HARDWARESTORE = "at_hardwarestore";
    public static final String AT_HINDU_TEMPLE = "at_hindu_temple";
    public static final String AT_HOME = "at_home";
    public static final String AT_HOMEGOODSSTORE = "at_homegoodsstore";
    public static final String AT_JEWELRYSTORE = "at_jewelrystore";
    public static final String AT_LIQUORSTORE = "at_liquorstore";
    public static final String AT_MOVIERENTAL = "at_movierental";
    public static final String AT_MOVIETHEATER = "at_movieTheater";
    public static final String AT_MUSEUM = "at_museum";
    public static final String AT_PARKING_LOT = "at_parking_lot";
    public static final String AT_PETSTORE = "at_petstore";
    public static final String AT_PHARMACY = "at_pharmacy";
    public static final String AT_POI = "at_poi";
    public static final String AT_SHOESTORE = "at_shoestore";
    public static final String AT_SHOPPINGMALL = "at_shoppingmall";
    public static final String AT_STADIUM = "at_stadium";
    public static final String AT_SUBWAY_STATION = "at_subway_station";
    public static final String AT_TAXI_STAND = "at_taxi_stand";
    public static final String AT_TRAIN_STATION = "at_train_station";
    public static final String AT_TRANSIT_STATION = "at_transit_station";
    public static final String AT_WORK = "at_work";
    public static final String AT_ZOO = "at_zoo";
    /**
     * Non-place types: device, connection, activity, notification and settings events share the
     * same namespace as the place types above.
     */
    public static final String ALARM_ALERT = "alarm_alert";
    public static final String BATTERY_CHANGE = "battery_change";
    public static final String CALENDAR_MEETING = "calendar_meeting";
    public static final String CHARGING_STATUS = "charging_status";
    public static final String CONNECTED_TO_BLUETOOTH = "connected_to_bluetooth";
    public static final String CONNECTED_TO_CAR_DOCK = "connected_to_car_dock";
    public static final String CONNECTED_TO_WIFI = "connected_to_wifi";
    public static final String GPS_STATUS = "gps_status";
    public static final String IN_VEHICLE = "in_vehicle";
    /**
     * Lists compare the string values, so "notification_add" and "notification_remove" are what
     * callers must pass, not the constant names.
     */
    public static final String NOTIFICATION_ADDED = "notification_add";
    public static final String NOTIFICATION_REMOVED = "notification_remove";
    public static final String ON_BICYCLE = "on_bicycle";
    public static final String PLUGGED_IN_WIRED_HEADSET = "plugged_in_wired_headset";
    public static final String RUNNING = "running";
    public static final String SCREEN_LOCK = "screen_lock";
    public static final String STILL = "still";
    public static final String APP_LAUNCH = "app_launch";
    public static final String INDOOR = "indoor";
    public static final String OUTDOOR = "outdoor";
    public static final String NOTIFICATION_INTERRUPTION_FILTER =
            "interruption_filter";
    public static final String WIFI_SETTING = "wifi_setting";
    public static final String BLUETOOTH_SETTING = "bluetooth_setting";
    public static final String TIMEZONE_SETTING = "timezone_setting";
    public static final String VOLUME_SETTING = "volume_setting";
    public static final String WALKING = "walking";
    /**
     * Keys for entries inside the extras bundle, as opposed to the private Intent keys further
     * down.
     */
    public static final String EXTRA_TYPES = "types";
    public static final String EXTRA_ACTIVE_FILTER = "active_filter";
    public static final String EXTRA_VOLUME_TYPE = "volume_type";
    public static final String EXTRA_WIFI_BSSID = "wifi_bssid";
    public static final String EXTRA_BLUETOOTH_DEVICE_NAME = "bluetooth_device_name";
    public static final String EXTRA_BLUETOOTH_DEVICE_ADDRESS = "bluetooth_device_address";
    public static final String EXTRA_BLUETOOTH_DEVICE_PROFILE = "bluetooth_device_profile";
    public static final String EXTRA_BLUETOOTH_DEVICE_CLASS = "bluetooth_device_class";
    public static final String EXTRA_TIME_ZONE = "time_zone";
    // Battery related keys for bundle
    public static final String EXTRA_BATTERY_LEVEL = "battery_level";
    public static final String EXTRA_CHARGING_TYPE = "charging_type";
    public static final String EXTRA_CHARGING_RATE = "charging_rate";

    public static final String EXTRA_VOLUME = "volume";
    /**
     * Listed in requestTypeList but not in supportedTypeList, so isValidRequestType accepts it
     * while isSupported rejects it.
     */
    public static final String SlEEP_PATTERN = "sleep_pattern";
    // keys for bundle
    public static final String EXTRA_APP_LAUNCH_PACKAGE_NAME = "package_name";
    public static final String EXTRA_LOCATION_ID = "location_id";

    // Calendar Meeting related keys for bundle
    public static final String EXTRA_CALENDAR_EVENT_ID = "event_id";

    // Notification related keys for bundle
    public static final String EXTRA_NOTIFICATION_PACKAGE_NAME = "package_name";
    public static final String EXTRA_NOTIFICATION_POST_TIME = "post_time";
    public static final String EXTRA_NOTIFICATION_IMPORTANCE = "importance";
    public static final String EXTRA_NOTIFICATION_USER_SENTIMENTS = "user_sentiments";
    public static final String EXTRA_NOTIFICATION_DURATION = "duration";
    public static final String EXTRA_NOTIFICATION_REMOVE_REASON = "remove_reason";
    public static final String EXTRA_NOTIFICATION_APP_CATEGORY = "app_category";
    public static final String EXTRA_NOTIFICATION_ACTIVE_COUNT = "active_count";

    // QuickSettings related keys for bundle
    public static final String EXTRA_QUICKSETTING_ITEM = "setting_item";
    public static final String EXTRA_QUICKSETTING_VALUE = "setting_value";

    /**
     * Required by Parcelable; createFromParcel hands off to the protected Parcel constructor,
     * which leaves seqNumber at 0.
     */
    public static final Creator<CurrentState> CREATOR = new Creator<CurrentState>() {
        @Override
        public CurrentState createFromParcel(Parcel in) {
            return new CurrentState(in);
        }

        @Override
        public CurrentState[] newArray(int size) {
            return new CurrentState[size];
        }
    };
    /**
     * Intent extra keys written only by generateIntent and read only by hasResult and
     * extractResult; changing a value here changes both sides at once.
     */
    private static final String EXTRA_TRANSITION_INTENT_ACTIVITY_TYPE
            = "EXTRA_TRANSITION_INTENT_ACTIVITY_TYPE";
    private static final String EXTRA_TRANSITION_INTENT_PROBABILITY =
            "EXTRA_TRANSITION_INTENT_PROBABILITY";
    private static final String EXTRA_TRANSITION_INTENT_EXTRAS =
            "EXTRA_TRANSITION_INTENT_EXTRAS";
    private static final String EXTRA_TRANSITION_INTENT_TIME_IN_MILLIS =
            "EXTRA_TRANSITION_INTENT_TIME_IN_MILLIS";

    /**
     * Public store and venue place types: it excludes AT_POI, AT_HOME, AT_WORK, AT_PARKING_LOT and
     * the airport and transit types, which the longer lists below do include.
     */
    public static List<String> normalTypeList = Arrays.asList(
            AT_BICYCLE_STORE,
            AT_BOOK_STORE,
            AT_CAR_DEALER,
            AT_CLOTHING_STORE,
            AT_CONVENIENCESTORE,
            AT_DEPARTMENTSTORE,
            AT_ELECTRONICSSTORE,
            AT_FLORIST,
            AT_FURNITURESTORE,
            AT_GASSTATION,
            AT_HARDWARESTORE,
            AT_HOMEGOODSSTORE,
            AT_JEWELRYSTORE,
            AT_LIQUORSTORE,
            AT_MOVIERENTAL,
            AT_PETSTORE,
            AT_PHARMACY,
            AT_SHOESTORE,
            AT_SHOPPINGMALL,
            AT_GENERALSTORE,
            AT_AQUARIUM,
            AT_ARTGALLERY,
            AT_BOWLINGALLEY,
            AT_CASINO,
            AT_MOVIETHEATER,
            AT_MUSEUM,
            AT_STADIUM,
            AT_ZOO,
            AT_HINDU_TEMPLE
    );

    /**
     * Every type accepted by isValidRequestType and printed by getRequestTypes. It equals
     * supportedTypeList plus SlEEP_PATTERN.
     */
    private static List<String> requestTypeList = Arrays.asList(
            AT_POI,
            ON_BICYCLE,
            WALKING,
            RUNNING,
            IN_VEHICLE,
            STILL,
            INDOOR,
            OUTDOOR,
            CONNECTED_TO_BLUETOOTH,
            CONNECTED_TO_WIFI,
            CONNECTED_TO_CAR_DOCK,
            PLUGGED_IN_WIRED_HEADSET,
            CALENDAR_MEETING,
            SCREEN_LOCK,
            ALARM_ALERT,
            VOLUME_SETTING,
            CHARGING_STATUS,
            BATTERY_CHANGE,
            GPS_STATUS,
            APP_LAUNCH,
            NOTIFICATION_INTERRUPTION_FILTER,
            NOTIFICATION_ADDED,
            NOTIFICATION_REMOVED,
            WIFI_SETTING,
            BLUETOOTH_SETTING,
            TIMEZONE_SETTING,
            SlEEP_PATTERN,
            AT_HOME,
            AT_WORK,
            AT_PARKING_LOT,
            AT_AIRPORT,
            AT_BUS_STATION,
            AT_SUBWAY_STATION,
            AT_TAXI_STAND,
            AT_TRAIN_STATION,
            AT_TRANSIT_STATION,
            AT_BICYCLE_STORE,
            AT_BOOK_STORE,
            AT_CAR_DEALER,
            AT_CLOTHING_STORE,
            AT_CONVENIENCESTORE,
            AT_DEPARTMENTSTORE,
            AT_ELECTRONICSSTORE,
            AT_FLORIST,
            AT_FURNITURESTORE,
            AT_GASSTATION,
            AT_HARDWARESTORE,
            AT_HOMEGOODSSTORE,
            AT_JEWELRYSTORE,
            AT_LIQUORSTORE,
            AT_MOVIERENTAL,
            AT_PETSTORE,
            AT_PHARMACY,
            AT_SHOESTORE,
            AT_SHOPPINGMALL,
            AT_GENERALSTORE,
            AT_AQUARIUM,
            AT_ARTGALLERY,
            AT_BOWLINGALLEY,
            AT_CASINO,
            AT_MOVIETHEATER,
            AT_MUSEUM,
            AT_STADIUM,
            AT_ZOO,
            AT_HINDU_TEMPLE
    );

    /**
     * Returned as-is by getSupportedPredicateTypes and checked by isSupported. It matches
     * requestTypeList in content and order except that SlEEP_PATTERN is absent.
     */
    private static List<String> supportedTypeList = Arrays.asList(
            AT_POI,
            ON_BICYCLE,
            WALKING,
            RUNNING,
            IN_VEHICLE,
            STILL,
            INDOOR,
            OUTDOOR,
            CONNECTED_TO_BLUETOOTH,
            CONNECTED_TO_WIFI,
            CONNECTED_TO_CAR_DOCK,
            PLUGGED_IN_WIRED_HEADSET,
            CALENDAR_MEETING,
            SCREEN_LOCK,
            ALARM_ALERT,
            VOLUME_SETTING,
            CHARGING_STATUS,
            BATTERY_CHANGE,
            GPS_STATUS,
            APP_LAUNCH,
            NOTIFICATION_INTERRUPTION_FILTER,
            NOTIFICATION_ADDED,
            NOTIFICATION_REMOVED,
            WIFI_SETTING,
            BLUETOOTH_SETTING,
            TIMEZONE_SETTING,
            AT_HOME,
            AT_WORK,
            AT_PARKING_LOT,
            AT_AIRPORT,
            AT_BUS_STATION,
            AT_SUBWAY_STATION,
            AT_TAXI_STAND,
            AT_TRAIN_STATION,
            AT_TRANSIT_STATION,
            AT_BICYCLE_STORE,
            AT_BOOK_STORE,
            AT_CAR_DEALER,
            AT_CLOTHING_STORE,
            AT_CONVENIENCESTORE,
            AT_DEPARTMENTSTORE,
            AT_ELECTRONICSSTORE,
            AT_FLORIST,
            AT_FURNITURESTORE,
            AT_GASSTATION,
            AT_HARDWARESTORE,
            AT_HOMEGOODSSTORE,
            AT_JEWELRYSTORE,
            AT_LIQUORSTORE,
            AT_MOVIERENTAL,
            AT_PETSTORE,
            AT_PHARMACY,
            AT_SHOESTORE,
            AT_SHOPPINGMALL,
            AT_GENERALSTORE,
            AT_AQUARIUM,
            AT_ARTGALLERY,
            AT_BOWLINGALLEY,
            AT_CASINO,
            AT_MOVIETHEATER,
            AT_MUSEUM,
            AT_STADIUM,
            AT_ZOO,
            AT_HINDU_TEMPLE
    );

    /**
     * Place types plus INDOOR and OUTDOOR; no activity, connection or notification type is in it.
     */
    private static List<String> locationRelatedTypeList = Arrays.asList(
            AT_POI,
            INDOOR,
            OUTDOOR,
            AT_HOME,
            AT_WORK,
            AT_PARKING_LOT,
            AT_AIRPORT,
            AT_BUS_STATION,
            AT_SUBWAY_STATION,
            AT_TAXI_STAND,
            AT_TRAIN_STATION,
            AT_TRANSIT_STATION,
            AT_BICYCLE_STORE,
            AT_BOOK_STORE,
            AT_CAR_DEALER,
            AT_CLOTHING_STORE,
            AT_CONVENIENCESTORE,
            AT_DEPARTMENTSTORE,
            AT_ELECTRONICSSTORE,
            AT_FLORIST,
            AT_FURNITURESTORE,
            AT_GASSTATION,
            AT_HARDWARESTORE,
            AT_HOMEGOODSSTORE,
            AT_JEWELRYSTORE,
            AT_LIQUORSTORE,
            AT_MOVIERENTAL,
            AT_PETSTORE,
            AT_PHARMACY,
            AT_SHOESTORE,
            AT_SHOPPINGMALL,
            AT_GENERALSTORE,
            AT_AQUARIUM,
            AT_ARTGALLERY,
            AT_BOWLINGALLEY,
            AT_CASINO,
            AT_MOVIETHEATER,
            AT_MUSEUM,
            AT_STADIUM,
            AT_ZOO,
            AT_HINDU_TEMPLE
    );

    /**
     * Same as locationRelatedTypeList minus INDOOR and OUTDOOR, so "indoor" counts as location
     * related but not as high-accuracy location related.
     */
    private static List<String> highAccuracyLocationRelatedTypeList = Arrays.asList(
            AT_POI,
            AT_HOME,
            AT_WORK,
            AT_PARKING_LOT,
            AT_AIRPORT,
            AT_BUS_STATION,
            AT_SUBWAY_STATION,
            AT_TAXI_STAND,
            AT_TRAIN_STATION,
            AT_TRANSIT_STATION,
            AT_BICYCLE_STORE,
            AT_BOOK_STORE,
            AT_CAR_DEALER,
            AT_CLOTHING_STORE,
            AT_CONVENIENCESTORE,
            AT_DEPARTMENTSTORE,
            AT_ELECTRONICSSTORE,
            AT_FLORIST,
            AT_FURNITURESTORE,
            AT_GASSTATION,
            AT_HARDWARESTORE,
            AT_HOMEGOODSSTORE,
            AT_JEWELRYSTORE,
            AT_LIQUORSTORE,
            AT_MOVIERENTAL,
            AT_PETSTORE,
            AT_PHARMACY,
            AT_SHOESTORE,
            AT_SHOPPINGMALL,
            AT_GENERALSTORE,
            AT_AQUARIUM,
            AT_ARTGALLERY,
            AT_BOWLINGALLEY,
            AT_CASINO,
            AT_MOVIETHEATER,
            AT_MUSEUM,
            AT_STADIUM,
            AT_ZOO,
            AT_HINDU_TEMPLE
    );

    /**
     * Only the motion types; a type can be in this list and in none of the location lists.
     */
    private static List<String> activityRelatedTypeList = Arrays.asList(
            ON_BICYCLE,
            WALKING,
            RUNNING,
            IN_VEHICLE,
            STILL
    );
    /**
     * Holds only CONNECTED_TO_WIFI, so isWifiRequestType("wifi_setting") returns false.
     */
    private static List<String> wifiRelatedTypeList = Arrays.asList(
            CONNECTED_TO_WIFI
    );
    private static List<String> notificationRelatedTypeList = Arrays.asList(
            NOTIFICATION_INTERRUPTION_FILTER,
            NOTIFICATION_ADDED,
            NOTIFICATION_REMOVED
    );
    /**
     * Written to the Intent and the Parcel as an int; extractResult falls back to 50 only when the
     * extra cannot be read as an int.
     */
    private int probability;
    private String activityType;
    private long timeInMillis;
    /**
     * May be null: the three-argument constructor passes null, and toString prints "null" for it.
     */
    private PersistableBundle extras;
    /**
     * Kept only in memory: neither writeToParcel nor generateIntent includes it, so it is set
     * through setSeqNumber or copied by setCurrentState.
     */
    private int seqNumber;

    /**
     * Delegates to the full constructor with null extras, so getExtras returns null for states
     * built this way.
     */
    public CurrentState(String activityType, int probability, long timeInMillis) {
        this(activityType, probability, timeInMillis, null);
    }

    /**
     * Stores the arguments as given without checks; a null or unlisted activityType is accepted
     * here and only fails the list lookups later.
     */
    public CurrentState(
            String activityType, int probability, long timeInMillis, PersistableBundle extras) {
        this.probability = probability;
        this.activityType = activityType;
        this.timeInMillis = timeInMillis;
        this.extras = extras;
        this.seqNumber = 0;
    }

    /**
     * Reads int, String, long, PersistableBundle, the exact order writeToParcel writes them;
     * reordering either side corrupts every field read after the change. seqNumber is not read and
     * keeps its default 0.
     */
    protected CurrentState(Parcel in) {
        this.probability = in.readInt();
        this.activityType = in.readString();
        this.timeInMillis = in.readLong();
        this.extras = in.readPersistableBundle(getClass().getClassLoader());
    }

    /**
     * Returns null when hasResult fails, for example on a null Intent or one missing the
     * probability key. Because hasResult has already required all three keys, the fallbacks 50 and
     * 0 are not reached for Intents built by generateIntent. Extras are optional and come back
     * null if absent.
     */
    public static CurrentState extractResult(Intent intent) {
        if (!CurrentState.hasResult(intent)) {
            return null;
        }

        return new CurrentState(
                intent.getStringExtra(CurrentState.EXTRA_TRANSITION_INTENT_ACTIVITY_TYPE),
                intent.getIntExtra(CurrentState.EXTRA_TRANSITION_INTENT_PROBABILITY, 50),
                intent.getLongExtra(CurrentState.EXTRA_TRANSITION_INTENT_TIME_IN_MILLIS, 0),
                intent.getParcelableExtra(EXTRA_TRANSITION_INTENT_EXTRAS)
        );
    }

    /**
     * Joins requestTypeList with ", " inside brackets, producing text such as "[at_poi,
     * on_bicycle, walking, ...]" in list order.
     */
    static String getRequestTypes() {
        return "[" + TextUtils.join(", ", requestTypeList) + "]";
    }

    /**
     * Returns the shared Arrays.asList object itself, not a copy; it is fixed-size, but a caller
     * could still replace elements in place and alter what isSupported accepts.
     */
    public static List<String> getSupportedPredicateTypes() {
        return supportedTypeList;
    }

    /**
     * Requires the Intent to be non-null and to carry the type, time and probability keys; the
     * extras key is not required.
     */
    public static boolean hasResult(Intent intent) {
        return intent != null
                && intent.hasExtra(EXTRA_TRANSITION_INTENT_ACTIVITY_TYPE)
                && intent.hasExtra(EXTRA_TRANSITION_INTENT_TIME_IN_MILLIS)
                && intent.hasExtra(EXTRA_TRANSITION_INTENT_PROBABILITY);
    }

    /**
     * Each is...Type check below is a linear contains over its list: exact, case-sensitive
     * equality, and false for null or unknown strings.
     */
    static boolean isActivityRelatedRequestType(String requestType) {
        return activityRelatedTypeList.contains(requestType);
    }

    static boolean isHighAccuracyLocationRelatedRequestType(String requestType) {
        return highAccuracyLocationRelatedTypeList.contains(requestType);
    }

    static boolean isLocationRelatedRequestType(String requestType) {
        return locationRelatedTypeList.contains(requestType);
    }

    static boolean isNotificationRelatedRequestType(String requestType) {
        return notificationRelatedTypeList.contains(requestType);
    }

    /**
     * Uses supportedTypeList, so isSupported("sleep_pattern") is false while
     * isValidRequestType("sleep_pattern") is true.
     */
    public static boolean isSupported(String predicateType) {
        return getSupportedPredicateTypes().contains(predicateType);
    }

    /**
     * Checks requestTypeList, the widest list here, which also includes SlEEP_PATTERN.
     */
    public static boolean isValidRequestType(String requestType) {
        return requestTypeList.contains(requestType);
    }

    static boolean isWifiRequestType(String type) {
        return wifiRelatedTypeList.contains(type);
    }

    /**
     * Returns 0 because the four parceled fields hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Counterpart of extractResult: the extras key is always put, even when extras is null, in
     * which case extractResult reads back null. seqNumber is left out, so a state rebuilt from
     * this Intent has seqNumber 0.
     */
    Intent generateIntent() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TRANSITION_INTENT_ACTIVITY_TYPE, activityType);
        intent.putExtra(EXTRA_TRANSITION_INTENT_PROBABILITY, probability);
        intent.putExtra(EXTRA_TRANSITION_INTENT_TIME_IN_MILLIS, timeInMillis);
        intent.putExtra(EXTRA_TRANSITION_INTENT_EXTRAS, extras);
        return intent;
    }

    public String getActivityType() {
        return activityType;
    }

    public PersistableBundle getExtras() {
        return extras;
    }

    public int getProbability() {
        return probability;
    }

    public int getSeqNumber() {
        return seqNumber;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    /**
     * Copies all five fields, including seqNumber, from another state; extras is shared by
     * reference, not duplicated, so later edits to that bundle show in both objects. A null
     * argument throws NullPointerException on the first getter call.
     */
    public void setCurrentState(CurrentState currentState) {
        this.activityType = currentState.getActivityType();
        this.probability = currentState.getProbability();
        this.timeInMillis = currentState.getTimeInMillis();
        this.extras = currentState.getExtras();
        this.seqNumber = currentState.getSeqNumber();
    }

    public void setSeqNumber(int seqNumber) {
        this.seqNumber = seqNumber;
    }

    /**
     * Prints the four parceled fields; seqNumber is not shown.
     */
    @Override
    public String toString() {
        return "CurrentState [activityType=" + activityType + ", probability=" + probability + ", timeInMillis=" + timeInMillis + ", extras=" + (extras == null ? "null" : extras.toString()) + "]";
    }

    /**
     * Write order must stay int, String, long, PersistableBundle to match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.probability);
        dest.writeString(this.activityType);
        dest.writeLong(this.timeInMillis);
        dest.writePersistableBundle(extras);
    }

}
