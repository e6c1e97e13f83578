/*
 * Screen that, while tracking is on, takes device locations from a fused location client held by
 * an abstract ViewModel and hands each one to the subclass's sendLocation, showing when the last
 * send succeeded. The ViewModel comes from the hosting activity, which must implement
 * ViewModelProvider.Factory; otherwise no location observer or tap handler is set up. Tapping the
 * GPS circle switches between startLocating and stopLocating and updates the status text and
 * background. onPause stops any updates, and onResume redraws the screen from isLocating, so the
 * fragment restarts tracking only on a later tap. If neither location permission is held, both are
 * requested, and the activity finishes when none is granted.
 */
package net.zalbeto.android.santa.view.location;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.Date;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.view.helpers.FormatHelper;
import net.zalbeto.android.utils.Model;

public class LocationProviderFragment extends Fragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.text_gps_state)
    TextView text_gps_state;

    @BindView(R.id.card_last_update_on_server)
    CardView card_last_update_on_server;

    @BindView(R.id.text_last_update_on_server)
    TextView text_last_update_on_server;

    /**
     * Stays null when the activity is not a ViewModelProvider.Factory, which is why onResume and
     * onPause check it.
     */
    private ViewModel mViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_provider, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // The card stays hidden until the first successful send fills it in.
        card_last_update_on_server.setVisibility(View.GONE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null){
                    getActivity().onBackPressed();
                }
            }
        });

        // Scoping the ViewModel to the activity keeps it, and its location client, alive when the
        // fragment's view is recreated.
        if (getActivity() != null && getActivity() instanceof ViewModelProvider.Factory){
            mViewModel = ViewModelProviders.of(getActivity(), (ViewModelProvider.Factory) getActivity()).get(ViewModel.class);
            // Observing with the view's lifecycle owner stops delivery once the view is destroyed.
            mViewModel.getLocation().observe(getViewLifecycleOwner(), new Observer<Location>() {
                @Override
                public void onChanged(Location location) {
                    if (location != null && !isInformingTheServer){
                        // Each accepted location gets its own LiveData from sendLocation, observed
                        // against the fragment's lifecycle rather than the view's.
                        final LiveData<Model<Void>> sent = mViewModel.sendLocation(location);
                        // getFragment is used because this inside the anonymous observer refers to
                        // the observer, not to the fragment.
                        sent.observe(getFragment(), new Observer<Model<Void>>() {
                            @Override
                            public void onChanged(Model<Void> model) {
                                // The one result of this send: the observer goes with it.
                                sent.removeObserver(this);
                                if (Model.isSuccess(model)){
                                    text_last_update_on_server.setText(FormatHelper.format(new Date(), FormatHelper.Style.DateTimeLong));
                                    // The first success slides the card in; later ones fade it in
                                    // again so the refreshed time stands out.
                                    if (card_last_update_on_server.getVisibility() !=  View.VISIBLE){
                                        card_last_update_on_server.setVisibility(View.VISIBLE);
                                        card_last_update_on_server.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom));
                                    } else {
                                        card_last_update_on_server.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
                                    }
                                }
                                // The flag is cleared whether the send succeeded or not, so a
                                // failed send does not block later locations.
                                isInformingTheServer = false;
                            }
                        });
                        isInformingTheServer = true;
                    }
                }
            });
            view.findViewById(net.zalbeto.android.main.R.id.layout_circle_gps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewModel.isLocating()){
                        mViewModel.stopLocating();
                        setScreenNoLocation();
                    } else {
                        mViewModel.startLocating();
                        setScreenForLocation();
                    }
                }
            });
        }
        // The request is made only when both permissions are missing; holding either one skips it.
        if (getContext() != null && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewModel != null){
            if (mViewModel.isLocating()){
                setScreenForLocation();
            } else {
                setScreenNoLocation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here also clears isLocating, so the next onResume shows the no-location screen.
        if (mViewModel != null && mViewModel.isLocating()){
            mViewModel.stopLocating();
        }
    }

    private void setScreenForLocation() {
        text_gps_state.setText(R.string.gps_enabled_true);
        if (getView() != null){
            getView().setBackgroundResource(R.drawable.shape_gradient_main);
        }
    }

    private void setScreenNoLocation() {
        text_gps_state.setText(R.string.gps_enabled_false);
        if (getView() != null){
            getView().setBackgroundResource(R.color.black);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS){
            // Denying both fine and coarse location, or cancelling the request, closes the activity.
            for (int grantResult : grantResults) if (grantResult == PackageManager.PERMISSION_GRANTED) return;
            if (getActivity() != null){
                getActivity().finish();
            }
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise this fragment's permission
     * request.
     */
    private static final int REQUEST_PERMISSIONS = 300;
    // Set while a location is being sent, so new locations are skipped until it answers
    private boolean isInformingTheServer;
    /**
     * Gives the anonymous observers the fragment as a LifecycleOwner.
     */
    private LifecycleOwner getFragment() {
        return this;
    }

    /**
     * Base for the activity's ViewModel: subclasses implement sendLocation, while this class owns
     * the fused location client and publishes the last location of each result through mLocation.
     */
    public abstract static class ViewModel extends AndroidViewModel {

        private FusedLocationProviderClient mLocationProviderClient;

        private final MutableLiveData<Location> mLocation = new MutableLiveData<>();

        private LocationCallback mLocationCallback;

        private LocationRequest mLocationRequest;

        private boolean isLocating;

        public ViewModel(@NonNull Application application) {
            super(application);
        }

        public abstract LiveData<Model<Void>> sendLocation(Location location);

        public LiveData<Location> getLocation(){
            return mLocation;
        }

        public void startLocating(){
            // The client, callback and request are created once and reused on every restart, so
            // removeLocationUpdates always gets the same callback that was registered.
            if (mLocationProviderClient == null){
                mLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplication());
                mLocationCallback = new LocationCallback(){
                    @Override
                    public void onLocationAvailability(LocationAvailability availability) {
                        super.onLocationAvailability(availability);
                    }

                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        mLocation.setValue(locationResult.getLastLocation());
                    }
                };
                // Asks for updates about every 3000 ms with high accuracy, and accepts them as
                // often as every 2000 ms.
                mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(3000);
                mLocationRequest.setFastestInterval(2000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            }
            // A null looper delivers callbacks on the calling thread's looper; the fragment calls
            // this from a click handler on the main thread, which the setValue in onLocationResult
            // needs.
            mLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
            // Set as soon as updates are requested, and cleared as soon as stopLocating asks for
            // their removal.
            isLocating = true;
        }

        public void stopLocating(){
            // Before the first startLocating there is nothing to remove, and isLocating stays
            // false.
            if (mLocationProviderClient != null){
                mLocationProviderClient.removeLocationUpdates(mLocationCallback);
                isLocating = false;
            }
        }

        public boolean isLocating(){
            return isLocating;
        }
    }
}
