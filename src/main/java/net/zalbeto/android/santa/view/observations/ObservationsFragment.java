/*
 * Lists observations for a host activity that must also act as the view model factory. On every
 * resume it shows a progress bar and observes two LiveData streams from the abstract ViewModel
 * declared below. The appointments stream installs an AppointmentsAdapter on its first success,
 * and that adapter's row clicks hand the chosen appointment back to the view model. The
 * observations stream swaps in an ObservationsAdapter, toggles the empty view and attaches a text
 * filter. An optional Passenger, read from saved state or arguments, narrows the list to that
 * passenger's document, and row or add clicks open ObservationEditorFragment through
 * GeneralActivity.
 */
package net.zalbeto.android.santa.view.observations;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import net.zalbeto.android.santa.model.Appointment;
import net.zalbeto.android.santa.model.Observation;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.helpers.SnackbarHelper;
import net.zalbeto.android.utils.AlertHelper;
import net.zalbeto.android.utils.Model;

public class ObservationsFragment extends Fragment {
    /**
     * Filled by ButterKnife.bind in onViewCreated. Ids come from two different R classes, so each
     * annotation keeps the package it is written with.
     */
    @BindView(net.zalbeto.android.santa.guide.R.id.toolbar) Toolbar toolbar;
    @BindView(net.zalbeto.android.santa.guide.R.id.imagebutton_add_observation) ImageButton imagebutton_add_observation;
    @BindView(R.id.edit_filter_passenger) EditText edit_filter_passengers;
    @BindView(net.zalbeto.android.santa.guide.R.id.recycler_view) RecyclerView recyclerView;
    @BindView(net.zalbeto.android.santa.guide.R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.view_empty) View view_empty;
    @BindView(R.id.button_add_observation) Button button_empty_add;
    /**
     * Taken from the arguments, or restored in onViewCreated from onSaveInstanceState. When not
     * null, only observations whose pax document equals this passenger's document are shown.
     */
    private Passenger passenger;

