package net.zalbeto.android.santa.repository.request;

import java.util.List;

import net.zalbeto.android.santa.model.Observation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The guide's passengers and the observations written about them.
 */
public interface PassengersRequest {

  @GET("passengers")
  Call<List<PassengerJSON>> getPassengers(@Header("Authorization") String token);

  /**
   * Every observation of the guide's passengers, each with its passenger in pax.
   */
  @GET("observations")
  Call<List<Observation>> getObservations(@Header("Authorization") String token);

  /**
   * A new observation; the server gives it an id. Only text and pax.id are read.
   */
  @POST("observations")
  Call<Void> postObservation(@Header("Authorization") String token, @Body Observation observation);

  /**
   * Replaces the text (and passenger) of an existing observation.
   */
  @PUT("observations/{id}")
  Call<Void> putObservation(@Header("Authorization") String token, @Path("id") int id, @Body Observation observation);

  class PassengerJSON {
    public int id;
    public String name;
    public String username;
    public String document;
    public List<Observation> observations;
  }
}
