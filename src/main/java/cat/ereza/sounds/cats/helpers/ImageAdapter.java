/*
 * Feeds the sound grid: it builds one coloured button view per sound and supplies first-letter
 * sections for fast scrolling. The constructor picks the list kind from the fragment's class name,
 * reads the colour-button preference and builds the section index once. getCount, getView and
 * getSectionForPosition call getSounds again each time, so they read the current list from the
 * Sounds singleton while the section index keeps its construction-time state. getView recycles
 * views through a ViewHolder tag and sets the favourite, video and new badges. getNextRandomColor
 * replays a seeded Random so that a position always gets the same colour.
 */
package cat.ereza.sounds.cats.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.fragments.SoundsFragment;
import cat.ereza.sounds.cats.globals.SoundsGlobals;
import cat.ereza.sounds.cats.util.Normalizer;
import cat.ereza.sounds.cats.util.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class ImageAdapter extends BaseAdapter implements SectionIndexer {
	
	private Context mContext;
	/**
	 * Set once from the exact class name, so a subclass of those fragments matches none of them
	 * and gets the full list. hideColorButtons is also fixed at construction.
	 */
	private boolean isFavorites, isSearch, isWidget, hideColorButtons;
	/**
	 * alphaIndexer maps each first letter to the index of its first sound and only supplies the
	 * distinct letters. alphaIndexerAll holds one letter per position at construction time.
	 * sections holds the sorted distinct letters.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private List<String> alphaIndexerAll;
	private String[] sections;


	public ImageAdapter(Context c, SoundsFragment sf) {

		Timer t = new Timer();
		mContext = c;
		isFavorites = sf.getClass().getName().equals("cat.ereza.sounds.cats.fragments.FavoritesFragment");
		isSearch = sf.getClass().getName().equals("cat.ereza.sounds.cats.fragments.ResultsFragment");
		isWidget = sf.getClass().getName().equals("cat.ereza.sounds.cats.fragments.SelectFragment");

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		hideColorButtons = settings.getBoolean(SoundsGlobals.PREFERENCES_DONT_SHOW_COLOR_BUTTONS,false);

		alphaIndexer = new HashMap<String, Integer>();
		alphaIndexerAll = new ArrayList<String>();
		List<Sound> items = getSounds();
		int size = items.size();

		Timer t2 = new Timer();
		for (int x = 0; x < size; x++) {
			Sound s = items.get(x);
			// Letter key: the localized name upper-cased, with the inverted exclamation and
			// question marks, apostrophes and spaces removed, then run through Normalizer with the
			// NFD form before its first character is taken.
			String localString = mContext.getString(s.getNameString()).toUpperCase().replace("\u00A1", "").replace("\u00BF", "").replace("'", "").replace(" ","");
			String ch;
			localString = Normalizer.normalize(localString, Normalizer.Form.NFD);
			t2.print("normalize");
			// Internal names starting with zzzz_ are filed under Z whatever their localized text.
			if (s.getName().startsWith("zzzz_"))
				ch = "Z";
			else
				ch = localString.substring(0, 1);
			// Only the earliest index per letter is stored, but every sound still appends its
			// letter to alphaIndexerAll, keeping that list parallel to the positions.
			if (!alphaIndexer.containsKey(ch))
				alphaIndexer.put(ch, x);
			alphaIndexerAll.add(ch);
		}

		Set<String> sectionLetters = alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		// String.compareTo orders by character code, not by locale rules.
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		t.print("ImageAdapter CONST");
	}

	/**
	 * Picks the backing list on each call: favorites first, then search results, otherwise a new
	 * copy of all sounds. For the widget picker a synthetic RANDOM_SOUND entry is inserted at
	 * index 0 of that copy, leaving the singleton's own list untouched. The favorites and search
	 * lists are returned directly.
	 */
	private List<Sound> getSounds(){
		List<Sound> foundSounds;
		if (!isFavorites){
			if (isSearch)
				foundSounds = Sounds.getInstance().getFoundSounds();
			else{
				foundSounds = new ArrayList<Sound>(Sounds.getInstance().getSoundsEnum());
				if (isWidget){
					foundSounds.add(0,new Sound("RANDOM_SOUND",R.string.random_sound,-1,-1,new Date(2010,0,1)));
				}
			}
		}
		else{
			foundSounds = Sounds.getInstance().getFavorites();
		}
		return foundSounds;
	}

	public int getCount() {
		// Recomputed on each call, so for the widget kind the count includes the extra random
		// entry.
		return getSounds().size();
	}

	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent){

		// Syncs the singleton's locale with the device default before any name text is resolved.
		if(!Locale.getDefault().equals(Sounds.getInstance().getLocale()))
			Sounds.getInstance().refreshLocale();

		ViewHolder vh;

		// A recycled view already carries its ViewHolder tag, so inflation and drawable setup run
		// only for new views.
		if (convertView != null)
			vh = (ViewHolder) convertView.getTag();
		else {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.icon_view, null); //Inflar esto es costoso, no tener en cuenta en el onclick
			vh = new ViewHolder();
			ImageView imageViewIcon = (ImageView) convertView
					.findViewById(R.id.icon_view_image);

			if (!hideColorButtons){
				// mutate() gives this view its own drawable state, so the colour filter applied
				// below does not carry over to other buttons loaded from the same resource.
				imageViewIcon.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.button).mutate());
			}else{
				imageViewIcon.setImageResource(R.drawable.button_icon);
			}

			vh.setView(convertView);
			convertView.setTag(vh);
		}

		// The holder keeps the name string id and the sound is looked up again by it. The widget's
		// random entry is rebuilt locally instead of being looked up.
		vh.setId(getSounds().get(position).getNameString());
		Sound currentSound;
		if (vh.getId() != R.string.random_sound)
			currentSound = Sounds.getInstance().findSoundById(vh.getId());
		else
			currentSound = new Sound("RANDOM_SOUND",R.string.random_sound,-1,-1,new Date(110,0,1));

		if (Sounds.getInstance().getFavorites().contains(currentSound)){
			vh.getView().findViewById(R.id.icon_view_favorite).setVisibility(View.VISIBLE);
		} else
			vh.getView().findViewById(R.id.icon_view_favorite).setVisibility(View.GONE);

		if (currentSound.getVideoResource()!=null){ 
			vh.getView().findViewById(R.id.icon_view_video).setVisibility(View.VISIBLE);
		} else
			vh.getView().findViewById(R.id.icon_view_video).setVisibility(View.GONE);
		
		// Elapsed milliseconds divided by 86,400,000 and floored to whole days; 3.5 days gives 3,
		// which is below 7, so the badge shows.
		if ((((new Date()).getTime() - currentSound.getDate().getTime())/(1000*60*60*24)) < SoundsGlobals.DAYS_UNTIL_SOUNDS_ARE_OLD){
			vh.getView().findViewById(R.id.icon_view_new).setVisibility(View.VISIBLE);
		} else
			vh.getView().findViewById(R.id.icon_view_new).setVisibility(View.GONE);		
		
		// convertView is non-null here on both branches: either recycled or just inflated.
		ImageView imageViewIcon = (ImageView) convertView
				.findViewById(R.id.icon_view_image);

		// Tinting applies only with colour buttons shown; otherwise the plain icon set at
		// inflation stays untinted.
		if (!hideColorButtons)
			imageViewIcon.setColorFilter(
					getNextRandomColor(position),
					PorterDuff.Mode.MULTIPLY);

		((TextView) vh.getView().findViewById(R.id.icon_view_text)).setText(currentSound.getNameString());

		return convertView;
	}

	/**
	 * Replays a Random seeded from RANDOM_SEED (times 23 for favorites, times 7 for search) and
	 * draws values 0..6. A draw counts only when it differs from the last counted one, and drawing
	 * stops once position draws have counted. Neighbouring positions therefore never share a
	 * colour, and each position gets the same colour on every call. Position 0 returns the first
	 * draw, and cost grows with position at about 7/6 draws per step.
	 */
	public int getNextRandomColor(int position) {
		int seed = SoundsGlobals.RANDOM_SEED;

		if (isFavorites)
		{
			seed *= 23;
		}
		else if (isSearch)
		{
			seed *= 7;
		}

		Random randomGenerator = new Random(seed);
		int temporal = randomGenerator.nextInt(7);
		int i = 0;

		while (i<position)
		{
			int temporal2 = randomGenerator.nextInt(7);
			if (temporal2 != temporal)
			{
				temporal = temporal2;
				i++;

			}

		}


		// nextInt(7) keeps temporal within 0..6, so one of these cases always returns.
		switch (temporal) {
		case (6):
			return Color.WHITE;
		case (5):
			return Color.MAGENTA;
		case (4):
			return Color.CYAN;
		case (3):
			return Color.BLUE;
		case (2):
			return Color.RED;
		case (1):
			return Color.YELLOW;
		case (0):
			return (Color.GREEN);

		}
		return Color.BLACK;
	}

	/**
	 * Scans the construction-time alphaIndexerAll for the first position holding the section's
	 * letter. With letters [A,A,B,C], section 1 (B) gives 2. A section index past the end maps to
	 * the last position.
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

			// Every section letter was appended to alphaIndexerAll in the constructor, so the loop
			// finds it before reaching this.
			return 0;
		}

		return alphaIndexerAll.size() - 1;
	}

	/**
	 * Recomputes the position's letter from the current list with the constructor's rules and
	 * returns its index in sections. A letter absent from sections gives 0, and a position past
	 * the list's end gives the last section.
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
	
	public Object[] getSections() {
		// Returns the internal array itself, the same one getPositionForSection indexes.
		return sections;
	}
}
