/*
 * Declares one Retrofit GET that fetches the assistance resource as a single Assistance object for
 * the given token.
 */
package net.zalbeto.android.santa.repository.request;

import net.zalbeto.android.santa.model.Assistance;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface AssistanceRequest {

  @GET("assistance")
  Call<Assistance> getAssistance(@Header("Authorization") String token);
}
