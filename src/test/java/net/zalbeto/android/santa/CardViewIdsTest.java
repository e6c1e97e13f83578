/*
 * Robolectric tests that every resource id in the CardView library's R resolves back to its own
 * type and entry name, and that a CardView on the location screen gets the library's default
 * corner radius.
 */
package net.zalbeto.android.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.location.LocationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardViewIdsTest {

    @Test
    public void committedIdsResolveToTheirNames() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        // Each nested class of R is one resource type. styleable is skipped because its fields are
        // int arrays and attribute indexes, not resource ids.
        for (Class<?> type : androidx.cardview.R.class.getDeclaredClasses()) {
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                int id = field.getInt(null);
                assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
                // Entry names with dots, such as style names, appear with underscores in R field
                // names, so the dots are swapped before comparing.
                assertEquals(field.getName(), resources.getResourceEntryName(id).replace('.', '_'));
                count++;
            }
        }
        // The exact total makes the test fail when the library adds or drops a resource.
        assertEquals(23, count);
    }

    @Test
    public void cardViewOnTheLocationScreenHasItsDefaultRadius() {
        // GeneralActivity is told which fragment to host through an extra keyed by Fragment's
        // class name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class)
                .putExtra(Fragment.class.getName(), LocationFragment.class.getName());
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        CardView card = activity.findViewById(R.id.card_last_update_on_server);
        float radius = activity.getResources().getDimension(androidx.cardview.R.dimen.cardview_default_radius);
        assertTrue(radius > 0);
        assertEquals(radius, card.getRadius(), 0.01f);
    }
}
