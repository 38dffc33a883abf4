/*
 * Static entry points that each create a fresh InstreamAdUtils and forward to one of its request
 * methods. Because every call gets a new instance, nothing cached by InstreamAdUtils carries over
 * from one call to the next.
 */
package com.fentavik.seamless.instream.core;

import android.content.Context;

import com.fentavik.seamless.instream.backbone.BaseObject;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.RequestBody;

import java.util.List;

public class InstreamAdsManager extends BaseObject {
  /*
* LOGGING
* */

  @Override
  protected boolean isLogEnabled() {
    return true;
  }

  @Override
  protected String getLogTag() {
    return InstreamAdsManager.class.getSimpleName();
  }

  public static void onActivityCreate(String token,String type,String adSize,final OnJobDoneListener<List<InstreamAdModel>> asyncGetter,String category, Context context) {

    InstreamAdUtils fromNet = InstreamAdUtils.newInstance();
    // Arguments are reordered for the utility, and ignoreCache is false; on a new instance dataSet
    // is still null, so a network request is always made.
    fromNet.fetchInstreamAdsAsynch(asyncGetter, token ,category,false,context, type,adSize);

  }
    public static void postOnSurvey(OnJobDoneListener<Object> asyncGetter,Context context,RequestBody body) {
        InstreamAdUtils fromNet = InstreamAdUtils.newInstance();
        fromNet.postSurveyData(asyncGetter,context,body);

    }

    public static void postOnLocation(final OnJobDoneListener<Object> asyncGetter,Context context,RequestBody body,Headers headers) {

        InstreamAdUtils fromNet = InstreamAdUtils.newInstance();
        // Forwards the caller's headers with the body to the targeting post.
        fromNet.posttTargeting(asyncGetter, context,body,headers);

    }

    public static void postOnDataCollected(final OnJobDoneListener<Object> asyncGetter,Context context,RequestBody body) {

        InstreamAdUtils fromNet = InstreamAdUtils.newInstance();
        // Goes to the same URL as postOnSurvey.
        fromNet.postCollectedData(asyncGetter,context,body);

    }

    public static void fetchDataCheckTimer(final OnJobDoneListener<Object> asyncGetter,Context context) {

        InstreamAdUtils fromNet = InstreamAdUtils.newInstance();
        fromNet.fetchTimer(asyncGetter, context);

    }
}
