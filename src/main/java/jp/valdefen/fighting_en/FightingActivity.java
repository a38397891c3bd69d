/*
 * Hosts the Unity player in a layout with a splash view, a banner ad, an optional interstitial and
 * in-app billing. onCreate builds everything, and the splash gives way to the Unity view when the
 * banner loads or fails, or after a 5-second timer, whichever comes first. Lifecycle callbacks
 * pause and resume Unity, its sound and a screen wake lock, and onStop saves the ad flag to
 * config. Purchases begin at inappbillingStart, which resets shared retry state and queries
 * inventory; the listener classes then read and write the package-visible billing fields held
 * here.
 */
package jp.valdefen.fighting_en;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.bootstrap.AppInitializer;

import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.Purchase;

public class FightingActivity extends Activity {
	
	public static final int	REQUEST_SHOW_ITEM_LIST = 10;
    private static final String TAG = "FightingActivity";
    public UnityPlayer mUnityPlayer;
    private PowerManager.WakeLock	mWakeLock;
    /**
     * Loaded from config in onCreate, changed by enabledAd and written back to config in onStop.
     */
    private boolean 	enableAdView = true;
    /**
     * Bound to the looper of the thread that constructs the activity; ad visibility tasks posted
     * through enabledAd run there.
     */
    private Handler		handler  	 = new Handler();
    private String		itemId		 = "";
    Config							config;
    /**
     * Static press-start time of the menu key in milliseconds; 0 means no press is being timed,
     * and onKeyUp resets it to 0.
     */
    private static long	 			menuKeyDownTime=0;
    private Timer	splashTimer;
    private int menuID;	
    private static final long LONG_PRESS_TIME = 200;
    
    private static final int MENU_ID_APP_END = 1;
    private static final String ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
	private			 KeyguardManager 		keyGuardMng;
	private 		 BroadcastReceiver		receiver;
//  Enum OptionsMenu ID for EOptionsMenu.
    private static final EnumMap<EOptionsMenu, Integer> OPSIONS_MENU_ID = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
    
    //  Enum OptionsMenu Icon for EOptionsMenu.
    private static final EnumMap<EOptionsMenu, Integer> OPSIONS_MENU_ICON = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
    
    //  Option Menu id to EOptionsMenu Mapping
    private final static HashMap<Integer, EOptionsMenu> OPTIONS_MENU_VALUE = new HashMap<Integer, EOptionsMenu>();
    
    static boolean First = true;
    /**
     * Bound on consume failures counted in consumptionRetry; ConsumeFinishedListener compares
     * against it.
     */
    static int IABV3_API_RETRY_LIMIT = 3;
    
    private enum EOptionsMenu {
		QUIT, 
    };
    
    static {
		// IDs are assigned from 0 in declaration order, so each menu ID also indexes the
		// OptionsMenuLabels array; QUIT gets 0.
		int num = 0;
		OPSIONS_MENU_ID.put(EOptionsMenu.QUIT, num++);
		
		OPSIONS_MENU_ICON.put(EOptionsMenu.QUIT, android.R.drawable.ic_menu_close_clear_cancel);
	
		// Builds the reverse map from menu item ID back to the enum, which onOptionsItemSelected
		// uses.
		for (EOptionsMenu menuItem : EOptionsMenu.values()) {
			OPTIONS_MENU_VALUE.put(OPSIONS_MENU_ID.get(menuItem), menuItem);
		}
    }
    
    
    /**
     * Stores the flag so that onStop saves it to config, then posts the visibility change to the
     * handler.
     */
    public void enabledAd(boolean enabled) {
    	enableAdView = enabled;
    	handler.post(new AdViewVisibilityTask(this, enabled));
    }
    /**
     * Changes visibility only. The stored flag and config stay untouched, and a config with ads
     * off still keeps the view hidden.
     */
    public void enabledAdTemporary(boolean enabled) {
    	handler.post(new ConfiguredAdViewVisibilityTask(this, enabled));
	}

    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Package-visible static accessors that let the listener and task classes reach the private ad
     * views.
     */
    static AdView getAdView(FightingActivity a) {
    	return a.adView;
    }

