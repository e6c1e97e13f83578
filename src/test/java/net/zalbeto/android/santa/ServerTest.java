/*
 * Base for Robolectric tests against a local stub API server. Before each test it starts a fresh
 * server on a free port, points the app's API base URL at it through the api.url system property
 * and clears the shared login state. After each test it stops that server. Subclasses call logIn
 * when a screen needs a session, open to host a fragment in GeneralActivity, and waitFor to pump
 * the main looper until asynchronous network replies have arrived.
 */
package net.zalbeto.android.santa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import net.zalbeto.android.santa.livedata.AuthenticationLiveData;
import net.zalbeto.android.santa.model.Authentication;
import net.zalbeto.android.santa.model.Login;
import net.zalbeto.android.santa.repository.AppointmentsRepository;
import net.zalbeto.android.santa.repository.request.LoginRequest;
import net.zalbeto.android.santa.repository.retrofit.ApiClient;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.utils.Model;
import net.zalbeto.android.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.GuideApiServer;

/**
 * Each test gets a fresh stub server seeded from stubs/server/seed.json, with the app pointed at it,
 * and no one logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * These must match the guide account in the server's seed, or the login response has no body
     * and logIn throws when it reads the token.
     */
    public static final String USERNAME = "CARLOS";
    public static final String PASSWORD = "santa123";

    protected GuideApiServer server;

    @Before
    public void startServer() throws Exception {
        server = GuideApiServer.start(0);
        // The trailing slash is kept because Retrofit only accepts base URLs that end in one.
        System.setProperty("api.url", "http://127.0.0.1:" + server.port() + "/");
        // The authentication LiveData is a single shared instance, so a login from an earlier test
        // would otherwise carry over.
        AuthenticationLiveData.getInstance().onLogOff();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the seeded guide in on the server and saves the token as GuideMainActivity does. */
    protected String logIn() throws Exception {
        Authentication authentication = ApiClient.getClient().create(LoginRequest.class)
                .login(new Login("Gramado", null, USERNAME, PASSWORD, null, "Van", "Carro", "ABC1D23")).execute().body();
        new PreferencesHelper(RuntimeEnvironment.getApplication()).saveToken(authentication.getToken());
        AuthenticationLiveData.setToken(Model.success(authentication));
        // The reload comes after the token is set, so appointments are requested as the logged-in
        // guide, and logIn returns only once that request has succeeded.
        AppointmentsRepository.INSTANCE.reload();
        waitFor(() -> Model.isSuccess(AppointmentsRepository.INSTANCE.getAppointments().getValue()));
        return authentication.getToken();
    }

    /** GeneralActivity hosting the fragment with the given arguments, as GeneralActivity.start opens it. */
    protected static ActivityController<GeneralActivity> open(Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent().putExtra(Fragment.class.getName(), fragment.getName()).putExtras(args);
        return Robolectric.buildActivity(GeneralActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds: Retrofit answers on it from OkHttp's thread. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // This runs everything queued on the main looper, including replies Retrofit posted
            // there, and the short sleep gives the network thread time to deliver more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last drain flushes work queued by whatever made the condition true, so waitFor(() ->
        // true) amounts to a single drain of the looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
