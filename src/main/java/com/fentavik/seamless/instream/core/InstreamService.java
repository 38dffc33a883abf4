/*
 * An Android service built on BaseService under the name Instream Ads Service. Its binder gives
 * clients in the same process direct access to the running service object, and it declares the
 * instruction and bundle keys for its process requests.
 */
package com.fentavik.seamless.instream.core;

import android.os.Binder;
import android.os.IBinder;

import com.fentavik.seamless.instream.backbone.BaseService;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;

import java.util.Map;

public class InstreamService extends BaseService {

  /*
  * DECLARATION
  * */

  public static final int RUN_TOKEN_REQUEST = 10063872;
  private static final int MAX_EMPTY_MAP = 2;

  /*
  * KEYS
  * */
  public static final String KEY_DONE_LISTENER = "on.job.done.listener";
  public static final String KEY_BUNDLE_DATA = "bundle.data.map";

  public InstreamService() {
    super("Instream Ads Service");
  }

  @Override
  protected IBinder getServiceBinder() {
    return new InstreamServiceBinder();
  }

  /**
   * Returned from getServiceBinder; getInstreamService hands back the enclosing service instance.
   */
  public class InstreamServiceBinder extends Binder {
    public InstreamService getInstreamService() {
      return InstreamService.this;
    }
  }

  @Override
  public void handleProcess(int instruction, final Map<String, Object> bundle) {
  }

  public void fetchInstreamAdsAsynch(String token, final OnJobDoneListener<Object> asynchGetter) {
  }

}
