/*
 * Shows a list of License beans in a RecyclerView, one item_license row per entry.
 * onCreateViewHolder builds a LicensesViewHolder that looks up its views once and wires the link
 * button. onBindViewHolder fills those views and stores the bound License as the row's tag, and
 * the button's click handler reads that tag to find the URL to open.
 */
package cat.playful.sounds.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cat.playful.sounds.R;
import cat.playful.sounds.beans.License;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.UiUtils;

import java.util.List;

/**
 * Recycler view adapter that holds the licenses.
 * <p/>
 */
public class LicensesAdapter extends RecyclerView.Adapter<LicensesAdapter.LicensesViewHolder> {

    /**
     * List containing the licenses.
     */
    private List<License> licensesList;


    /**
     * Constructor.
     * @param licensesList List of licenses
     */
    public LicensesAdapter(List<License> licensesList) {
        // The list is kept by reference, and getItemCount and onBindViewHolder read it directly,
        // so changes to it reach the screen only once the adapter is notified.
        this.licensesList = licensesList;
    }

    @Override
    public LicensesAdapter.LicensesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_license, parent, false);
        return new LicensesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LicensesViewHolder holder, int position) {
        License license = this.licensesList.get(position);
        holder.name.setText(license.getName());
        if (license.getCopyright() != null) {
            holder.copyright.setVisibility(View.VISIBLE);
            holder.copyright.setText(license.getCopyright());
        } else {
            holder.copyright.setVisibility(View.GONE);
            holder.copyright.setText("");
        }
        if (license.getLicense() != null) {
            holder.license.setVisibility(View.VISIBLE);
            holder.license.setText(license.getLicense());
        } else {
            holder.license.setVisibility(View.GONE);
            holder.license.setText("");
        }
        // Only the button's visibility depends on the URL here; the URL itself is read from the
        // row tag when the button is clicked.
        if (license.getUrl() != null) {
            holder.link.setVisibility(View.VISIBLE);
        } else {
            holder.link.setVisibility(View.GONE);
        }
        // The link click handler reads the License from this tag, so it is set on every bind;
        // otherwise a recycled row would open the previously bound license's URL.
        holder.itemView.setTag(license);
    }

    @Override
    public int getItemCount() {
        return licensesList.size();
    }


    /**
     * Adapter's view holder.
     */
    public class LicensesViewHolder extends RecyclerView.ViewHolder {

        /**
         * Element's views.
         */
        TextView name, copyright, license;
        ImageButton link;


        /**
         * Constructor.
         * @param v View
         */
        public LicensesViewHolder(View v) {
            super(v);
            this.name = v.findViewById(R.id.license_name);
            this.copyright = v.findViewById(R.id.license_copyright);
            this.license = v.findViewById(R.id.license_text);

            // Button to open the license URL
            this.link = v.findViewById(R.id.license_url);
            // The License is taken from the row's tag at click time rather than captured here,
            // because the holder is created once and then rebound to different licenses.
            this.link.setOnClickListener(v1 -> {
                AnalyticsHelper.trackEvent("visit_third_party_library");
                UiUtils.openExternalUrl(v1.getContext(),
                        ((License)itemView.getTag()).getUrl());
            });
        }

    }

}
