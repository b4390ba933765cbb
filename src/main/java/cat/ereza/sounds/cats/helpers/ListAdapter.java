/*
 * Feeds the sound list: one text row per sound, with favourite toggles, a new badge and, for the
 * popular list, a play count, plus first-letter sections for fast scrolling. Its list selection
 * and section logic match ImageAdapter's, with an added popular kind and no colouring. The
 * constructor builds the section index once from getSounds, while getCount, getView and
 * getSectionForPosition call getSounds again each time. Rows are recycled through a ViewHolder
 * tag, and the two favourite icons receive OnFavoriteIconClickListener instances only when a row
 * is first inflated.
 */
package cat.ereza.sounds.cats.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.fragments.SoundsFragment;
import cat.ereza.sounds.cats.globals.SoundsGlobals;
import cat.ereza.sounds.cats.util.Normalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ListAdapter extends BaseAdapter implements SectionIndexer {
	
	private Context mContext;
	/**
	 * Set from exact class names; getSounds tests favorites, then search, then popular, so the
	 * first match wins.
	 */
	private boolean isFavorites, isSearch, isWidget, isPopular;
	private HashMap<String, Integer> alphaIndexer;
	private List<String> alphaIndexerAll;
	private String[] sections;


	public ListAdapter(Context c, SoundsFragment sf) {
		mContext = c;
		isFavorites = sf.getClass().getName().equals("cat.ereza.sounds.cats.fragments.FavoritesFragment");
		isSearch = sf.getClass().getName().equals("cat.ereza.sounds.cats.fragments.ResultsFragment");
		isWidget = sf.getClass().getName().equals("cat.ereza.sounds.cats.fragments.SelectFragment");
		isPopular = sf.getClass().getName().equals("cat.ereza.sounds.cats.fragments.PopularFragment");

		alphaIndexer = new HashMap<String, Integer>();
		alphaIndexerAll = new ArrayList<String>();
		List<Sound> items = getSounds();
		int size = items.size();
		for (int x = 0; x < size; x++) {
			Sound s = items.get(x);
			// Letter key built as in ImageAdapter: upper-cased, with inverted marks, apostrophes
			// and spaces stripped, then Normalizer with NFD, then the first character.
			String localString = mContext.getString(s.getNameString()).toUpperCase().replace("\u00A1", "").replace("\u00BF", "").replace("'", "").replace(" ","");
			String ch;
			localString = Normalizer.normalize(localString, Normalizer.Form.NFD);
			if (s.getName().startsWith("zzzz_"))
				ch = "Z";
			else
				ch = localString.substring(0, 1);
			// Keeps the earliest index per letter while still appending a letter for every
			// position.
			if (!alphaIndexer.containsKey(ch))
				alphaIndexer.put(ch, x);
			alphaIndexerAll.add(ch);
		}

		Set<String> sectionLetters = alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	/**
	 * Same selection as ImageAdapter plus the popular list, which is taken directly from the
	 * singleton.
	 */
	protected List<Sound> getSounds(){
		List<Sound> foundSounds;
		if (!isFavorites){
			if (isSearch){
				foundSounds = Sounds.getInstance().getFoundSounds();
			}
			else {
				if(isPopular){
					foundSounds = Sounds.getInstance().getPopularSounds();
				}
				else{
					foundSounds = new ArrayList<Sound>(Sounds.getInstance().getSoundsEnum());
					if (isWidget){
						foundSounds.add(0,new Sound("RANDOM_SOUND",R.string.random_sound,-1,-1,new Date(2010,0,1)));
					}
				}
			}
		}
		else{
			foundSounds = Sounds.getInstance().getFavorites();
		}
		return foundSounds;
	}

	public int getCount() {
		return getSounds().size();
	}

	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent){
		if(!Locale.getDefault().equals(Sounds.getInstance().getLocale())){
			Sounds.getInstance().refreshLocale();
		}

		ViewHolder vh;
		if (convertView != null)
			vh = (ViewHolder) convertView.getTag();
		else {
			LayoutInflater mInflater = LayoutInflater.from(mContext);			
			convertView = mInflater.inflate(R.layout.list_view, null); //Inflar esto es costoso, no tener en cuenta en el onclick
			vh = new ViewHolder();


			// Attached once at inflation and built with only a boolean for the icon's state, so
			// recycled rows reuse them unchanged.
			convertView.findViewById(R.id.list_view_favorited).setOnClickListener(new OnFavoriteIconClickListener(true));
			convertView.findViewById(R.id.list_view_not_favorited).setOnClickListener(new OnFavoriteIconClickListener(false));

			vh.setView(convertView);
			convertView.setTag(vh);
		}

		vh.setId(getSounds().get(position).getNameString());
		Sound currentSound;
		if (vh.getId() != R.string.random_sound)
			currentSound = Sounds.getInstance().findSoundById(vh.getId());
		else
			currentSound = new Sound("RANDOM_SOUND",R.string.random_sound,-1,-1,new Date(110,0,1));	    


		// Exactly one of the two icons is visible: the filled one for a favourite, the empty one
		// otherwise.
		if (Sounds.getInstance().getFavorites().contains(currentSound)){
			vh.getView().findViewById(R.id.list_view_favorited).setVisibility(View.VISIBLE);
			vh.getView().findViewById(R.id.list_view_not_favorited).setVisibility(View.GONE);
		} else{
			vh.getView().findViewById(R.id.list_view_favorited).setVisibility(View.GONE);
			vh.getView().findViewById(R.id.list_view_not_favorited).setVisibility(View.VISIBLE);
		}

		// The popular list never shows the new badge; other lists use the same whole-day floor as
		// ImageAdapter.
		if ((!isPopular) && ((((new Date()).getTime() - currentSound.getDate().getTime())/(1000*60*60*24)) < SoundsGlobals.DAYS_UNTIL_SOUNDS_ARE_OLD)){
			vh.getView().findViewById(R.id.list_view_new).setVisibility(View.VISIBLE);		
		}else{
			vh.getView().findViewById(R.id.list_view_new).setVisibility(View.GONE);
		}
		
		if (isPopular){
			TextView numberOfPlays = (TextView) vh.getView().findViewById(R.id.list_view_number_of_plays);
			// The play count comes from the current popular list entry at this position rather
			// than from currentSound.
			numberOfPlays.setText(convertView.getContext().getString(R.string.played_times, getSounds().get(position).getNumPlays()));
			
			numberOfPlays.setVisibility(View.VISIBLE);
		}

		((TextView) vh.getView().findViewById(R.id.list_view_text)).setText(currentSound.getNameString());

		return convertView;
	}

	/**
	 * Same scan as ImageAdapter: first position carrying the section's letter, or the last
	 * position for an out-of-range section.
	 */
	public int getPositionForSection(int section) {
		String s;

		int temporal;


		if (section < sections.length) {
			s = sections[section];

			temporal = 0;

			for (String p : alphaIndexerAll) {
				if (s.equals(p)) {
					return temporal;
				}
				temporal++;
			}

			return 0;
		}

		return alphaIndexerAll.size() - 1;
	}

	/**
	 * Recomputes the letter from the current list; an unknown letter gives 0 and an out-of-range
	 * position gives the last section.
	 */
	public int getSectionForPosition(int position) {
		Sound sound;
		if (position < getSounds().size()){
			sound = getSounds().get(position);
			String localString = mContext.getString(sound.getNameString()).toUpperCase().replace("\u00A1", "").replace("\u00BF", "").replace("'", "").replace(" ","");
			String ch;
			localString = Normalizer.normalize(localString, Normalizer.Form.NFD);
			if (sound.getName().startsWith("zzzz_"))
				ch = "Z";
			else
				ch = localString.substring(0, 1);
			int temporal = 0;
			for (String s2 : sections) {
				if (s2.equals(ch)) {
					return temporal;
				}
				temporal++;
			}

			return 0;
		}
		return sections.length - 1;
	}
	
	/**
	 * Exposes the internal sorted letter array directly.
	 */
	public Object[] getSections() {
		return sections;
	}


}
