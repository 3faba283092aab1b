/*
 * Runs a full-screen prank bell: while a play toggle is on, it loops a bell sound, can vibrate,
 * shakes the bell image and cycles four clapper images. The shared flag `working` ties this
 * together. The play click sets it, and a Runnable that reposts itself every 10 ms animates while
 * it stays true. Once it is false, that Runnable resets the views, pauses the player and cancels
 * vibration. An optional timer Runnable clears `working` after `timerTime`, but only if
 * `ringCount` still matches the ringing it was posted for. The nested dialog edits `isTimingOn`
 * and `timerTime`, and ads are shown around menu, toggle and dialog actions.
 */
package us.bravidex.schoolbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class MainActivity extends Activity {

	/**
	 * Four clapper frames. While ringing, exactly one of them is visible, chosen by `sticktype`.
	 */
	private ImageView stick, stick2, stick3, stick4;
	private MediaPlayer mPlayer;
	private ImageView play, vibr, timing;
	private ImageView bell;
	private Vibrator vibrator;
	/**
	 * True while the bell rings. The animation loop reads it on every tick and acts on a change
	 * only at its next tick, so clearing it is how every stop path works.
	 */
	private boolean working = false;
	/**
	 * Vibration starts enabled and the auto-stop timer starts disabled.
	 */
	private boolean isTimingOn = false, isVibrateOn = true;
	private int sticktype = 0;
	/**
	 * Incremented on each start so a delayed timer can tell whether its own ringing is still the
	 * current one.
	 */
	private int ringCount = 0;
	/**
	 * Auto-stop delay in milliseconds. The default 5000 is 5 seconds, and the dialog stores
	 * seconds times 1000.
	 */
	private long timerTime = 5000;
	Context context = this;
	Interstitial interstitial_Ad;
	
	@Override
	public void onDestroy() {
		mPlayer.stop();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Clearing `working` makes the pending animation tick take its stop branch, which pauses
		// the player. Vibration is cancelled here directly, and any exception from that is
		// ignored.
		working = false;
		try {
			vibrator.cancel();
		}
		catch(Exception e) {
		}
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True when the About item is handled here; other items defer to the superclass result.
		boolean ret = false;
		if(item.getItemId() == R.id.action_settings2) {
			new AlertDialog.Builder(context)
		    .setTitle("About")
		    .setMessage("Do you want to make a joke? Turn on school bell during the class lessons! Everyone will think that it's the end of the lesson!")
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	showAdvertisements();
		        }
		     })
		    .setIcon(android.R.drawable.ic_dialog_alert)
		     .show();
			ret = true;
		}
		else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void showAdvertisements() {
		// `interstitial_Ad` is only created in `onCreate` on ICE_CREAM_SANDWICH or later, so the
		// same check guards every use of it here. Older devices always get the StartApp ad.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if(interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				// Reloads after showing so that a later call can find a ready ad.
				interstitial_Ad.loadAd();
			}
			else {
				// When no interstitial is ready, StartApp is shown instead and a load is still
				// started for next time.
				StartAppAd.showAd(MainActivity.this);
				interstitial_Ad.loadAd();
			}
		}
		else StartAppAd.showAd(MainActivity.this);
		
	}
	
	@Override
	public void onBackPressed() {
	    StartAppAd.onBackPressed(this);
	    super.onBackPressed();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before `setContentView`, because window features have to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The SDK is initialised before its splash screen is requested.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showSplash(this, savedInstanceState,
    	        new SplashConfig()
    	            .setTheme(SplashConfig.Theme.BLAZE)
    	        );
        
        setContentView(R.layout.mainwindow);
        
        AppRate.with(this)
        .checkAndShow();
        
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        interstitial_Ad = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
			interstitial_Ad.loadAd();
	        // If Appnext reports an error, a StartApp ad is shown in its place.
	        interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
				@Override
				public void adError(String arg0) {
					StartAppAd.showAd(context);
				}
			});
        }
        
        stick = findViewById(R.id.stick);
        stick2 = findViewById(R.id.stick1);
        stick3 = findViewById(R.id.stick2);
        stick4 = findViewById(R.id.stick3);
        play = findViewById(R.id.play);
        vibr = findViewById(R.id.vibr);
        timing = findViewById(R.id.timing);
        bell = findViewById(R.id.imageView1);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        timing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0)
            {
            	new CustomDialogClass(MainActivity.this).show();
            }
		});
        vibr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0)
            {
            	showAdvertisements();
            	// Only the next start reads this flag, so toggling it mid-ring does not start or
            	// stop the current vibration. The icon shows the new state.
            	isVibrateOn = !isVibrateOn;
        		if(isVibrateOn) vibr.setImageResource(R.drawable.vibrations);
        		else vibr.setImageResource(R.drawable.vibrations2);
            }
		});
        mPlayer = MediaPlayer.create(this, R.raw.bell);
        // Looping keeps the bell sounding until the stop branch pauses it.
        mPlayer.setLooping(true);
        play.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
			public void onClick(View arg0)
            {
                // A click while ringing only flips `working` to false. The animation loop performs
                // the actual stop on its next tick, within about 10 ms.
                working = !working;
                if(working) {
                	ringCount++;
                	mPlayer.start();
                	if(isVibrateOn){
                		// With repeat index 0, the pattern waits 0 ms, vibrates 1000 ms, waits 0
                		// ms and then restarts at index 0. The result is continuous vibration
                		// until `cancel`.
                		long[] pattern = {0, 1000, 0}; // OFF/ON/OFF/ON...
                		vibrator.vibrate(pattern, 0);
                	}
                	if(isTimingOn) {
                		// This captures the ring number, for example 3. If the user stops and
                		// restarts before the delay ends, `ringCount` becomes 4 and this timer
                		// does nothing.
                		final int ring = ringCount;
                		final Handler handler = new Handler();
                        Runnable updateTask = new Runnable() {
                            @Override
                            public void run() {
                                // This fires once, timerTime ms after start. If the same ringing
                                // is still on, it only clears working, and the animation loop then
                                // pauses the player and stops the bell animation.
                                if(working && ring == ringCount){
                                	try {
                                		vibrator.cancel();
                            		}
                            		catch(Exception e) {
                            		}
                                	working = false;
                            		play.setImageResource(R.drawable.play);
                                }
                            }
                        };
                        // For example, with `timerTime` at 5000, the check runs 5 seconds after
                        // this start.
                        handler.postDelayed(updateTask, timerTime);
                	}
                	
                	play.setImageResource(R.drawable.pause);
                	// The shake animation runs on the bell image until the stop branch clears it.
                	Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                			R.anim.vibrate);
                	bell.startAnimation(animation);
                	final Handler handler = new Handler();
                    Runnable updateTask = new Runnable() {
                        @Override
                        public void run() {
                            if(working){
                            	// The Runnable reposts itself first so the 10 ms loop continues
                            	// while ringing. Once `working` is false it does not repost, and
                            	// the loop ends after the stop branch.
                            	handler.postDelayed(this, 10);
                            	sticktype++;
                            	// Cycles through 0 to 3: a value of 3 becomes 4 and wraps to 0.
                            	// Because it is a field, the frame carries over into the next
                            	// ringing.
                            	if(sticktype > 3)sticktype = 0;
                            	
                            	if(sticktype == 0){
                                	stick.setVisibility(ImageView.VISIBLE);
                                	stick2.setVisibility(ImageView.INVISIBLE);
                                	stick3.setVisibility(ImageView.INVISIBLE);
                                	stick4.setVisibility(ImageView.INVISIBLE);
                            	}
                            	else if(sticktype == 1){
                                	stick.setVisibility(ImageView.INVISIBLE);
                                	stick2.setVisibility(ImageView.VISIBLE);
                                	stick3.setVisibility(ImageView.INVISIBLE);
                                	stick4.setVisibility(ImageView.INVISIBLE);
                            	}
                            	else if(sticktype == 2){
                                	stick.setVisibility(ImageView.INVISIBLE);
                                	stick2.setVisibility(ImageView.INVISIBLE);
                                	stick3.setVisibility(ImageView.VISIBLE);
                                	stick4.setVisibility(ImageView.INVISIBLE);
                            	}
                            	else if(sticktype == 3){
                                	stick.setVisibility(ImageView.INVISIBLE);
                                	stick2.setVisibility(ImageView.INVISIBLE);
                                	stick3.setVisibility(ImageView.INVISIBLE);
                                	stick4.setVisibility(ImageView.VISIBLE);
                            	}
                            }
                            else{
                            	// Stopping restores the first clapper frame as the resting image.
                            	stick.setVisibility(ImageView.VISIBLE);
                            	stick2.setVisibility(ImageView.INVISIBLE);
                            	stick3.setVisibility(ImageView.INVISIBLE);
                            	stick4.setVisibility(ImageView.INVISIBLE);
                            	bell.clearAnimation();
                            	// The player is paused rather than stopped, so the next `start()`
                            	// can resume the same player.
                            	mPlayer.pause();
                            	try {
                            		vibrator.cancel();
                        		}
                        		catch(Exception e) {
                        		}
                            	play.setImageResource(R.drawable.play);
                            }
                        }
                    };
                    handler.postDelayed(updateTask, 10);
                }
                else{
                	working = false;
                }
            }
        });
	}
	
	/**
	 * Timer settings dialog. As an inner class, it reads and writes the activity's `isTimingOn`
	 * and `timerTime` and calls its ad method directly.
	 */
	public class CustomDialogClass extends Dialog implements
    android.view.View.OnClickListener {

		public Activity activity;
		    public Dialog d;
		    public Button yes;
		    public EditText editText1;
		    private CheckBox checkBox1;
		    public CustomDialogClass(Activity activity) {
		        super(activity);
		        this.activity = activity;
		    }

		    @Override
		    protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
		        setContentView(R.layout.timingdialog);
		        yes = findViewById(R.id.button1);
		        editText1 = findViewById(R.id.editText1);
		        checkBox1 = findViewById(R.id.checkBox1);
		        // The checkbox is checked while the timer is off
		        if(isTimingOn){
		        	checkBox1.setChecked(false);
		        	editText1.setEnabled(true);
		        	// Shows the stored delay in seconds, for example 5000 becomes "5". When the
		        	// timer is off, the field is left empty and disabled.
		        	editText1.setText(""+(timerTime/1000));
		        }
		        else {
		        	checkBox1.setChecked(true);
		        	editText1.setEnabled(false);
		        }
		        yes.setOnClickListener(this);
		        // Each box change flips `isTimingOn` right away, before the OK button is pressed.
		        // The `setChecked` calls keep the inverted convention: checked means the timer is
		        // off.
		        checkBox1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {  
		            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {  
		            	showAdvertisements();
		            	isTimingOn = !isTimingOn;
		            	if(isTimingOn){
		                	checkBox1.setChecked(false);
		                	editText1.setEnabled(true);
		            	}
		            	else{
		            		checkBox1.setChecked(true);
		                	editText1.setEnabled(false);
		            	}
		             }  
		        });  
		    }

		    @Override
		    public void onClick(View v) {
		        switch (v.getId()) {
		        case R.id.button1:
		        	if(isTimingOn) {
		        		try {
		        			// Parses whole seconds, so "12" becomes 12000. Empty or non-numeric
		        			// text throws and is caught. Even then, the dismissal below still runs
		        			// after the alert is shown.
		        			timerTime = Long.parseLong(editText1.getText().toString()) * 1000;	
		        		}
		        		catch(Exception e) {
		        			new AlertDialog.Builder(activity)
		    			    .setTitle("Wrong value")
		    			    .setMessage("Please enter number of seconds!")
		    			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    			        public void onClick(DialogInterface dialog, int which) {
		    			        	CustomDialogClass.this.dismiss();
		    			        	// Invalid input turns the timer off, and `timerTime` keeps its
		    			        	// previous value.
		    			        	isTimingOn = false;
		    			        	showAdvertisements();
		    			        }
		    			     })
		    			    .setIcon(android.R.drawable.ic_dialog_alert)
		    			     .show();
		        		}
		        	}
		        	
		            dismiss();
		            break;
		        }
		    }
	}
}
