/*
 * Shows one gender's list of name groups from a list passed in the arguments. newInstance stores
 * the bundle; onCreateView reads "list" and "gender" from it, picks the layout by the saved names
 * language, and hands both values to BabyNamesDashboardAdapter.
 */
package names;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.babynames.BabyNamesDashboardAdapter;
import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

/**
 * One gender's page of the baby names home: the rasi cards with their stars (Tamil) or the letter
 * tiles (English) given in the "list" argument; a tap opens that star's or letter's names.
 */
public class GenderNameFragment extends Fragment {

    public static GenderNameFragment newInstance(Bundle args) {
        GenderNameFragment fragment = new GenderNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.baby_names_fragments, container, false);
        // Hidden straight away because the data is already in the arguments and nothing is fetched
        // here.
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        ArrayList<String> list = (ArrayList<String>) requireArguments().getSerializable("list");
        // A missing NAMES_LANG reads as an empty string, so it counts as not English.
        boolean english = PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .getString("NAMES_LANG", "").equalsIgnoreCase("en");
        RecyclerView recyclerView = rootView.findViewById(R.id.frag_scrollableview);
        // English uses a four-column grid of tiles; any other language gets a single vertical
        // list.
        recyclerView.setLayoutManager(english ? new GridLayoutManager(requireActivity(), 4)
                : new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(new BabyNamesDashboardAdapter(requireActivity(),
                requireArguments().getString("gender"), list));
        return rootView;
    }
}
