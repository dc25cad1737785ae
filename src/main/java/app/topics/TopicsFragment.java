/*
 * Shows the topic catalogue as a wrapping grid of selectable labels and saves the user's choice.
 * onCreateView builds one Topic per JSON entry. It takes the name from the en or tm object
 * according to the ENGLISH_VIEW flag and reads the selected state from the boolean preference
 * under the topic's code. The same Topic objects sit in both the adapter's list and the topics
 * field, so clicks in the adapter change what saveTopics later writes. Saving needs a network
 * connection; it stores the flags, asks TopicPrefs whether the id list changed and, if so, queues
 * InterestedIntentService and updates OneSignal tags before closing the activity.
 */
package app.topics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.interested.InterestedIntentService;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UserInfoProvider;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.onesignal.OneSignal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicsFragment extends Fragment {
    /**
     * Shares its Topic objects with the adapter's list; saveTopics reads the selection state from
     * here.
     */
    ArrayList topics;
    boolean englishView;
    public TopicsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topics,
                container, false);
        topics = new ArrayList();
        topics.clear();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        englishView = preferences.getBoolean("ENGLISH_VIEW",false);
        try{
        JSONObject jsonObject = new JSONObject(getResources().getString(R.string.topics_json));
        JSONArray topicsJsonArray = jsonObject.getJSONArray("list");
        int arrayLen = topicsJsonArray.length();
        ArrayList list = new ArrayList();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject topicJson = topicsJsonArray.getJSONObject(i);


                Topic topic = new Topic();
                topic.setName(topicJson.getJSONObject(englishView?"en":"tm").getString("name"));
                topic.setCode(topicJson.getString("code"));
                topic.setSelected(preferences.getBoolean(topicJson.getString("code"), false));
                list.add(topic);
                topics.add(topic);
            }

            RecyclerView recyclerView = rootView.findViewById(R.id.topics_rv);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
            // Flexbox constants: wrap onto new lines, lay items out in rows, and centre them on
            // both axes.
            layoutManager.setFlexWrap(1);
            layoutManager.setFlexDirection(0);
            layoutManager.setJustifyContent(2);
            layoutManager.setAlignItems(2);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            TopicAdapter adapter = new TopicAdapter(this.requireActivity(), list);
            recyclerView.setAdapter(adapter);

            TextView done = rootView.findViewById(R.id.done_tv);
            done.setText(getResources().getString(englishView?R.string.save:R.string.save_tm));
            done.setOnClickListener(view -> onSaveClicked(view));

            adapter.setListener(topic -> updateTopic(topic));
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    private void onSaveClicked(View v){
        saveTopics();
    }

    private void updateTopic(Topic topic) {
        // Topic has no equals override, so this is an identity check; the adapter passes an object
        // already in the list, so it is set back in the same place.
        if (topics.contains(topic)) {
            int i = topics.indexOf(topic);
            topics.set(i, topic);
        } else {
            topics.add(topic);
        }
    }
    public void saveTopics(){
        if (NetworkUtils.getNetworkStatus(getActivity()).equalsIgnoreCase("ONLINE")
        ){

            if (topics.size() > 0) {
                final SharedPreferences appSharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                // apply updates the in-memory preferences at once, so saveSelections below sees
                // these flags.
                for(Object topic:this.topics) {
                    appSharedPrefs.edit().putBoolean(((Topic)topic).getCode(), ((Topic)topic).isSelected()).apply();
                }

            }
            try{
                TopicPrefs topicPrefs = new TopicPrefs (getActivity());
                boolean onNotifyMessages= topicPrefs.saveSelections();
                // Only a change to the id list, or clearing it, triggers the service and the tag
                // update.
                if (onNotifyMessages){
                    Intent intent = new Intent();
                    intent.putExtra("INTERESTED","");
                    InterestedIntentService.enqueue(requireActivity(),intent);
                    String regId = requireActivity().getSharedPreferences("com.dranevia.otc.gcm",
                            Context.MODE_PRIVATE).getString("ONESIGNAL_REGID", "");
                    if (!regId.isEmpty()){
                        UserInfoProvider userInfoProvider = new UserInfoProvider(requireActivity());
                        // charAt(7) needs a regId of at least eight characters; a shorter one
                        // throws, the error is logged, and the tags are skipped.
                        OneSignal.getUser().addTags(userInfoProvider.buildGroupParams(String.valueOf(regId.charAt(7))));
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Runs even when the try block above failed and was logged.
            Toast.makeText(requireActivity(),"Saved Successfully",Toast.LENGTH_SHORT).show();
            requireActivity().finish();
        }else{
            Toast.makeText(requireActivity(),
                    requireActivity().getResources().getString(englishView?R.string.network_error:R.string.network_error_tm),Toast.LENGTH_SHORT).show();
        }
    }
}
