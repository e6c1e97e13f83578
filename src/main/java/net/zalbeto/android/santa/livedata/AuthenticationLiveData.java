package net.zalbeto.android.santa.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import net.zalbeto.android.santa.model.Authentication;
import net.zalbeto.android.santa.model.Login;
import net.zalbeto.android.santa.repository.request.LoginRequest;
import net.zalbeto.android.santa.repository.retrofit.ApiClient;
import net.zalbeto.android.santa.repository.retrofit.ApiError;
import net.zalbeto.android.utils.Model;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide single instance holding the guide's authentication: the result of the last login,
 * or the one published for a saved token. It holds null before either and after log off.
 */
public class AuthenticationLiveData extends LiveData<Model<Authentication>> {

    private static final AuthenticationLiveData singleton = new AuthenticationLiveData();

    public static AuthenticationLiveData getInstance() {
        return singleton;
    }

    private AuthenticationLiveData() {}

    /**
     * Publishes an authentication built from a saved token. setValue requires the main thread.
     */
    public static void setToken(Model<Authentication> authentication) {
        singleton.setValue(authentication);
    }

    /**
     * The token of the held authentication, or null when none succeeded.
     */
    public static String getToken() {
        Model<Authentication> authentication = singleton.getValue();
        return Model.isSuccess(authentication) && authentication.data != null ? authentication.data.getToken() : null;
    }

    /**
     * Sends the login to the server. The result becomes this instance's value and is also set on
     * the returned LiveData, which carries only this attempt, so a new observer never sees an
     * earlier attempt. A success keeps the login, whose password the password change reads. A
     * refusal carries the server's message as the display message.
     */
    public LiveData<Model<Authentication>> onGuideLogin(final Login login) {
        final MutableLiveData<Model<Authentication>> result = new MutableLiveData<>();

        ApiClient.getClient().create(LoginRequest.class).login(login).enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                Authentication body = response.body();
                // A 2xx answer without a body gives no token, so it counts as a failure.
                if (response.isSuccessful() && body != null) {
                    publish(result, Model.success(new Authentication(body.getToken(), login, body.getUser())));
                } else {
                    publish(result, Model.error(ApiError.from(response)));
                }
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                // No HTTP status, so code 0 marks a network or conversion failure.
                publish(result, Model.error(new ApiError(0, t.getMessage(), t.getMessage())));
            }
        });

        return result;
    }

    /**
     * Retrofit delivers callbacks on the main thread, so setValue is allowed.
     */
    private void publish(MutableLiveData<Model<Authentication>> result, Model<Authentication> authentication) {
        setValue(authentication);
        result.setValue(authentication);
    }

    /**
     * Forgets the authentication, so getToken returns null.
     */
    public void onLogOff() {
        setValue(null);
    }
}
