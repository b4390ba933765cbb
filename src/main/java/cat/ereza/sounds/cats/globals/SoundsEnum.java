/*
 * Holds the app's fixed catalogue of sounds as one constant list, built once when the class is
 * initialized. Each entry pairs a lowercase key with the string, raw-audio and search-string
 * resources generated under the same name, plus a Date. Adding a sound therefore means adding the
 * matching resources as well as a new constructor call. The list is wrapped as unmodifiable, so
 * callers can read and index it, but any add, remove or set throws UnsupportedOperationException.
 * Entries are in alphabetical order of their keys, and list position is the only index the list
 * itself offers.
 */
package cat.ereza.sounds.cats.globals;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.helpers.Sound;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Declared final and given only a static field, so it acts as a holder and no code needs an
 * instance, though the implicit public constructor still allows one. Every entry refers to
 * generated R fields, so a missing resource fails at compile time. An exception thrown by a Sound
 * constructor would instead surface as ExceptionInInitializerError the first time the class is
 * used.
 */
public final class SoundsEnum {

    /**
     * Arrays.asList gives a fixed-size view over the 45 entries, and unmodifiableList blocks
     * writes to that view; the Sound objects themselves are shared, not copied. Each Date uses the
     * deprecated year, month, day constructor, where the year is added to 1900 and the month
     * counts from zero, and every entry passes the same three values. The leading zero makes 07 an
     * octal literal equal to 7; writing 08 or 09 the same way would not compile. Keys are in
     * alphabetical order, so a new entry goes at its sorted place to keep that order.
     */
    public final static List<Sound> sounds = Collections.unmodifiableList(Arrays.asList(
                new Sound("angry_cat_01",R.string.angry_cat_01,R.raw.angry_cat_01,
                    R.string.angry_cat_01_search, new Date(112,07,25)),
                new Sound("angry_cat_02",R.string.angry_cat_02,R.raw.angry_cat_02,
                    R.string.angry_cat_02_search, new Date(112,07,25)),
                new Sound("angry_cat_03",R.string.angry_cat_03,R.raw.angry_cat_03,
                    R.string.angry_cat_03_search, new Date(112,07,25)),
                new Sound("angry_cat_04",R.string.angry_cat_04,R.raw.angry_cat_04,
                        R.string.angry_cat_04_search, new Date(112,07,25)),
                new Sound("angry_cat_05",R.string.angry_cat_05,R.raw.angry_cat_05,
                    R.string.angry_cat_05_search, new Date(112,07,25)),
                new Sound("angry_cat_06",R.string.angry_cat_06,R.raw.angry_cat_06,
                        R.string.angry_cat_06_search, new Date(112,07,25)),
                new Sound("angry_cat_07",R.string.angry_cat_07,R.raw.angry_cat_07,
                    R.string.angry_cat_07_search, new Date(112,07,25)),
                new Sound("angry_cat_08",R.string.angry_cat_08,R.raw.angry_cat_08,
                    R.string.angry_cat_08_search, new Date(112,07,25)),
                new Sound("angry_cat_09",R.string.angry_cat_09,R.raw.angry_cat_09,
                    R.string.angry_cat_09_search, new Date(112,07,25)),
                new Sound("angry_cat_10",R.string.angry_cat_10,R.raw.angry_cat_10,
                    R.string.angry_cat_10_search, new Date(112,07,25)),
                new Sound("angry_cat_11",R.string.angry_cat_11,R.raw.angry_cat_11,
                    R.string.angry_cat_11_search, new Date(112,07,25)),
                new Sound("angry_cat_12",R.string.angry_cat_12,R.raw.angry_cat_12,
                    R.string.angry_cat_12_search, new Date(112,07,25)),
                new Sound("angry_cat_13",R.string.angry_cat_13,R.raw.angry_cat_13,
                    R.string.angry_cat_13_search, new Date(112,07,25)),
                new Sound("angry_cat_14",R.string.angry_cat_14,R.raw.angry_cat_14,
                    R.string.angry_cat_14_search, new Date(112,07,25)),
                new Sound("angry_cat_15",R.string.angry_cat_15,R.raw.angry_cat_15,
                    R.string.angry_cat_15_search, new Date(112,07,25)),
                new Sound("cat_meowing",R.string.cat_meowing,R.raw.cat_meowing,
                    R.string.cat_meowing_search, new Date(112,07,25)),
                new Sound("cats_fighting",R.string.cats_fighting,R.raw.cats_fighting,
                    R.string.cats_fighting_search, new Date(112,07,25)),
                new Sound("drinking_milk_1",R.string.drinking_milk_1,R.raw.drinking_milk_1,
                    R.string.drinking_milk_1_search, new Date(112,07,25)),
                new Sound("drinking_milk_2",R.string.drinking_milk_2,R.raw.drinking_milk_2,
                    R.string.drinking_milk_2_search, new Date(112,07,25)),
                new Sound("evil_cat",R.string.evil_cat,R.raw.evil_cat,
                        R.string.evil_cat_search, new Date(112,07,25)),
                new Sound("female_cat_1",R.string.female_cat_1,R.raw.female_cat_1,
                    R.string.female_cat_1_search, new Date(112,07,25)),
                new Sound("female_cat_2",R.string.female_cat_2,R.raw.female_cat_2,
                    R.string.female_cat_2_search, new Date(112,07,25)),
                new Sound("female_cat_looking_for_love",R.string.
                    female_cat_looking_for_love,R.raw.female_cat_looking_for_love,
                    R.string.female_cat_looking_for_love_search, new Date(112,07,25)),
                new Sound("growling_1",R.string.growling_1,R.raw.growling_1,
                    R.string.growling_1_search, new Date(112,07,25)),
                new Sound("growling_2",R.string.growling_2,R.raw.growling_2,
                    R.string.growling_2_search, new Date(112,07,25)),
                new Sound("hissing_1",R.string.hissing_1,R.raw.hissing_1,
                        R.string.hissing_1_search, new Date(112,07,25)),
                new Sound("hissing_2",R.string.hissing_2,R.raw.hissing_2,
                    R.string.hissing_2_search, new Date(112,07,25)),
                new Sound("hissing_3",R.string.hissing_3,R.raw.hissing_3,
                        R.string.hissing_3_search, new Date(112,07,25)),
                new Sound("kitten_1",R.string.kitten_1,R.raw.kitten_1,
                        R.string.kitten_1_search, new Date(112,07,25)),
                new Sound("kitten_2",R.string.kitten_2,R.raw.kitten_2,
                    R.string.kitten_2_search, new Date(112,07,25)),
                new Sound("kitten_3",R.string.kitten_3,R.raw.kitten_3,
                        R.string.kitten_3_search, new Date(112,07,25)),
                new Sound("kitten_4",R.string.kitten_4,R.raw.kitten_4,
                    R.string.kitten_4_search, new Date(112,07,25)),
                new Sound("kitten_5",R.string.kitten_5,R.raw.kitten_5,
                        R.string.kitten_5_search, new Date(112,07,25)),
                new Sound("kitten_6",R.string.kitten_6,R.raw.kitten_6,
                        R.string.kitten_6_search, new Date(112,07,25)),
                new Sound("kitten_7",R.string.kitten_7,R.raw.kitten_7,
                        R.string.kitten_7_search, new Date(112,07,25)),
                new Sound("kitten_8",R.string.kitten_8,R.raw.kitten_8,
                        R.string.kitten_8_search, new Date(112,07,25)),
                new Sound("kittens",R.string.kittens,R.raw.kittens,
                        R.string.kittens_search, new Date(112,07,25)),
                new Sound("meow_1",R.string.meow_1,R.raw.meow_1,
                        R.string.meow_1_search, new Date(112,07,25)),
                new Sound("purring_1",R.string.purring_1,R.raw.purring_1,
                        R.string.purring_1_search, new Date(112,07,25)),
                new Sound("purring_2",R.string.purring_2,R.raw.purring_2,
                        R.string.purring_2_search, new Date(112,07,25)),
                new Sound("purring_3",R.string.purring_3,R.raw.purring_3,
                        R.string.purring_3_search, new Date(112,07,25)),
                new Sound("purring_4",R.string.purring_4,R.raw.purring_4,
                        R.string.purring_4_search, new Date(112,07,25)),
                new Sound("talking_cat_angry",R.string.talking_cat_angry,R.raw.talking_cat_angry,
                        R.string.talking_cat_angry_search, new Date(112,07,25)),
                new Sound("waiting_for_food",R.string.waiting_for_food,R.raw.waiting_for_food,
                        R.string.waiting_for_food_search, new Date(112,07,25)),
                new Sound("wild_cat",R.string.wild_cat,R.raw.wild_cat,
                        R.string.wild_cat_search, new Date(112,07,25))
        ));
}
