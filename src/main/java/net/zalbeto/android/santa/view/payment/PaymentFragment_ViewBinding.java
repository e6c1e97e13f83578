/*
 * Connects the payment screen's fields to the views of its layout. The constructor looks up the
 * toolbar, the seven form fields, the card form and options containers, the three payment radio
 * buttons and the two buttons by id, and stores each in the fragment. unbind reverses this by
 * clearing every field. A second call fails because the target has already been released.
 */
package net.zalbeto.android.santa.view.payment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class PaymentFragment_ViewBinding implements Unbinder {
  private PaymentFragment target;

  @UiThread
  public PaymentFragment_ViewBinding(PaymentFragment target, View source) {
    this.target = target;

    // Only the toolbar id comes from the guide package's R class. Every other id is taken from the
    // app's R class, matching the fragment's annotations.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edit_name = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_name, "field 'edit_name'", EditText.class);
    target.edit_validity = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_validity, "field 'edit_validity'", EditText.class);
    target.edit_card_number = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_card_number, "field 'edit_card_number'", EditText.class);
    // The view id edit_card_cvv feeds the field named edit_cvv, so renaming either side means
    // changing this line too.
    target.edit_cvv = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_card_cvv, "field 'edit_cvv'", EditText.class);
    target.edit_cpf = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_cpf, "field 'edit_cpf'", EditText.class);
    target.edit_rg = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_rg, "field 'edit_rg'", EditText.class);
    target.edit_phone = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_phone, "field 'edit_phone'", EditText.class);
    target.credit_card_view = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.credit_card_view, "field 'credit_card_view'", LinearLayout.class);
    // Likewise, the id card_view_options feeds the field options_cardview.
    target.options_cardview = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.card_view_options, "field 'options_cardview'", CardView.class);
    target.radio_cash = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.radio_cash, "field 'radio_cash'", RadioButton.class);
    target.radio_creditcard = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.radio_creditcard, "field 'radio_creditcard'", RadioButton.class);
    target.radio_debit = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.radio_debit, "field 'radio_debit'", RadioButton.class);
    target.button_confirm = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_confirm, "field 'button_confirm'", Button.class);
    // Each lookup fails if its view is missing or has another type, so the layout must contain all
    // fifteen views.
    target.button_pay_with_credit_card = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_pay_with_credit_card, "field 'button_pay_with_credit_card'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the destroyed views, so any use of
    // them after unbind finds null.
    target.toolbar = null;
    target.edit_name = null;
    target.edit_validity = null;
    target.edit_card_number = null;
    target.edit_cvv = null;
    target.edit_cpf = null;
    target.edit_rg = null;
    target.edit_phone = null;
    target.credit_card_view = null;
    target.options_cardview = null;
    target.radio_cash = null;
    target.radio_creditcard = null;
    target.radio_debit = null;
    target.button_confirm = null;
    target.button_pay_with_credit_card = null;
  }
}
