/*
 * Shows the baby-name dashboard as a RecyclerView whose look depends on the "NAMES_LANG"
 * preference, which the constructor reads once. When it equals "en", each item string is shown as
 * a letter tile, and a tap opens BabyNamesListingEnglish with the tile's position as the letter
 * index. Otherwise each item string is parsed as a JSON rasi record with three stars of four
 * letters each, shown beside one of twelve images. The bind step stores star and letter indexes as
 * view tags, and the click listeners set up in the holder constructors read those tags back into
 * Intent extras. The Context must be an Activity, since every click casts it to start the next
 * screen.
 */
package com.dranevia.babynames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyNamesDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // The items to display in your RecyclerView
    private ArrayList<String> jsonObjectArrayList;
    private Context ctx;
    /**
     * Fixed for the adapter's lifetime, and both onCreateViewHolder and onBindViewHolder key off
     * it, so the layout, the holder class and the bind branch always agree.
     */
    private boolean appView;
    private String gender;

    /**
     * The only value getItemViewType returns, so the null branch at the end of onCreateViewHolder
     * is not reached.
     */
    private int VIEW_TYPE_ITEM = 1;
    /**
     * Filled only in the rasi view and indexed by adapter position in the bind step, so row 0 gets
     * the first drawable and row 11 the last.
     */
    private List<Integer> imageList;

    public BabyNamesDashboardAdapter(Context ctx,String gender,ArrayList<String> arrayList){
        this.ctx = ctx;
        String lang = PreferenceManager.getDefaultSharedPreferences(this.ctx)
                .getString("NAMES_LANG", null);
        // A missing preference yields null, and "en".equalsIgnoreCase(null) is false, so the rasi
        // view is the default; a stored "EN" also counts as English.
        appView = "en".equalsIgnoreCase(lang);
        this.gender  = gender;
        this.jsonObjectArrayList = arrayList;
        // In the English view imageList stays null, which is harmless because only the
        // RasiViewHolder branch reads it.
        if (!appView) {
            imageList = new ArrayList<>();
            imageList.add(R.drawable.dv_mesha);
            imageList.add(R.drawable.dv_rishabha);
            imageList.add(R.drawable.dv_mithunam);
            imageList.add(R.drawable.dv_kada);
            imageList.add(R.drawable.dv_sima);
            imageList.add(R.drawable.dv_kanya);
            imageList.add(R.drawable.dv_tula);
            imageList.add(R.drawable.dv_virshika);
            imageList.add(R.drawable.dv_dhanu);
            imageList.add(R.drawable.dv_makara);
            imageList.add(R.drawable.dv_kumbha);
            imageList.add(R.drawable.dv_meenam);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty rather than failing.
        if(jsonObjectArrayList == null ){
            return 0;
        }
        return jsonObjectArrayList.size() ;
    }
    @Override
    public int getItemViewType(int position) {
            return VIEW_TYPE_ITEM;

    }

    /**
     * Dispatches on the holder's runtime class, which onCreateViewHolder picked from appView.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RasiViewHolder) {
           try{
               // Each item is a JSON string with "rasiName" and a "star" array, and it is parsed
               // again on every bind; nothing is cached between binds.
               JSONObject jsonObj = new JSONObject(jsonObjectArrayList.get(position));
               final RasiViewHolder rashiViewHolder = (RasiViewHolder) holder;
               // The drawable follows the row position, not any field in the JSON, so the list
               // order must match the twelve images; a position past 11 throws and lands in the
               // catch below.
               rashiViewHolder.rasiImage.setImageResource(imageList.get(position));
               rashiViewHolder.rasiTitle.setText(jsonObj.getString("rasiName"));
               JSONArray jsonArray = jsonObj.getJSONArray("star");

               JSONObject starOne = jsonArray.getJSONObject(0);
               rashiViewHolder.starNameOne.setText(starOne.getString("name"));
               // letterIndex goes on the star name view and starIndex on its container; the
               // container's click listener reads both back, so these tags must be set before that
               // container is tapped.
               rashiViewHolder.starNameOne.setTag(starOne.getInt("letterIndex"));
               rashiViewHolder.containerOne.setTag(starOne.getInt("starIndex"));
               JSONArray starOneJsonObj = starOne.getJSONArray("char");

               // Exactly four letters are read per star; a shorter "char" array throws a
               // JSONException and the views after it keep whatever text they had.
               rashiViewHolder.letterOne.setText(starOneJsonObj.getString(0));
               rashiViewHolder.letterTwo.setText(starOneJsonObj.getString(1));
               rashiViewHolder.letterThree.setText(starOneJsonObj.getString(2));
               rashiViewHolder.letterFour.setText(starOneJsonObj.getString(3));

               // The second and third stars follow the same pattern, filling letters five to eight
               // and nine to twelve.
               JSONObject starTwo = jsonArray.getJSONObject(1);
               rashiViewHolder.starNameTwo.setText(starTwo.getString("name"));
               rashiViewHolder.starNameTwo.setTag(starTwo.getInt("letterIndex"));
               rashiViewHolder.containerTwo.setTag(starTwo.getInt("starIndex"));
               JSONArray starTwoJsonObj = starTwo.getJSONArray("char");

               rashiViewHolder.letterFive.setText(starTwoJsonObj.getString(0));
               rashiViewHolder.letterSix.setText(starTwoJsonObj.getString(1));
               rashiViewHolder.letterSeven.setText(starTwoJsonObj.getString(2));
               rashiViewHolder.letterEight.setText(starTwoJsonObj.getString(3));

               JSONObject starThree = jsonArray.getJSONObject(2);
               rashiViewHolder.starNameThree.setText(starThree.getString("name"));
               rashiViewHolder.starNameThree.setTag(starThree.getInt("letterIndex"));
               rashiViewHolder.containerThree.setTag(starThree.getInt("starIndex"));
               JSONArray starThreeJsonObj = starThree.getJSONArray("char");

               rashiViewHolder.letterNine.setText(starThreeJsonObj.getString(0));
               rashiViewHolder.letterTen.setText(starThreeJsonObj.getString(1));
               rashiViewHolder.letterEleven.setText(starThreeJsonObj.getString(2));
               rashiViewHolder.letterTwelve.setText(starThreeJsonObj.getString(3));


            }catch (Exception e){
                // A parse or lookup failure is only logged, so a bad record shows a partly bound
                // row instead of stopping the list.
                e.printStackTrace();
            }
        }else if (holder instanceof LetterViewHolder) {
            final LetterViewHolder letterViewHolder = (LetterViewHolder) holder;
            // In the English view the item string is shown as it is, with no JSON parsing.
            letterViewHolder.letterName.setText(jsonObjectArrayList.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Both the layout and the holder class are chosen from appView, matching the
            // instanceof checks in onBindViewHolder.
            if (viewType == VIEW_TYPE_ITEM) {
                View view;
                if(appView){
                    view = LayoutInflater.from(ctx).inflate(com.dranevia.tamilcalendar.babynames.R.layout.baby_names_gridview_item, viewGroup, false);
                }else{
                    view = LayoutInflater.from(ctx).inflate(com.dranevia.tamilcalendar.babynames.R.layout.baby_names_item_selection, viewGroup, false);
                }
                return appView ? new LetterViewHolder(view) : new RasiViewHolder(view);
            }
            return null;
    }

    // A ViewHolder for your list items
    private class RasiViewHolder extends  RecyclerView.ViewHolder {
        /**
         * Holds the twelve letter cells in three groups of four, one group per star, plus one
         * clickable container per star.
         */
        private final ImageView rasiImage;
        private final TextView rasiTitle, starNameOne, starNameTwo,starNameThree;
        private final TextView letterOne, letterTwo, letterThree, letterFour,letterFive,letterSix,letterSeven,letterEight,letterNine,letterTen,letterEleven,letterTwelve;
        private final LinearLayout containerOne,containerTwo,containerThree;

        private RasiViewHolder(View view) {
            super(view);
            rasiImage = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.rasi_img);
            letterOne = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_one);
            letterTwo = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_two);
            letterThree = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_three);
            letterFour = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_four);
            letterFive = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_five);
            letterSix = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_six);
            letterSeven = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_seven);
            letterEight = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_eight);
            letterNine = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_nine);
            letterTen = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_ten);
            letterEleven = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_eleven);
            letterTwelve = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.letter_twelve);
            rasiTitle = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.rasi_title);
            starNameOne = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.starname_one);
            starNameTwo = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.starname_two);
            starNameThree = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.starname_three);
            containerOne = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.container_one);
            containerTwo = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.container_two);
            containerThree = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.container_three);
            // Each of the three listeners sends the tapped container's starIndex tag and the
            // matching star name's letterIndex tag, both Integers turned into decimal text, plus
            // the gender; for example, tags 4 and 2 give the extras "4" and "2".
            containerOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx,BabyNameListActivity.class);
                    intent.putExtra("starIndex",v.getTag().toString());
                    intent.putExtra("letterIndex",starNameOne.getTag().toString());
                    // String.valueOf turns a null gender into the text "null" rather than leaving
                    // the extra unset.
                    intent.putExtra("gender",String.valueOf(gender));
                    ((Activity)ctx).startActivityForResult(intent,0);
                }
            });

            // Same as the first listener, but paired with the second star's name tag.
            containerTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx,BabyNameListActivity.class);
                    intent.putExtra("starIndex",v.getTag().toString());
                    intent.putExtra("letterIndex",starNameTwo.getTag().toString());
                    intent.putExtra("gender",String.valueOf(gender));
                    ((Activity)ctx).startActivityForResult(intent,0);
                }
            });
            // Same again, paired with the third star's name tag.
            containerThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx,BabyNameListActivity.class);
                    intent.putExtra("starIndex",v.getTag().toString());
                    intent.putExtra("letterIndex",starNameThree.getTag().toString());
                    intent.putExtra("gender",String.valueOf(gender));
                    ((Activity)ctx).startActivityForResult(intent,0);
                }
            });
        }
    }
    private class LetterViewHolder extends  RecyclerView.ViewHolder {
        private final TextView letterName;

        /**
         * Letter tiles carry no tags; the tile's adapter position itself is sent as the letter
         * index, so the first tile sends "0".
         */
        private LetterViewHolder(View view) {
            super(view);
            letterName = view.findViewById(com.dranevia.tamilcalendar.babynames.R.id.name_letter);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Intent intent = new Intent(ctx,BabyNamesListingEnglish.class);
                    intent.putExtra("letterIndex",String.valueOf(position));
                    intent.putExtra("gender", String.valueOf(gender));
                    ((Activity) ctx).startActivityForResult(intent, 0);
                }
            });
        }
    }
}
