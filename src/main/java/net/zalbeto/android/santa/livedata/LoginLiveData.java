/*
 * Keeps the signed-in login as a shared LiveData and answers each request after a 700 ms delay.
 * Both methods call setValue from a Handler bound to the calling thread, so they must be called
 * from the main thread.
 */
package net.zalbeto.android.santa.livedata;

import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import net.zalbeto.android.santa.model.Login;
import net.zalbeto.android.utils.Model;

public class LoginLiveData extends LiveData<Model<Login>>{

    private static final LoginLiveData singleton = new LoginLiveData();

    public static final LoginLiveData get() {
        return singleton;
    }

    private LoginLiveData() {}

    public static LiveData<Model> login(final Login login){

        final MutableLiveData<Model> model = new MutableLiveData<>();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stores the given login as a success without any check, then hands the same model
                // to the caller.
                LoginLiveData.get().setValue(Model.success(login));
                model.setValue(LoginLiveData.get().getValue());
            }
        }, 700);

        return model;
    }

    public static LiveData<Model> changePassword(final String newPass){
        final MutableLiveData<Model> mutableLiveData = new MutableLiveData<>();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a stored login, the returned LiveData never gets a value.
                if (get().getValue() != null && get().getValue().data != null){
                    mutableLiveData.setValue(get().getValue());
                }
            }
        }, 700);

        return mutableLiveData;
    }

}