    static InterstitialAd getInterstitialAd(FightingActivity a) {
    	return a.interstitialAd;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AppInitializer.initialize(this);
        
        setContentView(R.layout.main);
        
        // Ads
        EnableDisableAdsHandler.getInstance().init(this);
        
    	// Created before the wake lock, helper, ad and HTTP setup that follow, all of which read
    	// it.
    	config	 = new Config(getApplicationContext());
    	 
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        // onStart and onResume both acquire it; one release must free it
        mWakeLock.setReferenceCounted(false);
        
        AppHelper.init(this);
        AppHelper.setConfig(config);
        
        KumaApiHelper.init(this);
        
        // Unity Player
        mUnityPlayer = new UnityPlayer(this);

        // Reads the GLES mode from the Unity player's settings, defaulting to 1 when none is
        // stored.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);

        FrameLayout layout = (FrameLayout)findViewById(R.id.UnityLayout);
        layout.addView(mUnityPlayer.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // The Unity view stays hidden behind the splash until onViewUnity makes it visible.
        mUnityPlayer.getView().setVisibility(View.INVISIBLE);

        initBilling();
        
        // Fallback for when no ad callback arrives. After 5000 ms, if the Unity view is still not
        // visible, onViewUnity is posted to the UI thread, because TimerTask runs on the timer's
        // own thread.
        splashTimer = new Timer();
        splashTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (mUnityPlayer.getView().getVisibility() != View.VISIBLE) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onViewUnity();
						}
					});
				}
			}
		}, 5000);

    	// Overrides the field's default of true with the saved state. When ads are off, no ad
    	// listener is set, so only the timer ends the splash, and interstitialAd stays null.
    	enableAdView = config.getEnableAdView();
    	
    	adView = (AdView)findViewById(R.id.adView);
    	if (enableAdView) {
    		adView.setAdListener(new UnityViewAdListener(this));
    		adView.loadAd(new AdRequest.Builder().build());
    		// The interstitial is requested here and shown as soon as it loads, through
    		// InterstitialAdListener.
    		interstitialAd = new InterstitialAd(this);
    		interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL);
    		interstitialAd.setAdListener(new InterstitialAdListener(this));
    		interstitialAd.loadAd(new AdRequest.Builder().build());
    	}

    	purchaseStatusText = (TextView)findViewById(R.id.text_purchase_status);
    	purchaseStatusText.setVisibility(View.GONE);
    	
    	AnalyticsHelper.init(this);
    	
    	HttpHelper.init(this, config);
    	// Registered in resumeUnitySound and unregistered in onPause. On unlock it unpauses Unity
    	// sound only if onPause had paused it, which is marked by soundResume being 1.
    	receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                Log.d(TAG, "mReceiver received : " + action);

                if (action.equals(Intent.ACTION_USER_PRESENT)){
                    Log.i(TAG, "LockedScr->Unlocked -------------------------------------------------------------");
                    if (AppHelper.soundResume == 1){
                        Log.i(TAG, "LockedScr->Unlocked -------------------------------------------------------------");
                        UnityPlayer.UnitySendMessage("GameManager", "SoundPause", "false");
                        AppHelper.soundResume = 0;
                    }
                }

			}
		};
		keyGuardMng = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    }
    
    /**
     * Called by the banner's load and fail callbacks and by the splash timer; calling it again
     * only reapplies the same visibilities.
     */
    @SuppressWarnings("deprecation")
	final void onViewUnity() {
    	mUnityPlayer.getView().setVisibility(View.VISIBLE);
        findViewById(R.id.splash).setVisibility(View.GONE);    	
    }

    /**
     * Resumes sound at once when the screen is not locked; otherwise the receiver registered below
     * resumes it on ACTION_USER_PRESENT. Each call registers the receiver, and onPause unregisters
     * it.
     */
    private void resumeUnitySound(){
        if (!keyGuardMng.inKeyguardRestrictedInputMode()){// 언락스크린이 아닐경우.
            Log.i(TAG, "UnLockedScr->Resumed -------------------------------------------------------------");
            if (AppHelper.soundResume ==1){
                UnityPlayer.UnitySendMessage("GameManager", "SoundPause", "false");
                AppHelper.soundResume = 0;
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(receiver,filter);
    }

    @Override protected void onDestroy() {
    	
    	// Cancels the splash timer so the fallback task cannot touch views after destruction.
    	splashTimer.cancel();
        ReleaseWakeLock();
        disposeBilling();
		super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Unity is resumed before its sound, and the wake lock is taken last.
        HttpHelper.runDailyPresentChecker();
    	mUnityPlayer.resume();
    	resumeUnitySound();
    	AcquireWakeLock();
    }
    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in resumeUnitySound. soundResume is set
        // to 1 so the next resume or unlock sends SoundPause false.
        unregisterReceiver(receiver);
        AppHelper.soundResume = 1;
        UnityPlayer.UnitySendMessage("GameManager", "SoundPause", "true");
    	ReleaseWakeLock();
    	mUnityPlayer.pause();
    	super.onPause();
    	AnalyticsHelper.dispatch();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
   		// onResume repeats the resume and the acquisition; because the lock is not reference
   		// counted, a single release in onPause or onStop frees it.
   		mUnityPlayer.resume();
    	AcquireWakeLock();

    	AnalyticsHelper.trackPageView("/start");
    	AnalyticsHelper.dispatch();
    }
    
    @Override
    protected void onStop() {
    	ReleaseWakeLock();
        mUnityPlayer.pause();
        // Saves the current ad flag so the next onCreate restores it.
        config.setEnableAdView(enableAdView);
        super.onStop();
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	mUnityPlayer.configurationChanged(newConfig);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	boolean ret = false;
    	// Back is forwarded to Unity, and other keys except menu go to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		ret = mUnityPlayer.onKeyDown(keyCode, event);
    	} else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		// Repeated down events of a held menu key are timed. For example, with the first at
    		// 1000 ms, a repeat at 1150 ms gives 150, which is not over 200, so timing restarts at
    		// 1150; a repeat at 1400 ms gives 250 and returns true.
    		if ( menuKeyDownTime == 0 ) {
	    		menuKeyDownTime = System.currentTimeMillis();
    		} else {
    			ret = System.currentTimeMillis() - menuKeyDownTime > LONG_PRESS_TIME;
        		if ( ! ret ) {
    			menuKeyDownTime = System.currentTimeMillis();
        		}
    		}
     	} else {
    		ret = super.onKeyDown(keyCode, event);
    	}
    	return ret;
    }
    
    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Releasing the menu key ends the timing, so the next press starts fresh.
			menuKeyDownTime = 0;
		}  
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		return mUnityPlayer.onKeyUp(keyCode, event);
    	} else {
    		return super.onKeyUp(keyCode, event);
    	}
    }
    
    /**
     * create option menu
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
    	// Labels are looked up by menu ID, so the array needs an entry for each assigned ID.
    	String[] OptionsMenuLabels = getResources().getStringArray(R.array.OptionsMenuLabels);
    	
    	for (EOptionsMenu menuItem : EOptionsMenu.values()) {
    		// Kept in a field for onPrepareOptionsMenu; with QUIT as the only item it holds 0.
    		menuID = OPSIONS_MENU_ID.get(menuItem);
    		MenuItem item = menu.add(Menu.NONE, menuID, Menu.NONE, OptionsMenuLabels[menuID]);
    		item.setIcon(OPSIONS_MENU_ICON.get(menuItem));
    	}
    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    
    /**
     * prepare option menu
     */    
    @Override public boolean onPrepareOptionsMenu(Menu menu) {

		// Finds the last item added in onCreateOptionsMenu through menuID and sets its title to
		// the quit string.
		MenuItem item = menu.findItem(menuID);
		item.setTitle(getString(R.string.menu_quit_app));
    	return true;
    }
    
    
    
    /**
     * actions for MenuItem
     */    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = true;
    	int id = item.getItemId();
    	// IDs not created by this activity fall through to the default handling.
    	if (OPTIONS_MENU_VALUE.containsKey(id)) {
    		EOptionsMenu menu = OPTIONS_MENU_VALUE.get(id);
    		switch (menu) {
    		case QUIT:
    	        // Finishing the activity is followed by killing the whole process, so no later
    	        // lifecycle step can be relied on.
    	        super.finish();
    	        android.os.Process.killProcess(android.os.Process.myPid() );
    			break;
    		}
    	} else {
        	ret = super.onOptionsItemSelected(item);
    	}
    	return ret;
    }
        
    public void AcquireWakeLock() {
    	
        // Acquires the lock only when the config's screen lock mode is false; repeated calls still
        // leave a single hold.
        Log.i(TAG,"AquireWakeLock WakeLockMode="+config.getScreenLockMode());
        if( !config.getScreenLockMode()) {
            Log.i(TAG,"AquireWakeLock aquire!");
            if( mWakeLock != null ) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * Returns true only when a held lock was released here, and false when there was none or it
     * was not held.
     */
    public boolean ReleaseWakeLock () {
        
        if( mWakeLock != null && mWakeLock.isHeld() ) {
            mWakeLock.release();
            return true;
        }
        return false;        
    }

    public Handler getHandler() {
    	return handler;
    }
    

    private TextView purchaseStatusText;

    IabHelper mBillingHelper;
    /**
     * Created once with the activity and shared by every purchase and consume in this activity.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new ConsumeFinishedListener(this);
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseFinishedListener(this);

    private void initBilling() {
    	// Setup runs asynchronously, and its result goes to IabSetupListener.
    	mBillingHelper = new IabHelper(this);
    	mBillingHelper.startSetup(new IabSetupListener(this));
    }

    private void disposeBilling() {
    	mBillingHelper.dispose();
    }

    /**
     * Incremented by ConsumeFinishedListener on each consume failure and reset by
     * inappbillingStart.
     */
    int consumptionRetry = 0;
    private int depositRetry = 0;


    
    /**
     * The SKU being bought; LaunchPurchaseTask and PurchaseFinishedListener read it.
     */
    String mCurrentBillingItemId = "";
    /**
     * Filled by TermsInventoryListener with unconsumed purchases and emptied by
     * RecoveryContinueListener after it posts their consumption.
     */
    ArrayList<Purchase> mPurchaseList= new ArrayList<Purchase>();

    /**
     * Entry point for a purchase: records the item, resets the retry counters and recovery list,
     * stores the product name for the terms dialog, then queries inventory, whose listener shows
     * the next dialog.
     */
    public void inappbillingStart(final String commodityCode){
    	mCurrentBillingItemId = commodityCode;
    	consumptionRetry = 0;
    	depositRetry = 0;
    	mPurchaseList.clear();
    	InAppBillingHelper.productName = AppConsts.getProductNameById(commodityCode, this);
    	checkInventory();
    }
    

    /**
     * Queries inventory only to check for the ads remover; AdsRemoverInventoryListener turns ads
     * off if it is owned.
     */
    public void checkAdsStateFromInventory() {
    	mBillingHelper.queryInventoryAsync(new AdsRemoverInventoryListener(this));
    }
    
    
    public void checkInventory() {
    	mBillingHelper.queryInventoryAsync(new TermsInventoryListener(this));
    }


    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // The billing helper gets the first chance at the result of the purchase flow, and only
        // unhandled results reach the default handling.
        if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
