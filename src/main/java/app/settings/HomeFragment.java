/*
 * Fills the home screen's text views from static fields of AppConstants: the server name, the
 * player count as current/maximum after a fixed label, the ping and a record value. The values are
 * read once, when the view is created, so later changes to those fields only show after the view
 * is built again.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.AppConstants;

import ru.gardaro.flamelauncher.R;

public class HomeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Get views based on fragment_home.xml layout
        TextView textViewHost = view.findViewById(R.id.textView17);
        TextView textViewUserCount = view.findViewById(R.id.textView18);
        TextView textViewPing = view.findViewById(R.id.textView19);
        TextView textViewServerText = view.findViewById(R.id.textView21);

        textViewHost.setText(AppConstants.serversName);

        // Example: serversMin 12 and serversMax 100 give the label followed by "12/100".
        textViewUserCount.setText("Игроков: " + AppConstants.serversMin +
                "/" + AppConstants.serversMax);

        // Appending an empty string turns the value into a String, so the CharSequence overload of
        // setText is used.
        textViewPing.setText(AppConstants.serversPing + "");

        textViewServerText.setText(AppConstants.serversRecord + "");
        return view;
    }
}
