/*
 * Sends the device's position to the server: sendLocation copies a Location's coordinates into a
 * GuideLocation and returns the LiveData from GuideRepository.putPosition.
 */
package net.zalbeto.android.santa.guide.viewmodel;

import android.app.Application;
import android.location.Location;

import androidx.lifecycle.LiveData;

import net.zalbeto.android.santa.model.GuideLocation;
import net.zalbeto.android.santa.repository.GuideRepository;
import net.zalbeto.android.santa.view.location.LocationProviderFragment;
import net.zalbeto.android.utils.Model;

public class LocationProviderViewModel extends LocationProviderFragment.ViewModel {

  public LocationProviderViewModel(Application application) {
    super(application);
  }

  @Override
  public LiveData<Model<Void>> sendLocation(Location location) {
    // Only latitude and longitude are sent; the fix's accuracy, altitude and time are dropped.
    GuideLocation guideLocation = new GuideLocation();
    guideLocation.setLatitude(location.getLatitude());
    guideLocation.setLongitude(location.getLongitude());
    return GuideRepository.putPosition(guideLocation, null);
  }
}
