/*
 * Screen that shows the sharing selection fragment in the main layout, with the volume bar and the
 * ad view hidden.
 */
package cat.ereza.sounds.cats.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.fragments.WhatsAppSelectFragment;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;

public class SelectActivity extends SoundsActivity {

	static Fragment fragSelect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// defaultOnCreate is true only while the superclass onCreate runs and is reset right after
		// it returns.
		defaultOnCreate = true;
		super.onCreate(savedInstanceState);
		defaultOnCreate = false;
		
		FlurryAgent.logEvent("Open WhatsApp sharer");

		// The layout is set here after super.onCreate, and the views of it that this screen does
		// not use are then hidden.
		setContentView(R.layout.main);
		
		this.findViewById(R.id.volume_layout).setVisibility(View.GONE);
		
		this.findViewById(R.id.adView).setVisibility(View.GONE);

		ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.app_name_short);
		ab.setSubtitle(R.string.whatsapp_subtitle);

		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
    	// Looked up by tag so that recreation reattaches the existing fragment rather than adding
    	// another.
    	fragSelect = this.getSupportFragmentManager().findFragmentByTag("select");
    	if (fragSelect == null) {
    		fragSelect = new WhatsAppSelectFragment();
    		ft.add(R.id.tabs, fragSelect, "select");
    	} else {
    		ft.attach(fragSelect);
    	}

		ft.commit();
	}
}
