package com.fentavik.seamless.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.model.Banner;
import com.fentavik.seamless.mopub.common.LocationService;
import com.fentavik.seamless.mopub.common.MoPub;
import com.fentavik.seamless.mopub.common.util.ResponseHeader;
import com.fentavik.seamless.mopub.mobileads.WebViewAdUrlGenerator;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Banner worker. Builds and executes banner requests, synchronously or
 * asynchronously.
 */
@SuppressLint("NewApi")
public class BannerFetcher
{
	private static final String	HOST					= "ads.mopub.com";
	/**
	 * Matches script statements of the form urls[i++]="<url>"; where the URL holds no quote,
	 * semicolon or whitespace. generateBanner relies on the prefix and trailing quote to cut out
	 * the bare URL.
	 */
	private static final String	IMPRESSION_URL_PATTERN	= "urls\\[i\\+\\+\\]=\"[^\";\\s]*\";";
	private static final String	TRUE					= "1";

	/**
	 * One client shared by every instance, so all banner requests go through the same connection
	 * pool.
	 */
	private static OkHttpClient	client					= new OkHttpClient();

	private MoPub.LocationAwareness	locationAwareness	= MoPub.LocationAwareness.NORMAL;
	private int					locationPrecision		= 6;

	public BannerFetcher()
	{

	}

	/**
	 * Nothing is fetched when the listener is null. The listener gets 1 with the banner on
	 * success, or 0 with null on any failure.
	 */
	public void fetchAsync(final Context context, final String adUnitId, final String keywords,
			final OnJobDoneListener<Banner> onJobDoneListener)
	{
		if (onJobDoneListener != null)
		{
			context.getApplicationContext();
			// The Device is a PhoneStateListener, so it is made here on the caller's looper thread, not in the task.
			DeviceUtilities.getCurrentDevice();

			AsyncTask<Object, Object, Banner> asyncTask = new AsyncTask<Object, Object, Banner>()
			{
				@Override
				protected Banner doInBackground(Object... params)
				{
					return fetch(context, adUnitId, keywords);
				}

				@Override
				protected void onPostExecute(Banner banner)
				{
					boolean success = (banner != null);
					// onPostExecute runs on the main thread, so the listener may touch views.
					onJobDoneListener.completeJob(success ? 1 : 0, banner);
				}
			};

			// Run on the parallel pool where available
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				asyncTask.execute();
			}
		}
	}

	/**
	 * Synchronous implementation for the fetch operation, should only be called
	 * if you are out of the
	 * {@link #fetchAsync(Context, String, String, OnJobDoneListener)} context.
	 */
	public Banner fetch(Context context, String adUnitId, String keywords)
	{
		WebViewAdUrlGenerator generator = new WebViewAdUrlGenerator(context);
		Location location = LocationService.getLastKnownLocation(context, locationPrecision, locationAwareness);
		String userAgent = HttpUtilities.sharedInstance().getUserAgent(DeviceUtilities.getCurrentDevice());

		// No advertising identifier is sent and the facebookSupported flag is passed as true.
		return fetch(generator, location, null, false, adUnitId, keywords, true, userAgent);
	}

	/**
	 * Fetches banner details from the remote server.
	 * 
	 * @param urlGenerator
	 *            URL builder for banner request.
	 * @param location
	 *            Location information.
	 * @param advertisingIdentifier
	 *            Advertising ID of the device.
	 * @param adUnitId
	 *            Ad unit ID given during publisher registration.
	 * @param keywords
	 *            Keywords list to target accurate ads.
	 * @param facebookSupported
	 *            Facebook support flag.
	 * @param userAgent
	 *            User agent to be used for banner request.
	 */
	public Banner fetch(WebViewAdUrlGenerator urlGenerator, Location location, String advertisingIdentifier, boolean limitAdTrackingEnabled, String adUnitId, String keywords, boolean facebookSupported, String userAgent)
	{
		Banner result = null;

		// withFacebookSupported is always given true, so the facebookSupported and
		// limitAdTrackingEnabled arguments have no effect on the request.
		String url = urlGenerator.withAdUnitId(adUnitId).withKeywords(keywords).withFacebookSupported(true).withLocation(location).generateUrlString(HOST);
		Request bannerRequest = new Request.Builder().addHeader("User-Agent", userAgent).url(url).build();

		Response response = executeRequest(bannerRequest);
		if (validate(response))
		{
			result = generateBanner(response);
		}
		else if (response != null)
		{
			try { response.body().close(); } catch (IOException e) { }
		}

		return result;
	}

	/**
	 * Returns null on a network failure rather than throwing; validate treats null as an internal
	 * error.
	 */
	private Response executeRequest(Request request)
	{
		Response response = null;

		try
		{
			response = client.newCall(request).execute();
		}
		catch (IOException e)
		{
			Log.d("Seamless", "Request failed for end-point: " + request.urlString(), e);
		}

		return response;
	}

	/**
	 * A banner is built only for HTTP 200 with no warm-up flag and an ad type other than "clear".
	 * Every other outcome is logged and gives false.
	 */
	private boolean validate(Response response)
	{
		boolean valid = false;

		if (response != null)
		{
			int code = response.code();
			if (code == HttpURLConnection.HTTP_OK)
			{
				if (TRUE.equals(response.header(ResponseHeader.WARMUP.getKey())))
				{
					Log.d("Seamless", "Ad unit is still warming up. Please try again in a few minutes.");
				}
				else if ("clear".equals(response.header(ResponseHeader.AD_TYPE.getKey())))
				{
					Log.d("Seamless", "No inventory found for ad unit.");
				}
				else
				{
					valid = true;
				}
			}
			else
			{
				Log.d("Seamless", "Server returned non-valid response code:" + code);
			}
		}
		else
		{
			Log.d("Seamless", "Internal error occured during banner request!");
		}

		return valid;
	}

	/**
	 * Reads the body once, since an OkHttp body can only be consumed once. Impression URLs come
	 * from the header and from every matching script statement.
	 */
	private Banner generateBanner(Response response)
	{
		Banner banner = new Banner();

		banner.setAdType(response.header(ResponseHeader.AD_TYPE.getKey()));
		banner.setRedirectUrl(response.header(ResponseHeader.REDIRECT_URL.getKey()));
		banner.setClickthroughUrl(response.header(ResponseHeader.CLICKTHROUGH_URL.getKey()));
		banner.setScrollable(TRUE.equals(response.header(ResponseHeader.SCROLLABLE.getKey())));
		banner.addImpressionUrl(response.header(ResponseHeader.IMPRESSION_URL.getKey()));

		String src = null;

		try
		{
			src = response.body().string();
		}
		catch (IOException e)
		{
			return null;
		}

		// Pull impression URLs out of the script and strip those statements from the body
		Pattern pattern = Pattern.compile(IMPRESSION_URL_PATTERN);
		Matcher matcher = pattern.matcher(src);
		List<String> toBeClearedFromScript = new ArrayList<String>(2);

		while (matcher.find())
		{
			String foundStr = matcher.group();
			int lastOcur = foundStr.lastIndexOf('"');
			String justUrl = foundStr.substring(0, lastOcur);
			justUrl = justUrl.replaceFirst("urls\\[i\\+\\+\\]=\"", "");
			banner.addImpressionUrl(justUrl);
			toBeClearedFromScript.add(foundStr);
			System.out.println("Foo " + justUrl);
		}

		// Matched statements are removed after the scan is over, so the matcher never sees a
		// string that is changing under it.
		for (String statement : toBeClearedFromScript)
		{
			src = src.replace(statement, "");
		}

		banner.setBody(src);

		return banner;
	}
}
