/*
 * Parses ad placement descriptions from JSON into a tree of ad models and attaches a shared list
 * of targeting rules to them. It also turns single targeting rules into keyword strings built from
 * live device readings. The constructor reads the scalar fields and recursively builds child
 * models from the cards array into a list that re-sorts by index on every add. Both array
 * factories first build the target list, then create each top-level model and give that same list
 * instance to it and to its direct children. The asynchronous factory also appends targets fetched
 * for location. The two keyword builders differ only in their separators.
 */
package com.fentavik.seamless.instream.core;

import android.content.Context;
import android.text.TextUtils;

import com.fentavik.seamless.instream.backbone.JSONUtilities;
import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.model.MaiaBox;
import com.fentavik.seamless.model.Storage;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.model.TurkcellTargeting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad slot, or a group of slots when cards are present, plus the runtime state attached once
 * its advertisement is loaded.
 */
public class InstreamAdModel {

    /**
     * JSON keys read by the constructor; a missing key falls back to the default passed next to it
     * there.
     */
    private static final String KEY_SOURCE = "source";
    private static final String KEY_AD_UNIT_ID = "ad_unit_id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_INDEX = "index";
    private static final String KEY_SIZE = "size";
    private static final String KEY_MAIA_BOX = "maia_box";
    private static final String KEY_CARDS = "cards";
    
    /**
     * Target type names compared against Target.getType() in the keyword builders. All are
     * distinct, so at most one branch of a builder matches a given target.
     */
    public static final String VALUE_OPERATOR = "isp";
    public static final String VALUE_CONNECTION_TYPE = "connection_type";
    public static final String VALUE_SIGNAL_STRENGTH = "signal";
    public static final String VALUE_DEVICE = "device";
    public static final String VALUE_SOUND = "sound";
    public static final String VALUE_STORAGEGIGA = "strgfreegt";
    public static final String VALUE_STORAGEPER = "strgfreepcgt";
    public static final String VALUE_BATTERY = "btrypcgt";
    public static final String VALUE_APPEXIST = "appexists";
    public static final String VALUE_LOCATION = "location";
    public static final String VALUE_COORDINATE = "coordinate";
    public static final String VALUE_PASSTHROUGH = "passthrough";

    /**
     * A fresh random UUID per instance, so two models parsed from identical JSON still have
     * different identifiers unless setIdentifier overrides one.
     */
    private String identifier = UUID.randomUUID().toString();

    private String source = null;
    private ADTYPE type = null;
    /**
     * MAX_VALUE as default puts models without an index after all indexed ones in a
     * SortedInstreamAdModelList.
     */
    private Integer index = Integer.MAX_VALUE;
    private MaiaBox maiaBox = null;

    /**
     * Starts as the sorting list so that children added by the constructor or
     * addSubInstreamAdModel are kept in index order.
     */
    private List<InstreamAdModel> subInstreamAdModelList = new SortedInstreamAdModelList();
    private String adUnitId = null;
    private Size size = new Size();

    /**
     * Typed as Object and only stored here; whatever is loaded for this slot is attached through
     * setAdvertisement.
     */
    private Object advertisement = null;
    /**
     * Replaced by setTargetList in both array factories with a list shared across models, so this
     * default only survives for models built another way, such as nested cards below the first
     * level.
     */
    private List<Target> targetList = new ArrayList<Target>();

    private boolean loaded = false;

