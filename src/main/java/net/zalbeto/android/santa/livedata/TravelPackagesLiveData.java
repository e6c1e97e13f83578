/*
 * Supplies a shared list of ten travel packages built from fixed values. The first activation
 * without a value waits 700 ms on a Handler of the main thread, then builds the packages and posts
 * them. Later activations keep the stored list.
 */
package net.zalbeto.android.santa.livedata;

import android.os.Handler;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zalbeto.android.santa.model.TravelPackage;
import net.zalbeto.android.santa.view.helpers.FormatHelper;
import net.zalbeto.android.utils.Model;

public class TravelPackagesLiveData extends LiveData<Model<List<TravelPackage>>> {


    private final static TravelPackagesLiveData singleton = new TravelPackagesLiveData();

    public static TravelPackagesLiveData get(){
        return singleton;
    }


    @Override
    protected void onActive() {
        super.onActive();

        if(getValue() == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<TravelPackage> packageList = new ArrayList<>();
                    // Ids run from "1" to "10". Each description is the current time formatted by
                    // FormatHelper, read anew on every pass.
                    for (int i = 0; i < 10; i++) {
                        String id = String.valueOf(i + 1);
                        String description = FormatHelper.format(new Date());
                        // Every package gets new lists holding the same three image addresses and
                        // four amenity labels, so editing one package's list leaves the others
                        // untouched.
                        List<String> imageList = new ArrayList<>();
                        imageList.add("https://www.tudorondonia.com/uploads/12-03-18-3r5ei1e9qw4ftk1.jpg");
                        imageList.add("http://autossustentavel.com/wp-content/uploads/2017/08/Turismo-Sustent%C3%A1vel-1170x680.png");
                        imageList.add("https://3.bp.blogspot.com/-Iw_b4EHe42o/WaDLLuEs8sI/AAAAAAAB4Hc/6g-Vb7tBWkwEkJit3ook_GvOSld2UoWnACLcBGAs/s1600/Turismo%2BPredat%25C3%25B3rio.jpg");

                        List<String> amenitiesList = new ArrayList<>();
                        amenitiesList.add("wifi gr\u00e1tis");
                        amenitiesList.add("refei\u00e7\u00e3o");
                        amenitiesList.add("bar");
                        amenitiesList.add("piscina");

                        // Only id, images, description and amenities are set. Every other
                        // constructor argument is null, so readers must allow nulls there.
                        packageList.add(new TravelPackage(id, null, null, null, null, null, imageList, description, null, amenitiesList, null, null, null, null));
                    }
                    postValue(Model.success(packageList));
                }
            }, 700);
        }
    }

}
