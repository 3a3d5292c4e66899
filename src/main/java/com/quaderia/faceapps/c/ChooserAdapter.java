/*
 * Adapter that shows share targets as centred text cells with each target's icon drawn above its
 * label, for the share dialog's grid. New cells are styled once and recycled cells only have their
 * icon and text rebound.
 */
package com.quaderia.faceapps.c;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaderia.faceapps.b.ShareTarget;
import com.quaderia.facebomb.R;

/**
 * Represents an adapter
 * for text and icons
 *
 */
final class ChooserAdapter extends ArrayAdapter<ShareTarget> {

    final ShareDialogFragment fragment;

    /**
     * Read by position in getView, so it must be at least as long as the choices given to super;
     * the share dialog passes the same array for both.
     */
    final ShareTarget[] targets;

    ChooserAdapter(final ShareDialogFragment fragment, final Context context,
                   final ShareTarget[] choices, final ShareTarget[] targets) {
        // The stock layout and text id satisfy the base class, but getView never inflates them and
        // builds its own TextView.
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, choices);
        this.fragment = fragment;
        this.targets = targets;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final TextView tv;
        // Gravity, size, marquee and padding are set only on new views; a recycled view keeps its
        // styling.
        if (convertView == null) {
            tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextSize(14);
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            final int padding = fragment.getResources().getDimensionPixelSize(R.dimen.textview_padding);
            tv.setPadding(padding, padding, padding, padding);
            tv.setCompoundDrawablePadding(fragment.getResources()
                    .getDimensionPixelOffset(R.dimen.chooser_drawable_padding));
        } else {
            tv = (TextView) convertView;
        }
        final int dimension = fragment.getResources().getDimensionPixelSize(R.dimen.icon_size);
        // setCompoundDrawables draws with the drawable's current bounds, so the icon is sized to
        // the icon_size dimension on every bind.
        targets[position].icon.setBounds(0, 0, dimension, dimension);
        tv.setCompoundDrawables(null, targets[position].icon, null, null);
        tv.setText(targets[position].label);
        return tv;
    }
}
