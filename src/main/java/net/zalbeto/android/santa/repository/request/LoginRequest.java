package net.zalbeto.android.santa.repository.request;

import net.zalbeto.android.santa.model.Authentication;
import net.zalbeto.android.santa.model.Login;
import net.zalbeto.android.santa.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LoginRequest {

  /**
   * The only request sent without a token: it is the one that issues it.
   */
  @POST("login")
  Call<Authentication> login(@Body Login login);

  @GET("me")
  Call<User> getUser(@Header("Authorization") String token);
}
