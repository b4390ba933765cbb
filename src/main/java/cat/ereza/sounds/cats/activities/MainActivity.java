package cat.ereza.sounds.cats.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.fragments.AllSoundsFragment;
import cat.ereza.sounds.cats.fragments.FavoritesFragment;
import cat.ereza.sounds.cats.fragments.PlaylistFragment;
import cat.ereza.sounds.cats.fragments.PopularFragment;
import cat.ereza.sounds.cats.globals.SoundsEnum;
import cat.ereza.sounds.cats.helpers.Sound;
import cat.ereza.sounds.cats.util.Timer;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.Random;

/**
 * Application executed by default when launching the application.
 * Shows tabs with all the sounds, the favorite sounds and the most popular ones.
 * Shows a menu with a random sound, the options of the application,
 * the about, the help or the suggestions screens.
 * Shows an introductory message the first time a user launches an application.
 * 
 */
public class MainActivity extends SoundsActivity implements ActionBar.TabListener {
	//Fragment for every tab
	static Fragment fragAllSounds;
	static Fragment fragFavorites;
	static Fragment fragPlaylist;
	static Fragment fragPopular;
	
	//SearchView not enabled by default; See "public boolean onCreateOptionsMenu(Menu menu)"
	static boolean isSearchViewEnabled = false;
	private static Menu menu;

	private static final int SWIPE_MIN_DISTANCE = 150;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	//Request code used when opening the options
	private static final int PREFERENCES_RESULT = 42;
	private GestureDetector gestureDetector = null;
	
