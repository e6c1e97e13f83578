/*
 * Shows the travel packages for a chosen passenger: the passenger arrives in the arguments bundle
 * or saved state, the list comes from a ViewModel scoped to the activity, and an adapter renders
 * each package with its date, place, price and image. Typing in the search box filters the loaded
 * list by name, tapping a row opens TravelPackageFragment for that package and passenger, and the
 * change-passenger button opens PassengerSearchFragment, whose result replaces the current
 * passenger. The passenger is stored under the Passenger class name as key in args, onViewCreated
 * and onSaveInstanceState alike, so these three must agree.
 */
package net.zalbeto.android.santa.view.travelpackages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.model.TravelPackage;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.helpers.FormatHelper;
import net.zalbeto.android.santa.view.passenger.PassengerSearchFragment;
import net.zalbeto.android.utils.AlertHelper;
import net.zalbeto.android.utils.DialogHelper;
import net.zalbeto.android.utils.Model;
import net.zalbeto.android.utils.OnClickListener;

public class TravelPackagesFragment extends Fragment {

    /**
     * Request code for the passenger search; onActivityResult acts only on results with this code
     * and RESULT_OK, so results of the package screen started with code 1 pass through unhandled.
     */
    private final static int REQUEST_GET_PASSENGER = 10;

    /**
     * Builds the arguments bundle this fragment expects, storing the passenger under the key that
     * onViewCreated reads back.
     */
    public static Bundle args(final Passenger passenger){
        final Bundle args = new Bundle();
        args.putSerializable(Passenger.class.getName(),passenger);
        return args;
    }
    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment; data
     * comes in through args instead.
     */
    public TravelPackagesFragment(){super();}

