/*
 * Builds request URLs for the ad server, sends them through the inherited fetchDataAsynch, parses
 * the JSON replies and hands the results to the caller's OnJobDoneListener. Each public method
 * follows the same path: read the current Device, build a URL with a static generator, pass the
 * URL plus optional headers and body to fetchDataAsynch, then, in the callback, parse the string
 * result with a private harvester and call completeJob with the status code. Two instance fields
 * keep parsed results between calls on the same object: the ad list, which later calls can reuse,
 * and the player source, which once set stops further player-source requests. The URL builders
 * read the app token from the SeamlessConfig shared instance.
 */
package com.fentavik.seamless.instream.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fentavik.seamless.SeamlessConfig;
import com.fentavik.seamless.instream.backbone.BaseNetworkUtility;
import com.fentavik.seamless.instream.backbone.JSONUtilities;
import com.fentavik.seamless.instream.backbone.OnJobDoneAsyncListener;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.model.PlayerSource;
import com.fentavik.seamless.util.DeviceUtilities;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.RequestBody;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstreamAdUtils extends BaseNetworkUtility {

    /**
     * Last ad list parsed by fetchInstreamAdsAsynch; null until the first reply is parsed, and
     * reused instead of a new request while it is non-empty and the caller does not ask to ignore
     * the cache.
     */
    private List<InstreamAdModel> dataSet = null;
    /**
     * Player source from the last parse in the player-source fetch; once it is non-null, that
     * method returns without a request and without calling its listener.
     */
    private PlayerSource data = null;

    /*
   * LOGGING
   * */
    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "Instream ad utilities";
    }

    /*
   * KEYS
   * */
    private static final String KEY_CHECK = "check";
    /**
     * Keys read from the JSON replies (data, check, source, targeting, ads, target) and names of
     * query parameters written into request URLs (category, app_token, token).
     */
    private static final String KEY_DATA = "data";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_LIVERAIL_TARGET = "targeting";
    private static final String KEY_ADS = "ads";
    private static final String KEY_TARGET = "target";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_APP_TOKEN = "app_token";
    private static final String KEY_TOKEN = "token";

    /**
     * Values sent as the type query parameter; generateRequestUrl picks one from the caller's type
     * string and uses UNKNOWN for anything it does not recognise.
     */
    private static final String LISTVIEW = "TableView";
    private static final String MMA = "MMA";
    private static final String INTERSTITIAL = "Interstitial";
    private static final String INTERSTITIAL_LAND = "InterstitialLandscape";
    private static final String UNKNOWN = "Unknown";


    /**
     * The player-source request uses BASE_URL_SEAMLESS_PLAYER, ad lists use URL_SEAMLESS, survey
     * and collected-data posts use URL_INTELLIGENCE, the timer check uses
     * URL_INTELLIGENCE_MANIFEST and targeting posts use the carrier API URL.
     */
    private static final String BASE_URL_SEAMLESS_PLAYER = "http://video.adservice.example/manifest";
    private static final String BASE_URL_LIVERAIL = "http://vtest.adservice.example/manifest";

    private static final String URL_TURKCELL="http://api.carrier.example";
    private static final String URL_INTELLIGENCE="http://intelligence.adservice.example/";
    private static final String URL_INTELLIGENCE_MANIFEST="http://intelligence.adservice.example/manifest";

    private static final String BASE_URL_LOCATION = "http://test.carrier.example";
    private static final String BASE_URL_COLLECT = "http://gather.test.adservice.example/store";
    private static final String BASE_URL_COLLECT_CONFIG = "http://gather.test.adservice.example/manifest";
    private static final String URL_SEAMLESS="http://beta.adservice.example/manifest";
    private static final String BASE_URL_NEWUI="http://test.adservice.example/manifest";

    /**
     * Every call returns a separate object, so the cached dataSet and data fields are not shared
     * between instances.
     */
    public static InstreamAdUtils newInstance() {
        return new InstreamAdUtils();
    }

    /*
   * REQUEST SPECIFIC
   * */
    public void fetchInstreamAdsAsynch(final OnJobDoneListener<List<InstreamAdModel>> asyncGetter, String token, String category, boolean ignoreCache, final Context context, String type, String adSize) {

        // With a null listener nothing is fetched and the method simply returns.
        if (asyncGetter != null) {
            // Goes to the network when the caller forces it or nothing is cached; an empty list
            // counts as nothing cached, so a reply with no ads is requested again on the next
            // call.
            if (ignoreCache || dataSet == null || dataSet.size() == 0) {
                Device device = DeviceUtilities.getCurrentDevice();
                String url = generateRequestUrl(token, category, type, adSize);
                fetchDataAsynch(url,null,null, new OnJobDoneAsyncListener<Object>() {
                    @Override
                    public void onJobDone(int statusCode, Object result) {
                        InstreamAdUtils service = InstreamAdUtils.this;
                        if (service != null) {
                            // The parsed list replaces the cache before the listener runs, so a
                            // listener that calls back into this object sees the new list.
                            dataSet = service.harvestNewsList((String) result, context);
                            asyncGetter.completeJob(statusCode, dataSet);
                        }
                    }
                }, context, device);
            } else {
                // Cached path: no request is made and the listener gets status 1 with the stored
                // list.
                asyncGetter.completeJob(1, dataSet);
            }
        }
    }

    public void fetchLiveRailAdsAsynch(final OnJobDoneListener<PlayerSource> asynchGetter, String token, final Context context) {

        // Runs at most until a reply yields a non-null player source; after that, calls on this
        // instance return silently and the listener is never invoked.
        if (asynchGetter != null && data == null) {
            Device device = DeviceUtilities.getCurrentDevice();
            String url = generateRequestURLLiveRail(token);
            fetchDataAsynch(url,null,null, new OnJobDoneListener<Object>() {
                @Override
                public void onJobDone(int statusCode, Object result) {
                    InstreamAdUtils service = InstreamAdUtils.this;
                    if (service != null) {
                        // Builds the player source from data.source and the data.targeting array,
                        // then passes it on with the raw status code.
                        data = service.harvestAdModel((String) result, context);
                        asynchGetter.completeJob(statusCode, data);
                    }
                }
            }, context, device);
        }
    }

    public void postSurveyData(final OnJobDoneListener<Object> asyncGetter, final Context context, RequestBody body) {

        // Posts the body to the URL from generateSurveyUrl and gives the listener the raw,
        // unparsed response.
        if (asyncGetter != null) {
            Device device = DeviceUtilities.getCurrentDevice();
            String url = generateSurveyUrl();
            fetchDataAsynch(url,null,body, new OnJobDoneListener<Object>() {
                @Override
                public void onJobDone(int statusCode, Object result) {
                    InstreamAdUtils service = InstreamAdUtils.this;
                    if (service != null) {
                        asyncGetter.completeJob(statusCode, result);
                    }
                }
            }, context, device);
        }
    }

    public void posttTargeting(final OnJobDoneListener<Object> asyncGetter, final Context context, RequestBody body, Headers headers) {

        // Sends the caller's headers and body to the carrier API URL; the reply is reduced to its
        // data array before the listener sees it.
        if (asyncGetter != null) {
            Device device = DeviceUtilities.getCurrentDevice();
            String url = generateTurkcellURL();
            fetchDataAsynch(url,headers,body, new OnJobDoneListener<Object>() {
                @Override
                public void onJobDone(int statusCode, Object result) {
                    InstreamAdUtils service = InstreamAdUtils.this;
                    JSONArray responseJson = service.harvesttTargeting((String) result, context);
                    asyncGetter.completeJob(statusCode, responseJson);
                }
            }, context, device);
        }
    }

    public void postCollectedData(final OnJobDoneListener<Object> asyncGetter, final Context context, RequestBody body) {

        // Posts to the same URL that postSurveyData uses, built by generateSurveyUrl, and passes
        // the raw response through.
        if (asyncGetter != null) {
            Device device = DeviceUtilities.getCurrentDevice();
            String url = generateSurveyUrl();
            fetchDataAsynch(url,null,body, new OnJobDoneListener<Object>() {
                @Override
                public void onJobDone(int statusCode, Object result) {
                    InstreamAdUtils service = InstreamAdUtils.this;
                    if (service != null) {
                        asyncGetter.completeJob(statusCode, result);
                    }
                }
            }, context, device);
        }
    }
    public void fetchTimer(final OnJobDoneListener<Object> asyncGetter, final Context context) {

        // Requests the manifest URL with no body and reports only the data.check flag of the
        // reply.
        if (asyncGetter != null) {
            Device device = DeviceUtilities.getCurrentDevice();
            String url = generateDataCollectionUrl();
            fetchDataAsynch(url,null,null, new OnJobDoneListener<Object>() {
                @Override
                public void onJobDone(int statusCode, Object result) {
                    InstreamAdUtils service = InstreamAdUtils.this;
                    if (service != null) {
                        JSONObject jsonObject = null;
                        jsonObject = JSONUtilities.parseObject((String) result, null);
                        JSONObject jsonObjectTimer = JSONUtilities.getObjectObject(jsonObject, KEY_DATA, null);
                        // The listener gets a Boolean when the reply has a data object (false if
                        // check is absent) and null when it has none.
                        if (jsonObjectTimer != null) {
                            boolean data  = JSONUtilities.getObjectBoolean(jsonObjectTimer, KEY_CHECK, false);
                            asyncGetter.completeJob(statusCode, data);
                        } else {
                            asyncGetter.completeJob(statusCode, null);
                        }
                    }
                }
            }, context, device);
        }
    }


    /*
   * DATA HARVESTERS
   * */
    private PlayerSource harvestAdModel(String data, Context context) {
        JSONObject jsonObject = null;
        // Walks response to data to source and data to targeting, with null as the fallback at
        // each step, and lets PlayerSource.fromJson combine the two parts.
        jsonObject = JSONUtilities.parseObject(data, null);
        JSONObject jsonObject_data = JSONUtilities.getObjectObject(jsonObject, KEY_DATA, null);
        JSONObject jsonObject_source = JSONUtilities.getObjectObject(jsonObject_data, KEY_SOURCE, null);
        JSONArray jsonArray=JSONUtilities.getObjectArray(jsonObject_data,KEY_LIVERAIL_TARGET,null);
        DeviceUtilities.getCurrentDevice().getCarrierName(context);
        DeviceUtilities.getCurrentDevice().getConnectionType(context);
        return PlayerSource.fromJson(jsonObject_source,jsonArray);
    }

    private List<InstreamAdModel> harvestNewsList(String data, Context context) {
        JSONObject jsonObject = null;
        // Reads the data.ads and data.target arrays and lets InstreamAdModel.fromJsonArray combine
        // them with the context into the list.
        jsonObject = JSONUtilities.parseObject(data, null);
        JSONObject jsonObject_data = JSONUtilities.getObjectObject(jsonObject, KEY_DATA, null);
        JSONArray jsonArray_data = JSONUtilities.getObjectArray(jsonObject_data, KEY_ADS, null);
        JSONArray jsonArray_target = JSONUtilities.getObjectArray(jsonObject_data, KEY_TARGET, null);
        DeviceUtilities.getCurrentDevice().getCarrierName(context);
        DeviceUtilities.getCurrentDevice().getConnectionType(context);
        return InstreamAdModel.fromJsonArray(jsonArray_data, jsonArray_target, context);
    }

    private JSONArray harvesttTargeting(String data, Context context) {
        JSONObject jsonObjectTarget = null;
        jsonObjectTarget = JSONUtilities.parseObject(data, null);
        // Here data is read as an array, unlike the other replies, where data is an object.
        JSONArray jsonArrayTarget = JSONUtilities.getObjectArray(jsonObjectTarget, KEY_DATA, null);

        return jsonArrayTarget;
    }

    /*
   * URL GENERATORS
   * */

    private static String generateRequestURLLiveRail(String token) {
        String apptoken = SeamlessConfig.sharedInstance().getAppToken();
        // A missing token is only logged; the URL is still built with whatever getAppToken
        // returned.
        if (apptoken == null || TextUtils.isEmpty(apptoken)) {
            Log.e("Seamless", "App token cannot be null or empty");
        }

        // Example: token abc gives the player manifest URL with position=ante, then app_token,
        // then token=abc, in that order.
        return Uri.parse(BASE_URL_SEAMLESS_PLAYER)
                .buildUpon()
                .appendQueryParameter("position", "ante")
                .appendQueryParameter(KEY_APP_TOKEN, apptoken)
                .appendQueryParameter(KEY_TOKEN, token)
                .build()
                .toString();
    }

    private static String generateSurveyUrl() {

        // The app token is the only query parameter added.
        return Uri.parse(URL_INTELLIGENCE)
                .buildUpon()

                .appendQueryParameter(KEY_APP_TOKEN, SeamlessConfig.sharedInstance().getAppToken())
                .build()
                .toString();

    }

    private static String generateDataCollectionUrl() {

        // Parsing and rebuilding adds no parameters to the manifest URL.
        return Uri.parse(URL_INTELLIGENCE_MANIFEST)
                .buildUpon()
                .build()
                .toString();

    }
    private static String generateTurkcellURL() {

        return Uri.parse(URL_TURKCELL)
                .buildUpon()
                .build()
                .toString();

    }
    private static String generateRequestUrl(String token, String category, String type, String adSize) {
        String size = null;
        // Maps the caller's type to the server's value: feed to TableView, banner to MMA,
        // interstitial to Interstitial, interstitialland to InterstitialLandscape; a null or any
        // other string gives Unknown.
        if ("feed".equals(type)){
            size =LISTVIEW;
        }else if ("banner".equals(type)){
            size =MMA;
        }else if ("interstitial".equals(type)){
            size =INTERSTITIAL;
        }else if ("interstitialland".equals(type)){
            size =INTERSTITIAL_LAND;
        }else{
            size =UNKNOWN;
        }

        String apptoken = SeamlessConfig.sharedInstance().getAppToken();

        if (apptoken == null || TextUtils.isEmpty(apptoken)) {
            Log.e("Seamless", "App token cannot be null or empty");

        }
        // TextUtils.isEmpty is true for both null and an empty string, so a null adSize skips this
        // branch too and is caught by the else-if test below.
        if (!TextUtils.isEmpty(adSize)) {
            return Uri.parse(URL_SEAMLESS)

                    .buildUpon()

                    .appendQueryParameter(KEY_APP_TOKEN, apptoken)
                    .appendQueryParameter(KEY_TOKEN, token)
                    .appendQueryParameter(KEY_CATEGORY, category)
                    .appendQueryParameter("type", size)
                    .appendQueryParameter("size", adSize)
                    .build()
                    .toString();

        }else if (adSize != null){
            // empty size: fall back to the default banner size
            return Uri.parse(URL_SEAMLESS)
                    .buildUpon()
                    .appendQueryParameter(KEY_APP_TOKEN, apptoken)
                    .appendQueryParameter(KEY_TOKEN, token)
                    .appendQueryParameter(KEY_CATEGORY, category)
                    .appendQueryParameter("type", size)
                    .appendQueryParameter("size", "320x50")
                    .build()
                    .toString();
        }else{

            // Reached only when adSize is null. Example: type banner with adSize 300x250 gives
            // type=MMA&size=300x250, an empty adSize gives size=320x50, and a null adSize gives
            // type=MMA with no size parameter at all.
            return Uri.parse(URL_SEAMLESS)
                    .buildUpon()
                    .appendQueryParameter(KEY_APP_TOKEN, apptoken)
                    .appendQueryParameter(KEY_TOKEN, token)
                    .appendQueryParameter(KEY_CATEGORY, category)
                    .appendQueryParameter("type", size)
                    .build()
                    .toString();
        }


    }



}