	public void onCreate(Bundle savedInstanceState) {
		if (Sounds.getInstance().hasRunOnce()) {
			//If is not the first time, draw the Main layout.
			
			super.onCreate(savedInstanceState);
			final Timer timer = new Timer();
			String lastTab = Sounds.getInstance().getLastTab();
			com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setTitle(R.string.app_name_short);
			final com.actionbarsherlock.app.ActionBar.Tab tabAllSounds = actionBar
					.newTab()
					.setText(getString(R.string.tab_all_sounds))
					.setIcon(R.drawable.tab_all_sounds)
					.setTag("all_sounds")
					.setTabListener(this);
			actionBar.addTab(tabAllSounds);
			final com.actionbarsherlock.app.ActionBar.Tab tabFavorites = actionBar
					.newTab()
					.setText(getString(R.string.tab_favorites))
					.setIcon(R.drawable.tab_favorites)
					.setTag("favorites")
					.setTabListener(this);
			actionBar.addTab(tabFavorites);
			final com.actionbarsherlock.app.ActionBar.Tab tabPopular = actionBar
					.newTab()
					.setText(getString(R.string.tab_popular))
					.setIcon(R.drawable.tab_popular)
					.setTag("popular")
					.setTabListener(this);
			actionBar.addTab(tabPopular);
			// Selects the tab whose tag matches the one stored by onTabSelected. If none matches,
			// the selection made while adding the tabs is kept.
			for (int i = 0; i < getSupportActionBar().getTabCount(); i++) {
				if (getSupportActionBar().getTabAt(i).getTag().equals(lastTab)) {
					getSupportActionBar().selectTab(getSupportActionBar().getTabAt(i));
				}
			}

			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// Either event can be null when the detector did not receive the whole
					// gesture.
					if (e1 == null || e2 == null) {
						return false;
					}
					float dX = e2.getX() - e1.getX();
					float dY = e1.getY() - e2.getY();
					
					// A fling counts when vertical drift is under 100 px, horizontal travel is at
					// least 150 px and horizontal speed is at least 100 px/s. Example: dX = -200,
					// dY = 40 moves one tab to the right.
					if (Math.abs(dY) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(dX) >= SWIPE_MIN_DISTANCE) {
						//Check if the swipe started inside the tabs view
						int[] coords = new int[2];
						View tabs = findViewById(R.id.tabs);
						tabs.getLocationInWindow(coords);
						int tabsY = coords[1];
						int tabsMaxY = tabsY + tabs.getHeight();
						
						// Only flings that start within the vertical span of the tabs container
						// switch tabs.
						if (e1.getY() < tabsY || e1.getY() > tabsMaxY) {
							return false;
						}
						// A finger moving right selects the previous tab. There is no wrap-around
						// at either end.
						if (dX > 0) {
							//Select the tab on the left
							if (getSupportActionBar().getSelectedNavigationIndex() > 0) {
								getSupportActionBar().selectTab(getSupportActionBar().getTabAt(getSupportActionBar().getSelectedNavigationIndex()-1));
							}
						} else {
							//Select the tab on the right
							if (getSupportActionBar().getSelectedNavigationIndex() < getSupportActionBar().getTabCount() - 1) {
								getSupportActionBar().selectTab(getSupportActionBar().getTabAt(getSupportActionBar().getSelectedNavigationIndex()+1));
							}
						}
						return true;
					}
					return false;
				}
			});
			
			timer.print("MA onCreate");
		} else {
			//Draw the Help layout the first time
			defaultOnCreate = true;
			super.onCreate(savedInstanceState);
			// The flag is raised only for the duration of super.onCreate and cleared right after,
			// so it affects that single call.
			defaultOnCreate = false;
			showHelp(true);
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// Views always get the event first, but their result is discarded; the return value
			// only reports whether the detector consumed it.
			super.dispatchTouchEvent(ev);
			
			return gestureDetector.onTouchEvent(ev);
		} catch (IllegalArgumentException iae) {
			//Ignore "pointerIndex" errors raised while handling touch events
			if (iae.getMessage() != null && iae.getMessage().contains("pointerIndex")) {
				return false;
			} else {
				throw iae;
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
		final Timer timer = new Timer();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// These are the natural and the upside-down rotations. In the other two, phones
		// clear the labels and keep only the icons, while tablets keep whatever text the tabs
		// already have.
		if (display.getOrientation() == Surface.ROTATION_0 || display.getOrientation() == Surface.ROTATION_180) {
			//Natural orientation or upside down: show the tab names
			for (int i = 0; i < getSupportActionBar().getTabCount(); i++) {
				if (getSupportActionBar().getTabAt(i).getTag().equals("all_sounds")) {
					getSupportActionBar().getTabAt(i).setText(R.string.tab_all_sounds);
				} else if (getSupportActionBar().getTabAt(i).getTag().equals("favorites")) {
					getSupportActionBar().getTabAt(i).setText(R.string.tab_favorites);
				} else if (getSupportActionBar().getTabAt(i).getTag().equals("playlist")) {
					getSupportActionBar().getTabAt(i).setText(R.string.tab_playlist);
				} else if (getSupportActionBar().getTabAt(i).getTag().equals("popular")) {
					getSupportActionBar().getTabAt(i).setText(R.string.tab_popular);
				}
			}
		} else if (!isTablet()) {
			//Rotated on phones: hide the tab names
			for (int i = 0; i < getSupportActionBar().getTabCount(); i++) {
				getSupportActionBar().getTabAt(i).setText("");
			}
		}
		timer.print("ACT onResume");
	}
	
	private boolean isTablet() {
		// Only XLARGE counts; large screens are treated as phones here.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	private void showHelp(boolean finishMain) {
		if (finishMain) {
			finish();
		}
		FlurryAgent.logEvent("Open help");
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onCreateOptionsMenu(Menu menu) {
		//Calling again this method when the application maintains the state
		//  (because the Activity didn't die or whatever)
		//  will create duplicates
        if (menu != null) {
        	menu.clear();
        }
        //Inflate options menu
        getSupportMenuInflater().inflate(R.menu.main_menu, menu);
        
		try {
			//Try to load the SearchView class,
			//  that is only available starting from SDK 11
			Class.forName("android.widget.SearchView");
			isSearchViewEnabled = true;
		} catch(Exception e) {
			isSearchViewEnabled = false;
		}
		menu.removeItem(R.id.buy_pro);
        // Because this item is removed, findItem in onSearchRequested returns null and the default
        // search is always used.
        menu.removeItem(R.id.search_sound);
        // Kept in a static field so onSearchRequested can reach the menu after this method
        // returns.
        MainActivity.menu = menu;
        
        return true;
	}
	
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.random_sound:
			playRandomSound();
			break;
		case R.id.search_sound:
			if (!isSearchViewEnabled) {
				onSearchRequested();
			}
			break;
		case R.id.help:
			showHelp(false);
			break;
		case R.id.suggeriment:
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");  
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"suggestions@sounds.example"});
			String versionName = "unknown";
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {}
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.suggestion_subject)
					+ " (" + versionName + ")");
			FlurryAgent.logEvent("Send suggestion", null);
			startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
			break;
		case R.id.buy_pro:
			FlurryAgent.logEvent("Open link to key in Google Play", null);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.sounds.catskey"));
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, R.string.error_market, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.about:
			showAbout();
			break;
		case R.id.options:
			openOptions();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	//Expands the search menu item when the SearchView is available; otherwise uses the default search
	public boolean onSearchRequested() { 
		boolean result;
		MenuItem searchItem = null;
		if (isSearchViewEnabled && MainActivity.menu != null) {
			searchItem = MainActivity.menu.findItem(R.id.search_sound);
		}
		if (searchItem != null) {
			//The search should be performed using the SearchView widget instead of a new Activity
			searchItem.expandActionView();
			result = true;
		} else {
			//Normal search activity
			result = super.onSearchRequested(); 
		}
		return result;
	}
	
	private void playRandomSound() {
		FlurryAgent.logEvent("Play random sounds");
		playRandomCallback();
	}
	/**
	 * Each completed sound starts another random one through the completion listener, so playback
	 * keeps going until the player is stopped elsewhere. The call happens later from the callback,
	 * so the stack does not grow.
	 */
	private void playRandomCallback() { //Needs to be a separated method to achieve recursion
		//Create a pseudo-random number
		Random generator = new Random(new Date().getTime());
		// nextInt throws if the sound list is empty; otherwise the index is in 0..size-1.
		Sound randomSound = Sounds.getInstance().getSoundsEnum().get(generator.nextInt(SoundsEnum.sounds.size()));
		//If the volume of the media stream is 0, we can say to the user that the sound is muted
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int streamMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// A zero media volume only changes the toast; the sound is still played.
		if (streamMediaVolume == 0) {
			Toast.makeText(getBaseContext(), R.string.sound_muted, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, randomSound.getNameString(), Toast.LENGTH_SHORT).show();
		}
		
		Sounds.getInstance().playWithOnCompletion(randomSound.getSoundResource(), new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				playRandomCallback();
			}
        });
	}
	
	private void showAbout() {
		FlurryAgent.logEvent("About", null);
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	private void openOptions() {
		FlurryAgent.logEvent("Open options", null);
		Intent intent = new Intent(this, OptionsActivity.class);
		startActivityForResult(intent, PREFERENCES_RESULT);
	}
	
	/**
	 * Any return from the options screen, whatever its result code, rebuilds this screen from
	 * scratch with the same intent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PREFERENCES_RESULT) {
			//Restart the activity when coming back from the options
			finish();
			startActivity(getIntent());
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		if (getSupportActionBar().getSelectedTab() != null) {
			outState.putString("selectedTab", (String) getSupportActionBar().getSelectedTab().getTag());
		}
		super.onSaveInstanceState(outState);
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		for (int i = 0; i < getSupportActionBar().getTabCount(); i++) {
			// If no tab was saved, getString returns null, no tag equals it, and the current
			// selection stays.
			if (getSupportActionBar().getTabAt(i).getTag().equals(savedInstanceState.getString("selectedTab"))) {
				getSupportActionBar().selectTab(getSupportActionBar().getTabAt(i));
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void onTabSelected(com.actionbarsherlock.app.ActionBar.Tab tab,
			FragmentTransaction ftr) {
		// The transaction passed in is not used; this one is committed at the end. Looking up by
		// tag first means an existing fragment is reattached rather than a second copy being
		// added.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(tab.getTag().equals("all_sounds")) {
			fragAllSounds = getSupportFragmentManager().findFragmentByTag((String) tab.getTag());
			if (fragAllSounds == null) {
				//The fragment does not exist; create it
				fragAllSounds = new AllSoundsFragment();
				ft.add(R.id.tabs, fragAllSounds, (String) tab.getTag());
			} else {
				//The fragment exists; attach it
				ft.attach(fragAllSounds);
			}
			FlurryAgent.logEvent("Open all sounds tab");
		} else if(tab.getTag().equals("favorites")) {
			fragFavorites = getSupportFragmentManager().findFragmentByTag((String) tab.getTag());
			if (fragFavorites == null) {
				//The fragment does not exist; create it
				fragFavorites = new FavoritesFragment();
				ft.add(R.id.tabs, fragFavorites, (String) tab.getTag());
			} else {
				//The fragment exists; attach it
				ft.attach(fragFavorites);
			}
			FlurryAgent.logEvent("Open favorites tab");
		} else if(tab.getTag().equals("playlist")) {
			fragPlaylist = getSupportFragmentManager().findFragmentByTag((String) tab.getTag());
			if (fragPlaylist == null) {
				//The fragment does not exist; create it
				fragPlaylist = new PlaylistFragment();
				ft.add(R.id.tabs, fragPlaylist, (String) tab.getTag());
			} else {
				//The fragment exists; attach it
				ft.attach(fragPlaylist);
			}
			FlurryAgent.logEvent("Open playlist tab");
		} else if(tab.getTag().equals("popular")) {
			fragPopular = getSupportFragmentManager().findFragmentByTag((String) tab.getTag());
			if (fragPopular == null) {
				//The fragment does not exist; create it
				fragPopular = new PopularFragment();
				ft.add(R.id.tabs, fragPopular, (String) tab.getTag());
			} else {
				//The fragment exists; attach it
				ft.attach(fragPopular);
			}
			FlurryAgent.logEvent("Open most popular tab");
		}
		// Runs on every selection, including the ones made in onCreate; the value is read back as
		// lastTab on the next launch.
		Sounds.getInstance().setLastTab((String) tab.getTag());
		ft.commit();
	}
	
	public void onTabUnselected(com.actionbarsherlock.app.ActionBar.Tab tab,
	    FragmentTransaction ftr) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Detach keeps the fragment registered under its tag, so the next selection finds it and
		// reattaches it.
		if(tab.getTag().equals("all_sounds")) {
			if (fragAllSounds != null) {
				ft.detach(fragAllSounds);
			}
		} else if(tab.getTag().equals("favorites")) {
			if (fragFavorites != null) {
				ft.detach(fragFavorites);
			}
		} else if(tab.getTag().equals("playlist")) {
			if (fragPlaylist != null) {
				ft.detach(fragPlaylist);
			}
		} else if(tab.getTag().equals("popular")) {
			if (fragPopular != null) {
				ft.detach(fragPopular);
			}
		}
		ft.commit();
	}

	public void onTabReselected(com.actionbarsherlock.app.ActionBar.Tab tab,
	    FragmentTransaction ftr) {}

	/**
	 * The static reference is shared by all instances. This does nothing until the playlist tab
	 * has been opened at least once.
	 */
	public static void passPlayPlaylist() {
		if (fragPlaylist != null) {
			((PlaylistFragment) fragPlaylist).playPlaylist(true);
		}
	}
	
	public static void passStopPlaylist() {
		if (fragPlaylist != null) {
			((PlaylistFragment) fragPlaylist).stopPlaying();
		}
	}
	
};
