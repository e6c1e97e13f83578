/*
 * Delegates login to the shared AuthenticationLiveData singleton and exposes that same singleton
 * as the current authentication state.
 */
package net.zalbeto.android.santa.guide.viewmodel;

import androidx.lifecycle.LiveData;

import net.zalbeto.android.santa.livedata.AuthenticationLiveData;
import net.zalbeto.android.santa.login.LoginFragment;
import net.zalbeto.android.santa.model.Authentication;
import net.zalbeto.android.santa.model.Login;
import net.zalbeto.android.utils.Model;

public class LoginViewModel extends LoginFragment.ViewModel {

  private final LiveData<Model<Authentication>> mAuthentication;

  public LoginViewModel() {
    mAuthentication = AuthenticationLiveData.getInstance();
  }

  @Override
  public LiveData<Model<Authentication>> onLogin(Login login) {
    // Returns whatever onGuideLogin gives back for this attempt, while getLogin keeps returning
    // the singleton itself.
    return AuthenticationLiveData.getInstance().onGuideLogin(login);
  }

  public LiveData<Model<Authentication>> getLogin() {
    return mAuthentication;
  }
}
