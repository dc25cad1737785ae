/*
 * Shows the EMI schedule summary. It inflates its layout, sets the banner and a title chosen by
 * the ENGLISH_VIEW preference, and hands the list stored in the fragment arguments under "key" to
 * a ResultAdapter in a vertical RecyclerView.
 */
package interest.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import com.dranevia.tamilcalendar.R;

/**
 * Fragment to hold summary results of EMI Schedule.
 */
public class SummaryFragment extends Fragment {
    TextView titleText;
    View rootView;
    boolean isEnglish;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        super.onViewCreated(rootView, savedInstance);
        rootView = inflater.inflate(R.layout.summary_fragment, container, false);
        imageView = rootView.findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.banner);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false, which picks the guj_summary title.
        isEnglish = prefs.getBoolean("ENGLISH_VIEW",false );
        //Setting title
        titleText =  rootView.findViewById(R.id.titleText);
        String title = getResources().getString(isEnglish?R.string.eng_summary:R.string.guj_summary);
        titleText.setText(title);
        RecyclerView mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that adapter content changes never alter its own size, so it can
        // skip a full layout pass for them.
        mRecyclerView.setHasFixedSize(true);
        // The arguments must hold a serializable list of CompoundResult under "key"; with no
        // arguments set, getArguments() returns null and this line throws.
        final ArrayList result = (ArrayList) getArguments().getSerializable("key");
        ResultAdapter recyclerViewAdapter = new ResultAdapter(result,getActivity());
        mRecyclerView.setAdapter(recyclerViewAdapter);

        return rootView;
    }
}
