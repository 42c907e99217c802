/*
 * Shows blood banks in a RecyclerView, one inflated row per entry, and narrows the list with a
 * text search. The adapter holds two list references: allItems, the full list given at
 * construction, and items, what is on screen now. Both start as the same list, and the filter's
 * publishResults swaps items for a filtered list or back to allItems. Row buttons call into the
 * hosting MainActivity to dial or open a map. The nested OnItemClickListener and ItemTouchListener
 * turn raw touches on the RecyclerView into tap and long-press callbacks with an adapter position,
 * and the other adapters reuse that interface.
 */
package com.melvoro.apps.sedsed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.models.BloodBank;

import java.util.ArrayList;

public class BloodBankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows on screen now. Each filter publish replaces this list, so getItem, getItemCount and
     * binding all read the filtered result.
     */
    private ArrayList<BloodBank> items;
    private final Context context;
    /**
     * The unfiltered source. Every search scans it, so clearing the query brings back every entry.
     */
    private final ArrayList<BloodBank> allItems;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private BankFilter filter;
    public BloodBankAdapter(Context context, ArrayList<BloodBank> items) {
        this.items = items;
        this.context = context;
        this.allItems = items;
    }

    /**
     * The entry shown at this position, after any search.
     */
    public BloodBank getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The id is the row position, not a property of the bank, so a bank's id changes when a search
     * removes rows above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BloodBank bloodBank = this.items.get(position);
        BankHolder bankHolder = (BankHolder) holder;
        bankHolder.nameView.setText(bloodBank.getName());
        bankHolder.addressView.setText(bloodBank.getAddress());
        bankHolder.contactView.setText(bloodBank.getContact());

        // Listeners are set again on every bind so a recycled holder acts on the bank now bound to
        // it. The context must be a MainActivity, or the cast fails when the button is tapped.
        bankHolder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).callPhone(bloodBank.getContact());
            }
        });
        bankHolder.mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).openMap(bloodBank.getLatitude(), bloodBank.getLongitude());
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blood_bank, parent, false);
        return new BankHolder(rowView);
    }
    /**
     * Returns the same BankFilter on every call, so successive queries go through one instance.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new BankFilter();
        }
        return filter;
    }
    /**
     * Holds the row's views, looked up once per inflated row so binding does no lookups.
     */
    private class BankHolder extends RecyclerView.ViewHolder {
        final TextView nameView, addressView, contactView;
        final ImageView callView, mapView;
        private BankHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            addressView = (TextView) view.findViewById(R.id.address);
            contactView = (TextView) view.findViewById(R.id.contact);
            callView = (ImageView) view.findViewById(R.id.callContact);
            mapView = (ImageView) view.findViewById(R.id.locateMap);
        }
    }

    private class BankFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query and each field are lowercased, so matching ignores case: "City" becomes
            // "city" and matches an address "Old City Road".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<BloodBank> filt = new ArrayList<>();
                int l_size = allItems.size();
                for (int i=0; i<l_size; i++)
                {
                    // A bank is kept if any of its five fields contains the query as a substring.
                    // Matches keep their order from allItems.
                    if (allItems.get(i).getName().toLowerCase().contains(constraint) ||
                            allItems.get(i).getAddress().toLowerCase().contains(constraint) ||
                            allItems.get(i).getContact().toLowerCase().contains(constraint) ||
                            allItems.get(i).getLatitude().toLowerCase().contains(constraint) ||
                            allItems.get(i).getLongitude().toLowerCase().contains(constraint))
                    {
                        filt.add(allItems.get(i));
                    }
                }
                result.count = filt.size();
                result.values = filt;
            } else {
                // An empty query returns allItems itself, not a copy, so items and allItems become
                // the same list again.
                synchronized(this)
                {
                    result.values = allItems;
                    result.count = allItems.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread after performFiltering finishes. No per-row diff
            // is computed, so every row is redrawn.
            items = (ArrayList<BloodBank>) results.values;
            notifyDataSetChanged();
        }
    }
    /*ItemClickListener call back*/
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }
    /* for item's touch lister used to detect tap and long presses */
    public static class ItemTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * Sorts each touch sequence into a single tap or a long press.
         */
        private GestureDetector gestureDetector;
        private OnItemClickListener listener;

        public ItemTouchListener(final Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {

            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true on the
                    // finger-up of a tap, which is the signal onInterceptTouchEvent uses to fire
                    // onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The row is found from the press coordinates. A press over empty space, or
                    // with no listener set, is ignored.
                    View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (view != null && listener != null) {
                        // getChildAdapterPosition can return RecyclerView.NO_POSITION while the
                        // row is being removed or rebound, so the listener may receive -1.
                        listener.onItemLongClick(view, recyclerView.getChildAdapterPosition(view));
                    }
                }
            });

        }
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean arg0) {

        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Because of short-circuit evaluation, the detector only sees events that land on a
            // row while a listener is set.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so scrolling and the row's own buttons
            // still receive the events.
            return false;
        }
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {

        }

    }
 }
