/*
 * Runs the payment step for a travel package and passenger. The user first picks cash, debit or
 * credit card, and choosing credit card reveals a card form. Cash and debit are sent at once
 * through the view model's onPay, while the card form is checked and then sent through
 * onPayCreditCard. Both paths feed the returned LiveData into onPaymentResponse, which shows a
 * progress dialog while loading, an alert on error, and on success closes the activity with
 * RESULT_OK. The package and passenger come from the arguments built by extras, and the host
 * activity must be the view model factory.
 */
package net.zalbeto.android.santa.view.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.guide.model.CreditCard;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.model.TravelPackage;
import net.zalbeto.android.santa.view.helpers.FormatHelper;
import net.zalbeto.android.santa.view.helpers.SnackbarHelper;
import net.zalbeto.android.utils.AlertHelper;
import net.zalbeto.android.utils.Model;

public class PaymentFragment extends Fragment {

    /**
     * Builds the argument bundle, keying each value by its class name. onViewCreated reads both
     * values back with the same keys.
     */
    public static Bundle extras(TravelPackage tp, Passenger passenger) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(TravelPackage.class.getName(), tp);
        bundle.putSerializable(Passenger.class.getName(), passenger);
        return bundle;
    }

    @BindView(net.zalbeto.android.santa.guide.R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.edit_name) EditText edit_name;
    @BindView(R.id.edit_validity) EditText edit_validity;
    @BindView(R.id.edit_card_number) EditText edit_card_number;
    @BindView(R.id.edit_card_cvv) EditText edit_cvv;
    @BindView(R.id.edit_rg) EditText edit_rg;
    @BindView(R.id.edit_cpf) EditText edit_cpf;
    @BindView(R.id.edit_phone) EditText edit_phone;
    @BindView(R.id.button_pay_with_credit_card) Button button_pay_with_credit_card;
    @BindView(R.id.credit_card_view) LinearLayout credit_card_view;

    @BindView(R.id.card_view_options) CardView options_cardview;
    @BindView(R.id.radio_creditcard) RadioButton radio_creditcard;
    @BindView(R.id.radio_debit) RadioButton radio_debit;
    @BindView(R.id.radio_cash) RadioButton radio_cash;
    @BindView(R.id.button_confirm) Button button_confirm;

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Resizing the window for the soft keyboard keeps the lower form fields and buttons
        // reachable while typing.
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        toolbar.setTitle(R.string.payment);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) getActivity().finish();
            }
        });

        // The screen starts on the choice of payment type, and the card form stays hidden until
        // credit is chosen.
        credit_card_view.setVisibility(View.GONE);
        options_cardview.setVisibility(View.VISIBLE);

        // Each field gets a formatter for its kind of input, applied as the user types.
        FormatHelper.addTextWatcher(edit_card_number, FormatHelper.TextWatcherType.CreditCard);
        FormatHelper.addTextWatcher(edit_validity, FormatHelper.TextWatcherType.Validity);
        FormatHelper.addTextWatcher(edit_cvv, FormatHelper.TextWatcherType.CVV);
        FormatHelper.addTextWatcher(edit_cpf, FormatHelper.TextWatcherType.CPF);
        FormatHelper.addTextWatcher(edit_phone, FormatHelper.TextWatcherType.Phone);

        // Without arguments, or further down without a factory activity, the buttons get no
        // listeners and no payment can be started.
        if (getArguments() == null) return;

        // Either value is null if the bundle lacks it, and both are passed on to the view model
        // unchecked.
        final TravelPackage travelPackage = (TravelPackage) getArguments().getSerializable(TravelPackage.class.getName());
        final Passenger passenger = (Passenger) getArguments().getSerializable(Passenger.class.getName());

        if (getActivity() == null || !(getActivity() instanceof ViewModelProvider.Factory)) return;

        final ViewModel viewModel = ViewModelProviders.of(getActivity(),
                (ViewModelProvider.Factory) getActivity())
                .get(ViewModel.class);

        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are tested in the order cash, debit, credit, so the first checked
                // one wins. With none checked the type is null and the click does nothing.
                ViewModel.PaymentType paymentType = radio_cash.isChecked() ? ViewModel.PaymentType.cash
                        : (radio_debit.isChecked() ? ViewModel.PaymentType.debit
                        : (radio_creditcard.isChecked() ? ViewModel.PaymentType.credit : null));

               // Credit goes on to the card form; cash and debit pay at once.
               if (paymentType == ViewModel.PaymentType.credit) {
                   showCreditCardOptions();
               } else if (paymentType != null) {
                   // Each confirm starts a fresh request with its own observation, bound to the
                   // view lifecycle.
                   viewModel.onPay(travelPackage, passenger, paymentType)
                           .observe(getViewLifecycleOwner(), new Observer<Model<?>>() {
                               @Override
                               public void onChanged(Model<?> model) {
                                   onPaymentResponse(model);
                               }
                           });
               }
            }
        });

        button_pay_with_credit_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read as plain strings from the fields at the moment of the click.
                String cardName = edit_name.getText().toString();
                String validity = edit_validity.getText().toString();
                String cardNumber = edit_card_number.getText().toString();
                String cvv = edit_cvv.getText().toString();
                String cpf = edit_cpf.getText().toString();
                String rg = edit_rg.getText().toString();
                String phone = edit_phone.getText().toString();

                // Every field except the RG must be non-empty. Only emptiness is checked here, not
                // length or format.
                if (cardName.isEmpty() || validity.isEmpty() || cardNumber.isEmpty() || cvv.isEmpty() || cpf.isEmpty() || phone.isEmpty()) {
                    AlertHelper.with(getContext()).show(getString(R.string.fill_all_fields));
                    return;
                }

                final CreditCard creditCard = new CreditCard(cardName, validity, cardNumber, cvv, cpf, rg, phone);

                viewModel.onPayCreditCard(travelPackage, passenger, creditCard)
                        .observe(getViewLifecycleOwner(), new Observer<Model<?>>() {
                            @Override
                            public void onChanged(Model<?> model) {
                                onPaymentResponse(model);
                            }
                        });
            }
        });
    }

    /**
     * Called for every state the payment LiveData emits. A loading state opens a new progress
     * dialog, and any other state dismisses the last one opened. Success and error are then
     * handled separately, so a state that is neither only closes the dialog.
     */
    private void onPaymentResponse(Model<?> model) {

        if (Model.isLoading(model)) {
            progressDialog = ProgressDialog.show(getContext(), getString(R.string.syncing),
                    getString(R.string.sending_payment));
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (Model.isSuccess(model)) {
            SnackbarHelper.showShort(getView(), R.string.synced);
            // The 500 millisecond delay gives the snackbar time to appear before the activity
            // closes. The activity check covers the case where it is already gone when the delay
            // ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }, 500);
        }

        if (Model.isError(model)) {
            // The alert shows the message of the API error.
            AlertHelper.with(getContext()).show(model.apiError.getMessage());
        }
    }

    /**
     * Swaps the payment-type choice for the card form. Both animations start and the visibility
     * changes are applied right away, so the fades run while the new layout is already in place.
     */
    private void showCreditCardOptions() {
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_out);

        Animation fadeIn = AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_in);

        options_cardview.startAnimation(fadeOut);
        credit_card_view.startAnimation(fadeIn);

        options_cardview.setVisibility(View.GONE);
        credit_card_view.setVisibility(View.VISIBLE);
    }

    /**
     * Contract the host's factory must supply. Each call returns a LiveData whose Model states
     * drive onPaymentResponse.
     */
    public static abstract class ViewModel extends androidx.lifecycle.ViewModel {

        /**
         * This fragment sends only debit or cash through onPay, while credit goes through the card
         * form.
         */
        public enum PaymentType {credit, debit, cash}

        public abstract LiveData<Model<?>> onPay(TravelPackage travelPackage, Passenger passenger, PaymentType paymentType);

        public abstract LiveData<Model<?>> onPayCash(TravelPackage travelPackage, Passenger passenger);

        public abstract LiveData<Model<?>> onPayCreditCard(TravelPackage travelPackage, Passenger passenger, CreditCard creditCard);
    }
}
