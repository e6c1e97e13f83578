/*
 * Shows a searchable list of passengers and hands the chosen one back to the calling activity as
 * its result. Once the view exists, the fragment binds its widgets, asks an activity-scoped view
 * model for the passengers and observes the returned LiveData. Each update switches between a
 * progress bar, an empty label, an error alert and a filled list. Typing into the filter box
 * narrows the list by name, and tapping a row puts that passenger into a result intent and
 * finishes the activity. The host activity must also act as the view model factory, or nothing is
 * loaded.
 */
package net.zalbeto.android.santa.view.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.List;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.utils.AlertHelper;
import net.zalbeto.android.utils.Model;
import net.zalbeto.android.utils.OnClickListener;

public class PassengerSearchFragment extends Fragment {

    @BindView(net.zalbeto.android.santa.guide.R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.edit_filter_passenger) EditText edit_filter_passenger;
    @BindView(net.zalbeto.android.santa.guide.R.id.recycler_view) RecyclerView recyclerView;
    @BindView(net.zalbeto.android.santa.guide.R.id.progress_bar) ProgressBar progress_bar;
    @BindView(net.zalbeto.android.santa.guide.R.id.text_empty) TextView text_empty;

    public static final String HIDE_PASSENGERS_WITH_OBSERVATION = "extra_hide_passengers_with_observation";

