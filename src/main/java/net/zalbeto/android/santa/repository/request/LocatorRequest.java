package net.zalbeto.android.santa.repository.request;

import net.zalbeto.android.santa.model.Trip;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface LocatorRequest {

  /**
   * A null locator fails the call before it is sent, through the callback's onFailure.
   */
  @GET("trips/{locator}")
  Call<Trip> getTrip(@Header("Authorization") String token, @Path("locator") String locator);
}
