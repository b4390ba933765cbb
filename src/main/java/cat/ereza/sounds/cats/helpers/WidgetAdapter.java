/*
 * Supplies the rows of a picker list: row 0 is a "random sound" entry and each later row shows the
 * name of one sound from the Sounds singleton's catalogue, offset by one. Every row is built as a
 * fresh LinearLayout wrapping a single TextView.
 */
package cat.ereza.sounds.cats.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;

import java.util.Locale;

public class WidgetAdapter extends BaseAdapter
{
    private Context mContext;

    public WidgetAdapter( Context c)
    {
        mContext = c;
    }
    
    @Override
    public int getCount()
    {
        // One extra row for the random entry at position 0; an empty catalogue still yields a
        // count of 1.
        return Sounds.getInstance().getSoundsEnum().size() + 1;
    }
    
    @Override
    public Object getItem( int position)
    {
        // Rows carry no data object; callers work from the position alone.
        return null;
    }
    
    @Override
    public long getItemId( int position)
    {
        return position;
    }
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent)
    {
        // Refresh the locale if it has been modified
        if( !Locale.getDefault().equals( Sounds.getInstance().getLocale()))
        {
            Sounds.getInstance().refreshLocale();
        }
        // convertView is never reused, so each call builds a new row.
        LinearLayout linLay = new LinearLayout( mContext);
        
        TextView textView = new TextView( linLay.getContext());
        if( position == 0)
        {
            textView.setText( R.string.random_sound);
        }
        else
        {
            // Positions are shifted by one to skip the random row, so position 3 shows the
            // catalogue entry at index 2.
            textView.setText( Sounds.getInstance().getSoundsEnum().get( position - 1).getNameString());
        }
        textView.setTextSize( 18);
        linLay.addView( textView, 0);
        return linLay;
    }
}
