/*
 * Sends a list of targeting rules to a remote endpoint and returns the data array from its JSON
 * reply. fetchTurkcellLBS turns each accepted Target into a type and value entry and wraps the
 * entries with the ad type. It hands the JSON text to a fresh FetchTurkcellData task, which posts
 * it through the shared OkHttp client on a background thread via request. The caller blocks on the
 * task for up to 20 seconds and parses the reply with harvesttTargeting. The same reply also
 * reaches processFinish through onPostExecute, which stores it in responseString on the single
 * shared instance.
 */
package com.fentavik.seamless.model;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.fentavik.seamless.instream.backbone.JSONUtilities;
import com.fentavik.seamless.listener.AsyncResponse;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TurkcellTargeting implements AsyncResponse {
    /**
     * One client serves every request, so connection pooling and settings are shared across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static final String BASE_URL_LOCATION = "https://targeting-test.example";


    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";
    private static final String KEY_TARGETS = "targets";
    private static final String KEY_ADTYPE = "adType";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_VALUE = "value";
    private static final String KEY_COORDINATE = "coordinate";
    private static final String KEY_DWH_GENDER = "dwhGender";
    private static final String KEY_DWH_AGE = "dwhAge";
    private static final String KEY_DWH_EDUCATION = "dwhEducation";
    private static final String KEY_DWH_PROFESSION = "dwhProfession";
    private static final String KEY_DWH_SUBSCRIPTION = "dwhSubscription";
    private static final String KEY_DWH_MARITAL = "dwhMarital";
    private static final String KEY_DWH_TARIFF = "dwhTariff";


    private static TurkcellTargeting sharedInstance = null;
    /**
     * Last reply delivered through processFinish; it stays empty until the first task completes,
     * and fetchTurkcellLBS does not read it.
     */
    private String responseString = "";

    private TurkcellTargeting() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; the private
     * constructor makes this the only way to get one.
     */
    public static TurkcellTargeting sharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new TurkcellTargeting();
        return sharedInstance;
    }

    /**
     * Returns the reply's data array, or null when the request times out, is interrupted, fails or
     * gives no reply. The list and every type in it must be non-null, because each type is
     * compared with equals.
     */
    public JSONArray fetchTurkcellLBS(List<Target> locationTypes, Context context, String adType) {
        JSONArray targetsArray = new JSONArray();
        JSONObject rootObject = new JSONObject();
        for (int i = 0; i < locationTypes.size(); i++) {
            Target tTarget = locationTypes.get(i);
            // Only coordinate, location and the seven dwh types are sent; rules of any other type
            // are dropped. Location falls through to the final else and is sent with its array
            // value.
            if (tTarget.getType().equals(KEY_COORDINATE) || tTarget.getType().equals("location") ||tTarget.getType().equals(KEY_DWH_AGE) || tTarget.getType().equals(KEY_DWH_PROFESSION) || tTarget.getType().equals(KEY_DWH_GENDER) || tTarget.getType().equals(KEY_DWH_EDUCATION) || tTarget.getType().equals(KEY_DWH_TARIFF) || tTarget.getType().equals(KEY_DWH_SUBSCRIPTION)|| tTarget.getType().equals(KEY_DWH_MARITAL)) {
                try {
                    // Coordinate, age and gender rules send their value in object form; if that
                    // form is missing, the entry still goes out with only its type.
                    if (tTarget.getType().equals(KEY_COORDINATE)) {
                        JSONObject jsonArrayObject = new JSONObject();
                        JSONObject jObj = tTarget.getValueObject();
                        jsonArrayObject.put(KEY_TYPE, tTarget.getType());
                        if (jObj != null) {
                            jsonArrayObject.put(KEY_VALUE, jObj);
                        }
                        targetsArray.put(jsonArrayObject);
                    } else if (tTarget.getType().equals(KEY_DWH_AGE)) {
                        JSONObject jObj = tTarget.getValueObject();
                        JSONObject jsonArrayObject = new JSONObject();
                        jsonArrayObject.put(KEY_TYPE, tTarget.getType());
                        if (jObj != null) {
                            jsonArrayObject.put(KEY_VALUE, jObj);
                        }
                        targetsArray.put(jsonArrayObject);
                    } else if (tTarget.getType().equals(KEY_DWH_PROFESSION)) {
                        JSONObject jsonArrayObject = new JSONObject();
                        JSONArray jArr = tTarget.getValueArray();
                        if (jArr != null) {
                            jsonArrayObject.put(KEY_TYPE, tTarget.getType());
                            jsonArrayObject.put(KEY_VALUE, jArr);
                            targetsArray.put(jsonArrayObject);
                        }
                    } else if (tTarget.getType().equals(KEY_DWH_GENDER)) {
                        JSONObject jsonArrayObject = new JSONObject();
                        JSONObject jObj = tTarget.getValueObject();
                        jsonArrayObject.put(KEY_TYPE, tTarget.getType());
                        if (jObj != null) {
                            jsonArrayObject.put(KEY_VALUE, jObj);
                        }
                        targetsArray.put(jsonArrayObject);
                    } else if (tTarget.getType().equals(KEY_DWH_EDUCATION)) {
                        JSONObject jsonArrayObject = new JSONObject();
                        JSONArray jArr = tTarget.getValueArray();
                        if (jArr != null) {
                            jsonArrayObject.put(KEY_TYPE, tTarget.getType());
                            jsonArrayObject.put(KEY_VALUE, jArr);
                            targetsArray.put(jsonArrayObject);
                        }
                    } else if (tTarget.getType().equals(KEY_DWH_TARIFF)) {
                        JSONObject jsonArrayObject = new JSONObject();
                        JSONArray jArr = tTarget.getValueArray();
                        if (jArr != null) {
                            jsonArrayObject.put(KEY_TYPE, tTarget.getType());
                            jsonArrayObject.put(KEY_VALUE, jArr);
                            targetsArray.put(jsonArrayObject);
                        }
                    } else if (tTarget.getType().equals(KEY_DWH_MARITAL)) {
                        JSONObject jsonArrayObject = new JSONObject();
                        JSONArray jArr = tTarget.getValueArray();
                        if (jArr != null) {
                            jsonArrayObject.put(KEY_TYPE, tTarget.getType());
                            jsonArrayObject.put(KEY_VALUE, jArr);
                            targetsArray.put(jsonArrayObject);
                        }
                    } else if (tTarget.getType().equals(KEY_DWH_SUBSCRIPTION)) {
                        JSONObject jsonArrayObject = new JSONObject();
                        jsonArrayObject.put(KEY_TYPE, tTarget.getType());
                        jsonArrayObject.put(KEY_VALUE, tTarget.getValue());
                        targetsArray.put(jsonArrayObject);
                    } else {
                        JSONObject jsonArrayObject = new JSONObject();
                        JSONArray jArr = tTarget.getValueArray();
                        if (jArr != null) {
                            jsonArrayObject.put(KEY_TYPE, tTarget.getType());
                            jsonArrayObject.put(KEY_VALUE, jArr);
                            targetsArray.put(jsonArrayObject);
                        }
                    }
                } catch (JSONException je) {

                }
            }
        }
        // The body takes the form {targets: [{type, value}, ...], adType}; for example, a
        // coordinate rule followed by a dwhTariff rule gives two entries in list order.
        try {
            rootObject.put(KEY_TARGETS, targetsArray);
            rootObject.put(KEY_ADTYPE, adType);
        } catch (JSONException je) {

        }
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        FetchTurkcellData fetchTurkcellData = new FetchTurkcellData(rootObject.toString());
        JSONArray dataJSONArray = null;
        String response = null;
        try {
            AsyncTask<Void, Void, String> dataRequest = fetchTurkcellData.execute();
            try {
                // Blocks the calling thread for up to 20000 ms, that is 20 seconds. On timeout,
                // response stays null and the method returns null while the task keeps running in
                // the background.
                response = dataRequest.get(20000, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            // A null reply, from timeout or from a failed request, skips parsing and leaves the
            // result null.
            if (response != null)
                dataJSONArray = harvesttTargeting(response);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return dataJSONArray;
    }

    @Override
    public void processFinish(String output) {
        responseString = output;
    }

    /**
     * A non-static inner class, so it can hand the enclosing instance to asyncResponse.
     */
    class FetchTurkcellData extends AsyncTask<Void, Void, String> {
        AsyncResponse asyncResponse;
        String request;

        public FetchTurkcellData(String request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Assigned here because doInBackground always finishes before onPostExecute runs, so
            // the callback target is set by the time it is used.
            asyncResponse = TurkcellTargeting.this;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request);
            return request(generateTurkcellURL(), body);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            asyncResponse.processFinish(response);
        }
    }

    /**
     * Posts the body to url when a body is given, otherwise builds a plain GET. It returns the
     * reply body as text whatever the status code, and any exception during the call or body read
     * yields null.
     */
    public final String request(String url, RequestBody body) {
        Request.Builder builder = new Request.Builder();
        if (url != null) {
            builder.url(url);
        }
        if (body != null) {
            builder.post(body);
        }
        Request request = builder.build();
        String bodyString = null;
        try {
            Response reponse = client.newCall(request).execute();
            bodyString = reponse.body().string();
        } catch (Exception ex) {

        }
        return bodyString;
    }

    /**
     * Parses the base address and rebuilds it without adding a path or query, so the result is
     * that base address.
     */
    private static String generateTurkcellURL() {
        Uri builtUri = Uri.parse(BASE_URL_LOCATION).buildUpon().build();
        return builtUri.toString();
    }

    /**
     * Parses the reply text as an object and returns its data array, with null as the default for
     * both steps.
     */
    private JSONArray harvesttTargeting(String jsonString) {
        JSONObject returnJSONObject = JSONUtilities.parseObject(jsonString, null);
        return JSONUtilities.getObjectArray(returnJSONObject, KEY_DATA, null);
    }
}
