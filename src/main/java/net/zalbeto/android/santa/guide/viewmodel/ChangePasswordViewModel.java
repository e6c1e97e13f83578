package net.zalbeto.android.santa.guide.viewmodel;

import androidx.lifecycle.LiveData;

import net.zalbeto.android.santa.livedata.AuthenticationLiveData;
import net.zalbeto.android.santa.model.Authentication;
import net.zalbeto.android.santa.repository.MeRepository;
import net.zalbeto.android.santa.repository.request.MeRequest;
import net.zalbeto.android.santa.view.menu.ChangePasswordFragment;
import net.zalbeto.android.utils.Model;

public class ChangePasswordViewModel extends ChangePasswordFragment.ViewModel {

  private final AuthenticationLiveData mAuthenticationLiveData = AuthenticationLiveData.getInstance();

  @Override
  public LiveData<Model<Authentication>> getLogin() {
    return mAuthenticationLiveData;
  }

  @Override
  public LiveData<Model<?>> onChangePassword(String currentPassword, String newPassword) {
    // Sends the typed current password for the server to check: an authentication published for
    // a saved token holds no login to read it from.
    MeRequest.ChangePasswordJSON changePassword = new MeRequest.ChangePasswordJSON();
    changePassword.password = currentPassword;
    changePassword.new_password = newPassword;
    // The same value fills both new-password fields, so the request always carries a matching
    // pair.
    changePassword.new_password2 = newPassword;
    return MeRepository.onChangePassword(changePassword);
  }
}
