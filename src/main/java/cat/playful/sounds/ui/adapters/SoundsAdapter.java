/*
 * Binds a list of Sound entities to RecyclerView rows, shown either as grid buttons or as list
 * rows. getItemViewType turns showAsList into the viewType that onCreateViewHolder uses to choose
 * a layout. Each holder registers its child views under string keys once, and onBindViewHolder
 * reads them back by key to set the image, text, markers and click handlers. Clicks change the
 * bound Sound in place, save it through the sound DAO and post an EventRefreshSounds on the
 * default EventBus. In widget selection mode, the card click returns the sound and the menu button
 * plays it.
 */
package cat.playful.sounds.ui.adapters;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cat.playful.sounds.BuildConfig;
import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventRefreshSounds;
import cat.playful.sounds.logic.SoundEventsListener;
import cat.playful.sounds.ui.fragments.FavoritesFragment;
import cat.playful.sounds.ui.fragments.PopularFragment;
import cat.playful.sounds.ui.fragments.abstracts.SoundsFragment;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.Chrono;
import cat.playful.sounds.utils.GenericRecyclerViewViewHolder;
import cat.playful.sounds.utils.UiUtils;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Recycler view adapter that holds the sounds.
 *
 */
public class SoundsAdapter extends RecyclerView.Adapter<GenericRecyclerViewViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * View types.
     */
    private static final int VIEW_TYPE_GRID = 0;
    /**
     * These values travel from getItemViewType to onCreateViewHolder, where any value other than
     * VIEW_TYPE_LIST inflates the grid layout.
     */
    private static final int VIEW_TYPE_LIST = 1;

    /**
     * Flags for indicating the version to use (grid or list).
     */
    private boolean showAsList = false;

    /**
     * Hide sound images option.
     */
    private boolean hideImages = false;

    /**
     * List of sounds.
     */
    private List<Sound> sounds;

    /**
     * Listener for events triggered by sounds adapter.
     */
    private SoundEventsListener soundEventsListener;

    /**
     * Flag for indicating the show sections option.
     */
    private boolean showSections;

    /**
     * Flag for indicating the popularity should be shown.
     */
    private boolean showPopularity;


    /**
     * Constructor that receives the list of sounds.
     * @param sounds List of sounds
     * @param soundEventsListener Listener for sound related events
     * @param showSections True if sections should be shown
     * @param showPopularity True if popularity should be shown
     */
    public SoundsAdapter(List<Sound> sounds, SoundEventsListener soundEventsListener,
                         boolean showSections, boolean showPopularity) {
        // The list is kept by reference and read by position in onBindViewHolder and
        // getSectionName. showSections and showPopularity have no setters, so they stay as given
        // here.
        this.sounds = sounds;
        this.soundEventsListener = soundEventsListener;
        this.showSections = showSections;
        this.showPopularity = showPopularity;
    }

    /**
     * Only getItemViewType reads this flag, so holders that already exist keep the layout they
     * were inflated with.
     */
    public void setShowAsList(boolean showAsList) {
        this.showAsList = showAsList;
    }

    /**
     * Read on every bind, so the new value affects rows bound after this call.
     */
    public void setHideImages(boolean hideImages) {
        this.hideImages = hideImages;
    }

    @Override
    public GenericRecyclerViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate corresponding view type
        View v;
        // Both layouts go through the same seven lookups below, so the keys used in
        // onBindViewHolder are the same whichever layout was inflated.
        if (viewType == VIEW_TYPE_LIST) {
            v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.element_sound_list, parent, false);
        } else {
            v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.element_sound_button, parent, false);
        }

        // Create holder and fill views
        GenericRecyclerViewViewHolder holder = new GenericRecyclerViewViewHolder(v);
        // These keys are the names onBindViewHolder passes to getView; a key renamed on one side
        // only would no longer match the view registered on the other.
        holder.setView("buttonImage", v.findViewById(R.id.sound_button_image));
        holder.setView("buttonText", v.findViewById(R.id.sound_button_text));
        holder.setView("buttonFavorite", v.findViewById(R.id.sound_button_favorite));
        holder.setView("buttonVideo", v.findViewById(R.id.sound_button_video));
        holder.setView("popupMenuView", v.findViewById(R.id.sound_button_menu));
        holder.setView("buttonNew", v.findViewById(R.id.sound_button_new));
        holder.setView("buttonPopularity", v.findViewById(R.id.sound_button_popularity));

        return holder;
    }

    @Override
    public void onBindViewHolder(final GenericRecyclerViewViewHolder holder, int position) {
        // Times the whole bind; the result is printed at the end of this method.
        Chrono chrono = new Chrono();

        // The click handlers below capture this Sound object, so they act on the sound bound here
        // even if the holder's position changes later.
        Sound sound = this.sounds.get(position);
        // Read once per bind; it decides which set of click handlers is installed on the menu
        // button and the card.
        final boolean selectForWidgetActivity = soundEventsListener.isSelectForWidgetActivity();

        // Set background color and image
        UiUtils.setBackgroundColorForImage(
                holder.getView("buttonImage", ImageView.class), sound);
        // With hideImages set, every row shows the placeholder whatever image the sound has;
        // otherwise real images go through Glide with no transition.
        if (!hideImages) {
            int imageResourceId = sound.getImageResourceId();
            if (imageResourceId != R.drawable.placeholder_image) {
                Glide.with(holder.itemView.getContext())
                        .load(imageResourceId)
                        .transition(GenericTransitionOptions.withNoTransition())
                        .into(holder.getView("buttonImage", ImageView.class));
            } else {
                // A load still pending for the recycled row would replace the placeholder later.
                Glide.with(holder.itemView.getContext()).clear(holder.getView("buttonImage", ImageView.class));
                // The placeholder resource is set directly rather than through Glide, after the
                // pending load has been cleared.
                holder.getView("buttonImage", ImageView.class).setImageResource(imageResourceId);
            }
        } else {
            holder.getView("buttonImage", ImageView.class).setImageResource(R.drawable.placeholder_image);
        }

        // Set text
        holder.getView("buttonText", TextView.class).setText(sound.getStringResourceId());

        // Favorite button
        holder.getView("buttonFavorite", ImageView.class).setImageResource(sound.getFavorite() ?
                R.drawable.ic_vector_favorite_on : R.drawable.ic_vector_favorite_off);
        // The description names the action a tap will perform: "remove" when the sound is a
        // favorite, "add" otherwise.
        holder.getView("buttonFavorite", ImageView.class).setContentDescription(
                sound.getFavorite() ? holder.itemView.getContext().getString(
                R.string.button_remove_from_favorites) : holder.itemView.getContext()
                        .getString(R.string.button_add_to_favorites));
        // The tint color is chosen from the same favorite flag as the icon and description, so all
        // three stay consistent.
        holder.getView("buttonFavorite", ImageView.class).setColorFilter(
                ContextCompat.getColor(
                        holder.getView("buttonFavorite", ImageView.class).getContext(),
                        sound.getFavorite() ? R.color.favorite_on : R.color.favorite_off
                )
        );

        // Video button
        holder.getView("buttonVideo", ImageView.class).setVisibility(
                sound.getVideoUrl() != null ? View.VISIBLE : View.GONE);

        // New button
        holder.getView("buttonNew", ImageView.class).setVisibility(
                sound.getNumberOfPlays() == 0 ? View.VISIBLE : View.GONE);

        // Popularity
        if (showPopularity) {
            // The popularity value is formatted by UiUtils.getFormattedPopularity before it is
            // shown.
            holder.getView("buttonPopularity", TextView.class).setVisibility(View.VISIBLE);
            holder.getView("buttonPopularity", TextView.class).setText(
                    UiUtils.getFormattedPopularity(sound.getPopularity()));
        } else {
            // Set explicitly in the else branch, so the row never depends on the layout's default
            // visibility.
            holder.getView("buttonPopularity", TextView.class).setVisibility(View.GONE);
        }

        // Popup menu
        if (selectForWidgetActivity) {
            // In widget selection mode the menu button shows a play icon, and its click plays the
            // sound instead of opening the popup menu.
            holder.getView("popupMenuView", ImageView.class).setImageResource(R.drawable.ic_vector_play);
        }

        // Favorite button click
        holder.getView("buttonFavorite", ImageView.class).setOnClickListener(
                new View.OnClickListener() {
                    // Toggles the flag on the captured Sound. For example, tapping a favorite sets
                    // it to false, records "remove_from_favorites", saves the sound, and posts the
                    // event with !getFavorite(), which is true. Adding a favorite posts false.
                    @Override
                    public void onClick(View v) {
                        // Update favorite state and store it in database
                        if (sound.getFavorite()) {
                            sound.setFavorite(false);
                            AnalyticsHelper.trackEvent("remove_from_favorites",
                                    "id", sound.getId(), "source", getAnalyticsScreenType());
                        } else {
                            sound.setFavorite(true);
                            AnalyticsHelper.trackEvent("add_to_favorites",
                                    "id", sound.getId(), "source", getAnalyticsScreenType());
                        }
                        // The database update happens before the event is posted, so the new flag
                        // is already stored by the time the refresh event goes out.
                        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);

                        // Notify to refresh the favorites section
                        EventBus.getDefault().post(
                                new EventRefreshSounds(SoundsAdapter.this, !sound.getFavorite()));

                        // Update UI
                        holder.getView("buttonFavorite", ImageView.class).setImageResource
                                (sound.getFavorite() ?
                                        R.drawable.ic_vector_favorite_on : R.drawable.ic_vector_favorite_off);
                        // Uses the clicked view's context, which is the favorite button itself, to
                        // resolve the description strings.
                        holder.getView("buttonFavorite", ImageView.class).setContentDescription(
                                sound.getFavorite() ? v.getContext().getString(
                                R.string.button_remove_from_favorites) : v.getContext()
                                        .getString(R.string.button_add_to_favorites));
                        // The icon, content description and tint change in place; the row is not
                        // rebound.
                        holder.getView("buttonFavorite", ImageView.class).setColorFilter(
                                ContextCompat.getColor(
                                        holder.getView("buttonFavorite", ImageView.class).getContext(),
                                        sound.getFavorite() ? R.color.favorite_on : R.color.favorite_off
                                )
                        );
                    }
                });

            // Menu click
            if (selectForWidgetActivity) {
                // Play the sound and in general, update its number of plays
                holder.getView("popupMenuView", ImageView.class).setOnClickListener(
                        new View.OnClickListener() {
                            // Plays the sound and counts the play, like the card click does in
                            // normal mode. Its analytics source is only "favorites" or
                            // "all_sounds", whereas getAnalyticsScreenType can also report
                            // "popular".
                            @Override
                            public void onClick(View v) {
                                // Play sound
                                SoundsPlayer.playSound(sound);

                                // Register in analytics
                                AnalyticsHelper.trackEvent("play_sound",
                                        "id", sound.getId(),
                                        "source", soundEventsListener instanceof FavoritesFragment ? "favorites" : "all_sounds");

                                // Update numbers of plays field
                                sound.setNumberOfPlays(sound.getNumberOfPlays() + 1);
                                // The play count is incremented in memory first and then saved, so
                                // the stored value is the old count plus one.
                                DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);
                                // The count is now at least 1, which is what hides the "new"
                                // marker on bind; the marker is hidden directly because the row is
                                // not rebound.
                                holder.getView("buttonNew", ImageView.class).setVisibility(View.GONE);

                                // Notify to refresh the favorites section
                                EventBus.getDefault().post(
                                        new EventRefreshSounds(SoundsAdapter.this, false));
                            }
                        });

                // Card click
                holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In selection mode the card hands the sound back to the listener
                                // and does not play it.
                                soundEventsListener.setResultForSelection(sound);
                            }
                        });
            } else {

            // Menu click
            View.OnClickListener menuClickListener = new View.OnClickListener() {
                // A new PopupMenu is built on every click, anchored to the clicked view; the item
                // listener is attached before the menu is inflated and trimmed.
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each handled item id returns true to consume the click; any other id
                            // returns false.
                            int itemId = item.getItemId();
                            if (itemId == R.id.menu_show_video) {
                                soundEventsListener.showVideo(sound);
                                return true;
                            } else if (itemId == R.id.menu_add_to_playlist) {
                                soundEventsListener.addToPlaylist(sound);
                                return true;
                            } else if (itemId == R.id.menu_phone_ringtone) {
                                // The four ringtone entries differ only in the SoundsFragment type
                                // constant they pass to setRingtone.
                                soundEventsListener.setRingtone(sound, SoundsFragment.SAVE_RINGTONE_TYPE_PHONE);
                                return true;
                            } else if (itemId == R.id.menu_notification_ringtone) {
                                soundEventsListener.setRingtone(sound, SoundsFragment.SAVE_RINGTONE_TYPE_NOTIFICATION);
                                return true;
                            } else if (itemId == R.id.menu_alarm_ringtone) {
                                soundEventsListener.setRingtone(sound, SoundsFragment.SAVE_RINGTONE_TYPE_ALARM);
                                return true;
                            } else if (itemId == R.id.menu_contact_ringtone) {
                                soundEventsListener.setRingtone(sound, SoundsFragment.SAVE_RINGTONE_TYPE_CONTACT);
                                return true;
                            } else if (itemId == R.id.menu_share_sound) {
                                soundEventsListener.shareSound(sound);
                                return true;
                            } else if (itemId == R.id.menu_share_sound_as_url) {
                                soundEventsListener.shareSoundAsUrl(sound);
                                return true;
                            } else if (itemId == R.id.menu_prank_mode) {
                                soundEventsListener.launchPrankMode(sound);
                                return true;
                            }
                            return false;
                        }
                    });
                    popupMenu.getMenuInflater().inflate(R.menu.menu_popup_sound,
                            popupMenu.getMenu());
                    // The video entry is kept only when the sound has a video URL, matching the
                    // video marker's visibility on the row.
                    if (sound.getVideoUrl() == null) {
                        popupMenu.getMenu().removeItem(R.id.menu_show_video);
                    }
                    // Removed on every open, so this popup never offers the add-to-playlist entry.
                    popupMenu.getMenu().removeItem(R.id.menu_add_to_playlist);
                    // Sharing as a URL is offered only when BuildConfig.WEBSITE_URL is set.
                    if (BuildConfig.WEBSITE_URL == null) {
                        popupMenu.getMenu().removeItem(R.id.menu_share_sound_as_url);
                    }
                    popupMenu.show();
                }
            };
            holder.getView("popupMenuView", ImageView.class).setOnClickListener(menuClickListener);

            // Long click that show the menu
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                // Reuses the menu button's listener through performClick, so a long press opens
                // the same popup. Returning true consumes the long press, so no card click fires
                // after it.
                @Override
                public boolean onLongClick(View v) {
                    // Perform a click on the view that shows the popup menu
                    holder.getView("popupMenuView", ImageView.class).performClick();
                    return true;
                }
            });

            // Card click
            // Play the sound and in general, update its number of plays
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        // Plays the sound, records the play with the screen type, and increments
                        // and saves the play count.
                        @Override
                        public void onClick(View v) {
                            // Play sound
                            SoundsPlayer.playSound(sound);

                            // Register click in analytics
                            AnalyticsHelper.trackEvent("play_sound",
                                    "id", sound.getId(), "source", getAnalyticsScreenType());

                            // Update numbers of plays field
                            sound.setNumberOfPlays(sound.getNumberOfPlays() + 1);
                            // The count is saved before the refresh event is posted.
                            DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);
                            holder.getView("buttonNew", ImageView.class).setVisibility(View.GONE);

                            // Notify to refresh the favorites section
                            EventBus.getDefault().post(
                                    new EventRefreshSounds(SoundsAdapter.this, false));
                        }
                    });
        }

        // Reports the time measured since the Chrono was created at the start of the bind.
        chrono.print("SoundsAdapter onBindViewHolder");
    }

    /**
     * Gets the current screen type, as a string, to use in analytics.
     * @return Screen type string
     */
    private String getAnalyticsScreenType() {
        // The analytics source is picked from the listener's runtime type. FavoritesFragment is
        // checked first, and any other listener type yields "all_sounds".
        if (soundEventsListener instanceof FavoritesFragment) {
            return "favorites";
        } else if (soundEventsListener instanceof PopularFragment) {
            return "popular";
        }
        return "all_sounds";
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    @Override
    public String getSectionName(int position) {
        // This is the label used by the fast-scroll section bubble for the row; when sections are
        // off, every position gets an empty string.
        if (showSections) {
            return UiUtils.getFirstLatinLetter(sounds.get(position));
        }
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        // Read on each call, so after setShowAsList, newly created holders use the new layout.
        if (showAsList) {
            return VIEW_TYPE_LIST;
        }
        return VIEW_TYPE_GRID;
    }

}
