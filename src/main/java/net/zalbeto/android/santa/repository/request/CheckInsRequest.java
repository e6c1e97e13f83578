/*
 * Declares the Retrofit calls behind check-in: one loads the appointments wrapper, and for an
 * appointment id the other two read its check-in list or write a list back. Each sends the token
 * in the Authorization header.
 */
package net.zalbeto.android.santa.repository.request;

import java.util.List;

import net.zalbeto.android.santa.model.AppointmentWrapper;
import net.zalbeto.android.santa.model.CheckIn;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The guide's appointments and the check-ins of each one.
 */
public interface CheckInsRequest {

  @GET("appointments")
  Call<AppointmentWrapper> getAppointments(@Header("Authorization") String token);

  @GET("appointments/{id}/checkins")
  Call<List<CheckIn>> getCheckIn(@Header("Authorization") String token, @Path("id") int appointmentId);

  /**
   * Same path as getCheckIn. The list goes as the body, and a success carries a null Void body.
   */
  @PUT("appointments/{id}/checkins")
  Call<Void> putCheckIns(
      @Header("Authorization") String token, @Path("id") int appointmentId, @Body List<CheckIn> checkIns);
}
