/*
 * Player screen that starts and stops audio by sending start and stop action intents to
 * ForegroundService, with two buttons that swap to show the playback state. It keeps the name,
 * sound link, repeat flag and a playing flag in the "getmaids" shared preferences, so a reopened
 * screen restores the button state; intent extras, when present, override the stored name and
 * link. While resumed, it listens for ACTION_MAIN broadcasts carrying an "end" extra, which close
 * the buffering dialog or reset the buttons, and at those points it shows a preloaded interstitial
 * ad. The receiver is built in onResume and unregistered in onPause, so it only exists while the
 * screen is in front.
 */
package com.beldera.maheralmeaqlifullquran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	Button play,stop,cari_lirik,button;
	CheckBox check;
	IntentFilter intentFilter;
	BroadcastReceiver mReceiver = null;
	TextView txtName;
	RadioButton serverdua,serversatu;
	RadioGroup radioSexGroup;
	RadioButton radioSexButton;
	private InterstitialAd interstitial;
	String NAMA,STREAM,END,LINK_UTAMA;
    String nama = null;
    String sound = null;
    boolean isRepeat = false;
    boolean loading = false;
    /**
     * Mirrors the "aktif_play" preference: true means playback was started and not yet stopped,
     * which decides whether Stop or Play is visible.
     */
    boolean aktif_play;
    Bundle extras;
    final int sdk = Build.VERSION.SDK_INT;
    private AdView adView;
    CharSequence kelamin;
    String thismain;
    boolean server;
    RadioGroup rG;
    ProgressDialog mProgressDialog;
  

    private AdRequest adRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);      
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        interstitial = new InterstitialAd(this);        
          	
        // The ad unit id has to be set before loadAd is called on the interstitial.
        interstitial.setAdUnitId(getString(R.string.iner));
        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();        
        adView.loadAd(adRequest);    
        // The interstitial is loaded once, up front, so displayInterstitial can show it later
        // without waiting.
        interstitial.loadAd(adRequest);   
        play = findViewById(R.id.button1);
        stop = findViewById(R.id.button2);
        check = findViewById(R.id.checkBox1);        
        txtName = findViewById(R.id.nama);     	
    	
        // Play, Stop and the broadcast receiver all write this same preference file, so the key
        // strings must match exactly.
        SharedPreferences prefs = getSharedPreferences("getmaids", MODE_PRIVATE);
        nama = prefs.getString("nama", null);
        sound = prefs.getString("sound", null);        
        
        isRepeat = prefs.getBoolean("isRepeat", false);
        if(isRepeat){
         	check.setChecked(true);
        }else{
        	check.setChecked(false);
        }        
   		
        aktif_play = prefs.getBoolean("aktif_play", false);
        if(aktif_play){
        	play.setVisibility(View.GONE);
        	stop.setVisibility(View.VISIBLE);
        }else{
        	stop.setVisibility(View.GONE);
        	play.setVisibility(View.VISIBLE);
        }
        
        
        // With extras, "key" supplies both sound and LINK_UTAMA. Without extras, the name and both
        // links come from preferences. The extras field is read again by onBackPressed.
        extras = getIntent().getExtras();  
        if(extras != null){ 
     	    nama = extras.getString("nama");   
     	    sound = extras.getString("key");
     	    LINK_UTAMA = extras.getString("key");
     	    txtName.setText(nama);
        }else{
        	txtName.setText(nama);
        	LINK_UTAMA = prefs.getString("LINK_UTAMA", null);
        }
       
        // Hides Play, shows Stop, sends the start action with the current sound, link, repeat flag
        // and name, then saves that state with aktif_play true. commit writes the preferences
        // synchronously before the dialog opens.
        play.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				stop.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);								
				Intent playIntent = new Intent(MainActivity.this, ForegroundService.class);
				playIntent.setAction("com.marothiatechs.foregroundservice.action.startforeground");
				playIntent.putExtra("sound", sound);	
				playIntent.putExtra("LINK_UTAMA", LINK_UTAMA);	
				playIntent.putExtra("repeat", isRepeat);
				playIntent.putExtra("nama", nama);
				// A static flag shared with the service class; it is set here on every start and
				// cleared on every stop.
				ForegroundService.IS_SERVICE_RUNNING = true;
				startService(playIntent); 
				SharedPreferences prefs = getSharedPreferences("getmaids", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("nama", nama);
                editor.putString("sound", sound);
                editor.putBoolean("isRepeat", isRepeat);
                editor.putString("LINK_UTAMA", LINK_UTAMA);
                editor.putBoolean("aktif_play", true);	                
                editor.commit();
				
				 // Back cannot close this dialog; only its Cancel button or a broadcast handled in
				 // onResume's receiver dismisses it.
				 mProgressDialog = new ProgressDialog(MainActivity.this);
				 mProgressDialog.setTitle("If Server take too long to Buffer, please select other server!");
               	 mProgressDialog.setMessage("Buffering...");
               	 mProgressDialog.setCancelable(false);
               	 mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener() {			   						
			   			@Override
						public void onClick(DialogInterface dialog, int which) {
							mProgressDialog.dismiss();
							stopPlaying();
							stop.setVisibility(View.GONE);
							play.setVisibility(View.VISIBLE);
						}
				   });               	 
               	 mProgressDialog.show();
				
			}	        
        });
        // The reverse of Play, except that it writes only aktif_play false and leaves the other
        // stored values as they were.
        stop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				play.setVisibility(View.VISIBLE);
				stop.setVisibility(View.GONE);
				Intent evtPlayStopActionIntent = new Intent(MainActivity.this, ForegroundService.class);
				evtPlayStopActionIntent.setAction("com.marothiatechs.foregroundservice.action.stopforeground");		            
				ForegroundService.IS_SERVICE_RUNNING = false;
				startService(evtPlayStopActionIntent); 
				
				SharedPreferences prefs = getSharedPreferences("getmaids", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("aktif_play", false);
                editor.commit();
								
			}
       });
	    }
	
	@Override
	public void onResume() {
		// The listener is reinstalled on each resume. Either change of the box stops playback and
		// shows Play, because isRepeat is only passed in the start intent and takes effect at the
		// next Play click.
		check.setOnClickListener(new View.OnClickListener(){
		   
			@Override
			 public void onClick(View v){
				   if(check.isChecked()){
					   isRepeat = true;
					   stop.setVisibility(View.GONE);
		                play.setVisibility(View.VISIBLE);					   					   
						stopPlaying();
					   Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_LONG).show();
					   
				   }else{
					   isRepeat = false;
					   stop.setVisibility(View.GONE);
		                play.setVisibility(View.VISIBLE);
					   Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_LONG).show();
					   stopPlaying();					   
				   } 
			 }	
		});
		intentFilter = new IntentFilter(Intent.ACTION_MAIN);
		
		mReceiver = new BroadcastReceiver() {
		      @Override
		      public void onReceive(Context context, Intent intent) {               
		        Bundle data = intent.getExtras();
		        // Broadcasts without an "end" extra are ignored, so other ACTION_MAIN traffic does
		        // not touch the screen.
		        if (data == null || data.getString("end") == null) {
		        	return;
		        }
		        NAMA = data.getString("nama");
		        STREAM = data.getString("stream");
		        END = data.getString("end");
		        // Both sound and LINK_UTAMA take the broadcast's link, so the next Play click
		        // sends it as both extras.
		        LINK_UTAMA = data.getString("LINK_UTAMA");
		        sound = LINK_UTAMA;
				// An "end" value of "end" means playback finished: the flag is cleared and saved,
				// and Play is shown. Any other value, for example "start", only closes the
				// buffering dialog and leaves Stop visible.
				if(END.equals("end")){
					aktif_play = false;
					 SharedPreferences prefs = getSharedPreferences("getmaids", MODE_PRIVATE);
	                 SharedPreferences.Editor editor = prefs.edit();
	                 // Saves the field nama, not the NAMA just received.
	                 editor.putString("nama", nama);
	                 editor.putBoolean("aktif_play", false);
	 				 editor.putBoolean("isRepeat", isRepeat);
	                 editor.putString("sound", sound);
	 				 editor.commit();
					 stop.setVisibility(View.GONE);
			         play.setVisibility(View.VISIBLE);
					 displayInterstitial();
				}
				else {
					// A reopened screen has no dialog of its own to close.
					if (mProgressDialog != null) mProgressDialog.dismiss();
					displayInterstitial();
				}
		      }
		    };
		    super.onResume();
		    // From Android 13 an export flag is passed; RECEIVER_NOT_EXPORTED keeps broadcasts
		    // from other apps from reaching this receiver.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		    	registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		    } else {
		    	registerReceiver(mReceiver, intentFilter);
		    }
	}		
	/**
	 * Sends the same stop action as the Stop button, but leaves the buttons and preferences to the
	 * caller.
	 */
	private void stopPlaying() {	
		Intent evtPlayStopActionIntent = new Intent(MainActivity.this,ForegroundService.class);
		evtPlayStopActionIntent.setAction("com.marothiatechs.foregroundservice.action.stopforeground");						
		ForegroundService.IS_SERVICE_RUNNING = false;
		startService(evtPlayStopActionIntent); 		
	}		
		
	@Override
	public void onPause() {
	  if (adView != null) {
		    adView.pause();
		  }
		if (mReceiver != null) {
			  unregisterReceiver(mReceiver);
			  // Cleared so that onDestroy skips a second unregister, which would throw
			  // IllegalArgumentException.
			  mReceiver = null;
			}
	  super.onPause();    
	}
	@Override
	public void onDestroy() {
		  if (adView != null) {
		    adView.destroy();
		  }
		  
		  if (mReceiver != null) {
			  unregisterReceiver(mReceiver);
			  mReceiver = null;
			}
		  // Dismissed here so the dialog window is not leaked when the activity goes away.
		  if (mProgressDialog != null) {
			  mProgressDialog.dismiss();
		  }
		  super.onDestroy();
		}

		public void displayInterstitial() {
		 // If the ad has not finished loading, nothing is shown and the call returns quietly.
		 if (interstitial.isLoaded()) {
		    interstitial.show();
		 }
		}
		@Override
		public void onBackPressed (){
			// When opened with extras, back returns to the caller. Otherwise Main is started
			// first, so back leads there instead of leaving the app.
			if(extras != null){ 
				finish();
			}else{
				Intent mainIntent = new Intent(MainActivity.this, Main.class);
				startActivity(mainIntent);				
				finish();
			}
		}
}
