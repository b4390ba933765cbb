/*
 * Drives the home-screen widget: onUpdate renders every widget from the string the configure
 * screen stored for its id, and a tap sends an action-less broadcast back to this provider, which
 * onReceive treats as a request to play. Each widget shows a named sound or the random-sound
 * label, plus a button image tinted with a color fixed per sound unless colored buttons are turned
 * off. Playback and locale state live in the Sounds singleton, which onDeleted tells to stop;
 * broadcasts with an action go to the base class, which dispatches them to the callbacks.
 */
package cat.ereza.sounds.cats.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.globals.SoundsGlobals;
import cat.ereza.sounds.cats.helpers.Sound;

import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The widget's AppWidgetProvider.
 */
public class SoundsAppWidgetProvider extends AppWidgetProvider {

	public SoundsAppWidgetProvider() {
		super();
	}

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			String titlePrefix = SoundsAppWidgetConfigure.loadTitlePref(
					context, appWidgetId);
			// Push update for this widget to the home screen
			SoundsAppWidgetProvider.updateAppWidget(context, appWidgetManager,
					appWidgetId, titlePrefix);
		}
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			SoundsAppWidgetConfigure.deleteTitlePref(context, appWidgetIds[i]);
		}

		// When the widget is deleted, playing should stop immediately
		Sounds.getInstance().stopPlaying();
	}

	public static void updateAppWidget(final Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, String titlePrefix) {

		String text = SoundsAppWidgetConfigure.loadTitlePref(context,
				appWidgetId);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget);

		// Force locale refresh if necessary (widgets are not reloaded after
		// changing system locale, so this is good)
		if (!Locale.getDefault().equals(Sounds.getInstance().getLocale()))
			Sounds.getInstance().refreshLocale();

		// RANDOM_SOUND is the stored marker for a random widget; any other value is matched
		// against sound names, and if none matches, as with the empty string from a missing entry,
		// the label keeps what the layout defines.
		if (!text.equals("RANDOM_SOUND")) {
			for (int i = 0; i < Sounds.getInstance().getSoundsEnum().size(); i++) {
				if (Sounds.getInstance().getSoundsEnum().get(i).getName()
						.equals(text)) {
					views.setTextViewText(R.id.widget_text, context
							.getString(Sounds.getInstance().getSoundsEnum()
									.get(i).getNameString()));
					break;
				}
			}
		} else {
			views.setTextViewText(R.id.widget_text,
					context.getString(R.string.random_sound));
		}

		// Read from the default shared preferences, so the setting applies to every widget on its
		// next update.
		boolean dont_show_color_buttons = PreferenceManager
				.getDefaultSharedPreferences(Sounds.getInstance().getBaseContext())
				.getBoolean("dont_show_color_buttons", false);

		if (!dont_show_color_buttons) {
			Bitmap icon = BitmapFactory.decodeResource(Sounds.getInstance()
					.getResources(), R.drawable.button_not_pressed);
			Paint paint = new Paint();

			ColorFilter filter = new PorterDuffColorFilter(
					getNextRandomColor(text), PorterDuff.Mode.MULTIPLY);
			paint.setColorFilter(filter);
			// The decoded resource is copied into a mutable ARGB_8888 bitmap because a Canvas can
			// only draw into a mutable bitmap; drawing it onto itself through the MULTIPLY filter
			// turns white areas into the chosen color while black stays black.
			Bitmap resultBitmap = Bitmap.createBitmap(icon, 0, 0,
					icon.getWidth(), icon.getHeight()).copy(
					Bitmap.Config.ARGB_8888, true);

			Canvas myCanvas = new Canvas(resultBitmap);
			myCanvas.drawBitmap(resultBitmap, 0, 0, paint);

			views.setImageViewBitmap(R.id.widget_image, resultBitmap);
		} else {
			views.setImageViewResource(R.id.widget_image, R.drawable.icon);
		}

		// No action is set, which is how onReceive tells a tap from the platform's widget
		// broadcasts.
		Intent clickIntent = new Intent(context, SoundsAppWidgetProvider.class);
		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		// The widget id as request code keeps each widget's PendingIntent distinct; extras alone
		// do not distinguish PendingIntents, so otherwise widgets would share one intent and one
		// id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				appWidgetId, clickIntent, 0);

		views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Maps a sound to one of seven colors, stable across calls because the generator has a fixed
	 * seed. After a first draw, each position up to the sound's index draws until the value
	 * differs from the previous one, so sounds at neighboring indexes never share a color. Index 0
	 * takes the first change; an unknown name gives -1, the loop runs zero times and the first
	 * draw decides.
	 */
	public static int getNextRandomColor(String soundName) {
		int color = Color.WHITE;

		int indexSound = Sounds.getInstance().getSoundsEnum()
				.indexOf(new Sound(soundName, -1, -1, -1, new Date()));
		int seed = SoundsGlobals.RANDOM_SEED;
		// Fixed seed so each sound always gets the same color
		Random randomGenerator = new Random(seed);
		int previousRandomColor = randomGenerator.nextInt(7);

		for (int i = 0; i < (1 + indexSound);) {
			int randomColor = randomGenerator.nextInt(7);
			if (randomColor != previousRandomColor) {
				i += 1;
				previousRandomColor = randomColor;
			}
		}

		switch (previousRandomColor) {
		case 0:
			color = Color.GREEN;
			break;
		case 1:
			color = Color.YELLOW;
			break;
		case 2:
			color = Color.RED;
			break;
		case 3:
			color = Color.BLUE;
			break;
		case 4:
			color = Color.CYAN;
			break;
		case 5:
			color = Color.MAGENTA;
			break;
		case 6:
			color = Color.WHITE;
			break;
		default:
			color = Color.BLACK;
			break;
		}

		return color;
	}

	/**
	 * A null action marks the broadcast sent by a widget tap; that widget's stored string picks
	 * the sound, and the analytics session is opened before and closed after the play event is
	 * logged.
	 */
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action == null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int mAppWidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);

				String text = SoundsAppWidgetConfigure.loadTitlePref(context,
						mAppWidgetId);

				FlurryAgent.onStartSession(Sounds.getInstance().getBaseContext(),
						"YOUR_FLURRY_API_KEY");
				
				if (!text.equals("RANDOM_SOUND")) {
					for (int i = 0; i < Sounds.getInstance().getSoundsEnum()
							.size(); i++) {
						if (Sounds.getInstance().getSoundsEnum().get(i)
								.getName().equals(text)) {

							Map<String, String> articleParameters = new HashMap<String, String>();
							articleParameters.put("Sound", Sounds.getInstance()
									.getSoundsEnum().get(i).getName());
							articleParameters.put("Type", "Widget");
							FlurryAgent.logEvent("Play sound", articleParameters);
							
							// Check volume first
							AudioManager am = (AudioManager) Sounds.getInstance().getSystemService(
									Context.AUDIO_SERVICE);
							int volume = am
									.getStreamVolume(AudioManager.STREAM_MUSIC);

							// A muted music stream only triggers a notice; the sound is still
							// started.
							if (volume == 0) {
								Toast.makeText(
										Sounds.getInstance().getApplicationContext(),
										R.string.sound_muted, Toast.LENGTH_SHORT)
										.show();
							}

							Sounds.getInstance().playSong(
									Sounds.getInstance().getSoundsEnum().get(i)
											.getSoundResource());
							break;
						}
					}

				} else {
					// Seeded with the current time so picks vary between taps; nextInt throws
					// IllegalArgumentException if the sound list is empty.
					Random generator = new Random(new Date().getTime());
					Sound currentSound = Sounds.getInstance().getSoundsEnum()
							.get(generator.nextInt(Sounds.getInstance().getSoundsEnum().size()));

					Map<String, String> articleParameters = new HashMap<String, String>();
					articleParameters.put("Sound", "RANDOM SOUND");
					articleParameters.put("Type", "Widget");
					FlurryAgent.logEvent("Play random sounds", articleParameters);
					
					// Check volume first
					AudioManager am = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

					// The toast names the picked sound unless muted, since a random widget's label
					// does not say which sound plays.
					if (volume == 0) {
						Toast.makeText(context, R.string.sound_muted,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, currentSound.getNameString(),
								Toast.LENGTH_SHORT).show();
					}
					Sounds.getInstance().playSong(
							currentSound.getSoundResource());
				}
				
				FlurryAgent.onEndSession(Sounds.getInstance().getBaseContext());
				
			}
		} else {
			super.onReceive(context, intent);
		}
	}
	
	/**
	 * Called when the first instance of this widget is added, so crash reporting is set up here.
	 */
	public void onEnabled(Context context) {
		super.onEnabled(context);
		BugSenseHandler.setup(context, "YOUR_BUGSENSE_API_KEY");
	}

}
