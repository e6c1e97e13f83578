/*
 * Shows a passenger list in which several passengers can be ticked and filtered by text, then
 * returned to the calling activity as a result. Once the view exists, the passengers observed from
 * the activity's view model feed two adapters that share one mutable checked list: the multichoice
 * list adds and removes entries in it and the bottom-sheet list displays them. Passengers passed
 * in the "paxes" argument start checked, matched by id. The bottom sheet with the count stays
 * hidden while the filter field has focus or nothing is checked, and the finish button puts the
 * checked list into the result intent that result reads back.
 */
package net.zalbeto.android.santa.view.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.utils.Model;
import net.zalbeto.android.utils.OnCheckedChangeListener;
import net.zalbeto.android.utils.ViewHelper;

public class PassengerMultichoiceSearchFragment extends Fragment {

    /**
     * Reads back the list that the finish button stores under the Passenger class name; returns
     * null when no intent came back or the extra is absent.
     */
    public static List<Passenger> result(Intent data) {
        if (data != null) {
            return (List<Passenger>) data.getSerializableExtra(Passenger.class.getName());
        }
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment manager adds the returned
        // view; the fields are bound later in onViewCreated.
        return inflater.inflate(R.layout.fragment_passenger_multichoice_search, container, false);
    }

    @BindView(net.zalbeto.android.santa.guide.R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.edit_filter_passenger)
    EditText edit_filter_passenger;

    @BindView(net.zalbeto.android.santa.guide.R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.view_bottom_sheet)
    View view_bottom_sheet;

    @BindView(R.id.recycler_view_selected_elements)
    RecyclerView recyclerViewSelectedElements;

    @BindView(R.id.text_total_selected)
    TextView text_total_selected;

    @BindView(R.id.button_finish_selection)
    Button button_finish_selection;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding must come first: every view field used below is null until this call fills it
        // from the inflated view.
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewSelectedElements.setLayoutManager(new LinearLayoutManager(getContext()));