    /**
     * Reads each field with a default when the key is absent. The type string is upper-cased with
     * the English locale before ADTYPE.valueOf, so "banner" maps to BANNER, while a string
     * matching no constant makes valueOf throw IllegalArgumentException. A missing type becomes
     * UNKNOWN.
     */
    public InstreamAdModel(JSONObject jsonObject) {
        setSource(JSONUtilities.getObjectString(jsonObject, KEY_SOURCE, null));
        setType(ADTYPE.valueOf(JSONUtilities.getObjectString(jsonObject, KEY_TYPE, "UNKNOWN").toUpperCase(Locale.ENGLISH)));
        setIndex(JSONUtilities.getObjectInteger(jsonObject, KEY_INDEX, Integer.MAX_VALUE));
        setAdUnitId(JSONUtilities.getObjectString(jsonObject, KEY_AD_UNIT_ID, null));
        MaiaBox maiaBox = MaiaBox.fromJson(JSONUtilities.getObjectObject(jsonObject, KEY_MAIA_BOX, null));
        setMaiaBox(maiaBox);

        // "0x0" is passed to Size.fromString when no size key exists.
        setSize(Size.fromString(JSONUtilities.getObjectString(jsonObject, KEY_SIZE, "0x0")));

        // Each card is parsed through fromJson, which recurses into this constructor, so cards can
        // nest to any depth. Null entries are skipped, and every add re-sorts the children by
        // index.
        JSONArray jsonArray = JSONUtilities.getObjectArray(jsonObject, KEY_CARDS, null);

        if (jsonArray != null) {
            int quantity = jsonArray.length();
            for (int i = 0; i < quantity; ++i) {
                JSONObject subInstreamAdModelJsonObject = JSONUtilities.getArrayObject(jsonArray, i, null);
                InstreamAdModel subModel = InstreamAdModel.fromJson(subInstreamAdModelJsonObject);
                if (subModel != null) {
                    subInstreamAdModelList.add(subModel);
                }
            }
        }
    }

    /**
     * Returns null for a null object instead of throwing, which lets callers skip missing array
     * entries with a null check.
     */
    public static InstreamAdModel fromJson(JSONObject jsonObject) {
        InstreamAdModel instreamAdModel = null;

        if (jsonObject != null) {
            instreamAdModel = new InstreamAdModel(jsonObject);
        }

        return instreamAdModel;
    }

    /**
     * Returns null when jsonArray is null, but an empty list when it is merely empty. Targets that
     * Target.fromJson returns as null are dropped. All models receive the same targetList
     * instance, so a later addTarget on any one of them is visible to all.
     */
    public static List<InstreamAdModel> fromJsonArray(JSONArray jsonArray, JSONArray targetJSONArray, Context context) {
        List<InstreamAdModel> instreamAdModelList = null;

        // The target list is built before any model, so it is complete when handed out in the loop
        // below.
        if (jsonArray != null) {
            List<Target> targetList = new ArrayList<Target>();

            if (targetJSONArray != null) {

                int quantity = targetJSONArray.length();

                for (int i = 0; i < quantity; ++i) {
                    JSONObject targetJSONObject = JSONUtilities.getArrayObject(targetJSONArray, i, null);
                    Target target = Target.fromJson(targetJSONObject);
                    if (target != null) {
                        targetList.add(target);
                    }
                }
            }

            int size = jsonArray.length();
            instreamAdModelList = new ArrayList<InstreamAdModel>(size);

            for (int i = 0; i < size; ++i) {
                JSONObject jsonObject = JSONUtilities.getArrayObject(jsonArray, i, null);
                InstreamAdModel instreamAdModel = InstreamAdModel.fromJson(jsonObject);
                if (instreamAdModel != null) {
                    instreamAdModel.setTargetList(targetList);

                    // Only the direct children of each top-level model get the shared list here.
                    // Deeper nested cards keep the list they were created with.
                    int subModelQuantity = instreamAdModel.getSubInstreamAdModelList().size();

                    for (int m = 0; m < subModelQuantity; m++)
                        instreamAdModel.getSubInstreamAdModelList().get(m).setTargetList(targetList);

                    instreamAdModelList.add(instreamAdModel);
                }
            }

        }

        return instreamAdModelList;
    }

