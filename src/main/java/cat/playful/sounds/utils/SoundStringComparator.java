/*
 * Orders Sound entities by their displayed names under the default locale's collation, after
 * uppercasing and deleting listed punctuation, and always puts sounds whose id starts with "zzzz_"
 * after the others. Collation keys are cached in a static map keyed by string resource id and
 * shared by every instance, and the collator is created on the first compare; resetCompared drops
 * both.
 */
package cat.playful.sounds.utils;

import android.util.SparseArray;

import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.entities.Sound;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

public class SoundStringComparator<T> implements Comparator<T> {

	//list of characters to be removed/replaced
	public static final String[] origin = {"¡","¿","'"," ","!","?",",","\"",".","·"};
	/**
	 * Paired by index with origin; every entry is empty, so each origin string is deleted: "¡Miau,
	 * miau!" becomes "MIAUMIAU".
	 */
	public static final String[] dest = {"","","","","","","","","",""};
	
	private static SparseArray<CollationKey> compared = new SparseArray<CollationKey>();
	private static Collator collator = null;
	/**
	 * Uppercases the text and removes punctuation characters
	 * @param input
	 * @return
	 */
	public String stripAccents(String input) {
		
		String ret = input.toUpperCase();
		for (int i=0; i<origin.length; i++) {
			ret = ret.replace(origin[i], dest[i]);
		}
		return ret;
	}

	@Override
	public int compare(T object1, T object2) {
		if (!(object1 instanceof Sound) || !(object2 instanceof Sound))
			throw new RuntimeException(
					"Compare is not supported on objects different than Sound");

		Sound object1s = (Sound) object1;
		Sound object2s = (Sound) object2;

		if (collator == null) {
			collator = Collator.getInstance();
			// Canonical decomposition makes a precomposed accented letter collate equal to the
			// same letter written with a combining mark.
			collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
		}
		
		// We add the terms to a dictionary to avoid multiple searches
		CollationKey ck1;
		// Keys are cached by resource id, so two sounds that share a string resource share one
		// key.
		if (compared.indexOfKey(object1s.getStringResourceId()) >= 0) {
			ck1 = compared.get(object1s.getStringResourceId());
		} else {
			ck1 = collator.getCollationKey(stripAccents(SoundsApplication
					.getInstance().getString(object1s.getStringResourceId())));
			compared.put(object1s.getStringResourceId(), ck1);
		}

		CollationKey ck2;
		if (compared.indexOfKey(object2s.getStringResourceId()) >= 0) {
			ck2 = compared.get(object2s.getStringResourceId());
		} else {
			ck2 = collator.getCollationKey(stripAccents(SoundsApplication
					.getInstance().getString(object2s.getStringResourceId())));
			compared.put(object2s.getStringResourceId(), ck2);
		}
		
		boolean o1isbonus = object1s.getId().startsWith("zzzz_");
		boolean o2isbonus = object2s.getId().startsWith("zzzz_");

		// The bonus check wins over names: a bonus sound compares greater than any non-bonus one,
		// and two sounds on the same side fall back to their collation keys.
		if (o1isbonus && !o2isbonus)
			return 1;
		else if (!o1isbonus && o2isbonus)
			return -1;
		else
			return ck1.compareTo(ck2);
	}
	
	public static void resetCompared() {
		compared = new SparseArray<CollationKey>();
		// Taken again on the next compare, so a changed default locale gets its own rules.
		collator = null;
	}
}
