package com.fentavik.seamless.util;

import android.app.Activity;
import android.util.Log;

import com.fentavik.seamless.instream.backbone.BaseNetworkUtility;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.nativeads.MoPubNative;
import com.fentavik.seamless.mopub.nativeads.NativeErrorCode;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;
import com.fentavik.seamless.mopub.nativeads.RequestParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoPubNativeUtility extends BaseNetworkUtility {

	/**
	 * One instance per model identifier. Entries are never removed.
	 */
	private static HashMap<String, MoPubNativeUtility> sharedInstanceMap = new HashMap<String, MoPubNativeUtility>();

	/**
	 * Used by the requester to fetch ad parameters from the server. {@link Status#IDLE} :
	 * requester is not busy. {@link Status#BUSY} : requester is busy and should NOT be
	 * called again before it changes back to idle.
	 */
	static class Status {
		/**
		 * Set when the requester is not busy and is NOT currently working on a request.
		 */
		public static final int IDLE = 0;

		/**
		 * Set when the requester is busy and IS currently working on a request.
		 */
		public static final int BUSY = 1;
	}

	/**
	 * To make sure the requester is NOT called twice at once, status
	 * will be set to {@link Status#BUSY} when the requester is working to fetch ad
	 * parameters from the server. After the new parameters fetched, status will be back
	 * to {@link Status#IDLE} and a new request can be initiated.
	 */
	private int requestStatus = Status.IDLE;

	/**
	 * Listeners waiting for the request in flight. They are served from the end, so the last added
	 * is called first.
	 */
	private final List<OnJobDoneListener<Object>> asynchGetterStack = new ArrayList<OnJobDoneListener<Object>>();

	private InstreamAdModel adModel = null;
	private NativeResponse nativeResponse = null;

	/**
	 * The model is stored only when the instance is first created. Later calls with the same
	 * identifier keep the first model.
	 */
	public static MoPubNativeUtility shareInstance(InstreamAdModel model) {
		if (model == null) {
			throw new NullPointerException("adModel == null");
		}

		final String key = model.getIdentifier();
		MoPubNativeUtility instance = sharedInstanceMap.get(key);
		if (instance == null) {
			instance = new MoPubNativeUtility();
			instance.setAdModel(model);

			sharedInstanceMap.put(key, instance);
		}

		return instance;
	}

	public void fetchNativeResponseAsych(Activity activity,
			OnJobDoneListener<Object> listener) {

		// A loaded response is cached and handed out directly, so after one success no further
		// request is made.
		synchronized (asynchGetterStack) {
			if (nativeResponse != null) {
				if (listener != null) {
					listener.completeJob(1, nativeResponse);
					Log.i("Seamless", "Using cached response");
				} else {
					Log.i("Seamless", "There exist a cached response but no audience");
				}

				return;
			}

			// While BUSY, callers only queue. A null listener is not queued, but from IDLE it
			// still starts a request.
			switch (getRequestStatus()) {
			case Status.BUSY:
				addAsynchGetter(listener);
				break;
			case Status.IDLE:
			default:
				setStatus(Status.BUSY);
				addAsynchGetter(listener);

				requestMoPubNative(activity, adModel);
				break;
			}
		}
	}

	private void addAsynchGetter(OnJobDoneListener<Object> listener) {
		synchronized (asynchGetterStack) {
			if (listener != null) {
				asynchGetterStack.add(listener);
			}
		}
	}

	private void drainAsynchGetterStack(final int jobInfo, final Object bundle) {
		synchronized (asynchGetterStack) {
			while (asynchGetterStack.size() > 0) {
				Log.i("Seamless", "Using fresh response");
				OnJobDoneListener<Object> getter = asynchGetterStack.remove(asynchGetterStack.size() - 1);
				getter.completeJob(jobInfo, bundle);
			}
		}
	}

	private int getRequestStatus() {
		return requestStatus;
	}

	private void setStatus(int status) {
		requestStatus = status;
	}

	public InstreamAdModel getAdModel() {
		return adModel;
	}

	public void setAdModel(InstreamAdModel adModel) {
		this.adModel = adModel;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	private void requestMoPubNative(Activity activity, InstreamAdModel adModel) {
		final MoPubNative.MoPubNativeNetworkListener nativeNetworkListener;
		nativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeResponse nativeResponse) {
            	final MoPubNativeUtility utility = MoPubNativeUtility.this;
            	if (utility == null) {
			    	return;
            	}

            	// Status goes back to IDLE before listeners run, so a listener may start a new
            	// fetch. After a failure the cache stays empty, so the next fetch requests again.
            	utility.setStatus(Status.IDLE);
            	utility.nativeResponse = nativeResponse;
            	utility.drainAsynchGetterStack(1, nativeResponse);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
            	final MoPubNativeUtility utility = MoPubNativeUtility.this;
                if (utility == null) {
			    	return;
            	}

            	utility.setStatus(Status.IDLE);
            	utility.nativeResponse = null;
            	utility.drainAsynchGetterStack(0, null);
            }
        };

        MoPubNative moPubNative = new MoPubNative(activity, adModel.getAdUnitId(), nativeNetworkListener);

		RequestParameters requestParameters = null;
		List<Target> targetList = adModel.getTargetList();
		if (targetList != null) {
			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < adModel.getTargetList().size(); i++) {
				final Target target = adModel.getTargetList().get(i);

				// Pieces are appended with no separator here. Since the last character is cut
				// below, each piece is expected to end with a one-character separator.
				final String keywords = InstreamAdModel.getTargetKeywords(activity, target, DeviceUtilities.getCurrentDevice());
				builder.append(keywords);
			}
			
			final int keywordBufferLength = builder.length();
			if (keywordBufferLength > 0) {
				// drop the trailing separator
				builder.setLength(keywordBufferLength - 1);

				RequestParameters.Builder parametersBuilder = new RequestParameters.Builder();
				parametersBuilder.keywords(builder.toString());

				requestParameters = parametersBuilder.build();
			}
		}
				
		// Without any keywords, the ad is requested with no parameters.
		if (requestParameters != null) {
			moPubNative.makeRequest(requestParameters);
		} else {
			moPubNative.makeRequest();
		}
	}
}