    /**
     * Unlike fromJsonArray, this always returns a list, which is empty when jsonArray is null. The
     * location fetch runs only when a target array is given, and it receives the targets parsed so
     * far together with the context and ad type string.
     */
    public static List<InstreamAdModel> fromJsonArrayAsynch(JSONArray jsonArray, JSONArray TargetIdJSONArray, Context context, String Adtype) {
        List<InstreamAdModel> instreamAdModelList = new ArrayList<InstreamAdModel>();

        if (jsonArray != null) {
            int size = jsonArray.length();
            List<Target> targetList = new ArrayList<Target>();;

            if (TargetIdJSONArray != null) {
                int quantity = TargetIdJSONArray.length();
                for (int i = 0; i < quantity; ++i) {
                    JSONObject targetJSONObject = JSONUtilities.getArrayObject(TargetIdJSONArray, i, null);
                    Target target = Target.fromJson(targetJSONObject);
                    if (target != null) {
                        targetList.add(target);
                    }
                }
                // Entries returned by the fetch are appended after the parsed targets. An entry
                // whose get throws JSONException is skipped without stopping the loop.
                JSONArray LBSarray = null;
                LBSarray = TurkcellTargeting.sharedInstance().fetchTurkcellLBS(targetList, context, Adtype);

                if (LBSarray != null) {
                    for (int i = 0; i < LBSarray.length(); i++) {
                        try {
                            Target fetchedTarget = Target.fromJson((JSONObject) LBSarray.get(i));
                            // Unlike the parsing loop above, this add has no null check on the
                            // fetched target.
                            targetList.add(fetchedTarget);
                        } catch (JSONException e) {

                        }

                    }
                }
            }

            // The same model construction and target sharing as in fromJsonArray, using the list
            // that may now include fetched targets.
            for (int i = 0; i < size; ++i) {
                JSONObject jsonObject = JSONUtilities.getArrayObject(jsonArray, i, null);
                InstreamAdModel instreamAdModel = InstreamAdModel.fromJson(jsonObject);
                if (instreamAdModel != null) {
                    instreamAdModel.setTargetList(targetList);

                    int subModelQuantity = instreamAdModel.getSubInstreamAdModelList().size();

                    for (int m = 0; m < subModelQuantity; m++)
                        instreamAdModel.getSubInstreamAdModelList().get(m).setTargetList(targetList);

                    instreamAdModelList.add(instreamAdModel);
                }
            }

        }

        return instreamAdModelList;
    }

    /**
     * Builds one comma-terminated keyword entry for a single target from current device state.
     * Threshold types produce "type_value:1," when the reading is strictly greater than the target
     * value and ":0," otherwise. Value types produce "type:reading,". A type that matches no
     * constant yields an empty string.
     */
    public static String getTargetKeywords(Context context, Target target, Device device) {
        StringBuilder keywordBuilder = new StringBuilder();

        // Called before any branch, whatever the target type, and its return value is discarded.
        // The signal branch later reads the static Device.currentSignalStrength instead.
        device.getCurrentSignalStrength(context);

        // The entry reports whether the app named by the target value is installed, giving either
        // 1 or 0 after the colon.
        if (VALUE_APPEXIST.equals(target.getType())) {

            boolean didInstalledRequestApp = device.isAppInstalled(context, target.getValue());

            if (didInstalledRequestApp) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append(":")
                        .append(1)
                        .append(",");
            } else {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append(":")
                        .append(0)
                        .append(",");
            }
        }

