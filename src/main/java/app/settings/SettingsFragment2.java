/*
 * Settings page where the user picks one of three modpacks and tunes two client values. The
 * modpack choice is stored as 1 to 3 under "modpack_type" in a private preference file of the same
 * name. The FPS and chat-size values are written directly into settings.ini under /Flame/SAMP on
 * external storage. onCreateView reads the saved values, marks the chosen button and wires the
 * listeners; each seekbar move rewrites the ini file at once and redraws the thumb as a bitmap
 * showing the number. The save button records the chosen modpack in AppConstants, starts
 * LoadActivity and finishes the host activity.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;

import app.ini.IniEditor;

import es.dmoral.toasty.Toasty;

import app.common.AppConstants;

import ru.gardaro.flamelauncher.R;
import ru.gardaro.flamelauncher.activity.LoadActivity;

public class SettingsFragment2 extends Fragment {
    /**
     * Off-screen thumb layout reused for every thumb bitmap; it must be inflated before
     * createThumbDrawable runs, which onCreateView ensures by setting it before the listeners and
     * the initial reads.
     */
    public View settingsView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_two_page, container, false);

        Button selectModpack1 = view.findViewById(R.id.button6);
        Button selectModpack2 = view.findViewById(R.id.button7);
        Button selectModpack3 = view.findViewById(R.id.button8);

        Button saveOptions = view.findViewById(R.id.button9);

        SeekBar seekBarFps = view.findViewById(R.id.seekBarFps);
        SeekBar seekBarAltTabMaxMsgs = view.findViewById(R.id.seekBarFps2);

        // Inflated without a parent, so it is never shown and only serves as a template drawn into
        // bitmaps.
        settingsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_seekbar_thumb, null, false);

        // Only 1, 2 or 3 change the button backgrounds; a missing key or any other value leaves
        // all three as the layout defines them.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("modpack_type", Activity.MODE_PRIVATE);
        if (sharedPreferences.contains("modpack_type")) {
            int modpackType = sharedPreferences.getInt("modpack_type", 0);
            // Выделение мод-пака в зависимости от значения ключа "modpack_type"
            if (modpackType == 1) {
                selectModpack1.setBackground(getActivity().getResources().getDrawable(R.drawable.enter_modpack));
                selectModpack2.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));
                selectModpack3.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));
            } else if (modpackType == 2) {
                selectModpack1.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));
                selectModpack2.setBackground(getActivity().getResources().getDrawable(R.drawable.enter_modpack));
                selectModpack3.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));
            } else if (modpackType == 3) {
                selectModpack1.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));
                selectModpack2.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));
                selectModpack3.setBackground(getActivity().getResources().getDrawable(R.drawable.enter_modpack));
            }
        }

        // All three selection handlers and the save button share this one SharedPreferences
        // object, so a choice applied by a selection handler is visible here without a reload.
        saveOptions.setOnClickListener(v -> launchSelectedModpack(sharedPreferences, v));
        selectModpack1.setOnClickListener(new ModpackClickListener(this, selectModpack1, selectModpack2, selectModpack3, sharedPreferences));
        selectModpack2.setOnClickListener(v -> markModpackTwoSelected(selectModpack2, selectModpack1, selectModpack3, sharedPreferences, v));
        selectModpack3.setOnClickListener(v -> markModpackThreeSelected(selectModpack3, selectModpack1, selectModpack2, sharedPreferences, v));

        seekBarFps.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ползунок FPS начинается с 30
                progress += 30;
                // The bar position is offset by 30 before it is shown and saved, e.g. position 0
                // gives fps 30 and position 30 gives fps 60.
                seekBar.setThumb(createThumbDrawable(progress));
                // The file is opened, updated and stored on every change event, including changes
                // made by setProgress in code; each failure shows its own error toast.
                try {
                    IniEditor ini = new IniEditor(new File(Environment.getExternalStorageDirectory() + "/Flame/SAMP/" + "settings.ini"));
                    ini.put("client", "fps", progress);
                    ini.store();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.error(getContext(), "ERROR: " + e, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        seekBarAltTabMaxMsgs.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the FPS bar, this one has no offset: the position is the stored
                // ChatMaxMessages value.
                seekBar.setThumb(createThumbDrawable(progress));
                try {
                    IniEditor ini = new IniEditor(new File(Environment.getExternalStorageDirectory() + "/Flame/SAMP/" + "settings.ini"));
                    ini.put("gui", "ChatMaxMessages", progress);
                    ini.store();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.error(getContext(), "ERROR: " + e, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // setProgress below calls the listener whenever the new position differs from the current
        // one, so the value read here is written back to the file.
        try {
            IniEditor ini = new IniEditor(new File(Environment.getExternalStorageDirectory() + "/Flame/SAMP/" + "settings.ini"));

            // Maps the stored fps to a bar position, e.g. fps 45 gives position 15, while the
            // thumb shows 45; the listener then adds 30 back and saves 45.
            int fps = ini.get("client", "fps", int.class) - 30;
            seekBarFps.setThumb(createThumbDrawable(fps + 30));
            seekBarFps.setProgress(fps);
        } catch (Exception e) {
            // A missing file or fps key sets bar 30 (fps 60), which the listener then tries to
            // write.
            e.printStackTrace();
            seekBarFps.setThumb(createThumbDrawable(30));
            seekBarFps.setProgress(30);
        }

        try {
            IniEditor ini = new IniEditor(new File(Environment.getExternalStorageDirectory() + "/Flame/SAMP/" + "settings.ini"));

            // The value is read twice, once for the thumb text and once for the bar position, so
            // both show the same number.
            seekBarAltTabMaxMsgs.setThumb(createThumbDrawable(ini.get("gui", "ChatMaxMessages", int.class)));
            seekBarAltTabMaxMsgs.setProgress(ini.get("gui", "ChatMaxMessages", int.class));

            ini.store();

        } catch (Exception e) {
            // A missing file or chat key sets 0 messages.
            e.printStackTrace();
            seekBarAltTabMaxMsgs.setThumb(createThumbDrawable(0));
            seekBarAltTabMaxMsgs.setProgress(0);

        }



        return view;

    }


    /**
     * Puts the number into the template's text view and measures the template with UNSPECIFIED
     * specs so it takes its natural size. It then lays the template out at that size and draws it
     * onto a new ARGB_8888 bitmap. Each call returns a fresh drawable. Bitmap.createBitmap throws
     * if the measured width or height is zero.
     */
    public Drawable createThumbDrawable(int progress) {
        TextView tvProgress = settingsView.findViewById(R.id.tvProgress);
        tvProgress.setText(progress + "");
        settingsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bm = Bitmap.createBitmap(settingsView.getMeasuredWidth(), settingsView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        settingsView.layout(0, 0, settingsView.getMeasuredWidth(), settingsView.getMeasuredHeight());
        settingsView.draw(canvas);
        return new BitmapDrawable(getResources(), bm);
    }

    /**
     * Entry point that forwards to markModpackOneSelected, where the animation, backgrounds and
     * stored value are handled.
     */
    public void selectModpackOne(Button selectModpack1, Button selectModpack2, Button selectModpack3, SharedPreferences sharedPreferences, View v) {
        markModpackOneSelected(selectModpack1, selectModpack2, selectModpack3, sharedPreferences, v);
    }

    /**
     * Plays the click animation on the first button, shows it as selected and the other two as
     * unselected, then stores 1. apply writes to disk asynchronously, but the in-memory value is
     * updated immediately, so launchSelectedModpack sees it straight away.
     */
    private void markModpackOneSelected(Button selectModpack1, Button selectModpack2, Button selectModpack3, SharedPreferences sharedPreferences, View v) {

        Animation buttonClick = AnimationUtils.loadAnimation(getContext(), R.anim.button_click);
        selectModpack1.startAnimation(buttonClick);
        selectModpack1.setBackground(getActivity().getResources().getDrawable(R.drawable.enter_modpack));
        selectModpack2.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));
        selectModpack3.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("modpack_type", 1); // Присвоение значения ключу "modpack_type" равному 1
        editor.apply();
    }

    /**
     * The parameters put the pressed button first. The method animates button 2, marks it as the
     * only selected one and stores 2.
     */
    private void markModpackTwoSelected(Button selectModpack2, Button selectModpack1, Button selectModpack3, SharedPreferences sharedPreferences, View v) {

        Animation buttonClick = AnimationUtils.loadAnimation(getContext(), R.anim.button_click);
        selectModpack2.startAnimation(buttonClick);

        selectModpack1.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));
        selectModpack2.setBackground(getActivity().getResources().getDrawable(R.drawable.enter_modpack));
        selectModpack3.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("modpack_type", 2);
        editor.apply();
    }

    /**
     * Works like the other two handlers but for the third button: it animates that button, marks
     * it as selected and stores 3.
     */
    private void markModpackThreeSelected(Button selectModpack3, Button selectModpack1, Button selectModpack2, SharedPreferences sharedPreferences, View v) {
        Animation buttonClick = AnimationUtils.loadAnimation(getContext(), R.anim.button_click);
        selectModpack3.startAnimation(buttonClick);

        selectModpack1.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));
        selectModpack2.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_modpack));
        selectModpack3.setBackground(getActivity().getResources().getDrawable(R.drawable.enter_modpack));

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("modpack_type", 3); // Присвоение значения ключу "modpack_type" равному 3
        editor.apply();
    }

    /**
     * Values 1 to 3 choose the matching modpack constant, set launchMode to 5, open LoadActivity
     * and finish the host activity, so this page is not returned to with Back. A missing key or 0
     * shows an error toast. Any other stored value does nothing.
     */
    private void launchSelectedModpack(SharedPreferences sharedPreferences, View v) {
        if (sharedPreferences.contains("modpack_type")) {
            int modpackType = sharedPreferences.getInt("modpack_type", 0);
            if (modpackType == 1) {
                AppConstants.selectedModpack = AppConstants.MODPACK_ONE;
                AppConstants.launchMode = 5;
                Intent intent = new Intent(getActivity(), LoadActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (modpackType == 2) {
                AppConstants.selectedModpack = AppConstants.MODPACK_TWO;
                AppConstants.launchMode = 5;
                Intent intent = new Intent(getActivity(), LoadActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (modpackType == 3) {
                AppConstants.selectedModpack = AppConstants.MODPACK_THREE;
                AppConstants.launchMode = 5;
                Intent intent = new Intent(getActivity(), LoadActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (modpackType == 0) {
                // getContext is null once the fragment is detached, so the toast is skipped
                // instead of being given a null context.
                if (getContext() == null) return;
                Toasty.error(getContext(), "Выберите тип мод-пака!", Toast.LENGTH_LONG).show();
            }
        } else {
            if (getContext() == null) return;
            Toasty.error(getContext(), "Выберите тип мод-пака!", Toast.LENGTH_LONG).show();
        }
    }
}
