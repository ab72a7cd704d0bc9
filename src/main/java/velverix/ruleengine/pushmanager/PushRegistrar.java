/*
 * Registers the app with the GCM and FCM push services and caches each token alongside the app
 * version code, so a cached token counts only while that version is unchanged. register checks by
 * reflection that each client library is present, then registerAsync runs a RegisterTask that
 * either stores the fetched token outright or stores it only when it differs from the cached one.
 * The task fetches the token on a background thread, hands it to the token helper, and on
 * completion either starts a data sync or schedules a retry. The single shared instance uses
 * whichever Context was last passed to getInstance.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Timer;
import java.util.TimerTask;

import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.storage.DataCache;
import velverix.constants.SdkConstants;

public class PushRegistrar {

	public static boolean enabled = false;

	private static PushRegistrar instance = null;

	public static boolean registrationPending = false;

	private Context appContext = null;

	private PushRegistrar() {

	}

	/**
	 * Returns the cached id for GCM or FCM, and an empty string for any other type, on any
	 * exception, or when the stored version code no longer matches the installed one. The id is
	 * read through appContext, while the version is compared using the given context.
	 */
	private String getStoredRegisterId(SdkConstants.PushType type, Context context) {
		String lastRegisterId = "";
		try {
			int lastVersionCode = 0;

			if (type == SdkConstants.PushType.GCM) {
				lastRegisterId = DataCache.getString("lastGCMRegisterId", this.appContext);
			} else if (type == SdkConstants.PushType.FCM) {
				lastRegisterId = DataCache.getString("lastFCMRegisterId", this.appContext);
			}

			// A stored id is only valid for the app version it was registered with
			if (!lastRegisterId.isEmpty()) {
				lastVersionCode = DataCache.getInt("lastPushAppVersion", this.appContext);
				if (lastVersionCode != PushRegistrar.getAppVersionCode(context)) {
					lastRegisterId = "";
				}
			}
		} catch (Exception ignore) {
		}
		return lastRegisterId;
	}

	/**
	 * Lazily creates the shared instance; each call replaces the context that all later cache
	 * reads and writes use.
	 */
	public static PushRegistrar getInstance(Context context) {
		if (instance == null) {
			instance = new PushRegistrar();
		}
		instance.appContext = context;
		return instance;
	}

	/**
	 * Writes the id under its type's key and always records the current version code, even for a
	 * type that matches neither branch.
	 */
	private void storeRegisterId(SdkConstants.PushType type, Context context, String registerId) {
		try {
			int appVersion = PushRegistrar.getAppVersionCode(context);

			if (type == SdkConstants.PushType.GCM) {
				DataCache.putString("lastGCMRegisterId", registerId, this.appContext);
			} else if (type == SdkConstants.PushType.FCM) {
				DataCache.putString("lastFCMRegisterId", registerId, this.appContext);
			}

			DataCache.putInt("lastPushAppVersion", appVersion, this.appContext);
		} catch (Exception ignore) {

		}
	}

	/**
	 * Yields 0 when the package cannot be found.
	 */
	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Does nothing unless GcmTokenHelper reports availability; this check applies to both push
	 * types.
	 */
	private void registerAsync(SdkConstants.PushType type, boolean forceRegister) {
		try {
			if (GcmTokenHelper.isAvailable(appContext)) {

				String lastRegisterId = getStoredRegisterId(type, this.appContext);

				// With no valid cached id, or when forced, the task stores whatever token it gets;
				// otherwise the task runs in compare mode and writes only a changed token.
				if (lastRegisterId.isEmpty() || forceRegister) {
					RegisterTask task = new RegisterTask(type);
					// From Honeycomb on, executeOnExecutor uses the thread pool, so GCM and FCM
					// tasks started by one register call can run in parallel.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}else
					{
						task.execute(new String[0]);
					}

				} else {
					RegisterTask task = new RegisterTask(type, true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}else
					{
						task.execute(new String[0]);
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	public void onRegister(SdkConstants.PushType type) {
	}

	class RegisterTask extends AsyncTask {

		private SdkConstants.PushType pushType = SdkConstants.PushType.None;
		/**
		 * True when a cached id already exists, so the token is written only if it differs from
		 * that id.
		 */
		private boolean replaceExisting = false;

		public RegisterTask(SdkConstants.PushType _pushType) {
			this.pushType = _pushType;
		}

		public RegisterTask(SdkConstants.PushType _pushType, boolean _replaceExisting) {
			this.pushType = _pushType;
			this.replaceExisting = _replaceExisting;
		}

		/**
		 * Failures inside either token branch are swallowed, so the message stays "Device
		 * registered" and only the outer catch produces an error message.
		 */
		protected String registerInBackground(String... params) {
			String msg = "Device registered";
			try {
				if (this.pushType == SdkConstants.PushType.GCM) {
					try {
						String registrationId = GcmTokenHelper.getToken(appContext);
						// A null or empty token leaves the cache untouched.
						if (registrationId != null && !registrationId.isEmpty()) {
							GcmTokenHelper.onTokenReceived(registrationId, appContext);
							if (!this.replaceExisting) {
								storeRegisterId(SdkConstants.PushType.GCM, appContext, registrationId);
							} else {
								// The comparison ignores case: with "abc" cached and "ABC"
								// fetched, nothing is written and the stored version code is left
								// as it was.
								if (!registrationId.equalsIgnoreCase(getStoredRegisterId(SdkConstants.PushType.GCM, PushRegistrar.this.appContext))) {
									storeRegisterId(SdkConstants.PushType.GCM, appContext, registrationId);
								}
							}
						}

					} catch (Exception ignore) {
						//ignore the gcm exception
					}
				} else if (this.pushType == SdkConstants.PushType.FCM) {
					try {
						String registrationId = FcmTokenHelper.getToken(appContext);
						if (registrationId != null && !registrationId.isEmpty()) {
							FcmTokenHelper.onTokenReceived(appContext);
							if (!this.replaceExisting) {
								storeRegisterId(SdkConstants.PushType.FCM, appContext, registrationId);
							} else {
								if (!registrationId.equalsIgnoreCase(getStoredRegisterId(SdkConstants.PushType.FCM, PushRegistrar.this.appContext))) {
									storeRegisterId(SdkConstants.PushType.FCM, appContext, registrationId);
								}
							}
						}
					} catch (Exception ignore) {
					}
				}
			} catch (Exception ex) {
				msg = "gcm Error :" + ex.getMessage();

			}
			return msg;
		}

		/**
		 * A message containing "Error :" schedules a retry on a new Timer. The retry task is built
		 * without the compare flag, so it stores its token unconditionally.
		 */
		protected void handleResult(String msg) {
			try {
				if (msg.contains("Error :")) {
					// Retry the registration after five minutes
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							RegisterTask task = new RegisterTask(pushType);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
							}else
							{
								task.execute(new String[0]);
							}
						}
					}, 300000L);
				} else {
					// A successful result triggers DataSyncReceiver's combined put request with
					// the current context.
					DataSyncReceiver.doCombinePutRequest(appContext);
				}
			} catch (Exception ex) {

			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast holds because every execute call passes a String array.
			return registerInBackground((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}
	}

	/**
	 * PushType.All covers both services. A missing library makes Class.forName throw, which is
	 * caught, so that service is silently skipped.
	 */
	public void register(SdkConstants.PushType type, boolean forceRegister) {
		// Register only with the push services whose client libraries are present
		if (type == SdkConstants.PushType.All || type == SdkConstants.PushType.GCM) {
			try {
				Class<?> classObj = Class.forName("com.google.android.gms.iid.InstanceID");
				if (classObj.getSimpleName().equals("InstanceID")) {
					registerAsync(SdkConstants.PushType.GCM, forceRegister);
				}
			} catch (Exception ignore) {
			}
		}
		if (type == SdkConstants.PushType.All || type == SdkConstants.PushType.FCM) {
			try {
				Class<?> classObj = Class.forName("com.google.firebase.iid.FirebaseInstanceId");
				if (classObj.getSimpleName().equals("FirebaseInstanceId")) {
					registerAsync(SdkConstants.PushType.FCM, forceRegister);
				}
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Writes the static flag, which all callers share.
	 */
	public void setEnabled(boolean _enabled) {
		enabled = _enabled;
	}

}