        if (VALUE_BATTERY.equals(target.getType())) {

            // The level is scaled by 100 before comparing. For example, a level of 0.8 gives 80,
            // and a target value of "50" produces "btrypcgt_50:1,". A target value that is not a
            // number makes parseFloat throw NumberFormatException.
            float battLevel = device.getBattery().getCurrentLevel(context) * 100;

            if (battLevel > Float.parseFloat(target.getValue())) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append(":")
                        .append(1)
                        .append(",");
            } else {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append(":")
                        .append(0)
                        .append(",");
            }
        }

        if (VALUE_STORAGEGIGA.equals(target.getType())) {

            long freeBytes = device.getExternalStorage().getAvailableBytes();

            // Converts bytes to binary gigabytes. For example, 3221225472 bytes gives 3.0, so a
            // target value of "2" yields 1. The 1024.0 literal keeps the division in double
            // arithmetic.
            double free = freeBytes / (1024.0 * 1024 * 1024);

            if (free > Double.parseDouble(target.getValue())) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append(":")
                        .append(1)
                        .append(",");
            } else {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append(":")
                        .append(0)
                        .append(",");
            }
        }

        if (VALUE_STORAGEPER.equals(target.getType())) {
            Storage storage = device.getExternalStorage();
            double freePercent = 0.0;
            double freeBytes = storage.getAvailableBytes();
            double totalBytes = storage.getTotalBytes();
            // Percentage of free space: 25 GB free of 100 GB gives 25.0. If totalBytes is 0, the
            // double division gives NaN or Infinity rather than throwing, and NaN compares false,
            // which selects the 0 entry.
            freePercent = (freeBytes / totalBytes) * 100;
            if (freePercent > Double.parseDouble(target.getValue())) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append(":")
                        .append(1)
                        .append(",");
            } else {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append(":")
                        .append(0)
                        .append(",");
            }
        }

        // The target value is treated as a set of accepted states. It matches when it contains the
        // string returned by isInMuteState. The whole target value, not the device state, is
        // written into the key, and a null target value adds nothing.
        if (VALUE_SOUND.equals(target.getType())) {

            String soundValue = device.isInMuteState(context);

            String soundString = target.getValue();

            if (soundString != null) {

                if (soundString.contains(soundValue)) {
                    keywordBuilder.append(target.getType())
                            .append("_")
                            .append(soundString)
                            .append(":")
                            .append(1)
                            .append(",");
                } else {
                    keywordBuilder.append(target.getType())
                            .append("_")
                            .append(soundString)
                            .append(":")
                            .append(0)
                            .append(",");
                }
            }

        }

        // ISP System
        if (VALUE_OPERATOR.equals(target.getType())) {

            String ISPValue = device.getCarrierName(context);

            // No comparison is made here. The carrier name is written as returned, giving
            // "isp:<name>,".
            keywordBuilder.append(target.getType())
                    .append(":")
                    .append(ISPValue)
                    .append(",");
        }

        // Connection_Type System
        if (VALUE_CONNECTION_TYPE.equals(target.getType())) {

            String ConnectionTypeValue = device.getConnectionType(context);

            keywordBuilder.append(target.getType())
                    .append(":")
                    .append(ConnectionTypeValue)
                    .append(",");
            // A second entry, "connection_type:cellulardata,", is added whenever the returned
            // connection string contains a lowercase g. Both entries then appear in the output.
            if (ConnectionTypeValue.contains("g")) {
                keywordBuilder.append(target.getType())
                        .append(":")
                        .append("cellulardata")
                        .append(",");
            }
        }

        // Signal System
        if (VALUE_SIGNAL_STRENGTH.equals(target.getType())) {

            String IsCurrentSignalValue = "";

            // Falls back to -70 when the static signal string is null or empty, so parseInt always
            // gets a value. For example, with a target value of "-80", -70 > -80 yields
            // "signal_-80:1,".
            if (TextUtils.isEmpty(Device.currentSignalStrength)) {
                IsCurrentSignalValue = "-70";
            } else {
                IsCurrentSignalValue = Device.currentSignalStrength;
            }

            // Both parses throw NumberFormatException on non-integer text, either from the static
            // field or from the target value.
            int IsCurrentSignalInt = Integer.parseInt(IsCurrentSignalValue);
            int signalStrengthpercent = Integer.parseInt(target.getValue());

            if (IsCurrentSignalInt > signalStrengthpercent) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append(":")
                        .append(1)
                        .append(",");
            } else {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append(":")
                        .append(0)
                        .append(",");
            }
        }

        //Device System
        if (VALUE_DEVICE.equals(target.getType())) {

            String deviceValue = device.getName();

            // Writes the device name unmodified, with no threshold test.
            keywordBuilder.append(target.getType())
                    .append(":")
                    .append(deviceValue)
                    .append(",");
        }

        if (VALUE_PASSTHROUGH.equals(target.getType())) {

            // The target value is copied verbatim with only a trailing comma, so it must already
            // be in the final keyword form.
            keywordBuilder.append(target.getValue())
                    .append(",");

        }

        return keywordBuilder.toString();
    }

    /**
     * Same branches and tests as getTargetKeywords, but the result is separated by underscores.
     * For example, "btrypcgt_50_1," replaces "btrypcgt_50:1,", and "isp_<name>," replaces
     * "isp:<name>,". The sound branch still uses a colon before the 1 or 0, and passthrough is
     * unchanged.
     */
    public static String getLiveRailTargetKeywords(Context context, Target target, Device device) {
        StringBuilder keywordBuilder = new StringBuilder();

        // As in getTargetKeywords, this runs before the branches, and the signal branch reads the
        // static field rather than this return value.
        device.getCurrentSignalStrength(context);

        if (VALUE_APPEXIST.equals(target.getType())) {

            boolean didInstalledRequestApp = device.isAppInstalled(context, target.getValue());

            if (didInstalledRequestApp) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append("_")
                        .append(1)
                        .append(",");
            } else {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append("_")
                        .append(0)
                        .append(",");
            }
        }

        if (VALUE_BATTERY.equals(target.getType())) {

            // Level times 100 compared strictly against the parsed target value, written with an
            // underscore before the 1 or 0.
            float battLevel = device.getBattery().getCurrentLevel(context) * 100;

            if (battLevel > Float.parseFloat(target.getValue())) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append("_")
                        .append(1)
                        .append(",");
            } else {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append("_")
                        .append(0)
                        .append(",");
            }
        }

        if (VALUE_STORAGEGIGA.equals(target.getType())) {

            long freeBytes = device.getExternalStorage().getAvailableBytes();

            // Binary gigabytes as in getTargetKeywords: 3221225472 bytes is 3.0.
            double free = freeBytes / (1024.0 * 1024 * 1024);

            if (free > Double.parseDouble(target.getValue())) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append("_")
                        .append(1)
                        .append(",");
            } else {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append("_")
                        .append(0)
                        .append(",");
            }
        }

        if (VALUE_STORAGEPER.equals(target.getType())) {
            Storage storage = device.getExternalStorage();
            double freePercent = 0.0;
            double freeBytes = storage.getAvailableBytes();
            double totalBytes = storage.getTotalBytes();
            // Free share of total as a percentage. NaN from a zero total compares false and
            // selects 0.
            freePercent = (freeBytes / totalBytes) * 100;
            if (freePercent > Double.parseDouble(target.getValue())) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append("_")
                        .append(1)
                        .append(",");
            } else {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append("_")
                        .append(0)
                        .append(",");
            }
        }

        // This branch keeps the colon separator, so its entries have the same form in both
        // builders.
        if (VALUE_SOUND.equals(target.getType())) {

            String soundValue = device.isInMuteState(context);

            String soundString = target.getValue();

            if (soundString != null) {

                if (soundString.contains(soundValue)) {
                    keywordBuilder.append(target.getType())
                            .append("_")
                            .append(soundString)
                            .append(":")
                            .append(1)
                            .append(",");
                } else {
                    keywordBuilder.append(target.getType())
                            .append("_")
                            .append(soundString)
                            .append(":")
                            .append(0)
                            .append(",");
                }
            }

        }

        // ISP System
        if (VALUE_OPERATOR.equals(target.getType())) {

            String ISPValue = device.getCarrierName(context);

            keywordBuilder.append(target.getType())
                    .append("_")
                    .append(ISPValue)
                    .append(",");
        }

        // Connection_Type System
        if (VALUE_CONNECTION_TYPE.equals(target.getType())) {

            String ConnectionTypeValue = device.getConnectionType(context);

            keywordBuilder.append(target.getType())
                    .append("_")
                    .append(ConnectionTypeValue)
                    .append(",");
            // Adds "connection_type_cellulardata," alongside the raw type when the string contains
            // a lowercase g.
            if (ConnectionTypeValue.contains("g")) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append("cellulardata")
                        .append(",");
            }
        }

        // Signal System
        if (VALUE_SIGNAL_STRENGTH.equals(target.getType())) {

            String IsCurrentSignalValue = "";

            // The same -70 fallback as in getTargetKeywords when the static signal string is null
            // or empty.
            if (TextUtils.isEmpty(Device.currentSignalStrength)) {
                IsCurrentSignalValue = "-70";
            } else {
                IsCurrentSignalValue = Device.currentSignalStrength;
            }

            int IsCurrentSignalInt = Integer.parseInt(IsCurrentSignalValue);
            int signalStrengthpercent = Integer.parseInt(target.getValue());

            if (IsCurrentSignalInt > signalStrengthpercent) {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append("_")
                        .append(1)
                        .append(",");
            } else {
                keywordBuilder.append(target.getType())
                        .append("_")
                        .append(target.getValue())
                        .append("_")
                        .append(0)
                        .append(",");
            }
        }

        //Device System
        if (VALUE_DEVICE.equals(target.getType())) {

            String deviceValue = device.getName();

            keywordBuilder.append(target.getType())
                    .append("_")
                    .append(deviceValue)
                    .append(",");
        }

        // Passthrough output is identical in both builders: the raw target value and a comma.
        if (VALUE_PASSTHROUGH.equals(target.getType())) {

            keywordBuilder.append(target.getValue())
                    .append(",");

        }

        return keywordBuilder.toString();
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ADTYPE getType() {
        return type;
    }

    public void setType(ADTYPE type) {
        this.type = type;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public MaiaBox getMaiaBox() {
        return maiaBox;
    }

    public void setMaiaBox(MaiaBox maiaBox) {
        this.maiaBox = maiaBox;
    }

    public List<InstreamAdModel> getSubInstreamAdModelList() {
        return subInstreamAdModelList;
    }

    /**
     * Replacing the list drops the sort-on-add behaviour unless the new list is itself a
     * SortedInstreamAdModelList.
     */
    public void setSubInstreamAdModelList(List<InstreamAdModel> subInstreamAdModelList) {
        this.subInstreamAdModelList = subInstreamAdModelList;
    }

    /**
     * With the default list, each add triggers a full re-sort by index.
     */
    public void addSubInstreamAdModel(InstreamAdModel instreamAdModel) {
        this.subInstreamAdModelList.add(instreamAdModel);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public Object getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Object advertisement) {
        this.advertisement = advertisement;
    }

    public List<Target> getTargetList() {
        return targetList;
    }

    /**
     * Stores the reference without copying, so the caller's list and this model share later
     * changes.
     */
    public void setTargetList(List<Target> targetList) {
        this.targetList = targetList;
    }

    /**
     * Mutates the current list in place. After the array factories, that list is shared by every
     * model built in the same call.
     */
    public void addTarget(Target target) {
        this.targetList.add(target);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Only stored here, and left to callers to set once the advertisement for this slot has been
     * obtained.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Upper-case constant names are matched by the constructor after upper-casing the JSON type
     * string.
     */
    public enum ADTYPE {
        INTERSTITIAL,
        INTERSTITIALLANDSCAPE,
        MRE,
        MMA,
        BANNER,
        IMAGE,
        NATIVE,
        CUSTOM,
        MAIA,
        UNKNOWN
    }

    /**
     * An ArrayList that keeps its elements ordered by getIndex() after every single-element add.
     * Other insertion paths such as addAll or add at a position do not re-sort.
     */
    public static class SortedInstreamAdModelList extends ArrayList<InstreamAdModel> {

        public SortedInstreamAdModelList() {
            super();
        }

        public SortedInstreamAdModelList(int capacity) {
            super(capacity);
        }

        /**
         * Appends, then sorts the whole list. Collections.sort is stable, so models with equal
         * indices keep their insertion order: adding indices 2, 0, 2 in that order gives 0, 2
         * (first), 2 (second). Always returns true.
         */
        @Override
        public boolean add(InstreamAdModel object) {
            super.add(object);

            Collections.sort(this, instreamAdModelIndexComparator);

            return true;
        }

        /**
         * Orders by the boxed Integer index in ascending order, so a model with the default
         * MAX_VALUE sorts after every explicitly indexed one.
         */
        private final Comparator<InstreamAdModel> instreamAdModelIndexComparator = new Comparator<InstreamAdModel>() {

            @Override
            public int compare(InstreamAdModel lhs, InstreamAdModel rhs) {
                return lhs.getIndex().compareTo(rhs.getIndex());
            }
        };

    }
}
