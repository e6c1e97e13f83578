/*
 * Maps the guide's packages from PackagesRepository.getGuidePackages into TravelPackage models,
 * converting each package's invalid date ranges. The mapped LiveData is built once per view model
 * and returned on every later call, with no way to refresh it here.
 */
package net.zalbeto.android.santa.guide.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalbeto.android.santa.model.InvalidDate;
import net.zalbeto.android.santa.model.TravelPackage;
import net.zalbeto.android.santa.repository.PackagesRepository;
import net.zalbeto.android.santa.repository.request.PackagesRequest;
import net.zalbeto.android.santa.view.travelpackages.TravelPackagesFragment;
import net.zalbeto.android.utils.Model;

public class TravelPackagesViewModel extends TravelPackagesFragment.ViewModel {

  private LiveData<Model<List<TravelPackage>>> mTravelPackages;

  @Override
  public LiveData<Model<List<TravelPackage>>> getTravelPackages() {
    if (mTravelPackages == null) {
      mTravelPackages = Transformations.map(PackagesRepository.getGuidePackages(), model -> {
        if (Model.isSuccess(model)) {
          // Unlike some other lists in these view models, null data gives an empty list rather
          // than null.
          List<TravelPackage> packageList = new ArrayList<>();
          if (model.data != null) {
            for (PackagesRequest.PackageJSON source : model.data) {
              // A package with no invalid dates gets an empty list.
              ArrayList<InvalidDate> invalidDates = new ArrayList<>();
              if (source.invalidDates != null) {
                for (PackagesRequest.InvalidDate invalidDate: source.invalidDates) {
                  invalidDates.add(new InvalidDate(invalidDate.startDate, invalidDate.endDate));
                }
              }
              // The images list comes from Arrays.asList, a fixed-size view of the response array,
              // so adding to it or removing from it throws UnsupportedOperationException.
              packageList.add(new TravelPackage(
                  String.valueOf(source.id),
                  source.title,
                  null,
                  Float.valueOf(source.price),
                  source.city,
                  null,
                  Arrays.asList(source.images),
                  source.description,
                  source.schedule,
                  null,
                  null,
                  null,
                  invalidDates,
                  null
              ));
            }
          }
          return Model.success(packageList);
        } else {
          // Any non-success, loading included, becomes an error carrying the same apiError.
          return Model.error(model.apiError);
        }
      });
    }
    return mTravelPackages;
  }
}
