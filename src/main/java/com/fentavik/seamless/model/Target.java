/*
 * Holds one targeting rule read from a JSON object, with most fields kept as the raw strings the
 * JSON gave, plus a boolean condition and array and object forms of the value. The static fromJson
 * factory is where the fields are filled from JSON. It reads each key through JSONUtilities with a
 * null default, so missing keys leave fields null. The targeting request builder later chooses, by
 * rule type, whether to use the string, array or object form of the value.
 */
package com.fentavik.seamless.model;

import com.fentavik.seamless.instream.backbone.JSONUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class Target {

    /**
     * JSON keys read by fromJson; the operator field comes from the key operatorname.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";
    private static final String KEY_OPERATOR = "operatorname";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_CONDITION = "condition";
    private static final String KEY_CITY = "city";
    private static final String KEY_DISRICT = "district";
    private static final String KEY_TOWN = "town";
    private static final String KEY_MIN_AGE = "minAge";
    private static final String KEY_MAX_AGE = "maxAge";
    private static final String KEY_GENDER = "gender";


    /**
     * Radius, coordinates and ages are stored as strings with no parsing, so callers must convert
     * and check them themselves.
     */
    private String type = null;
    private String name = null;
    private String value = null;
    private String operator = null;
    private String radius = null;
    private String latitude = null;
    private String longitude = null;
    /**
     * Defaults to true here and in fromJson, so a rule without a condition key counts as true.
     */
    private boolean condition = true;
    private String city = null;
    private String district = null;
    private String town = null;
    private String minAge = null;
    private String gender = null;
    private String maxAge = null;

    /**
     * The value key can hold a string, an array or an object; these two fields keep the array and
     * object readings next to the string one.
     */
    private JSONArray valueArray = null;
    private JSONObject valueObject = null;

    /**
     * Builds a Target from JSON, or returns null when given null; each field is set from its own
     * key, so every missing string key leaves null.
     */
    public static Target fromJson(JSONObject jsonObject) {
        Target instance = null;

        if (jsonObject != null) {
            instance = new Target();
            instance.setType(JSONUtilities.getObjectString(jsonObject, KEY_TYPE, null));
            instance.setName(JSONUtilities.getObjectString(jsonObject, KEY_NAME, null));

            // The same value key is read three ways, here as array and string and below as object.
            // Which readings come back non-null depends on the JSON type and on JSONUtilities, and
            // consumers choose one by rule type.
            instance.setValueArray(JSONUtilities.getObjectArray(jsonObject, KEY_VALUE, null));
            instance.setValue(JSONUtilities.getObjectString(jsonObject, KEY_VALUE, null));

            instance.setOperator(JSONUtilities.getObjectString(jsonObject, KEY_OPERATOR, null));
            instance.setRadius(JSONUtilities.getObjectString(jsonObject, KEY_RADIUS, null));
            instance.setLatitude(JSONUtilities.getObjectString(jsonObject, KEY_LATITUDE, null));
            instance.setLongitude(JSONUtilities.getObjectString(jsonObject, KEY_LONGITUDE, null));
            instance.setCity(JSONUtilities.getObjectString(jsonObject, KEY_CITY, null));
            instance.setTown(JSONUtilities.getObjectString(jsonObject, KEY_TOWN, null));
            instance.setDistrict(JSONUtilities.getObjectString(jsonObject, KEY_DISRICT, null));
            instance.setCondition(JSONUtilities.getObjectBoolean(jsonObject, KEY_CONDITION, true));
            instance.setMinAge(JSONUtilities.getObjectString(jsonObject, KEY_MIN_AGE, null));
            instance.setMaxAge(JSONUtilities.getObjectString(jsonObject, KEY_MAX_AGE, null));
            // Each setter reads a separate key into a separate field, so the order of these calls
            // does not change the result.
            instance.setValueObject(JSONUtilities.getObjectObject(jsonObject, KEY_VALUE, null));
            instance.setGender(JSONUtilities.getObjectString(jsonObject, KEY_GENDER, null));

        }

        return instance;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public boolean isCondition() {
        return condition;
    }

    public void setCondition(boolean condition) {
        this.condition = condition;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }


    public String getMinAge() {
        return minAge;
    }

    public void setMinAge(String minAge) {
        this.minAge = minAge;
    }

    public String getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(String maxAge) {
        this.maxAge = maxAge;
    }

    public JSONObject getValueObject() {
        return valueObject;
    }

    public void setValueObject(JSONObject jsonObject) {
        this.valueObject = jsonObject;
    }

    public JSONArray getValueArray() {
        return valueArray;
    }

    public void setValueArray(JSONArray valueArray) {
        this.valueArray = valueArray;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
