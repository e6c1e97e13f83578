package net.zalbeto.android.santa.view.checkin;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import java.util.List;

import net.zalbeto.android.santa.guide.model.CheckIn;
import net.zalbeto.android.santa.model.Appointment;
import net.zalbeto.android.utils.Model;

/**
 * Holds the check-in editor's view-model contract, which GeneralActivity's factory serves as
 * ICheckInViewModel. No screen opens this fragment.
 */
public class CheckInEditorFragment extends Fragment {

    /**
     * Check-ins of the chosen appointment, and the appointments to choose from.
     */
    public abstract static class ViewModel extends androidx.lifecycle.ViewModel {

        public abstract LiveData<Model<List<CheckIn>>> getCheckIns();

        public abstract LiveData<Model<List<Appointment>>> getCheckInsByAppointment();

        public abstract void setAppointmentForCheckIns(Appointment appointment);
    }
}
