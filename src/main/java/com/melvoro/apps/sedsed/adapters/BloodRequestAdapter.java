/*
 * Presents blood requests in a RecyclerView with a case-insensitive search over a few of their
 * fields. The constructor's list is kept as allItems, and items is what is displayed.
 * RequestFilter builds a matching subset off the UI thread, and publishResults swaps it into items
 * before redrawing. Each row shows the requester, hospital, city, blood group, bags and message.
 * It offers a call button and, when showEditing is true, edit and delete buttons that hand the
 * request or its id to MainActivity. RequestTouchListener turns taps and long presses into
 * BloodBankAdapter.OnItemClickListener callbacks.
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
import com.melvoro.apps.sedsed.models.BloodRequest;

import java.util.ArrayList;

public class BloodRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    /**
     * Currently shown requests. publishResults replaces this reference, so every position-based
     * method reflects the latest search.
     */
    private ArrayList<BloodRequest> items;
    private final Context context;
    /**
     * Full list the filter always searches. It is final and never reassigned here.
     */
    private final ArrayList<BloodRequest> allItems;
    private RequestFilter filter;
    /**
     * When false, the edit/delete block is hidden on every row.
     */
    private final boolean showEditing;
    public BloodRequestAdapter(Context context, ArrayList<BloodRequest> items, boolean showEditing) {
        this.items = items;
        this.context = context;
        this.allItems = items;
        this.showEditing = showEditing;
    }

    /**
     * The entry shown at this position, after any search.
     */
    public BloodRequest getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts whenever a search changes the visible rows.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BloodRequest bloodRequest = this.items.get(position);
        RequestHolder requestHolder = (RequestHolder) holder;
        requestHolder.nameView.setText(bloodRequest.getName());
        // The row's address view is filled with the hospital name, not a street address.
        requestHolder. addressView.setText(bloodRequest.getHospitalName());
        requestHolder.cityView.setText(bloodRequest.getCity());
        requestHolder.bloodGroupView.setText(bloodRequest.getBloodGroup());
        requestHolder.bagsView.setText(bloodRequest.getNoOfBags());
        requestHolder.messageView.setText(bloodRequest.getMessage());

        // Dials the requester's mobile. The mobile is neither shown in the row nor searched by the
        // filter. The context must be a MainActivity for the cast to succeed.
        requestHolder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).callPhone(bloodRequest.getMobile());
            }
        });
        // Visibility is set on each bind so a recycled row never keeps the state of a previous
        // request.
        requestHolder.editingLayout.setVisibility(showEditing ? View.VISIBLE : View.GONE);
        requestHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).openBloodRequestDetail(bloodRequest);
            }
        });
        // Passes the request id with false. The donor adapter uses true for the same call.
        requestHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).confirmDelete(bloodRequest.getId(), false);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blood_requests, parent, false);
        return new RequestHolder(rowView);
    }

    /**
     * One RequestFilter is created on first use and reused for every later query.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new RequestFilter();
        }
        return filter;
    }
    /**
     * Looks up each view once when the row is inflated, so onBindViewHolder only sets values.
     */
    private class RequestHolder extends RecyclerView.ViewHolder {
        final TextView nameView, addressView, cityView, bloodGroupView, messageView,bagsView;
        final ImageView callView, editView, deleteView;
        LinearLayout editingLayout;
        private RequestHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.r_name);
            addressView = (TextView) view.findViewById(R.id.address);
            cityView = (TextView) view.findViewById(R.id.city);
            callView = (ImageView) view.findViewById(R.id.iv_call);
            bloodGroupView = (TextView) view.findViewById(R.id.r_bloodgroup);
            messageView = (TextView) view.findViewById(R.id.message);
            bagsView = (TextView) view.findViewById(R.id.no_of_bags);
            editView = (ImageView) view.findViewById(R.id.editReq);
            deleteView = (ImageView) view.findViewById(R.id.rDelete);
            editingLayout = (LinearLayout) view.findViewById(R.id.ll_editing);
        }
    }

    private class RequestFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing the query and each field makes matching ignore case: "Apollo" becomes
            // "apollo" and matches a hospital name "Apollo Clinic".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty query skips the scan and returns the full list.
            if (constraint.toString().length() > 0) {
                ArrayList<BloodRequest> filt = new ArrayList<>();
                int l_size = allItems.size();
                for (int i=0; i<l_size; i++)
                {
                    // A request is kept if its name, blood group, city, hospital name or message
                    // contains the query. The number of bags is not searched.
                    if (allItems.get(i).getName().toLowerCase().contains(constraint) ||
                            allItems.get(i).getBloodGroup().toLowerCase().contains(constraint) ||
                            allItems.get(i).getCity().toLowerCase().contains(constraint) ||
                            allItems.get(i).getHospitalName().toLowerCase().contains(constraint) ||
                            allItems.get(i).getMessage().toLowerCase().contains(constraint))
                    {
                        // Matches are collected in allItems order, so results keep the original
                        // ordering.
                        filt.add(allItems.get(i));
                    }
                }
                result.count = filt.size();
                result.values = filt;
            } else {
                synchronized(this)
                {
                    // The full list itself is returned, so after clearing the query items is the
                    // same object as allItems.
                    result.values = allItems;
                    result.count = allItems.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the UI thread once filtering ends. It replaces the shown list and redraws
            // all rows, since no per-row change is calculated.
            items = (ArrayList<BloodRequest>) results.values;
            notifyDataSetChanged();
        }
    }

    public static class RequestTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        /**
         * Shares the interface from BloodBankAdapter, so callers handle taps on all three lists
         * the same way.
         */
        private BloodBankAdapter.OnItemClickListener listener;

        public RequestTouchListener(final Context context, final RecyclerView recyclerView, final BloodBankAdapter.OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the release of a single tap, and
                    // that report is what fires onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The row under the press is found from its coordinates. Nothing is reported
                    // if there is none or no listener is set.
                    View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (view != null && listener != null) {
                        // The position can be RecyclerView.NO_POSITION (-1) while a row is being
                        // changed, so receivers should check it before indexing.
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
            // Short-circuit order means the detector only receives events that start over a row
            // while a listener is set.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Never intercepting leaves scrolling and the row's own buttons working as usual.
            return false;
        }
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {

        }

    }

}