        // The toolbar's navigation button closes the whole activity without setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // The sheet starts hidden and hideable; after that it only moves between hidden and
        // expanded through the two helpers at the end of the class.
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(view_bottom_sheet);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.height_bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The view model comes from the activity, which must also be its factory; if the activity
        // is not a ViewModelProvider.Factory, no passengers are loaded, while the focus and editor
        // listeners below are still installed.
        if (getActivity() != null && getActivity() instanceof ViewModelProvider.Factory) {
            PassengerSearchFragment.ViewModel viewModel = ViewModelProviders.of(getActivity(), (ViewModelProvider.Factory) getActivity()).get(PassengerSearchFragment.ViewModel.class);

            viewModel.getPassengers(false).observe(getViewLifecycleOwner(), new Observer<Model<List<Passenger>>>() {
                @Override
                public void onChanged(@Nullable Model<List<Passenger>> model) {
                    // Only a successful, non-null, non-empty list sets up the adapters and the
                    // filter and finish listeners; any other emission leaves the screen as it was.
                    if (Model.isSuccess(model)) {
                        final List<Passenger> passengers = model.data;
                        if (passengers != null) {
                            if (passengers.size() > 0) {

                                // This one list is shared by the selected-elements adapter, the
                                // multichoice adapter that adds and removes in it, and the finish
                                // button, so all three see the same selection.
                                final List<Passenger> checkedPassengersList = new ArrayList<>();

                                //Verificar se passou algum passageiro já selecionado:
                                if (getArguments() != null) {
                                    List<Passenger> checkedPassengersListArg = (List<Passenger>) getArguments().getSerializable("paxes");
                                    if(checkedPassengersListArg != null) {

                                        for (Passenger checkedPassenger : checkedPassengersListArg) {
                                            for (Passenger passengerFromServer : passengers) {
                                                // Matching is by id, and the server's own instance
                                                // is added rather than the argument's, so contains
                                                // and remove in the adapter find it among the
                                                // displayed rows; a passenger whose id is null is
                                                // never pre-checked, and break stops at the first
                                                // match.
                                                if (passengerFromServer.getId() != null && passengerFromServer.getId().equals(checkedPassenger.getId())) {
                                                    //encontrado! deve ser selecionado na lista multi-seleção:
                                                    checkedPassengersList.add(passengerFromServer);
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                }

                                // This adapter wraps checkedPassengersList itself, so after each
                                // toggle a notify is enough to show the new selection.
                                recyclerViewSelectedElements.setAdapter(new PassengerSearchFragment.PassengersAdapter(checkedPassengersList,  null, false));

                                recyclerView.setAdapter(new PassengersMultichoiceAdapter(passengers, checkedPassengersList, new OnCheckedChangeListener<Passenger>() {
                                    @Override
                                    public void onCheckedChanged(Passenger element, boolean isChecked) {

                                        //Exibe quantidade:
                                        if (!checkedPassengersList.isEmpty()) {
                                            // With the filter focused, the keyboard is dismissed
                                            // and focus moves to the root view; that focus loss is
                                            // what shows the sheet 500 ms later, so it is not
                                            // shown here directly.
                                            if(edit_filter_passenger.hasFocus()) {
                                                ViewHelper.hideKeyboard(edit_filter_passenger);
                                                if(getView() != null ) {
                                                    getView().requestFocus();
                                                }
                                            } else {
                                                showBottomSheet(bottomSheetBehavior);
                                            }
                                        } else {
                                            // Unticking the last passenger hides the sheet.
                                            hideBottomSheet(bottomSheetBehavior);
                                        }

                                        // The count is shown with at least two digits, so 3
                                        // selected passengers display as 03.
                                        text_total_selected.setText(formatTotal(checkedPassengersList.size()));
                                        // The click handler has already changed the shared list,
                                        // so a full refresh of the selected list is enough.
                                        recyclerViewSelectedElements.getAdapter().notifyDataSetChanged();

                                    }
                                }));

                                edit_filter_passenger.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // The adapter is read back from the RecyclerView so the
                                        // same instance, holding the shared checked list, is kept
                                        // across filter changes.
                                        PassengersMultichoiceAdapter passengersAdapter = (PassengersMultichoiceAdapter) recyclerView.getAdapter();
                                        if (s.length() > 0) {
                                            //Aplica filtro na lista:
                                            List<Passenger> filteredList = new ArrayList<>();
                                            for (Passenger p : passengers) {
                                                // Case-insensitive substring match on name or
                                                // document: typing "SIL" keeps a passenger named
                                                // "Ana Silva" as well as one whose document contains
                                                // "sil"; a null name or document just fails that
                                                // side of the test.
                                                if ((p.getName() != null && p.getName().toLowerCase().contains(s.toString().toLowerCase())) || (p.getDocument() != null && p.getDocument().toLowerCase().contains(s.toString().toLowerCase()))) {
                                                    filteredList.add(p);
                                                }
                                            }
                                            // Only the shown rows are replaced, not the checked
                                            // list, so ticks on rows filtered out survive and
                                            // reappear when the text is cleared.
                                            passengersAdapter.setPassengerList(filteredList);
                                        } else {
                                            passengersAdapter.setPassengerList(passengers);
                                        }
                                    }
                                });

                                button_finish_selection.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // With nothing checked the button does nothing; otherwise
                                        // the checked list is returned with RESULT_OK under the
                                        // key that result reads.
                                        if ((getActivity() != null) && checkedPassengersList.size() > 0) {
                                            Intent returnIntent = new Intent();
                                            // The cast holds because the shared list was created
                                            // as an ArrayList.
                                            returnIntent.putExtra(Passenger.class.getName(), (Serializable) checkedPassengersList);
                                            getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                            getActivity().finish();
                                        }
                                    }
                                });

                            }
                        }
                    }
                }
            });
        }

        edit_filter_passenger.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on the filter hides the sheet; leaving it expands the sheet after 500 ms
                // when a passenger is selected.
                if (hasFocus) {
                    hideBottomSheet(bottomSheetBehavior);
                } else {
                    // The Handler posts to the looper of the thread running this listener, the UI
                    // thread; the item count is checked when the runnable runs, not when focus was
                    // lost.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerViewSelectedElements.getAdapter() != null && recyclerViewSelectedElements.getAdapter().getItemCount() > 0)
                                showBottomSheet(bottomSheetBehavior);
                        }
                    }, 500);
                }
            }
        });

        edit_filter_passenger.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done hides the keyboard and moves focus off the field, which triggers
                // the delayed sheet display above; returning false lets the default Done handling
                // still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ViewHelper.hideKeyboard(edit_filter_passenger);
                    if(getView() != null) {
                        getView().requestFocus();
                    }
                }
                return false;
            }
        });

    }

    private String formatTotal(int total) {
        // Pads single digits with a zero: 0 gives "00", 9 gives "09", 10 gives "10".
        return total < 10 ? "0" + total : String.valueOf(total);
    }

    /**
     * Hiding is re-enabled before STATE_HIDDEN is set, because showBottomSheet turns it off and
     * the behavior only enters the hidden state while hideable; the state check skips calls when
     * already hidden.
     */
    static void hideBottomSheet(BottomSheetBehavior bottomSheetBehavior) {
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Expands first and then turns hiding off, so the sheet cannot be swiped away while passengers
     * are selected; hideBottomSheet reverses this.
     */
    static void showBottomSheet(BottomSheetBehavior bottomSheetBehavior) {
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setHideable(false);
        }
    }

    /**
     * Lombok's constructor takes the fields in declared order: rows to show, the shared checked
     * list, and an optional listener. The checked list is changed in place by row clicks, so the
     * caller always sees the current selection.
     */
    @AllArgsConstructor
    public static class PassengersMultichoiceAdapter extends RecyclerView.Adapter<PassengersMultichoiceAdapter.PassengerViewHolder> {

        private List<Passenger> passengerList;
        private List<Passenger> checkedPassengerList;
        private OnCheckedChangeListener<Passenger> onCheckedChangeListener;

        /**
         * Only the shown rows change; the checked list is kept, and the full refresh rebinds every
         * row from it.
         */
        public void setPassengerList(List<Passenger> passengerList) {
            this.passengerList = passengerList;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PassengerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_passenger_multichoice, viewGroup, false);
            return new PassengerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final PassengerViewHolder holder, int position) {
            final Passenger passenger = passengerList.get(position);

            holder.text_passenger_name.setText(passenger.getName());

            // Check state is recomputed from the shared list on every bind because row views are
            // recycled; contains relies on Passenger.equals, which is why the fragment seeds the
            // list with the very instances shown here.
            boolean isChecked = checkedPassengerList.contains(passenger);

            holder.checkBox.setChecked(isChecked);
            holder.text_passenger_name.setSelected(isChecked);

            final CheckBox checkBox = holder.checkBox;

            // A click anywhere on the row flips the checkbox's current state, updates the shared
            // list, then calls the listener, which in this fragment refreshes the count and the
            // sheet.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isChecked = !checkBox.isChecked();
                    checkBox.setChecked(isChecked);
                    holder.text_passenger_name.setSelected(isChecked);

                    if (isChecked) {
                        checkedPassengerList.add(passenger);
                    } else {
                        checkedPassengerList.remove(passenger);
                    }

                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckedChanged(passenger, isChecked);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return passengerList.size();
        }

        /**
         * Row views are looked up once when the holder is created and reused across every later
         * bind.
         */
        public static class PassengerViewHolder extends RecyclerView.ViewHolder {
            @BindView(androidx.appcompat.R.id.checkbox)
            CheckBox checkBox;

            @BindView(net.zalbeto.android.santa.guide.R.id.text_passenger_name)
            TextView text_passenger_name;

            public PassengerViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

            }
        }
    }
}