    /**
     * This id and the passenger ids come from the santa R class, while recycler, progress bar,
     * empty text and toolbar use the guide R class; TravelPackagesFragment_ViewBinding must look
     * them up in the same classes.
     */
    @BindView(R.id.edit_search_travel_package)
    EditText edit_search_travel_package;
    @BindView(net.zalbeto.android.santa.guide.R.id.recycler_view)
    RecyclerView recycler_view;
    @BindView(net.zalbeto.android.santa.guide.R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(net.zalbeto.android.santa.guide.R.id.text_empty)
    TextView text_empty;
    @BindView(R.id.button_change_passenger)
    Button button_change_passenger;
    @BindView(R.id.text_passenger)
    TextView text_passenger;
    @BindView(net.zalbeto.android.santa.guide.R.id.toolbar)
    Toolbar toolbar;

    /**
     * Passenger the list is shown for; set in onViewCreated, replaced by a passenger search
     * result, and read by the row click listener at click time, so packages opened after a change
     * get the new passenger.
     */
    private Passenger mPassenger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_travel_packages,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the annotated view fields; every field use below depends on this running first.
        ButterKnife.bind(this,view);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));

        // Initial state: empty message hidden and progress shown until the ViewModel delivers a
        // value; if no passenger is found or the activity is not a ViewModelProvider.Factory,
        // nothing is observed and the progress bar stays visible.
        text_empty.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        if(getArguments()!=null){
            mPassenger = (Passenger) getArguments().getSerializable(Passenger.class.getName());
            // A saved state wins over the arguments, so a passenger picked through the search
            // survives re-creation; a null saved passenger then skips loading.
            if(savedInstanceState != null){
                mPassenger = (Passenger) savedInstanceState.getSerializable(Passenger.class.getName());
            }
            if(mPassenger != null){
                text_passenger.setText(mPassenger.getName());
                button_change_passenger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getFragment() is used because inside this anonymous listener this would
                        // refer to the listener, not the fragment.
                        GeneralActivity.startForResult(getFragment(), PassengerSearchFragment.class,REQUEST_GET_PASSENGER);
                    }
                });
                // The ViewModel comes from the activity's scope with the activity itself as
                // factory, so the concrete implementation is the activity's choice; observing with
                // the view lifecycle owner stops updates when the view is destroyed.
                if(getActivity() != null && getActivity() instanceof ViewModelProvider.Factory)
                    ViewModelProviders.of(getActivity(),(ViewModelProvider.Factory)getActivity()).get(TravelPackagesFragment.ViewModel.class)
                            .getTravelPackages().observe(getViewLifecycleOwner(), new Observer<Model<List<TravelPackage>>>() {
                        @Override
                        public void onChanged(Model<List<TravelPackage>> listModel) {
                            // The progress bar is hidden for every delivered value, success or
                            // error.
                            progressBar.setVisibility(View.GONE);

                            if(Model.isSuccess(listModel)){
                                final List<TravelPackage> travelPackages = listModel.data;
                                // A null or empty list shows the empty message instead of the
                                // recycler.
                                if(travelPackages != null && travelPackages.size() > 0){

                                    recycler_view.setVisibility(View.VISIBLE);
                                    // The adapter copies this list into its own, so travelPackages
                                    // here stays the full set the search filter works from.
                                    recycler_view.setAdapter(new TravelPackagesAdapter(travelPackages, new OnClickListener<TravelPackage>() {
                                        @Override
                                        public void onClick(TravelPackage travelPackage) {
                                            GeneralActivity.startForResult(getFragment(), TravelPackageFragment.class, TravelPackageFragment.extras(travelPackage, mPassenger),1);
                                        }
                                    }));

                                    // The watcher filters against the full list captured by this
                                    // callback each time the text changes.
                                    edit_search_travel_package.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            // The cast holds because the adapter was set just
                                            // above, before this watcher was added.
                                            final TravelPackagesAdapter adapter = (TravelPackagesAdapter) recycler_view.getAdapter();
                                            // Matching is a case-insensitive substring test on the
                                            // name: typing rio keeps a package named Rio de
                                            // Janeiro; packages with a null name never match, and
                                            // an empty result shows the empty message.
                                            if(s.length() > 0){
                                                List<TravelPackage> filteredList = new ArrayList<>();
                                                for(TravelPackage travelPackage : travelPackages){
                                                    if(travelPackage.getName() != null && travelPackage.getName().toLowerCase().contains(s.toString().toLowerCase())){
                                                        filteredList.add(travelPackage);
                                                    }
                                                }
                                                text_empty.setVisibility(filteredList.isEmpty() ? View.VISIBLE : View.GONE);
                                                adapter.setTravelPackages(filteredList);

                                            }else {
                                                // Clearing the search restores the full list and
                                                // hides the empty message.
                                                text_empty.setVisibility(View.GONE);
                                                adapter.setTravelPackages(travelPackages);
                                            }
                                        }
                                    });

                                }else{
                                    recycler_view.setVisibility(View.GONE);
                                    text_empty.setVisibility(View.VISIBLE);
                                }

                            }else{
                                // Any value that Model.isSuccess rejects shows an alert with the
                                // loading-error text and leaves the recycler as it was.
                                AlertHelper.with(getContext())
                                        .show(getString(R.string.error_on_travel_packages_loading));
                            }

                        }
                    });

            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the current passenger under the same key onViewCreated checks, even when it is
        // null.
        outState.putSerializable(Passenger.class.getName(),mPassenger);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_GET_PASSENGER && resultCode == Activity.RESULT_OK){
            // mPassenger takes whatever PassengerSearchFragment.result returns; the label changes
            // only when that value is non-null.
            mPassenger = PassengerSearchFragment.result(data);
            if(mPassenger != null){
                text_passenger.setText(mPassenger.getName());
            }
        }
    }

    /**
     * Gives anonymous listeners a reference to the fragment, where this would name the listener
     * itself.
     */
    private TravelPackagesFragment getFragment(){
        return this;
    }

    /**
     * Inner, non-static class, so rows can reach the fragment's getParentFragmentManager when
     * opening the date picker.
     */
    public class TravelPackagesAdapter extends RecyclerView.Adapter<TravelPackagesAdapter.TravelPackageViewHolder> {

        private String[] months;
        /**
         * The adapter's own copy of the shown packages; lists passed in are copied, never kept.
         */
        private final List<TravelPackage> travelPackages = new ArrayList<>();
        private final OnClickListener<TravelPackage> onItemClickListener;

        public TravelPackagesAdapter(final List<TravelPackage> travelPackages, final OnClickListener<TravelPackage> onItemClickListener){
            this.travelPackages.addAll(travelPackages);
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Replaces the shown rows with a copy of the given list and redraws every row; the search
         * filter calls this with either the filtered or the full list.
         */
        public void setTravelPackages(final List<TravelPackage> travelPackages){
            this.travelPackages.clear();
            this.travelPackages.addAll(travelPackages);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TravelPackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TravelPackageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_travel_package,
                    parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull TravelPackageViewHolder holder, int position) {

            // Each bind sets every view of the holder, since holders are recycled and would
            // otherwise keep the previous package's values.
            final TravelPackage travelPackage = travelPackages.get(position);

            holder.text_travel_package_name.setText(travelPackage.getName());
            final String city = travelPackage.getCity();
            final String state = travelPackage.getState();

            // City and state are shown through the city_and_state string only when both are
            // non-empty; otherwise the line is hidden.
            if(!TextUtils.isEmpty(city) && !TextUtils.isEmpty(state)){
                final String cityAndState = holder.itemView.getResources().getString(R.string.city_and_state,city,state);
                holder.text_city_state.setText(cityAndState);
                holder.text_city_state.setVisibility(View.VISIBLE);
            }else{
                holder.text_city_state.setVisibility(View.GONE);
            }

            // The placeholder is set first so a recycled row without images does not keep another
            // package's picture; Picasso replaces it below when an image exists.
            holder.imageView.setImageResource(R.drawable.bg_splash);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Must not be null, since calendar.get follows. A date picked earlier is kept; else
            // the next available date is written into the package.
            Calendar calendar = travelPackage.getNextAvailableDate();
            if (travelPackage.getDate() != null) {
                calendar.setTime(travelPackage.getDate());
            }
            travelPackage.setDate(calendar);

            final String[] months = holder.itemView.getContext().getResources().getStringArray(R.array.months);

            holder.text_date_day.setText(FormatHelper.formatTen(calendar.get(Calendar.DAY_OF_MONTH)));
            // Calendar.MONTH is zero-based and indexes the months array directly: a March date
            // gives 2 and shows months[2], so the array needs twelve entries in calendar order.
            holder.text_date_month.setText(months[calendar.get(Calendar.MONTH)]);
            holder.container_date.setVisibility(View.VISIBLE);

            holder.container_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked date keeps the current time of day from Calendar.getInstance and
                    // replaces only year, month and day; it is written into the package so a later
                    // rebind of this row shows it instead of the next available date.
                    DialogHelper.INSTANCE.openBuyDatePicker(travelPackage, (view, year, monthOfYear, dayOfMonth) -> {
                        Calendar selectedDate = Calendar.getInstance();
                        selectedDate.set(Calendar.YEAR,year);
                        selectedDate.set(Calendar.MONTH,monthOfYear);
                        selectedDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                        travelPackage.setDate(selectedDate.getTime());
                        final String[] months = holder.itemView.getContext().getResources().getStringArray(R.array.months);
                        holder.text_date_day.setText(FormatHelper.formatTen(selectedDate.get(Calendar.DAY_OF_MONTH)));
                        holder.text_date_month.setText(months[selectedDate.get(Calendar.MONTH)]);
                        holder.container_date.setVisibility(View.VISIBLE);
                    }).show(getParentFragmentManager(),null);
                }
            });

            // Only the first image of the package is loaded.
            if(travelPackage.getImages() != null && travelPackage.getImages().size() > 0){
                Picasso.get().load(travelPackage.getImages().get(0))
                            .into(holder.imageView);
            }

            // When the price is null, text_price is cleared.
            if(travelPackage.getPrice() != null){
                holder.text_price.setText(FormatHelper.currency(travelPackage.getPrice()));
            } else {
                holder.text_price.setText(null);
            }

            // The listener is set on each bind so a recycled row opens the package it now shows.
            if(onItemClickListener!=null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onClick(travelPackage);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return travelPackages.size();
        }

        /**
         * Holds one row's views; the constructor binds the annotated fields by id from the row
         * layout.
         */
        public class TravelPackageViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.image_view)
            ImageView imageView;
            @BindView(R.id.text_date_day)
            TextView text_date_day;
            @BindView(R.id.text_date_month)
            TextView text_date_month;
            @BindView(R.id.text_price)
            TextView text_price;
            @BindView(R.id.text_travel_package_name)
            TextView text_travel_package_name;
            @BindView(R.id.text_city_state)
            TextView text_city_state;
            @BindView(R.id.container_date)
            View container_date;


            public TravelPackageViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this,itemView);

            }
        }
    }

    /**
     * Contract the fragment obtains through the activity's factory: a LiveData of a Model wrapping
     * the package list, which the fragment observes.
     */
    public static abstract class ViewModel extends androidx.lifecycle.ViewModel {
        public abstract LiveData<Model<List<TravelPackage>>> getTravelPackages();
    }
}
