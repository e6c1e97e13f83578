package net.zalbeto.android.santa.repository.request;

import net.zalbeto.android.santa.model.GuideLocation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;

/**
 * Requests about the logged-in guide.
 */
public interface MeRequest {

  @PUT("me/password")
  Call<Void> changePassword(@Header("Authorization") String token, @Body ChangePasswordJSON changePassword);

  @PUT("positions")
  Call<Void> putPosition(@Header("Authorization") String token, @Body GuideLocation location);

  /**
   * password is the current one; the server checks it and that both new fields match.
   */
  class ChangePasswordJSON {
    public String password;
    public String new_password;
    public String new_password2;
  }
}
