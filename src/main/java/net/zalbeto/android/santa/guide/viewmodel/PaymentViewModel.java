/*
 * Builds a package purchase request from the chosen package, the buying passenger and the payment
 * details, and returns the LiveData from PackagesRepository.buyPackage. The three entry points
 * differ only in how they fill in the payment form and card data.
 */
package net.zalbeto.android.santa.guide.viewmodel;

import androidx.lifecycle.LiveData;

import net.zalbeto.android.santa.guide.model.CreditCard;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.model.TravelPackage;
import net.zalbeto.android.santa.repository.PackagesRepository;
import net.zalbeto.android.santa.repository.request.PackagesRequest;
import net.zalbeto.android.santa.view.payment.PaymentFragment;
import net.zalbeto.android.utils.Model;

public class PaymentViewModel extends PaymentFragment.ViewModel {

  @Override
  public LiveData<Model<?>> onPay(TravelPackage travelPackage, Passenger passenger, PaymentType paymentType) {
    PackagesRequest.BuyJSON buyJson = new PackagesRequest.BuyJSON();
    // Both ids must parse as ints; otherwise NumberFormatException is thrown and no request is
    // sent.
    buyJson.buyerUserId = Integer.parseInt(passenger.getId());
    buyJson.packageId = Integer.parseInt(travelPackage.getId());
    buyJson.toDate = travelPackage.getDate();
    // The form is sent as the enum constant's name, such as "debit", and any other payment type
    // leaves paymentForm unset. A null paymentType makes the switch throw NullPointerException.
    switch (paymentType) {
      case debit:
        buyJson.paymentForm = PackagesRequest.BuyJSON.Type.debit.name();
        break;
      case cash:
        buyJson.paymentForm = PackagesRequest.BuyJSON.Type.cash.name();
        break;
    }
    return PackagesRepository.buyPackage(buyJson);
  }

  @Override
  public LiveData<Model<?>> onPayCash(TravelPackage travelPackage, Passenger passenger) {
    PackagesRequest.BuyJSON buyJson = new PackagesRequest.BuyJSON();
    buyJson.buyerUserId = Integer.parseInt(passenger.getId());
    buyJson.packageId = Integer.parseInt(travelPackage.getId());
    // This builds the same request as onPay does with cash.
    buyJson.paymentForm = PackagesRequest.BuyJSON.Type.cash.name();
    buyJson.toDate = travelPackage.getDate();
    return PackagesRepository.buyPackage(buyJson);
  }

  @Override
  public LiveData<Model<?>> onPayCreditCard(TravelPackage travelPackage, Passenger passenger, CreditCard creditCard) {
    PackagesRequest.BuyJSON buyJson = new PackagesRequest.BuyJSON();
    buyJson.paymentForm = PackagesRequest.BuyJSON.Type.creditCard.name();
    buyJson.packageId = Integer.parseInt(travelPackage.getId());
    buyJson.buyerUserId = Integer.parseInt(passenger.getId());
    buyJson.toDate = travelPackage.getDate();
    buyJson.creditCard = new PackagesRequest.CreditCardJSON();
    // Separators are stripped: "1234 5678" becomes "12345678", and a validity of "12/30" becomes
    // "1230".
    buyJson.creditCard.card_number = creditCard.getCardNumber().replace(" ", "");
    buyJson.creditCard.card_duedate = creditCard.getValidity().replace("/", "");
    buyJson.creditCard.card_cvv = creditCard.getCvv();
    buyJson.creditCard.holder_name = creditCard.getHolderName();
    // Only dots are removed, so "123.456.789-09" becomes "123456789-09" with the hyphen kept.
    buyJson.creditCard.holder_document = creditCard.getCpf().replace(".", "");
    buyJson.creditCard.holder_phone = creditCard.getPhone();
    return PackagesRepository.buyPackage(buyJson);
  }
}
