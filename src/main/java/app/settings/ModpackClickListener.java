/*
 * Forwards the first modpack button's click to SettingsFragment2.selectModpackOne. It carries all
 * three buttons and the preferences, so the fragment can restyle each button and store the choice
 * in one call.
 */
package app.settings;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

/** The first modpack button's click: marks modpack one in SettingsFragment2 and stores it. */
public class ModpackClickListener implements View.OnClickListener {

    public final SettingsFragment2 fragment;
    public final Button selectModpack1;
    public final Button selectModpack2;
    public final Button selectModpack3;
    public final SharedPreferences sharedPreferences;

    public ModpackClickListener(SettingsFragment2 fragment, Button selectModpack1, Button selectModpack2,
                                Button selectModpack3, SharedPreferences sharedPreferences) {
        this.fragment = fragment;
        this.selectModpack1 = selectModpack1;
        this.selectModpack2 = selectModpack2;
        this.selectModpack3 = selectModpack3;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void onClick(View v) {
        // The listener keeps no state of its own; every effect of the click happens in the
        // fragment.
        fragment.selectModpackOne(selectModpack1, selectModpack2, selectModpack3, sharedPreferences, v);
    }
}
