package net.zalbeto.android.santa.repository.request;

import java.util.Date;
import java.util.List;

import net.zalbeto.android.santa.model.Message;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Notifications the guide sends to passengers. Each stored announcement has one recipient; a post
 * to several users stores one announcement per user. The same announcements are listed as
 * messages by getMessages.
 */
public interface AnnouncementsRequest {

  @GET("announcements")
  Call<List<AnnouncementJSON>> getAnnouncements(@Header("Authorization") String token);

  @POST("announcements")
  Call<Void> postAnnouncement(@Header("Authorization") String token, @Body PostAnnouncementJSON announcement);

  @PUT("announcements/{id}")
  Call<AnnouncementJSON> putAnnouncement(
      @Header("Authorization") String token, @Path("id") int id, @Body PostAnnouncementJSON announcement);

  @DELETE("announcements/{id}")
  Call<Void> deleteAnnouncement(@Header("Authorization") String token, @Path("id") int id);

  @GET("messages")
  Call<List<Message>> getMessages(@Header("Authorization") String token);

  class AnnouncementJSON {
    public int id;
    public Recipient to;
    public Date createdAt;
    public String status;
    public String text;

    public static class Recipient {
      public String id;
      public String name;

      public String getId() {
        return id;
      }

      public String getName() {
        return name;
      }
    }
  }

  /**
   * users holds passenger ids; it is left out on an edit, which changes only the text.
   */
  class PostAnnouncementJSON {
    public String text;
    public int[] users;
  }
}
