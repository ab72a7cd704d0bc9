/*
 * Evaluates stored campaign records against the current device context and a trigger name, then
 * fetches any images and shows each matching campaign as a push notification, an in-app fullscreen
 * or banner, a rating dialog or a survey. runForAction starts a CampaignTask, whose background
 * step calls evaluateRules; that method loads the per-day history and the campaign tables, filters
 * rules by limits, context, cooldown, foreground state and triggers, and passes each match to
 * processCampaign. processCampaign downloads the images, updates the record and the history JSON,
 * tracks events and opens the UI. The static running flag allows one run at a time.
 * SessionTracker's static counters and sessionIdCache carry what was shown in this session across
 * runs.
 */
package velverix.ruleengine.campaign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextData;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.EventTracker;
import velverix.analytics.handler.SessionTracker;
import velverix.context.counthandler.TimeTickReceiver;
import velverix.context.data.AppDatabase;
import velverix.context.data.AppDatabase.CampaignTable;
import velverix.context.data.AppUsageRecord;
import velverix.context.data.CampaignRule;
import velverix.context.ui.PushNotifier;
import velverix.context.ui.UIEeventsHandler;
import velverix.context.util.AppInfoUtils;
import velverix.context.storage.DataCache;
import velverix.constants.SdkConstants.CampaignConstants.CampaignEventType;
import velverix.constants.SdkConstants.ProfileConstants.ProfileField;
import velverix.http.HttpRequestHandler;

/**
 * CampaignEngine controls the logic for in-app/in-context campaign
 *
 */
public class CampaignEngine{

	/**
	 * Base prefix for image paths that do not start with "http". Each use drops its last character
	 * before appending the path, so "/a.png" becomes the base without its trailing slash followed
	 * by "/a.png".
	 */
	private static final String IMGHUBSERVER = "https://img.campaign-host.example/";

    /**
     * Used for database, cache, HTTP and UI calls. Task work runs in the background, so it must
     * stay valid after the caller returns.
     */
    private Context context = null;
	/**
	 * Static, so it is shared by every instance; setEnabled writes it.
	 */
	public static boolean enabled=false;
	/**
	 * Static guard shared by all instances. runForAction sets it and onTaskFinished clears it, so
	 * only one CampaignTask evaluates rules at a time.
	 */
	private static boolean running=false;


	/**
	 * CampaignEngine evaluates the stored campaign rules and shows the matching campaigns
	 * @param ctx Context of the application
	 */
    public CampaignEngine(Context ctx){
		// Kept as given; every later step uses it.
		this.context = ctx;
    }

	// starts the campaign engine
	public void start(){
		// Session tracking is registered before the first run, because the blocking and cooldown
		// checks read SessionTracker state.
		SessionTracker.register(context);
		startWhenReady();
	}
	
	public void stop(){

	}


	/**
	 * Returns true only when the cached session id is non-empty and equals ruleId, ignoring case.
	 * processCampaign stores the id of each push it shows in that cache. A null or empty cache, or
	 * any exception, gives false.
	 */
	private boolean isLastRule(String ruleId)
	{
        boolean ret=false;
        try
        {
            if(SessionTracker.sessionIdCache != null && SessionTracker.sessionIdCache.length()>0)
            {
                if(SessionTracker.sessionIdCache.equalsIgnoreCase(ruleId))
                {
                    ret = true;
                }
            }
        }
        catch(Exception e1)
        {
            ret=false;
        }
        return ret;
	}


	/**
	 * Builds an intent with an empty RuleId and RuleAction and Forced set to "true", then runs it
	 * through RuleExecutionTask. This path ignores the running guard, and any exception is
	 * swallowed.
	 */
	private void runForcedRule()
	{
		
		try
		{
			Intent campaignIntent = new Intent();
			campaignIntent.putExtra("RuleId", "");
	        campaignIntent.putExtra("RuleAction", "");
	        campaignIntent.putExtra("Forced", "true");

	        RuleExecutionTask ruleTask = new RuleExecutionTask(campaignIntent, context);
	        // From API 11 the default execute() is serial. The thread pool lets this task run
	        // beside other AsyncTasks instead of waiting behind them.
	        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
	        	ruleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	        else
	        	ruleTask.execute(new Void[0]);
		}
		catch(Exception e)
		{	
		}
	}