    /**
     * Reads the chosen passenger from a result intent, using the same class-name key the row click
     * handler writes. Returns null when the intent is null or carries no passenger.
     */
    public static Passenger result(Intent data) {
        Passenger passenger = null;
        if (data != null) {
            passenger = (Passenger) data.getSerializableExtra(Passenger.class.getName());
        }
        return passenger;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passenger_search, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Binding must come first, since every widget field used below stays null until
        // ButterKnife fills it from the inflated view.
        ButterKnife.bind(this, v);

        // The screen starts in its loading look, and the observer below changes it once the data
        // arrives.
        progress_bar.setVisibility(View.VISIBLE);
        text_empty.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) getActivity().finish();
            }
        });

        // The activity doubles as the view model factory, so without such an activity no view
        // model is made and the list is never requested.
        if (getActivity() == null || !(getActivity() instanceof ViewModelProvider.Factory)) return;

        // Missing arguments and a missing key both count as false.
        boolean hidePassengersWithObservation = getArguments() != null && getArguments().getBoolean(HIDE_PASSENGERS_WITH_OBSERVATION);

        // Scoping to the activity keeps the view model in the activity's store, so it outlives
        // this fragment's view.
        PassengerSearchFragment.ViewModel viewModel =
                ViewModelProviders.of(getActivity(), (ViewModelProvider.Factory) getActivity()).get(PassengerSearchFragment.ViewModel.class);

        // Observing with the view's lifecycle owner stops updates once the view is destroyed, so
        // the bound widget fields are not touched after that.
        viewModel.getPassengers(hidePassengersWithObservation).observe(getViewLifecycleOwner(), new Observer<Model<List<Passenger>>>() {
            @Override
            public void onChanged(Model<List<Passenger>> model) {
                // A loading state only shows the progress bar. Every other state hides it and then
                // branches on success.
                if (Model.isLoading(model)) {
                    progress_bar.setVisibility(View.VISIBLE);
                } else {
                    progress_bar.setVisibility(View.GONE);
                    if (Model.isSuccess(model)) {
                        final List<Passenger> passengers = model.data;
                        // A null or empty list shows the empty label, and no adapter is set.
                        if (passengers != null && passengers.size() > 0) {
                            text_empty.setVisibility(View.GONE);
                            // The click handler stores the passenger under its class name, the key
                            // that result reads, and closes the activity with RESULT_OK.
                            final PassengersAdapter passengersAdapter = new PassengersAdapter(passengers, new OnClickListener<Passenger>() {
                                @Override
                                public void onClick(Passenger passenger) {
                                    if (getActivity() != null) {
                                        Intent data = new Intent();
                                        data.putExtra(Passenger.class.getName(), passenger);
                                        getActivity().setResult(Activity.RESULT_OK, data);
                                        getActivity().finish();
                                    }
                                }
                            });

                            recyclerView.setAdapter(passengersAdapter);

                            edit_filter_passenger.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Filtering always starts from the full list captured on
                                    // success, not from the adapter's current list, so deleting
                                    // characters widens the match again. Matching is a
                                    // case-insensitive substring test on the name: typing ana
                                    // keeps a passenger named Mariana. Passengers with no name are
                                    // dropped whenever a filter is set.
                                    if (editable.length() > 0) {

                                        final List<Passenger> tempList = new ArrayList<>();

                                        for (Passenger passenger : passengers) {
                                            if (passenger.getName() != null && passenger.getName().toLowerCase().contains(editable.toString().toLowerCase())) {
                                                tempList.add(passenger);
                                            }
                                        }

                                        passengersAdapter.setPassengerList(tempList);
                                    } else {
                                        // An empty box restores the full list.
                                        passengersAdapter.setPassengerList(passengers);
                                    }
                                }
                            });
                        } else {
                            text_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any state that is neither loading nor success lands here. The API
                        // error's display message is shown when present, and a fixed text is the
                        // fallback.
                        if (model.apiError != null && model.apiError.getDisplayMessage() != null) {
                            AlertHelper.with(getContext()).show(model.apiError.getDisplayMessage());
                        } else {
                            AlertHelper.with(getContext()).show(getString(R.string.empty_passengers));
                        }
                    }
                }
            }
        });
    }

    /**
     * Contract the host's factory must supply: a LiveData of the passenger list wrapped in a
     * Model, whose loading, success and error state the observer reads.
     */
    public static abstract class ViewModel extends androidx.lifecycle.ViewModel {
        public abstract LiveData<Model<List<Passenger>>> getPassengers(boolean hidePassengersWithObservation);
    }

    /**
     * Renders passengers as rows of name and document and forwards row taps to the given listener.
     */
    public static class PassengersAdapter extends RecyclerView.Adapter<PassengersAdapter.PassengerViewHolder> {

        /**
         * Replaced as a whole by setPassengerList. It must not be null, because getItemCount and
         * onBindViewHolder read it without a check.
         */
        private List<Passenger> passengerList;
        private final OnClickListener<Passenger> onItemClickListener;

        /**
         * When false, the name view's compound drawables are removed on every bind. When true, the
         * drawables from the row layout are left as they are.
         */
        private boolean isDrawableEndShown = true;

        public PassengersAdapter(List<Passenger> passengerList, OnClickListener<Passenger> onItemClickListener) {
            this.passengerList = passengerList;
            this.onItemClickListener = onItemClickListener;
        }

        public PassengersAdapter(List<Passenger> passengerList, OnClickListener<Passenger> onItemClickListener, boolean isDrawableEndShown) {
            this.passengerList = passengerList;
            this.onItemClickListener = onItemClickListener;
            this.isDrawableEndShown = isDrawableEndShown;
        }

        /**
         * Swaps the list reference and redraws every row. The list is not copied, so it is shared
         * with the caller.
         */
        public void setPassengerList(List<Passenger> passengerList) {
            this.passengerList = passengerList;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PassengerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_passenger, parent, false);
            return new PassengerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PassengerViewHolder viewHolder, int position) {
            // RecyclerView supplies a position from zero to getItemCount minus one.
            final Passenger passenger = passengerList.get(position);

            viewHolder.text_name.setText(passenger.getName());
            viewHolder.text_document.setText(passenger.getDocument());

            // The click listener is built on each bind, so a recycled row always reports the
            // passenger it currently shows. With a null listener, no click handler is set.
            if (onItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onClick(passenger);
                    }
                });
            }

            if (!isDrawableEndShown) {
                viewHolder.text_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        @Override
        public int getItemCount() {
            return passengerList.size();
        }

        /**
         * Holds the two text views of one row. They are bound once when the row view is created
         * and reused as the row is recycled.
         */
        public static class PassengerViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.text_name) TextView text_name;
            @BindView(R.id.text_document) TextView text_document;

            public PassengerViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
