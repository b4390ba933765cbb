/*
 * Lets the user pick the sound for the home-screen app widget being set up, from either a grid or
 * a list of the same entries. In both, position 0 stands for a random sound and position n for
 * entry n-1 of the Sounds sound list. A click logs the choice, stores the chosen text under the
 * widget id, redraws that widget through SoundsAppWidgetProvider, returns RESULT_OK with the id
 * and finishes the hosting activity.
 */
package cat.ereza.sounds.cats.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;

import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.helpers.ImageAdapter;
import cat.ereza.sounds.cats.helpers.ListAdapter;
import cat.ereza.sounds.cats.widget.SoundsAppWidgetConfigure;
import cat.ereza.sounds.cats.widget.SoundsAppWidgetProvider;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class SelectFragment extends SoundsFragment {

	/**
	 * Static, so the id set by the one-argument constructor is kept when a SelectFragment is
	 * created again with the no-argument constructor.
	 */
	static int mAppWidgetId = 0;

	/**
	 * The no-argument constructor leaves mAppWidgetId at its last value.
	 */
	public SelectFragment() {

	}
	
	public SelectFragment(int appWidgetId) {
        // Remember the id of the widget being configured.
		mAppWidgetId = appWidgetId;
	}
	
	/**
	 * v must be a GridView. Its adapter is an ImageAdapter, and clicking an item configures the
	 * widget and closes the activity.
	 */
	protected void initializeGridButtons(View v) {
		GridView g = (GridView) v;
        g.setAdapter(new ImageAdapter(getSoundsActivity(),this));
        g.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
            	// When clicked, configure the widget with the chosen sound.
                final Context context = SelectFragment.this.getActivity();
                
            	Map<String,String> params = new HashMap<String,String>();
				// Position 0 is logged as the random choice. Any other position is shifted down by
				// one, e.g. position 3 logs the name of getSoundsEnum().get(2).
				if(position == 0) {
					params.put("Sound", "RANDOM SOUND");
				} else {
					params.put("Sound", Sounds.getInstance().getSoundsEnum().get(position-1).getName());
				}
				FlurryAgent.logEvent("Add widget", params);
				
                String widgetText;
                if(position == 0) {
                	// The stored text for the random choice is RANDOM_SOUND, with an underscore,
                	// unlike the logged "RANDOM SOUND".
                	widgetText = "RANDOM_SOUND";
                } else {
                	widgetText = Sounds.getInstance().getSoundsEnum().get(position-1).getName();
                }

                // When the button is clicked, store the string locally.
                SoundsAppWidgetConfigure.saveTitlePref(context, mAppWidgetId, widgetText);

                // It is the responsibility of the configuration activity to update the app widget.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The widget is redrawn here with the chosen text, not left until a later update.
                SoundsAppWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId, widgetText);

                // Make sure we pass back the original appWidgetId.
                Intent resultValue = new Intent();
                // The result carries the same id that was configured.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                SelectFragment.this.getActivity().setResult(Activity.RESULT_OK, resultValue);
                // Finishing after setResult sends RESULT_OK back to whoever started the setup.
                SelectFragment.this.getActivity().finish();
            }
        });
		
	}
	
	/**
	 * The same click handling as initializeGridButtons, but for a ListView with a ListAdapter. A
	 * change to the position mapping or the result must be made in both.
	 */
	protected void initializeListButtons(View v) {
		ListView l = (ListView) v;
        l.setAdapter(new ListAdapter(getSoundsActivity(),this));
        l.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
            	// When clicked, configure the widget with the chosen sound.
                final Context context = SelectFragment.this.getActivity();
                
            	Map<String,String> params = new HashMap<String,String>();
				// Position 0 is the random entry here too, so list positions are shifted by one
				// like the grid's.
				if(position == 0) {
					params.put("Sound", "RANDOM SOUND");
				} else {
					params.put("Sound", Sounds.getInstance().getSoundsEnum().get(position-1).getName());
				}
				FlurryAgent.logEvent("Add widget", params);
				
                String widgetText;
                if(position == 0) {
                	widgetText = "RANDOM_SOUND";
                } else {
                	widgetText = Sounds.getInstance().getSoundsEnum().get(position-1).getName();
                }

                // When the button is clicked, store the string locally.
                SoundsAppWidgetConfigure.saveTitlePref(context, mAppWidgetId, widgetText);

                // It is the responsibility of the configuration activity to update the app widget.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                SoundsAppWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId, widgetText);

                // Make sure we pass back the original appWidgetId.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                SelectFragment.this.getActivity().setResult(Activity.RESULT_OK, resultValue);
                SelectFragment.this.getActivity().finish();
            }
        });
		
	}
	
}
