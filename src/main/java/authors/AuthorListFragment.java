/*
 * Shows an author list handed over in the fragment arguments. onCreateView reads the tab index
 * "pos" and the serialized "set_one" list, fills a PariharamAuthorRecyclerAdapter and attaches it
 * to the inherited recyclerView. The layout manager is kept in a field so the scrollBy override
 * can reach it.
 */
package authors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.base.BaseFragment;
import com.dranevia.tamilcalendar.pariharam.PariharamAuthorRecyclerAdapter;
import com.dranevia.tamilcalendar.pariharam.PariharamItem;

import java.util.ArrayList;

/**
 * The one page of PariharamAuthorList: the authors it loaded ("set_one"), each opening that
 * author's PariharamDashboardList. The whole list comes in one response, so there is no next page.
 */
public class AuthorListFragment extends BaseFragment {

    private WrapContentLinearLayoutManager layoutManager;

    public static Fragment newInstance(Bundle args) {
        AuthorListFragment f = new AuthorListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void scrollBy(int dy) {
        // Puts item 0 at offset -dy, so dy 120 leaves it scrolled up by 120 pixels. Before
        // onCreateView has run, the field is null and nothing happens.
        if (layoutManager != null) layoutManager.scrollToPositionWithOffset(0, -dy);
    }

    @Override
    public void loadDataIfNeeded() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must have been set, as newInstance does; a missing "pos" reads as 0.
        position = getArguments().getInt("pos");
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new WrapContentLinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        PariharamAuthorRecyclerAdapter adapter = new PariharamAuthorRecyclerAdapter(requireActivity());
        // The cast is unchecked: the elements of the stored list are not verified here to be
        // PariharamItem.
        adapter.addItems((ArrayList<PariharamItem>) getArguments().getSerializable("set_one"));
        recyclerView.setAdapter(adapter);
        applyLayoutManager(layoutManager);
        return rootView;
    }
}
