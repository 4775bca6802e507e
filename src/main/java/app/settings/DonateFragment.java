/*
 * Shows a donation screen whose button plays a click animation, opens the in-app web screen on the
 * shop page and then finishes the hosting activity. The layout is inflated without attaching it to
 * the container, because the fragment framework adds the returned view itself.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ru.gardaro.flamelauncher.R;
import ru.gardaro.flamelauncher.activity.WebActivity;

public class DonateFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donate, container, false);

        // Get views based on fragment_donate.xml layout
        EditText editTextName = view.findViewById(R.id.editTextTextPersonName);
        EditText editTextSurname = view.findViewById(R.id.editTextTextPersonName2);
        Button button = view.findViewById(R.id.button);

        button.setOnClickListener(v -> openShop(button, v));

        return view;
    }

    private void openShop(final Button button, View view) {
        button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_click));
        Intent intent = new Intent(getActivity(), WebActivity.class);
        // The page address travels to the web screen under the extra key "url".
        intent.putExtra("url", "https://launcher.example/shop");
        startActivity(intent);
        // The host activity is finished after the web screen starts, so going back does not return
        // to it.
        getActivity().finish();
    }
}