    /**
     * The watcher currently attached to edit_filter_passengers, kept so the next observations
     * emission can detach it before adding its own, leaving at most one filter active.
     */
    private TextWatcher filterWatcher;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_observations, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any bound field below is touched, or they are still null.
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Saved state takes precedence over arguments. Both use the Passenger class name as key,
        // the same key onSaveInstanceState writes.
        if(savedInstanceState != null) {
            this.passenger = (Passenger) savedInstanceState.getSerializable(Passenger.class.getName());
        } else if (getArguments() != null) {
            this.passenger = (Passenger) getArguments().getSerializable(Passenger.class.getName());
        }
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getActivity is null once the fragment is detached, so finish is skipped
                        // then.
                        if(getActivity() != null)
                            getActivity().finish();
                    }
                }
        );

        // One listener shared by the empty-state button and the toolbar add button. It opens the
        // editor with no bundle, unlike row clicks, which pass an observation.
        View.OnClickListener onAddClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralActivity.start(getContext(), ObservationEditorFragment.class);
            }
        };

        button_empty_add.setOnClickListener(onAddClickListener);
        imagebutton_add_observation.setOnClickListener(onAddClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        // hideEmptyView makes the filter and add button visible, so the next two lines must come
        // after it to hide them again while loading.
        hideEmptyView();
        imagebutton_add_observation.setVisibility(View.GONE);
        edit_filter_passengers.setVisibility(View.INVISIBLE);

        // Nothing is observed unless the activity implements ViewModelProvider.Factory; in that
        // case the progress bar set above stays visible.
        if (getActivity() != null && getActivity() instanceof ViewModelProvider.Factory) {
            // Scoped to the activity, so the same ViewModel instance outlives this fragment's view
            // and is returned again on every resume.
            final ViewModel viewModel = ViewModelProviders.of(getActivity(), (ViewModelProvider.Factory) getActivity()).get(ViewModel.class);
            // The observers of the previous resume are replaced, not added to.
            viewModel.getObservationsByAppointments().removeObservers(this);
            viewModel.getObservations().removeObservers(this);
            viewModel.getObservationsByAppointments().observe(this, new Observer<Model<List<Appointment>>>() {
                @Override
                public void onChanged(Model<List<Appointment>> listModel) {
                    if (Model.isSuccess(listModel)) {
                        // Only the first success installs the AppointmentsAdapter. Once any
                        // adapter is set, including the ObservationsAdapter from the other
                        // observer, later successes call onReload instead.
                        if (recyclerView.getAdapter() == null) {
                            progressBar.setVisibility(View.GONE);

                            recyclerView.setAdapter(new AppointmentsAdapter(listModel.data, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The tag is the Appointment that
                                    // AppointmentsAdapter.onBindViewHolder put on the row.
                                    if (view.getTag() instanceof Appointment)
                                        viewModel.setAppointment((Appointment) view.getTag());
                                }
                            }));
                        }
                        else
                            viewModel.onReload();
                    } else if (listModel != null && listModel.apiError != null) {
                        // A null model, or a failed one without apiError, is ignored silently.
                        AlertHelper.with(getContext()).show(listModel.apiError.getMessage());
                    }
                }
            });

            viewModel.getObservations().observe(this, new Observer<Model<List<Observation>>>() {
                @Override
                public void onChanged(final Model<List<Observation>> model) {
                    // Hidden on every emission, whether it succeeded or not.
                    progressBar.setVisibility(View.GONE);

                    if (Model.isSuccess(model)) {
                        final List<Observation> observations = model.data;

                        // Null or empty data shows the empty view instead of a list.
                        if (observations != null && observations.size() > 0) {
                            hideEmptyView();
                            final ObservationsAdapter adapter;

                            // Example: with passenger document "123" and observations whose pax
                            // documents are "123", "456", "123", the adapter starts with two rows.
                            if (passenger != null) {
                                adapter = new ObservationsAdapter(filterObservations(observations, passenger));
                            } else {
                                adapter = new ObservationsAdapter(observations);
                            }

                            recyclerView.setAdapter(adapter);

                            // Detaches the watcher from an earlier emission, whose captured
                            // adapter and list are no longer shown.
                            edit_filter_passengers.removeTextChangedListener(filterWatcher);
                            edit_filter_passengers.addTextChangedListener(filterWatcher = new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Case-insensitive substring match on pax name or document.
                                    // Typing "sil" keeps a pax named "Ana Silva", and observations
                                    // with a null pax are dropped. It searches `observations`, the
                                    // full list of this emission, not the list the adapter was
                                    // created with.
                                    if (editable.length() > 0) {
                                        List<Observation> filteredObservations = new ArrayList<>();

                                        for (Observation observation : observations) {
                                            Passenger pax = observation.getPax();

                                            if (pax != null
                                                        && ( (pax.getName() != null && pax.getName().toLowerCase().contains(editable.toString().toLowerCase())
                                                    ) || (pax.getDocument() != null && pax.getDocument().toLowerCase().contains(editable.toString().toLowerCase())))) {
                                                filteredObservations.add(observation);
                                            }
                                        }

                                        // adapter is the one created in this emission;
                                        // setObservations redraws it.
                                        adapter.setObservations(filteredObservations);
                                    } else {
                                        adapter.setObservations(observations);
                                    }
                                }
                            });
                        } else {
                            showEmptyView();
                        }
                    } else {
                        // On failure the list, empty view and filter are left as they were.
                        SnackbarHelper.showShort(getView(), getString(R.string.error_on_loading_observations));
                    }
                }
            });
        }
    }

    /**
     * showEmptyView and hideEmptyView set the same four views to opposite states.
     */
    void showEmptyView() {
        view_empty.setVisibility(View.VISIBLE);
        edit_filter_passengers.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        imagebutton_add_observation.setVisibility(View.GONE);
    }

    void hideEmptyView() {
        view_empty.setVisibility(View.GONE);
        edit_filter_passengers.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        imagebutton_add_observation.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null only when the list is null or empty or passenger is null. The one caller guards
     * against all three, so the adapter always receives a list. Each observation here needs a pax
     * with a non-null document, because equals is called on it.
     */
    private static List<Observation> filterObservations(List<Observation> observations, Passenger passenger) {
        List<Observation> filteredObservation = null;

        if (observations != null && observations.size() > 0 && passenger != null) {
            filteredObservation = new ArrayList<>();

            for (Observation observation : observations) {
                if (observation.getPax().getDocument().equals(passenger.getDocument())) {
                    filteredObservation.add(observation);
                }
            }
        }

        return filteredObservation;
    }

    /**
     * Needs a non-null list, because getItemCount and onBindViewHolder read it directly.
     * setObservations replaces it wholesale.
     */
    public static class ObservationsAdapter extends RecyclerView.Adapter<ObservationsAdapter.ObservationsViewHolder> {
        private List<Observation> observations;

        public ObservationsAdapter(List<Observation> observations) {
            this.observations = observations;
        }

        public void setObservations(List<Observation> observations) {
            this.observations = observations;
            // Redraws every row; no diffing is done between the old and new lists.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ObservationsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_observation_for_passenger, viewGroup, false);

            return new ObservationsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ObservationsViewHolder viewHolder, int position) {
            final Observation observation = observations.get(position);

            viewHolder.text_observation.setText(observation.getText());
            // Requires every observation to have a pax, since getName is called on it directly.
            viewHolder.text_passenger_name.setText(observation.getPax().getName());

            // Each row opens the editor with its observation, stored under the "observation" key
            // the editor reads.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("observation", observation);

                    GeneralActivity.start(v.getContext(), ObservationEditorFragment.class, bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            return observations.size();
        }

        /**
         * Its three fields are filled by ButterKnife.bind through
         * ObservationsFragment$ObservationsAdapter$ObservationsViewHolder_ViewBinding.
         */
        public static class ObservationsViewHolder extends RecyclerView.ViewHolder {
            @BindView(net.zalbeto.android.santa.guide.R.id.text_passenger_name) TextView text_passenger_name;
            @BindView(net.zalbeto.android.santa.guide.R.id.text_observation) TextView text_observation;
            @BindView(net.zalbeto.android.santa.guide.R.id.image_more) ImageView image_more;

            public ObservationsViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * An inner class rather than static, because onBindViewHolder calls the fragment's getString.
     */
    public class AppointmentsAdapter extends RecyclerView.Adapter<AppointmentsAdapter.AppointmentViewHolder> {
        private final List<Appointment> appointments;
        private final View.OnClickListener onClickListener;

        public AppointmentsAdapter(List<Appointment> appointments, View.OnClickListener onClickListener) {
            this.appointments = appointments;
            this.onClickListener = onClickListener;
        }

        @NonNull
        @Override
        public AppointmentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_appointment, viewGroup, false);
            return new AppointmentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppointmentViewHolder viewHolder, int position) {
            final Appointment appointment = appointments.get(position);
            // Every row shares one listener, so the tag is how the click handler learns which
            // appointment was tapped.
            viewHolder.itemView.setTag(appointment);
            viewHolder.itemView.setOnClickListener(onClickListener);

            viewHolder.text_service_name.setText(R.string.appointment);
            // The heading is a fixed string; only this line varies, formatted with
            // getFk_codItemEscala.
            viewHolder.text_appointment.setText(getString(R.string.appointment_d, appointment.getFk_codItemEscala()));

            // Hidden on every row of this list.
            viewHolder.text_messages.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return appointments.size();
        }

        /**
         * Looks up its views with findViewById instead of ButterKnife.
         */
        public class AppointmentViewHolder extends RecyclerView.ViewHolder {
            TextView text_service_name;
            TextView text_messages;
            TextView text_appointment;

            public AppointmentViewHolder(@NonNull View itemView) {
                super(itemView);

                text_service_name = itemView.findViewById(R.id.text_service_name);
                text_messages = itemView.findViewById(R.id.text_messages);
                text_appointment = itemView.findViewById(net.zalbeto.android.santa.guide.R.id.text_appointment);
            }
        }
    }

    /**
     * The contract the activity's factory must produce. This fragment calls
     * getObservationsByAppointments, getObservations, setAppointment and onReload.
     */
    public abstract static class ViewModel extends androidx.lifecycle.ViewModel {
        public abstract LiveData<Model<List<Appointment>>> getObservationsByAppointments();
        public abstract LiveData<Model<List<Observation>>> getObservations();
        public abstract LiveData<Model<Void>> add(Observation observation);
        public abstract void setAppointment(Appointment appointment);
        public abstract void onReload();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // A null passenger is stored as well, so a restore that finds null shows all observations.
        outState.putSerializable(Passenger.class.getName(), this.passenger);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clears filter text restored into the EditText, so a recreated screen opens unfiltered.
        edit_filter_passengers.setText(null);
    }
}