	// a campaign is blocked while one is visible, the app is in background or a screen campaign was already shown
	private boolean isCampaignBlocked()
	{
		// sessionScreenCount grows with each non-push campaign shown, so one shown screen campaign
		// blocks the others for the rest of the session. An exception while reading the flags
		// counts as not blocked.
		try
		{
			if(UIEeventsHandler.isCmpgVisible || !SessionTracker.appInForeground || SessionTracker.sessionScreenCount > 0)
			{
				return true;
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}

	/**
	 * Read again before every show decision, because image downloads can take long enough for the
	 * app to leave the foreground.
	 */
	private boolean isForeground()
	{
		return SessionTracker.appInForeground;
	}

	// never reports a pending rule
	private boolean hasPendingRule()
	{
		// Since the result is false, the push hold-back logic in evaluateRules runs for every
		// triggered push rule.
		try
		{
			if(SessionTracker.sessionIdCache != null)
			{
				SessionTracker.sessionIdCache.length();
			}
		}
		catch(Exception e)
		{
		}
		return false;
	}

	/**
	 * Runs the campaign rules for the given trigger. Ignored while a previous run is still in progress.
	 * @param triggerName The provided trigger or event to run on
	 */
	public void runForAction(String triggerName)
	{
		try
		{	
			
			// A second call made while a task is still running is dropped. Its trigger is not
			// queued for later.
			if(running)
				return;

			// Set before the task starts, so calls that arrive during the background run return
			// early. It is cleared only when onPostExecute reaches onTaskFinished.
			running=true;
			CampaignTask campaignTask = new CampaignTask(triggerName);
	        		       
	        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
	        	campaignTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        else
	        	campaignTask.execute();
			
		}
		catch(Exception e)
		{	
		}
		
	}

	/**
	 * Writes the static flag, so the change applies to every instance.
	 */
	public void setEnabled(boolean state)
	{
		enabled = state;
	}
	
	
	/**
	 * Runs the forced rule at once when a device id is available. Otherwise it waits 2000 ms and
	 * tries once on a Timer thread, without checking the id again. Exceptions are swallowed.
	 */
	public void startWhenReady()
	{		
		try
		{

			String devid = Api.getDeviceId(context);
			if(devid != null && devid.length()>0)
			{
					runForcedRule();
			}
			else
			{
				Timer timer = new Timer(); 
				TimerTask task = new TimerTask(){ 

					@Override
					public void run() {
						runForcedRule();
						// Cancelling after the single run ends the Timer's background thread;
						// without it that thread would stay alive.
						timer.cancel();
					}
					
				};
				timer.schedule(task, 2*1000);
			}
			
		}
		catch(Exception e)
		{	
		}	
	}


	/**
	 * Runs evaluateRules for one trigger off the main thread, then clears the running flag in
	 * onPostExecute on the UI thread.
	 */
	class CampaignTask extends AsyncTask<Void,Void,Void>{
	@Override
	protected void onPreExecute() {}

	@Override
	protected Void doInBackground(Void... params) {
			// The return value is unused; the work happens through side effects on the database,
			// the history and the UI.
			runInBackground(params);
			return null;
	}

		@Override
		protected void onPostExecute(Void params) {
			// Runs on the UI thread after the background work, which lets the next runForAction
			// through.
			onTaskFinished(params);
		}
	
	/**
	 * Trigger name passed to evaluateRules, which compares it to the profile field names.
	 */
	private String triggerType="";

	public CampaignTask(String triggerAction)
	{
		triggerType=triggerAction;
	}
    	
	/**
	 * Minimum gap in milliseconds between two displays of a push rule. For the last shown rule,
	 * the rule's own diff time is used unless it is -1; then the cached "pushGlobalDiffTime" is
	 * used, and if that is also -1, 300000 ms (five minutes). For any other rule, -1 means no
	 * cooldown (0). Example: last rule with rtime -1 and global -1 gives 300000. Any exception
	 * gives 0.
	 */
	private long getCooldownMillis(CampaignRule rule, AppUsageRecord arec)
	{
		long ret = 0;
		
		try
		{
			boolean isLast = isLastRule(rule.getId());
			long diffTime = DataCache.getLong("pushGlobalDiffTime", context);
			long rtime = rule.getDiffTime();
			long defDiffTime =  5 * 60 * 1000;
			if(isLast == true) // the last shown rule falls back to the global diff time
			{
				if(rtime == -1)
				{
					if(diffTime != -1)
						ret = diffTime;
					else
						ret = defDiffTime;
				}
				else
				{
					ret = rtime;
				}
			}
			else
			{
				ret = rtime;
				if(rtime == -1)
				{
					ret = 0;
				}
			}
		}
		catch(Exception exc)
		{
			ret = 0;
		}
		
		return ret;
	}
	
	
	/**
	 * Checks the rule again and gets the assets for its type. Only when they are ready does it
	 * count the display, persist the record, track events and show the UI. It returns the history,
	 * possibly with today's count raised. If nothing is shown, or the app leaves the foreground
	 * partway, it returns the history it received. All exceptions are swallowed.
	 */
	private JSONObject processCampaign(CampaignRule rule, AppUsageRecord arec, ContextData contextData, JSONObject jhistory)
	{
		JSONObject history=jhistory;
		
		try
		{
			int execCount=arec.getExecCount(); 		
			// Checks limits against the history built so far in this run, so campaigns already
			// shown count toward the current decision.
			if(rule.isWithinLimits(rule.getType(), context,execCount,history) && rule.matchesContext(contextData))
			{			
				String type=rule.getType();
				
				boolean msgImageReady=false;
				boolean msgOptImageReady=false;
				boolean msgReady=false;
				Bitmap img=null;
				Bitmap imgopt=null;
				byte[] imgGIF = null;
				// The record's JSON; each type reads its image keys from the "data" object inside
				// it.
				String values=arec.getValues();
							
				// Push uses the "ni" icon and the optional "eni" image. A missing or empty key
				// counts as ready with a null bitmap. There is no foreground check, so a push can
				// be shown while the app is in the background.
				if(type.equalsIgnoreCase("PUSH"))
				{
                    JSONObject data=null;
                    try
                    {
                        JSONObject jrule = new JSONObject(values);
                        data = jrule.getJSONObject("data");
                    }
                    catch(Exception e)
                    {

                    }

                    String url = "";
                    try
                    {
                        if(data!=null)
                            url=data.getString("ni");  //n-icon
                    }
                    catch(Exception ge1)
                    {
                    }

                    // Ready only when the stream decodes to a bitmap and the response code is 200.
                    // The second check clears the flag on any other code, and an exception leaves
                    // it false, so the push is not shown.
                    if(url!=null && url.length()>0) {

                        if(url.startsWith("http")==false) {
                            url =  IMGHUBSERVER.subSequence(0, IMGHUBSERVER.length() - 1) + url;

                        }

                        InputStream inputStream=null;
                        try
                        {
                            HttpRequestHandler requestHandler=new HttpRequestHandler(context);
                            inputStream = requestHandler.openStream(url);
                            if (inputStream != null)
                            {
                                img=BitmapFactory.decodeStream(inputStream,null,null);
                                if(img!=null) {
                                    if(requestHandler.getResponseCode()==200)
                                        msgImageReady=true;
                                }
                            }

                            if(requestHandler.getResponseCode()!=200)
                                msgImageReady=false;
                        }
                        catch(Exception ex1)
                        {
                        }
                        finally
                        {
                            if (inputStream != null)
                            {
                                try
                                {
                                    inputStream.close();
                                }
                                catch (IOException e)
                                {

                                }
                                catch (Exception e)
                                {

                                }
                            }
                        }
                    }
                    else
                    {
                        // No icon URL means there is nothing to fetch, so the icon part counts as
                        // ready and img stays null.
                        msgImageReady=true;
                    }

                    //optional background image
                    InputStream optStream=null;
                    String optUrl="";
                    try
                    {
                        if(data!=null)
                            optUrl=data.getString("eni");
                    }
                    catch(Exception e2eni)
                    {
                        //no image received
                    }

                    if(optUrl!=null && optUrl.length()>0) {

                        if(optUrl.startsWith("http")==false) {
                            optUrl = IMGHUBSERVER.subSequence(0, IMGHUBSERVER.length() - 1) + optUrl;
                        }

                        try
                        {
                            HttpRequestHandler requestHandler=new HttpRequestHandler(context);
                            optStream = requestHandler.openStream(optUrl);
                            if (optStream != null)
                            {
                                imgopt=BitmapFactory.decodeStream(optStream,null,null);

                                if(imgopt!=null) {
                                    if (requestHandler.getResponseCode() == 200)
                                        msgOptImageReady = true;

                                }

                            }

                            if(requestHandler.getResponseCode()!=200)
                                msgOptImageReady=false;
                        }
                        catch(Exception ex1)
                        {
                        }
                        finally
                        {
                            if (optStream != null)
                            {
                                try
                                {
                                    optStream.close();
                                }
                                catch (IOException e)
                                {

                                }
                                catch (Exception e)
                                {

                                }
                            }
                        }
                    }
                    else
                    {
                        msgOptImageReady=true;
                    }

                    // Both images must be ready, or be absent; one failed download stops the whole
                    // push.
                    if(msgImageReady ==true && msgOptImageReady==true)
                    {
                        msgReady=true;
                    }

				}
				else if(type.equalsIgnoreCase("IN-APP"))
				{
					// In-app campaigns branch on "mode". If "data" failed to parse, reading mode
					// throws, mode becomes "", no branch matches and nothing is shown.
					JSONObject data=null;
					try
					{
						JSONObject jrule = new JSONObject(values);
						data = jrule.getJSONObject("data"); 
					}
					catch(Exception e)
					{
						
					}
					
					String mode = "";
					try 
					{
						mode = data.getString("mode");
					} 
					catch (Exception e1)
					{
						mode="";
					}
					
								
					// Fullscreen uses the "ni" image. GIF URLs are fetched as raw bytes so the
					// animation survives; other URLs are decoded into a bitmap.
					if(mode.equalsIgnoreCase("Fullscreen"))
					{
						try
						{
							String url = "";
							try
							{
								if(data!=null)
									url=data.getString("ni");  //n-icon
							}
							catch(Exception ge1)
							{
							}
							
							if(url!=null && url.length()>0) {
								
								if(url.startsWith("http")==false) {
									url =  IMGHUBSERVER.subSequence(0, IMGHUBSERVER.length() - 1) + url;

								}
								
								InputStream inputStream=null;
								try
								{
									// The match is case-sensitive and can fall anywhere in the
									// URL, including its query.
									if(url.contains(".gif"))
									{
										// This path opens the URL directly instead of using
										// HttpRequestHandler, so no response code is checked.
										URL pStream = new URL(url);
										inputStream = pStream.openStream();

										ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
									    // Copies the stream in 65535-byte chunks until read
									    // returns -1. A download that completes without an
									    // exception marks the image ready.
									    int bufferSize = 65535;
									    byte[] buffer = new byte[bufferSize];
									    int len = 0;
									    while ((len = inputStream.read(buffer)) != -1) {
									        byteBuffer.write(buffer, 0, len);
									    }
									    byteBuffer.flush();
									    imgGIF = byteBuffer.toByteArray();

										if(imgGIF != null)
											msgImageReady = true;
									    
									}
									else
									{									
										HttpRequestHandler requestHandler=new HttpRequestHandler(context);
										inputStream = requestHandler.openStream(url);
										if (inputStream != null)
										{					
											img=BitmapFactory.decodeStream(inputStream,null,null);	
											if(img!=null) {
												if(requestHandler.getResponseCode()==200)
													msgImageReady=true;
												    
											}
										}
										
										if(requestHandler.getResponseCode()!=200)
											msgImageReady=false;
									}
								} 
								catch(Exception ex1)
								{
								}
								finally
								{
									if (inputStream != null)
									{
										try
										{
											inputStream.close();	
										} 
										catch (IOException e)
										{

										}
										catch (Exception e)
										{

										}
									}
								}
							}
							else
							{
								msgImageReady=true;
							}
														
						}
						catch(Exception e2)
						{

						}				
						
						// Checked after the download, because the app may have gone to the
						// background during it. In that case the method returns before any count
						// or record is changed.
						if(isForeground()==false)
							return history;

						if(msgImageReady ==true)
						{								
							msgReady=true;							
						}
						
					}
					else if(mode.equalsIgnoreCase("Mini") || mode.equalsIgnoreCase("Header") || mode.equalsIgnoreCase("Footer") )
					{

						// Mini, Header and Footer banners use the "ii" image key. The same
						// readiness rules apply as for the fullscreen bitmap path.
						try
						{
							
							String iurl = "";
							try {
								if(data!=null)
									iurl=data.getString("ii");
							}
							catch (Exception e2onoti) {

							}

							if(iurl!=null && iurl.length()>0) {
								
								if(iurl.startsWith("http")==false) {
									iurl = IMGHUBSERVER.subSequence(0, IMGHUBSERVER.length() - 1) + iurl;
								}
								
								InputStream inputStream=null;
								try
								{
									HttpRequestHandler requestHandler=new HttpRequestHandler(context);
									inputStream = requestHandler.openStream(iurl);
									if (inputStream != null)
									{
										img=BitmapFactory.decodeStream(inputStream,null,null);

										if(img!=null) {
											if(requestHandler.getResponseCode()==200)
												msgImageReady=true;
										
										}
									}							

									if(requestHandler.getResponseCode()!=200)
										msgImageReady=false;
								} 
								catch(Exception ex1)
								{
								}
								finally
								{
									if (inputStream != null)
									{
										try
										{
											inputStream.close();	
										} 
										catch (IOException e)
										{

										}
										catch (Exception e)
										{

										}
									}
								}
							}
							else
							{
								msgImageReady=true;
							}

						}
						catch(Exception e2)
						{
						}				
							
						// Same late foreground check as for fullscreen: a banner is never counted
						// or shown from the background.
						if(isForeground()==false)
							return history;
								
						//list/text may be null
						if(msgImageReady)
						{
							msgReady=true;								
						}
						
					}
				}
				else if (type.equalsIgnoreCase("RATING"))
				{
					
					// Rating uses "di" as the main image and "ai" as the optional one. Unlike the
					// other types, failures here print stack traces.
					JSONObject data=null;
					try
					{
						JSONObject jrule = new JSONObject(values);
						data = jrule.getJSONObject("data"); 
					}
					catch(Exception e)							
					{
						e.printStackTrace();
					}


					
					String url = "";
					try
					{
						
						if(data!=null) {
                            url = data.getString("di");
						}
						
					}
					catch(Exception geignore)
					{
						geignore.printStackTrace();
					}
					
					InputStream inputStream=null;
					// An empty or missing "di" counts as ready with no image, so the rating can
					// still be shown.
					if(url!=null && url.length()>0) {
						
						try
						{
							if(url.startsWith("http")==false) {
								url =  IMGHUBSERVER.subSequence(0, IMGHUBSERVER.length() - 1) + url;
							}
								
								
							HttpRequestHandler requestHandler=new HttpRequestHandler(context);
							inputStream = requestHandler.openStream(url);
							
							if (inputStream != null)
							{					
								img=BitmapFactory.decodeStream(inputStream,null,null);
								if(img!=null) {
									if(requestHandler.getResponseCode()==200)
										msgImageReady=true;								
									
								}
							}
							
							if(requestHandler.getResponseCode()!=200)
								msgImageReady=false;
							
						} 
						catch(Exception ex1)
						{
							ex1.printStackTrace();
						}
						finally
						{
							if (inputStream != null)
							{
								try
								{
									inputStream.close();	
								} 
								catch (IOException e)
								{
									e.printStackTrace();

								}
								catch (Exception e)
								{
									e.printStackTrace();

								}
							}
						}
					}
					else
					{
						msgImageReady=true;
					}


					
					String optUrl = "";
					try
					{
						
						if(data!=null) {
							optUrl = data.getString("ai");
						}
						
					}
					catch(Exception geignore)
					{
						geignore.printStackTrace();
					}
					
					InputStream optStream=null;
					if(optUrl!=null && optUrl.length()>0) {
						
						try
						{
							if(optUrl.startsWith("http")==false) {
								optUrl =  IMGHUBSERVER.subSequence(0, IMGHUBSERVER.length() - 1) + optUrl;
							}
						
							
							HttpRequestHandler requestHandler=new HttpRequestHandler(context);
							optStream = requestHandler.openStream(optUrl);
							
							if (optStream != null)
							{					
								imgopt=BitmapFactory.decodeStream(optStream,null,null);
								if(imgopt!=null) {
									if(requestHandler.getResponseCode()==200)
										msgOptImageReady=true;
									
								}
							}
							
							if(requestHandler.getResponseCode()!=200)
								msgOptImageReady=false;
							
						} 
						catch(Exception ex1)
						{
							ex1.printStackTrace();
						}
						finally
						{
							if (optStream != null)
							{
								try
								{
									optStream.close();	
								} 
								catch (IOException e)
								{
									e.printStackTrace();

								}
								catch (Exception e)
								{
									e.printStackTrace();

								}
							}
						}
					}
					else
					{
						msgOptImageReady=true;
					}
										
					
				
					// Checked only after both downloads, so a rating is dropped if the app left
					// the foreground meanwhile.
					if(isForeground()==false)
						return history;
					

					if(msgImageReady ==true && msgOptImageReady==true)
					{								
						msgReady=true;							
					}
								

				}
				else if (type.equalsIgnoreCase("SURVEY"))
				{
					
					// Surveys fetch nothing, so being in the foreground is the only condition.
					if(isForeground()==false)
						return history;
					
					msgReady=true;
				}
				
				
				if(msgReady)
				{
					if(!rule.getType().equalsIgnoreCase("PUSH"))
					{
						// Once raised, this count makes isCampaignBlocked skip the other non-push
						// campaigns for the session.
						SessionTracker.sessionScreenCount++;
					}
					else
					{
						// Push counts are split by foreground state at display time.
						if(isForeground())
							SessionTracker.foregroundPushCount++;
						else
							SessionTracker.backgroundPushCount++;

						// This id becomes the "last rule" that isLastRule matches, which drives
						// the global cooldown and the hold-back in evaluateRules.
						SessionTracker.sessionIdCache = rule.getId();
					}
					
					AppDatabase appDb = AppDatabase.getInstance(context);
					// The last shown time feeds the cooldown check in evaluateRules, and the
					// execution count feeds isWithinLimits on later runs.
					arec.setLastShownTime(System.currentTimeMillis());
					arec.setExecCount(execCount+1);
					
					if(rule.getType().equalsIgnoreCase("PUSH"))
					{
                        if(arec.getPushDelivered() == 0)
                        {
                            arec.setPushDelivered(1);
                        }
					}
					
					boolean received=false;
					// Only the first display of a record sets received, so the received event
					// fires once per record while the viewed event fires on every display.
					if(arec.getReceived()<=0)
					{
						received=true;
                        arec.setReceived(1);
					}
					
					// The record is saved before the UI opens, so a failure in the display calls
					// still leaves the display counted.
					appDb.updateRecord(arec);

					//increment today's campaign count in the history
			         java.util.Calendar dayCalendar = java.util.Calendar.getInstance();
                     // Builds local midnight of the current day. Its epoch milliseconds, as a
                     // string, key today's entry in the history JSON.
                     Date today = new java.util.Date();
                     dayCalendar.setTime(today);
                     dayCalendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
                     dayCalendar.set(java.util.Calendar.MINUTE, 0);
                     dayCalendar.set(java.util.Calendar.SECOND, 0);
                     dayCalendar.set(java.util.Calendar.MILLISECOND, 0);
                     Date dayDate = dayCalendar.getTime();

                     int curCount = 0;

					 // A null history is created here, so the first campaign shown in a run with
					 // no usable history starts a fresh object. The caller saves it at the end of
					 // evaluateRules.
					 if(history == null)
						 history = new JSONObject();

					try {
					// A missing or non-integer entry counts as 0. Example: no entry for today
					// gives 0, which the next step raises to 1.
					curCount = history.getInt(""+dayDate.getTime());
					}
					catch(Exception exx1)
					{
						curCount = 0;
					}

					 curCount++;
			         try {
						 history.put(""+dayDate.getTime(), curCount);
					 }
					 catch(Exception ex44)
					 {
					 }


					// If values cannot be parsed, cdata stays the whole values string and cid
					// stays "".
					String cdata = values;
					String cid = "";
					try
					{
						JSONObject jruleobj = new JSONObject(values);
						cdata = jruleobj.getJSONObject("data").toString();
						cid = jruleobj.getString("_id");
					}
					catch(Exception exid)
					{
						cid = "";
					}
					if(received)
						EventTracker.trackEvent(CampaignEventType.CmpTypeReceived.getEventName(),cid , null, context);
					
					EventTracker.trackEvent(CampaignEventType.CmpTypeViewed.getEventName(),cid, null, context);

					
					// The display calls dispatch on the type. The in-app mode is read again from
					// cdata.
					if(type.equalsIgnoreCase("PUSH"))
					{
						PushNotifier pushNotifier = new PushNotifier();
						pushNotifier.showNotification(context, cid, cdata, img, imgopt);
					}
					else if(type.equalsIgnoreCase("IN-APP"))
					{
						
						String mode = "";
						try
						{
							JSONObject jdata = new JSONObject(cdata);
							mode = jdata.getString("mode");
						}
						catch(Exception emode)
						{
							
						}
						
						
						if(mode.equalsIgnoreCase("Fullscreen"))
						{
							// imgopt is never loaded on the in-app path, so it is null here;
							// imgGIF is non-null only for GIF URLs.
							AppInfoUtils.showFullscreen(context,cid, cdata ,img,imgopt,imgGIF);				

						}
						else if(mode.equalsIgnoreCase("Mini") || mode.equalsIgnoreCase("Header") || mode.equalsIgnoreCase("Footer"))
						{
							AppInfoUtils.showBanner(context, mode, cid, cdata ,img,imgopt);				

						}
						
					}
					else if (type.equalsIgnoreCase("RATING"))
					{
						AppInfoUtils.showRating(context, cid, cdata, img, imgopt);

					}
					else if (type.equalsIgnoreCase("SURVEY"))
					{					
						AppInfoUtils.showSurvey(context, cid, cdata);

					}

				}
			
				
			}
			
		}
		catch(Exception triggerException)
		{
		}
		
		return history;
	}
	
	/**
	 * Exceptions from the evaluation are swallowed, so the task always reaches onPostExecute and
	 * clears running.
	 */
	private void runInBackground(Void... params)
	{	
		
		try
		{
			evaluateRules(triggerType);	
		}
		catch(Exception ex)
		{
		}
	
	}

	/**
	 * Runs one full evaluation pass. The at-risk and funnel records go straight to
	 * processCampaign. In-app records first get their context refreshed, then are filtered by
	 * cooldown or blocking and by the trigger flags. Finally any held-back push is shown and the
	 * updated history is saved. Exceptions are swallowed.
	 */
	public void evaluateRules(String triggerType)
	{
		try
		{
			ContextData contextData = (new ContextSdk(context)).getCurrentContext();		


			String locationTrigger = ProfileField.LOCATION.toString();
			String timeTrigger = ProfileField.TIME.toString();
			String interestTrigger = ProfileField.INTEREST.toString();
			String eventsTrigger = ProfileField.EVENTS.toString();
			String variablesTrigger = ProfileField.VARIABLES.toString();
			// If triggerType matches none of the fields, all four flags stay false, so no in-app
			// campaign is triggered in this run. Only EVENTS and TIME turn on time triggers.
			boolean trgLoc=false,trgTime=false,trgEvent=false,trgInterest=false;
			// LOCATION, INTEREST and VARIABLES set the same three flags; they differ from TIME and
			// EVENTS only in the time check.
			if(locationTrigger.equals(triggerType))
			{
				trgLoc=true;
				trgTime=false;
				trgEvent=true;
				trgInterest=true;
			}
			else if(timeTrigger.equals(triggerType))
			{
				trgLoc=true;
				trgTime=true;
				trgEvent=true;
				trgInterest=true;
			}
			else if(interestTrigger.equals(triggerType))
			{
				trgLoc=true;
				trgTime=false;
				trgEvent=true;
				trgInterest=true;
			}
			else if(eventsTrigger.equals(triggerType))
			{
				trgLoc=true;
				trgTime=true;
				trgEvent=true;
				trgInterest=true;
			}
			else if(variablesTrigger.equals(triggerType))
			{
				trgLoc=true;
				trgTime=false;
				trgEvent=true;
				trgInterest=true;
			}
			
			// Stays null when no history exists or it cannot be parsed. processCampaign then
			// creates a new object, which replaces the stored history when it is saved.
			JSONObject jhistory=null;

			AppDatabase appDb = AppDatabase.getInstance(context);

			// Only the first history record is used. If none exists, an empty one is inserted so
			// the save step at the end has a record to update.
			List<AppUsageRecord> historyRecords = appDb.getRecords(CampaignTable.ECampaignHistoryTbl, 0, "");	

			if(historyRecords != null && historyRecords.size() >0)
			{
				String jvals = historyRecords.get(0).getValues();						
				if(jvals!=null && jvals.length()>0)
				{
					try
					{
					jhistory = new JSONObject(jvals);
					}
					catch(Exception ehist)
					{
						jhistory=null;
					}
				}
			}
			else
			{
				AppUsageRecord newhist = new AppUsageRecord();
				newhist.setName(CampaignTable.ECampaignHistoryTbl.toString());
				newhist.setValues("");
				appDb.insertRecord(newhist);
											
			}
			
			// The push table is used only for its size in the hold-back check.
			List<AppUsageRecord> pushCampaigns = appDb.getRecords(CampaignTable.EAppPushCmpTbl, 0, "");			
			List<AppUsageRecord> atriskCampaigns = appDb.getRecords(CampaignTable.EAppAtRiskCmpTbl, 0, "");
			List<AppUsageRecord> funnelCampaigns = appDb.getRecords(CampaignTable.EAppFunnelCmpTbl, 0, "");
			List<AppUsageRecord> inappCampaigns = appDb.getInAppCampaigns();


			// At-risk records are processed before funnel records, and each call gets the history
			// returned by the previous one. These records skip the cooldown, blocking and trigger
			// checks applied to in-app records.
			if(atriskCampaigns!=null)
			{
				if(atriskCampaigns.size() >0)					
				{									
					for (AppUsageRecord rec:atriskCampaigns)
					{
						CampaignRule unpackagedRule=new CampaignRule(rec.getValues());		
						jhistory = processCampaign(unpackagedRule, rec, contextData, jhistory);
						
					}	
				}
			}
			
			if(funnelCampaigns!=null)
			{
				if(funnelCampaigns.size() >0)
				{	
					for (AppUsageRecord rec:funnelCampaigns)								
					{
						CampaignRule unpackagedRule=new CampaignRule(rec.getValues());
						jhistory = processCampaign(unpackagedRule, rec, contextData, jhistory);
					}

				}
			}
			
			//update campaign with latest context variables
			for (AppUsageRecord rec:inappCampaigns)								
			{
				// The first pass saves each in-app rule's JSON with the current context. The
				// second pass reads those updated values back.
				CampaignRule unpackagedRule=new CampaignRule(rec.getValues());
				unpackagedRule.updateContext(contextData);
				rec.setValues(unpackagedRule.toJson().toString());
				appDb.updateRecord(rec);
			}
			
			
			AppUsageRecord latestPushRecord=null;
			boolean latestRuleShown = false;
			for (AppUsageRecord rec:inappCampaigns)
			{
				boolean withinLimits = false;

				CampaignRule unpackagedRule=new CampaignRule(rec.getValues());
				
				// The limits check sees history counts that include campaigns shown earlier in
				// this run.
				withinLimits = unpackagedRule.isWithinLimits(unpackagedRule.getType(), context,rec.getExecCount(),jhistory);
	
				boolean contextMatches = false;

				contextMatches = unpackagedRule.matchesContext(contextData);

				if(withinLimits && contextMatches)
				{

					if(unpackagedRule.getType().equalsIgnoreCase("PUSH"))
					{
						//if rule in cooldown of diff time, continue;

						
						long onetimediff = getCooldownMillis(unpackagedRule, rec);
						long lastshown = rec.getLastShownTime();
						long curtime = System.currentTimeMillis();
						boolean canshow = false;

						// Example: a rule last shown 240000 ms ago with a 300000 ms cooldown is
						// skipped. One that was never shown (0) passes.
						if(lastshown<=0)
							canshow = true;
						else if((curtime - lastshown) >= onetimediff)
							canshow = true;
						else if((curtime-lastshown)<onetimediff)
							canshow = false;

						if(canshow == false)
							continue; ///campaign not to be shown
					}
					else
					{
						// Non-push campaigns need the app in the foreground and no visible or
						// already shown screen campaign.
						boolean foreground = isForeground();
						boolean cmpblocked = isCampaignBlocked();
						if(foreground==false || cmpblocked)
							continue;
					}
					
					unpackagedRule.bindRecord(rec.getName());
					unpackagedRule.bindRecord(rec.getRowId());
						
					boolean isInteresttrgval =false;
					boolean isEventtrgval = false;
					boolean isTimetrgval = false;
					boolean isLocationtrgval = false;
						
						
					// Only checks enabled by the trigger flags run. A rule fires if any of them
					// returns true and the rule has not expired.
					if(trgInterest)
						isInteresttrgval = unpackagedRule.isInterestTriggered();

					if(trgTime)
						isTimetrgval = unpackagedRule.isTimeTriggered();

					if(trgLoc)
						isLocationtrgval = unpackagedRule.isLocationTriggered();

					if(trgEvent)
						isEventtrgval = unpackagedRule.isEventTriggered();
					
						
					boolean istriggered=(isEventtrgval||isLocationtrgval||isInteresttrgval||isTimetrgval);
					if(istriggered && unpackagedRule.isExpired()==false)
					{

						// When the last shown push matches and more than one push campaign is
						// stored, it is stashed in latestPushRecord instead of shown. A later push
						// that does get shown clears the stash in the reset below. If no such push
						// follows, the stash is shown after the loop.
						if(unpackagedRule.getType().equalsIgnoreCase("PUSH") && !hasPendingRule())
						{
                            // the last shown rule is held back while other push campaigns exist
                            if (isLastRule(unpackagedRule.getId()) && pushCampaigns.size() > 1 && latestPushRecord==null)
                            {
                                latestPushRecord = rec;
                                latestRuleShown = true;
                                continue;

                            }
                            else if (latestPushRecord == null && latestRuleShown == false)
                            {
                                // Set only for this pass; it is cleared again right after
                                // processCampaign, so this push is shown at once.
                                latestPushRecord = rec;
                            }
                            else if (isLastRule(unpackagedRule.getId()) && latestPushRecord != null)
                            {
                                latestRuleShown = true;
                                continue;
                            }
                            else if (latestPushRecord != null && latestRuleShown == false)
                            {
                                //means we are already waiting
                                continue;
                            }
						}

						jhistory=processCampaign(unpackagedRule, rec, contextData,jhistory);

						// The reset drops any stashed last rule once another push has been shown.
						if(unpackagedRule.getType().equalsIgnoreCase("PUSH"))
							latestPushRecord = null;
						
					}
						
				}
										
			}
			
			// The held-back last rule is shown once here, after every other in-app rule has had
			// its turn.
			if(latestPushRecord != null)
			{
				 CampaignRule unpackagedRule=new CampaignRule(latestPushRecord.getValues());
                 jhistory = processCampaign(unpackagedRule, latestPushRecord, contextData, jhistory);
			}

			    //store the campaign history
			    historyRecords = appDb.getRecords(CampaignTable.ECampaignHistoryTbl, 0, "");                
                if(historyRecords != null && historyRecords.size() >0)
                {
					 AppUsageRecord hr = historyRecords.get(0);
					if(hr != null && jhistory != null)
					{
						hr.setValues(jhistory.toString());
					}
		            appDb.updateRecord(hr);
				}

				TimeTickReceiver.setupTimeTickReceiver(context, false);
			
		}
		catch(Exception error)
		{	
		}                           
    }
    
   	
   	/**
   	 * Called on the UI thread through onPostExecute, after the background work has ended.
   	 */
   	protected void onTaskFinished(Void params)
   	{
   		running=false;
   	}
}	
}
