/*
 * Lists blood donors in a RecyclerView and filters them by a typed query, in the same way as the
 * blood bank list. allItems keeps the full list from the constructor, and items is what is shown.
 * The two are the same list until DonorFilter publishes a narrower one, and they are the same
 * again once the query is cleared. Each bound row fills eight text fields and wires a call button
 * plus edit and delete buttons. The edit and delete buttons appear only when showEditing was
 * passed as true. All row actions go to the hosting MainActivity. DonorTouchListener reports taps
 * and long presses through BloodBankAdapter.OnItemClickListener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoro.apps.sedsed.R;
import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.models.Donor;

import java.util.ArrayList;

public class BloodDonorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Displayed donors. Swapped by publishResults, and read by getItem, getItemCount and
     * onBindViewHolder.
     */
    private ArrayList<Donor> items;
    private final Context context;
    /**
     * Full list that every search scans. It is never replaced, so an empty query always restores
     * all donors.
     */
    private final ArrayList<Donor> allItems;
    private DonorFilter filter;
    /**
     * Fixed at construction. It decides, for every row, whether the edit/delete block is shown.
     */
    private boolean showEditing;
    public BloodDonorAdapter(Context context, ArrayList<Donor> items, boolean showEditing) {
        this.items = items;
        this.context = context;
        this.allItems = items;
        this.showEditing = showEditing;
    }

    /**
     * The entry shown at this position, after any search.
     */
    public Donor getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current list, so it shifts whenever filtering changes
        // which donors are shown.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Donor donor = this.items.get(position);
        DonorHolder donorHolder = (DonorHolder) holder;
        donorHolder.nameView.setText(donor.getFullName());
        donorHolder.addressView.setText(donor.getAddress());
        donorHolder.cityView.setText(donor.getCity());
        donorHolder.bloodGroupView.setText(donor.getBloodGroup());
        donorHolder.stateView.setText(donor.getState());
        donorHolder.lastDonationView.setText(donor.getLastDonationDate());
        donorHolder.countryView.setText(donor.getCountry());
        donorHolder.habitsView.setText(donor.getHabits());


        // Dials the donor's mobile number, which is searched but is not shown in the row. The cast
        // needs the context to be a MainActivity.
        donorHolder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).callPhone(donor.getMobile());
            }
        });
        // Visibility is set on every bind because a recycled row keeps whatever visibility it had
        // before.
        donorHolder.editingLayout.setVisibility(showEditing ? View.VISIBLE : View.GONE);
        donorHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).openDonorDetail(donor);
            }
        });
        // Passes the donor id with true. The request adapter calls the same method with false.
        donorHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).confirmDelete(donor.getId(), true);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blood_donor, parent, false);
        return new DonorHolder(rowView);
    }

    /**
     * Builds the filter once and reuses it for later queries.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new DonorFilter();
        }
        return filter;
    }
    /**
     * Caches the row's views so binding does not search the layout each time.
     */
    public class DonorHolder extends RecyclerView.ViewHolder {
        final TextView nameView, addressView, cityView, bloodGroupView;
        final ImageView callView, editView, deleteView;
        LinearLayout editingLayout;
        TextView stateView, countryView, habitsView, lastDonationView;

        private DonorHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.dName);
            addressView = (TextView) view.findViewById(R.id.dAddress);
            cityView = (TextView) view.findViewById(R.id.dCity);
            callView = (ImageView) view.findViewById(R.id.iv_call);
            bloodGroupView = (TextView) view.findViewById(R.id.dBloodGroup);
            stateView = (TextView)view.findViewById(R.id.dState);
            countryView = (TextView) view.findViewById(R.id.dCountry);
            habitsView = (TextView) view.findViewById(R.id.dHabits);
            lastDonationView = (TextView) view.findViewById(R.id.dLastDonation);
            editView = (ImageView) view.findViewById(R.id.editDonor);
            deleteView = (ImageView) view.findViewById(R.id.dDelete);
            editingLayout = (LinearLayout) view.findViewById(R.id.ll_editing);
        }
    }

    private class DonorFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercases the query so matching ignores case. For example, "o+" matches a donor
            // whose blood group is "O+".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // A non-empty query builds a new list. An empty one falls through to the whole list.
            if (constraint.toString().length() > 0) {
                ArrayList<Donor> filt = new ArrayList<>();
                int l_size = allItems.size();
                for (int i=0; i<l_size; i++)
                {
                    // A donor matches if any of nine fields contains the query, including the
                    // mobile number. So typing part of a phone number finds donors even though the
                    // row never shows it.
                    if (allItems.get(i).getFullName().toLowerCase().contains(constraint) ||
                            allItems.get(i).getMobile().toLowerCase().contains(constraint) ||
                            allItems.get(i).getAddress().toLowerCase().contains(constraint) ||
                            allItems.get(i).getBloodGroup().toLowerCase().contains(constraint) ||
                            allItems.get(i).getCity().toLowerCase().contains(constraint) ||
                            allItems.get(i).getCountry().toLowerCase().contains(constraint) ||
                            allItems.get(i).getState().toLowerCase().contains(constraint) ||
                            allItems.get(i).getHabits().toLowerCase().contains(constraint) ||
                            allItems.get(i).getLastDonationDate().toLowerCase().contains(constraint))
                    {
                        // Matches are added in allItems order, so the filtered list keeps the
                        // original ordering.
                        filt.add(allItems.get(i));
                    }
                }
                result.count = filt.size();
                result.values = filt;
            } else {
                // The empty-query case hands back allItems itself with its full size, so items and
                // allItems become one object again.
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
            // Runs on the UI thread after background filtering. It replaces the shown list and
            // redraws every row, since no per-item change is worked out.
            items = (ArrayList<Donor>) results.values;
            notifyDataSetChanged();
        }
    }

    public static class DonorTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        /**
         * Uses the interface declared in BloodBankAdapter, so one listener type serves every list.
         */
        private BloodBankAdapter.OnItemClickListener listener;

        public DonorTouchListener(final Context context, final RecyclerView recyclerView, final BloodBankAdapter.OnItemClickListener listener) {

            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Claiming the tap-up makes the detector return true for the release of a tap,
                    // which triggers onItemClick in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press over a gap between rows finds no child and reports nothing.
                    View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (view != null && listener != null) {
                        // The position may be RecyclerView.NO_POSITION (-1) if the row is
                        // mid-update, so handlers should check it before calling getItem.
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
            // The order of the checks means the detector is fed only while a row is under the
            // finger and a listener exists.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always false, so the RecyclerView and row buttons keep handling the gesture
            // themselves.
            return false;
        }
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {

        }

    }
}
