package net.zalbeto.android.santa.repository.request;

import java.util.Date;
import java.util.List;

import net.zalbeto.android.santa.model.Pax;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PackagesRequest {

  @GET("packages")
  Call<List<PackageJSON>> getPackages(@Header("Authorization") String token);

  /**
   * The guide buys buyJSON.packageId for the passenger buyJSON.buyerUserId.
   */
  @POST("packages/buy")
  Call<Void> buyPackage(@Header("Authorization") String token, @Body BuyJSON buyJSON);

  /**
   * The logged-in user buys the package for the passengers in buyJSON.group.
   */
  @POST("packages/{id}/buy")
  Call<Void> onBuySelfPackage(@Header("Authorization") String token, @Path("id") int packageId, @Body BuyJSON buyJSON);

  class BuyJSON {
    /**
     * The values of paymentForm, sent by name.
     */
    public enum Type {
      creditCard, debit, cash
    }

    public int buyerUserId;
    public int packageId;
    public String paymentForm;
    public Date toDate;
    public CreditCardJSON creditCard;
    public List<Pax> group;
  }

  class CreditCardJSON {
    public String card_number;
    public String card_duedate;
    public String card_cvv;
    public String holder_name;
    public String holder_document;
    public String holder_phone;
  }

  /**
   * images must be present (it may be empty): the app wraps it with Arrays.asList.
   */
  class PackageJSON {
    public int id;
    public String title;
    public float price;
    public String city;
    public String[] images;
    public String description;
    public String schedule;
    public List<InvalidDate> invalidDates;
  }

  /**
   * A period in which the package cannot be bought.
   */
  class InvalidDate {
    public Date startDate;
    public Date endDate;
  }
}
