/*
 * Shows the popular sounds list, fetching it from a remote service when the shared Sounds instance
 * holds none. Each resume first shows a loading notice. If popular sounds are already held, the
 * list is shown and wired. Otherwise DownloadPopularListTask reads the whole response as text in
 * the background, and on the UI thread its result goes to Sounds.setPopularSounds before the list
 * or a notice is shown.
 */
package cat.ereza.sounds.cats.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class PopularFragment extends SoundsFragment {
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sounds_list, container, false);
        ((ListView)rootView.findViewById(R.id.list)).setFastScrollEnabled(false);
        ((TextView)rootView.findViewById(R.id.text_info)).setText(R.string.popular_info);
        ((TextView)rootView.findViewById(R.id.text_info)).setVisibility(View.VISIBLE);
		return rootView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		updateNotice(R.string.loading);
		// Popular sounds already held are reused, so the download runs only while the list is
		// empty.
		if(Sounds.getInstance().getPopularSounds().size() > 0) {
			getView().findViewById(R.id.text_notice).setVisibility(View.GONE);
			getView().findViewById(R.id.list).setVisibility(View.VISIBLE);
			initializeListButtons(getView().findViewById(R.id.list));
		}
		else new DownloadPopularListTask().execute();
	}
	
	/**
	 * Hides the list and shows the given text. Does nothing when there is no view or no
	 * text_notice.
	 */
	private void updateNotice(int noticeText) {
		if(getView() != null && this.getView().findViewById(R.id.text_notice) != null ) {
			TextView t = (TextView) getView().findViewById(R.id.text_notice);
			getView().findViewById(R.id.list).setVisibility(View.GONE);
			t.setText(noticeText);
			t.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * hasError is set in the background step and read in onPostExecute, which runs afterwards on
	 * the UI thread.
	 */
	class DownloadPopularListTask extends AsyncTask<Void, Void, String> {
		protected boolean hasError = false;
		
		@Override
		protected String doInBackground(Void... none) {
			String s = "";
			try {
				URL downloadUrl = new URL("http://apps.example/popular_sounds/cat.ereza.sounds.cats");
		        BufferedReader in = new BufferedReader(new InputStreamReader(downloadUrl.openStream()));
		        try {
		        	String inputLine;
		        	inputLine = in.readLine();
		        	while(inputLine != null) {
		        		// Lines are joined without separators, so "a" and "b" on two lines become
		        		// "ab".
		        		s += inputLine;
		        		inputLine = in.readLine();
		        	}
		        } finally {
		        	in.close();
		        }
			} catch(Exception e) {
				hasError = true;
				s = null;
			}
			// A body of exactly "ERROR" is treated as a failure too.
			if(s!= null && s.equals("ERROR")) {
				hasError = true;
				s = null;
			}
			return s;
		}

        @Override
        protected void onProgressUpdate(Void... nothing) {
        	
        }
        
        @Override
        protected void onPostExecute(String result) {
        	// On error only the could_not_load notice is shown, and the stored popular sounds are
        	// left unchanged.
        	if(hasError)
        		updateNotice(R.string.could_not_load);
        	else {
        		Sounds.getInstance().setPopularSounds(result);
    			// If the result parses to no sounds, the no_popular_yet notice is shown instead.
    			if(Sounds.getInstance().getPopularSounds().size() > 0) {
    				View view = getView();
    				// The view may be gone by the time the download ends. In that case the list is
    				// only stored and shown on the next resume.
    				if(view != null) {
        				view.findViewById(R.id.text_notice).setVisibility(View.GONE);
        				view.findViewById(R.id.list).setVisibility(View.VISIBLE);
        				initializeListButtons(view.findViewById(R.id.list));
        			}
        		} else
        			updateNotice(R.string.no_popular_yet);
        	}
        }
	}
}
