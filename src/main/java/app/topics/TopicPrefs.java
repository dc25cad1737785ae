/*
 * Translates topic selections between two stored forms in the default SharedPreferences: one
 * boolean per topic keyed by its code, and a single pipe-separated list of topic ids under
 * INTERESTED_TOPICS. Both directions read the topic catalogue from a JSON string resource whose
 * list entries carry an id and a code. restoreSelections fills the booleans from the list.
 * saveSelections rebuilds the list from the booleans and reports whether it changed.
 */
package app.topics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicPrefs {
    private Context context;

    public TopicPrefs(Context context) {
        this.context = context;
    }

    /**
     * Only sets flags to true; a flag that is already true for an id no longer in the list is left
     * as is. Any parse failure is logged and stops the restore.
     */
    public void restoreSelections(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try{
            JSONObject jsonObject = new JSONObject(context.getResources().getString(R.string.topics_json));
            JSONArray topicsJsonArray = jsonObject.getJSONArray("list");
            String selectedTopics = preferences.getString("INTERESTED_TOPICS","");
            // The pipe is escaped because split takes a regex; "3|7" yields ids 3 and 7, which
            // turns on the flags under those topics' codes.
            String[] selectedTopicId = selectedTopics.split("\\|");
            if (selectedTopicId.length>0){
                int arrayLen = topicsJsonArray.length();
                for (int i = 0; i < arrayLen; i++) {
                    JSONObject topicJson = topicsJsonArray.getJSONObject(i);
                    List<String> topicIds = Arrays.asList(selectedTopicId);
                    if (topicIds.contains(topicJson.getString("id"))) {
                        preferences.edit().putBoolean(topicJson.getString("code"), true).apply();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Returns true when the stored list was cleared or its contents changed. Returns false
     * otherwise, including when parsing fails.
     */
    public boolean saveSelections(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder stringBuilder = null;
        try{
            JSONObject jsonObject = new JSONObject(context.getResources().getString(R.string.topics_json));
            JSONArray topicsJsonArray = jsonObject.getJSONArray("list");
            int arrayLen = topicsJsonArray.length();
            stringBuilder = new StringBuilder();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject topicJson = topicsJsonArray.getJSONObject(i);
                if (preferences.getBoolean(topicJson.getString("code"), false)) {
                    // Ids are appended in catalogue order, so the same selection always produces
                    // the same string.
                    stringBuilder.append(topicJson.getString("id")).append("|");
                }
            }

            // With ids 3 and 7 selected the builder holds "3|7|", and dropping the trailing pipe
            // gives "3|7". A length of 1 or less is treated as no selection.
            if (stringBuilder.length() > 1) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                String oldTopicString = preferences.getString("INTERESTED_TOPICS","");
                String topicString = stringBuilder.toString();
                if (!oldTopicString.equals(topicString)){

                }
                // The full strings are compared, so replacing "3|7" with "4|8" returns true.
                boolean onNotifyMessages = !oldTopicString.equals(topicString);
                preferences.edit().putString("INTERESTED_TOPICS", stringBuilder.toString()).apply();
                return onNotifyMessages;
            } else if (!preferences.getString("INTERESTED_TOPICS","").isEmpty()) {
                preferences.edit().putString("INTERESTED_TOPICS", "").apply();
                return true;
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
