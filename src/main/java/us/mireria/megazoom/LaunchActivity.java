/*
 * Builds the launcher screen: three buttons (zoom, about, share), a row of images for listed apps
 * that are not installed, and a loop that periodically animates one of those images. Many user
 * actions, and several failures, end in showInterstitialAd, which tries the Appnext interstitial
 * first and then the AdMob one; an AdMob load failure shows a StartApp ad instead. On the first
 * launch and every third launch after it, ConfigFetchTask downloads a short text config on a
 * background thread. If that config names a package that is not installed, IconDownloadTask
 * fetches an image and shows it in a HouseAdDialog; on other launches a StartApp splash is shown.
 */
package us.mireria.megazoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LaunchActivity extends Activity {

	/**
	 * Parallel to appIcons: index i here pairs with index i there, so both arrays must keep the
	 * same length and order because onCreate reads them by one shared index.
	 */
	public static String[] appPackages = {"us.clap.phone.finder.smokers", "us.mireria.spideronphone", "us.virtual.beer.alcohol.free.smokers", "us.mireria.fakecall","us.clothes.body.scanner.naked.smokers","us.universalapps.smoke.virtual.cigarette", "us.universalapps.virtua.lighter.cigarette"};
	public static int[] appIcons = {R.drawable.clapphone, R.drawable.spider, R.drawable.beer, R.drawable.fakecall,R.drawable.bodyscan,R.drawable.cigarette, R.drawable.lighter};
	private LinearLayout houseAppsLayout;
	private Animation showAnimation;
	private Animation bounceAnimation;
	private Animation upDownAnimation;
	private SharedPreferences prefs;
	private Interstitial interstitialAd;
	private InterstitialAd adMobInterstitial;
	private ImageView zoomButton;
	private ImageView aboutButton;
	private ImageView shareButton;
    /**
     * Starts true so that the first onResume after onCreate does not start a second loop; onPause
     * clears it and every loop checks it before each sleep.
     */
    private boolean running = true;
    /**
     * Flips after each posted tick, so ticks alternate bounce and up-down no matter which view is
     * picked.
     */
    private boolean useFirstAnimation = true;
    /**
     * Filled only in onCreate, which always adds at least one view (the icons of missing apps or
     * the single fallback image), so the random pick always has a positive bound.
     */
    private List<ImageView> animatedViews = new ArrayList<>();
    /**
     * Created on the main thread, so runnables that the loops post here run on the UI thread,
     * where startAnimation may be called.
     */
    private Handler handler = new Handler();

    /**
     * Milliseconds each loop sleeps before posting a tick, so one view animates about every five
     * seconds.
     */
    private int animationDelay = 5000;
    /**
     * The current animation loop. A loop that is no longer this thread ends after its sleep, so a
     * quick pause and resume leaves only the new loop running.
     */
    private static Thread animationThread;

    private Context context = this;
    
    private StartAppAd startAppAd = new StartAppAd(this);
    
    private Activity activity = this;
	
	/**
	 * Returns true when PackageManager has info for the package; NameNotFoundException means the
	 * package is absent, and that app then gets an icon in the row.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
	      PackageManager pm = context.getPackageManager();
	      try {
	          pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	          return true;
	      } catch (PackageManager.NameNotFoundException e) {
	          return false;
	      }
	}
	 
	@Override
    protected void onPause() {
    	// A loop that is asleep when this runs still posts one more tick after waking, because it
    	// posts before it checks the flag again.
    	running = false;
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	
    	// Only a resume that follows onPause restarts the loop; on the first resume the loop from
    	// onCreate is already running.
    	if (!running) {
	    	running = true;
	
	    	animationThread = null;
	    	
			if(bounceAnimation != null) {
				if (animatedViews != null){
	
				    // start a seperate thread to call the animator at specified intervals
				    // A handler is necessary to be able to post an update of the UI from a seperate thread
					
			    	animationThread = new Thread(new Runnable()
			        {
			            public void run() 
			            {
			                while(running && animationThread == Thread.currentThread())
			                {
			                    try
			                    {
			                        Thread.sleep(animationDelay);
			                        handler.post(new Runnable()
			                        {
			                            public void run() 
			                            {
			                                // Example: with 4 icons in the row, pick is 0 to 3,
			                                // and each tick makes a new Random.
			                                int pick = new Random().nextInt(animatedViews.size());
			                                if(useFirstAnimation)
			                                	animatedViews.get(pick).startAnimation(bounceAnimation);
			                                else
			                                	animatedViews.get(pick).startAnimation(upDownAnimation);
			                                
			                                useFirstAnimation = !useFirstAnimation;

			                            }
			                        });
			                    }
			                    catch (Exception e) 
			                    {
			                    }
			                }
			            }
			        });
			    	animationThread.start();
				}
			}	
    	}
    	    	
	    super.onResume();
    }
	
	  /**
	   * Below API 14 onCreate never creates interstitialAd, so only the AdMob branch may run
	   * there. On API 14 and up a loaded Appnext ad is shown and reloaded; otherwise AdMob is
	   * shown if it is ready, and both are requested again so a later call has one ready.
	   */
	  private void showInterstitialAd() {
			 
		  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			  if (interstitialAd.isAdLoaded()) {
		          interstitialAd.showAd();
		          interstitialAd.loadAd();
		        } else {		        			
		  			//show ready admob interstitial
		  	       if (adMobInterstitial.isLoaded()){
		  	    	   adMobInterstitial.show();
		  	       } 
		  	       
		  	     // Requests a fresh AdMob ad whether or not one was just shown, so the next call
		  	     // can use it.
		  	     AdRequest adRequest = new AdRequest.Builder().build();
		  	     adMobInterstitial.loadAd(adRequest);  
		  	    
		  	      interstitialAd.loadAd();
		        }
		        } else {

		  	       if (adMobInterstitial.isLoaded()){
		  	    	   adMobInterstitial.show();
		  	       } 

		  	     AdRequest adRequest = new AdRequest.Builder().build();
		  	     adMobInterstitial.loadAd(adRequest);		        	
		        }
	  }
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		
		prefs = this.getSharedPreferences(getPackageName(), MODE_PRIVATE);
		
		final int runCount = 3;
		// Counts launches. Its value is read before it is incremented, so the first launch sees 0.
		long runned = prefs.getLong("runned", 0);
		prefs.edit().putLong("runned", runned + 1).apply();

		// Example: launches that see 0, 3 or 6 fetch the config; those that see 1, 2, 4 or 5 show
		// the splash instead.
		if ((runned % runCount) == 0){
			new ConfigFetchTask(this).execute("http://promo.example/ads.html");
		} else
		{
		    StartAppAd.showSplash(this, savedInstanceState,
		            new SplashConfig()
		    .setTheme(SplashConfig.Theme.GLOOMY));
		}
		
		setContentView(R.layout.activity_launch);
		
		adMobInterstitial = new InterstitialAd(this);
		adMobInterstitial.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		adMobInterstitial.loadAd(adRequest);
		adMobInterstitial.setAdListener(new AdListener() { 
		    // fall back to StartApp when the AdMob interstitial fails to load
		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		        startAppAd.showAd();
		        startAppAd.loadAd();
		        super.onAdFailedToLoad(errorCode);
		    }
		});
		
		// The Appnext interstitial exists only on API 14 and up; its error callback falls back to
		// AdMob in the same way showInterstitialAd does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {					
			//initialize intersititial for devices with api 14+
			interstitialAd = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
			interstitialAd.loadAd();
			
			interstitialAd.setOnAdErrorCallback(new OnAdError()
			{
				@Override
				public void adError(String error) {
					//show ready admob interstitial
					if (adMobInterstitial.isLoaded()){
						adMobInterstitial.show();
					}
					
					AdRequest adRequest = new AdRequest.Builder().build();
			    	adMobInterstitial.loadAd(adRequest);
				}
			});
		}
		
		zoomButton = findViewById(R.id.imageView1);
		aboutButton = findViewById(R.id.imageView2);
		shareButton = findViewById(R.id.imageView3);
		
		shareButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// If building or starting the share chooser throws anything, an interstitial is
				// shown instead.
				try {
	            	Intent sendIntent = new Intent(Intent.ACTION_SEND);                     
	                sendIntent.setType("text/plain");
	                // Built from this app's own package name, so the shared link always points to
	                // the running app's store page.
	                String storeLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	                sendIntent.putExtra(Intent.EXTRA_TEXT, storeLink);
	                startActivity(Intent.createChooser(sendIntent, "Share via"));
	            } catch(Exception e) {
	            	showInterstitialAd();
	            }
			}
		});
		
		zoomButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ZoomActivity.class));
			}});
		
		aboutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder adb=new AlertDialog.Builder(context);
				adb.setTitle("ABOUT");
				adb.setMessage("This app allows you to increase camera zoom and take good quality pictures even from a very long distance!");
				adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	showInterstitialAd();
		        }});
				// The dialog cannot be cancelled, so the positive button is the only way to close
				// it, and that button always calls showInterstitialAd.
				adb.setCancelable(false);
				adb.setIcon(android.R.drawable.ic_dialog_alert);
				adb.show();
			}
			
		});
		
		showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_corner);
		bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
		upDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_down);
		
		houseAppsLayout = findViewById(R.id.houseapps); 
		
		// Both lists are filled in array order in one pass, so a missing package and its icon
		// share an index, and position in a click listener maps to both.
		List<String> notInstalledPkgs = new ArrayList<String>();
		List<Integer> notInstIcons = new ArrayList<Integer>();
		
		for (int i = 0; i < appPackages.length; i++) {				
			if (!isPackageInstalled(appPackages[i], getApplicationContext())){
				notInstalledPkgs.add(appPackages[i]);
				notInstIcons.add(appIcons[i]);
			}
		}
		
		// When every listed app is already installed, one image takes the whole row, and tapping
		// it shows an interstitial. The loop runs exactly once.
		if (notInstalledPkgs.size() == 0) {
							
			for (int i = 0; i < 1; i++) {
				
				final ImageView iv = new ImageView(this);
				iv.setImageResource(R.drawable.appdayoff);
					// MATCH_PARENT with weight 1 lets the single image fill the row; the margins
					// are in pixels.
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
					params.setMargins(30, 30, 30, 30);
				iv.setLayoutParams(params);		
				iv.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
					      int action = event.getAction();
					      if (action == MotionEvent.ACTION_DOWN) { 
					    	  iv.setImageResource(R.drawable.appdayon);
					      }
					      else if (action == MotionEvent.ACTION_UP) {
					    	  iv.setImageResource(R.drawable.appdayoff);
					    	  showInterstitialAd();
					      }
					      // Consuming ACTION_DOWN is what makes the view receive the later
					      // ACTION_UP, so the pressed image stays until the finger lifts.
					      return true;	
					}
					});	
				
				animatedViews.add(iv);
				houseAppsLayout.addView(iv);
				houseAppsLayout.startAnimation(showAnimation);
			}
		} else {
		
		for (int i = 0; i < notInstalledPkgs.size(); i++) {		
			// Caps the row at four icons. Example: with six missing packages, only the first four
			// in appPackages order are shown.
			if (i < 4) {
				final int position = i;
				final ImageView iv = new ImageView(this);
				iv.setImageResource(notInstIcons.get(i));
					// Width 0 with weight 1 splits the row equally among the icons shown.
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
					params.setMargins(30, 30, 30, 30);
				iv.setLayoutParams(params);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	                
		                Intent intent;
		                try {
		                	intent = new Intent(Intent.ACTION_VIEW);
		                    intent.setData(Uri.parse("market://details?id=" + notInstalledPkgs.get(position)));
		                    startActivity(intent);
		                } catch (Exception ex){
		                	showInterstitialAd();
		                }
					}});
				
				animatedViews.add(iv);
				houseAppsLayout.addView(iv);
				houseAppsLayout.startAnimation(showAnimation);
			}
		}
		}
		
		// The field is assigned before start() because the loop compares itself to it. Each pass
		// sleeps animationDelay, then posts one animation of a random view to the UI thread.
		animationThread = new Thread(new Runnable()
        {
            public void run() 
            {
                while(running && animationThread == Thread.currentThread())
                {
                    try
                    {
                        // Any exception, an interrupt included, is swallowed, so the loop ends
                        // only through its while check.
                        Thread.sleep(animationDelay);
                        handler.post(new Runnable()
                        {
                            public void run() 
                            {
                                int pick = new Random().nextInt(animatedViews.size());
                                if(useFirstAnimation)
                                	animatedViews.get(pick).startAnimation(bounceAnimation);
                                else
                                	animatedViews.get(pick).startAnimation(upDownAnimation);
                                
                                useFirstAnimation = !useFirstAnimation;

                            }
                        });
                    }
                    catch (Exception e) 
                    {
                    }
                }
            }
        });
		animationThread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu display.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
	
			case R.id.action_settings:
				new HelpDialog().showHelp(this);
				break;
				
			case R.id.action_settings2:
		                Intent intent;
		                try {
		                    intent = new Intent(Intent.ACTION_VIEW);
		                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		                    startActivity(intent);
		                } catch (Exception ex) {
		                	showInterstitialAd();
		                }	                
			break;
			
			default:
				// Items not handled here go to the framework; both handled cases fall through to
				// return true.
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Fetches a short text config off the UI thread. If the config names a package that is not
	 * installed, it starts IconDownloadTask for that package, using the same activity context.
	 */
	private class ConfigFetchTask extends AsyncTask<String, Void, String> {
		
	    private Context context;
	 
	    public ConfigFetchTask(Context context) {
	        this.context = context;
	    }
	 
	    @Override
	    protected String doInBackground(String... urls) {
	        InputStream is = null;     
	        // will contain the raw response as a string
	        String config;
	        try {
	        	// Only the first URL passed to execute is used.
	        	URL url = new URL(urls[0]);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            // Read timeout 10 s and connect timeout 15 s; hitting either throws and yields
	            // null.
	            conn.setReadTimeout(10000 /* milliseconds */);
	            conn.setConnectTimeout(15000 /* milliseconds */);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	            conn.connect();
	            is = conn.getInputStream();
	            // Caps the config at 1000 characters; longer bodies are cut off.
	            int maxBytes = 1000;
	            config = readStream(is, maxBytes);
	            // Makes sure that the InputStream is closed after the app is
	            // finished using it.
	        } catch (Exception e){                
	            // Any failure returns null, which processConfig ignores.
	            return null;
	        } finally {
	            // The finally block closes the stream whether or not reading succeeded; errors
	            // from close are ignored.
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                	         }
	            } 
	        }
	        return config;
	      } 

	    /**
	     * Reads up to maxLength characters, or until the stream ends.
	     */
	    public String readStream(InputStream stream, int maxLength) throws IOException, UnsupportedEncodingException {
		      // Read InputStream using the UTF-8 charset.
		      Reader reader = new InputStreamReader(stream, "UTF-8");        
		      // Create temporary buffer to hold Stream data with specified max length.
		      char[] rawBuffer = new char[maxLength];
		      int count = 0, read;
		      // A read may return fewer chars than asked for, so the loop keeps reading at offset
		      // count. Example: chunks of 600 and then 400 fill the buffer and stop the loop; a
		      // 250-char body ends at -1 and yields 250 chars.
		      while (count < maxLength && (read = reader.read(rawBuffer, count, maxLength - count)) != -1)
		    	  count += read;
		      return new String(rawBuffer, 0, count);
		  }
	 
	    // onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(String result) {
	        // Runs on the UI thread, so processConfig can start a further task.
	        processConfig(result);
	    }
	    
	    protected void processConfig(String config){

	    	if (config != null && config.length() > 0) {
	    		try {
	    			// Example: "id=a.b.c extra" splits into "id=a.b.c" and "extra", and the part
	    			// after the first "=" gives "a.b.c". If the first token has no "=", index 1
	    			// throws, the catch swallows it, and no ad is shown.
	    			String[] items = config.split(" ");
	    			String packageName = items[0].split("=")[1];

	    			// An ad is shown only for a package that is not already installed.
	    			if (!isPackageInstalled(packageName, this.context)){
	    				//download house ad icon									
						new IconDownloadTask(packageName, context).execute("http://promo.example/ads.png");
	    			}										
	    		} catch (Exception ex){

	    		}
	    	}
	    }
	    
	    /**
	     * Same check as the outer method, but it uses the context passed to the task.
	     */
	    private boolean isPackageInstalled(String packagename, Context context) {
		    PackageManager pm = context.getPackageManager();
		    try {
		        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		        return true;
		    } catch (PackageManager.NameNotFoundException e) {
		        return false;
		    }
		}
	}
	
	/**
	 * Downloads the ad image off the UI thread and hands it, with the package name, to
	 * HouseAdDialog.
	 */
	private class IconDownloadTask extends AsyncTask<String, Void, Bitmap> {	  		  	
	    private String packageName;
	    private Context context;
	    
	    public IconDownloadTask(String packageName, Context context){
	    	    this.context = context;
	            this.packageName = packageName;
	    }
	    
	      @Override
	      protected Bitmap doInBackground(String... urls) {
	    	  Bitmap result = null;
	    	    try 
	    	    {    	        
	    	        URL url = new URL(urls[0]);

	    	        HttpURLConnection connection;
	    	        connection = (HttpURLConnection) url.openConnection();
	    	        connection.setDoInput(true); 
	    	        connection.connect(); 
	    	        InputStream input = connection.getInputStream(); 
	    	        // decodeStream returns null when the bytes are not an image, and result also
	    	        // stays null after an IOException.
	    	        result = BitmapFactory.decodeStream(input); 
	    	        input.close();
	    	        connection.disconnect();
	    	    } 
	    	    catch (IOException e)
	    	    {
	    	        e.printStackTrace();
	    	    }
	    	    return result;
	      }
	 
	      @Override
	      protected void onPostExecute(Bitmap result) {
	    	  showIcon(result);
	      }
	      
	      protected void showIcon(Bitmap result){
	    	    if (result != null) {
	    	    	// The context is the activity that started ConfigFetchTask; the dialog is
	    	    	// skipped if that activity is already closing.
	    	    	if (!((Activity) this.context).isFinishing()){
		    	    	HouseAdDialog haDialog = new HouseAdDialog();
		    	    	haDialog.showHouseAd((Activity)this.context, this.packageName, result);
	    	    	}
	    	    }
	      }
	  }
}
