/*
 * Shows one of seven fixed pages of 24 day labels in a Fragment, using Tamil or English text and
 * layout depending on the ENGLISH_VIEW shared preference. The host creates it through newInstance,
 * which stores the page index in the arguments. onAttach binds the host activity as a
 * DayTextListener. onCreate reads the preference and loads the page's string array, then
 * onCreateView inflates the matching layout, fills and colours 24 labels, and wires their cells
 * for clicks. englishView and dayNames are set in onCreate and read later, so the code relies on
 * that lifecycle order, and every click passes the tapped label's text and colours to the
 * listener.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import callbacks.DayTextListener;

public class WeekFragment extends Fragment {
    /**
     * Host callback bound in onAttach; every click handler calls it, so it has to be set before
     * any cell is tapped.
     */
    private DayTextListener listener;
    /**
     * Holds the layout inflated in onCreateView; it is replaced each time the view is created
     * again.
     */
    View rootView;
    /**
     * Page number read from the arguments; only values 0 to 6 select a string array in
     * loadDayNames.
     */
    int weekIndex;
    /**
     * Labels for the page's cells, loaded in onCreate. It stays null when no arguments were
     * supplied or the index is outside 0 to 6. onCreateView reads indexes 0 to 23, so a loaded
     * array needs at least 24 entries.
     */
    String[] dayNames = null;
    /**
     * Set from the ENGLISH_VIEW preference; it picks the string arrays, the layout and the set of
     * names that are highlighted.
     */
    boolean englishView;

    /**
     * The index is stored under the "weekIndex" key, which onCreate reads back. Using the
     * arguments Bundle means the framework hands the same index to a fragment it recreates.
     */
    public static WeekFragment newInstance(int weekIndex) {
        WeekFragment fragment = new WeekFragment();
        Bundle args = new Bundle();
        args.putInt("weekIndex", weekIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Converts a colour resource id into a packed ARGB int using the host activity.
     * requireActivity throws IllegalStateException if the fragment is not attached, so this only
     * works while the fragment is attached, as it is in onCreateView.
     */
    public int resolveColor(int colorId) {
        return ContextCompat.getColor(requireActivity(), colorId);
    }

    /**
     * Builds one integer flag per entry of dayNames,
     * where 1 means the normal text colour and 0 means the highlight colour.
     */
    public List buildHighlightFlags() {
        // The raw list holds autoboxed Integers, one per dayNames entry in the same order. Index i
        // therefore matches dayNames[i] and the (i+1)th label in onCreateView. dayNames must
        // already be loaded, and getString needs an attached fragment.
        List dayFlags = new ArrayList<>();
        for (String dayName : dayNames) {
            // The language flag decides which four string resources count as highlighted.
            // equalsIgnoreCase means a label that differs from one of them only in letter case
            // still matches.
            if(!this.englishView) {
                if (dayName.equalsIgnoreCase(getString(R.string.saturday))
                        || dayName.equalsIgnoreCase(getString(R.string.poyya_nivartiti))
                        || dayName.equalsIgnoreCase(getString(R.string.saturda))
                        || dayName.equalsIgnoreCase(getString(R.string.poyya_nivartiti_day))
                ) {
                    // In Tamil mode the highlighted names are saturday, poyya_nivartiti, saturda
                    // and poyya_nivartiti_day.
                    dayFlags.add( 0);
                } else {
                    dayFlags.add( 1);
                }
            }else {
                // In English mode the four strings are saturday_eng, poyya_nivartiti_eng,
                // sunday_eng and poyya_nivartiti_day_eng. For example, an entry equal to the
                // sunday_eng text gets 0 and is painted CrimsonRed, while any other label gets 1
                // and CharcoalGray.
                if (dayName.equalsIgnoreCase(getString(R.string.saturday_eng))
                        || dayName.equalsIgnoreCase(getString(R.string.poyya_nivartiti_eng))
                        || dayName.equalsIgnoreCase(getString(R.string.sunday_eng))
                        || dayName.equalsIgnoreCase(getString(R.string.poyya_nivartiti_day_eng))
                ) {
                    dayFlags.add( 0);
                } else {
                    dayFlags.add(1);
                }
            }
        }
        return dayFlags;
    }


    /**
     * Overrides the deprecated Activity overload, which is why the warning is suppressed. If the
     * host does not implement DayTextListener, the ClassCastException is swallowed and listener
     * keeps its earlier value, which is null on a new instance.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            listener = (DayTextListener) activity;
        } catch (ClassCastException e) {}

    }

    /**
     * Runs before onCreateView, which depends on englishView and dayNames being set here. The
     * preference defaults to false, meaning Tamil, when it has never been written.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.englishView = sharedPreferences.getBoolean("ENGLISH_VIEW", Boolean.FALSE);
        // Without arguments, weekIndex stays at its default 0, but dayNames is not loaded and
        // remains null.
        if (getArguments() != null) {
            this.weekIndex = getArguments().getInt("weekIndex", 0);
            // loadDayNames already assigns the field; assigning its return value here stores the
            // same array again.
            this.dayNames = loadDayNames(weekIndex, this.englishView);
        }
    }
    /**
     * Maps weekIndex 0 to 6 onto week1 to week7, or onto their _eng versions in English mode. For
     * example, index 3 with englishView true returns week4_eng. The method writes the dayNames
     * field as well as returning it.
     */
    private String[] loadDayNames(int weekIndex, boolean englishView) {
        // Cleared first so that an index with no matching case returns null instead of an array
        // loaded earlier.
        dayNames = null;

        if(!englishView) {
            switch (weekIndex) {
                case 0:
                    dayNames = getResources().getStringArray(R.array.week1);
                    break;
                case 1:
                    dayNames = getResources().getStringArray(R.array.week2);
                    break;
                case 2:
                    dayNames = getResources().getStringArray(R.array.week3);
                    break;
                case 3:
                    dayNames = getResources().getStringArray(R.array.week4);
                    break;
                case 4:
                    dayNames = getResources().getStringArray(R.array.week5);
                    break;
                case 5:
                    dayNames = getResources().getStringArray(R.array.week6);
                    break;
                case 6:
                    dayNames = getResources().getStringArray(R.array.week7);
                    break;
            }
        }else{
            // Same index-to-array mapping as the Tamil branch, using the _eng arrays.
            switch (weekIndex) {
                case 0:
                    dayNames = getResources().getStringArray(R.array.week1_eng);
                    break;
                case 1:
                    dayNames = getResources().getStringArray(R.array.week2_eng);
                    break;
                case 2:
                    dayNames = getResources().getStringArray(R.array.week3_eng);
                    break;
                case 3:
                    dayNames = getResources().getStringArray(R.array.week4_eng);
                    break;
                case 4:
                    dayNames = getResources().getStringArray(R.array.week5_eng);
                    break;
                case 5:
                    dayNames = getResources().getStringArray(R.array.week6_eng);
                    break;
                case 6:
                    dayNames = getResources().getStringArray(R.array.week7_eng);
                    break;
            }
        }
        return dayNames;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are searched below with the same ids, so each must contain all 24 labels
        // and all 24 cells.
        if(!this.englishView) {
            rootView = inflater.inflate(R.layout.fragment_week, container, false);
        }else {
            rootView = inflater.inflate(R.layout.fragment_week_eng, container, false);
        }

        // The labels are collected in display order, day1 to day24, although their ids are not
        // sequential. Further down, dayN is paired with dayNames[N-1] and with flag N-1.
        TextView day1 = rootView.findViewById(R.id.textView5);
        TextView day2 = rootView.findViewById(R.id.textView9);
        TextView day3 = rootView.findViewById(R.id.textView13);
        TextView day4 = rootView.findViewById(R.id.textView21);
        TextView day5 = rootView.findViewById(R.id.textView22);
        TextView day6 = rootView.findViewById(R.id.textView29);
        TextView day7 = rootView.findViewById(R.id.textView27);

        TextView day8 = rootView.findViewById(R.id.textView33);
        TextView day9 = rootView.findViewById(R.id.textView37);
        TextView day10 = rootView.findViewById(R.id.textView41);
        TextView day11 = rootView.findViewById(R.id.textView47);
        TextView day12 = rootView.findViewById(R.id.textView45);
        TextView day13 = rootView.findViewById(R.id.textView43);
        TextView day14 = rootView.findViewById(R.id.textView51);

        TextView day15 = rootView.findViewById(R.id.textView55);
        TextView day16 = rootView.findViewById(R.id.textView59);
        TextView day17 = rootView.findViewById(R.id.textView63);
        TextView day18 = rootView.findViewById(R.id.textView71);
        TextView day19 = rootView.findViewById(R.id.textView69);
        TextView day20 = rootView.findViewById(R.id.textView67);
        TextView day21 = rootView.findViewById(R.id.textView79);

        TextView day22 = rootView.findViewById(R.id.textView75);
        TextView day23 = rootView.findViewById(R.id.textView81);
        TextView day24 = rootView.findViewById(R.id.textView77);


        // The clickable containers are looked up separately from the labels. Each container's
        // listener reports the label it is paired with, not the container itself.
        RelativeLayout layout_rel_day1 = rootView.findViewById(R.id.i1_1);
        RelativeLayout layout_rel_day2 = rootView.findViewById(R.id.i2_1);
        RelativeLayout layout_rel_day3 = rootView.findViewById(R.id.i4_2);
        RelativeLayout layout_rel_day4 = rootView.findViewById(R.id.i5_2);
        RelativeLayout layout_rel_day5 = rootView.findViewById(R.id.i5_3);
        RelativeLayout layout_rel_day6 = rootView.findViewById(R.id.i6_3);
        RelativeLayout layout_rel_day7 = rootView.findViewById(R.id.i6_4);
        RelativeLayout layout_rel_day8 = rootView.findViewById(R.id.i7_4);

        RelativeLayout layout_rel_day9 = rootView.findViewById(R.id.i1_5);
        RelativeLayout layout_rel_day10 = rootView.findViewById(R.id.i2_5);
        RelativeLayout layout_rel_day11 = rootView.findViewById(R.id.i3_5);
        RelativeLayout layout_rel_day12 = rootView.findViewById(R.id.i1_6);
        RelativeLayout layout_rel_day13 = rootView.findViewById(R.id.i2_6);
        RelativeLayout layout_rel_day14 = rootView.findViewById(R.id.i3_6);
        RelativeLayout layout_rel_day15 = rootView.findViewById(R.id.i4_6);
        RelativeLayout layout_rel_day16= rootView.findViewById(R.id.i5_6);

        RelativeLayout layout_rel_day17 = rootView.findViewById(R.id.i5_7);
        RelativeLayout layout_rel_day18 = rootView.findViewById(R.id.i6_7);
        RelativeLayout layout_rel_day19 = rootView.findViewById(R.id.i7_7);
        RelativeLayout layout_rel_day20 = rootView.findViewById(R.id.i1_8);
        RelativeLayout layout_rel_day21 = rootView.findViewById(R.id.i2_8);
        RelativeLayout layout_rel_day22 = rootView.findViewById(R.id.i3_8);
        RelativeLayout layout_rel_day23 = rootView.findViewById(R.id.i4_8);
        RelativeLayout layout_rel_day24= rootView.findViewById(R.id.i5_8);


        // The handler numbers do not follow cell order; cell 3 calls handler 13 and cell 11 calls
        // handler 3. Every handler runs the same steps on the TextView it receives, so only that
        // argument decides what is reported.
        layout_rel_day1.setOnClickListener(v -> {
            onDayTextClick1(day1,v);
        });
        layout_rel_day2.setOnClickListener(v -> {
            onDayTextClick2(day2,v);
        });
        layout_rel_day3.setOnClickListener(v -> {
            onDayTextClick13(day3,v);
        });
        layout_rel_day4.setOnClickListener(v -> {
            onDayTextClick18(day4,v);
        });
        layout_rel_day5.setOnClickListener(v -> {
            onDayTextClick19(day5,v);
        });
        layout_rel_day6.setOnClickListener(v -> {
            onDayTextClick20(day6,v);
        });
        layout_rel_day7.setOnClickListener(v -> {
            onDayTextClick21(day7,v);
        });
        layout_rel_day8.setOnClickListener(v -> {
            onDayTextClick22(day8,v);
        });

        // Cells 9 and 10 go to the last two handlers, and from cell 11 the numbering restarts at
        // handler 3.
        layout_rel_day9.setOnClickListener(v -> {
            onDayTextClick23(day9,v);
        });
        layout_rel_day10.setOnClickListener(v -> {
            onDayTextClick24(day10,v);
        });
        layout_rel_day11.setOnClickListener(v -> {
            onDayTextClick3(day11,v);
        });
        layout_rel_day12.setOnClickListener(v -> {
            onDayTextClick4(day12,v);
        });
        layout_rel_day13.setOnClickListener(v -> {
            onDayTextClick5(day13,v);
        });
        layout_rel_day14.setOnClickListener(v -> {
            onDayTextClick6(day14,v);
        });
        layout_rel_day15.setOnClickListener(v -> {
            onDayTextClick7(day15,v);
        });
        layout_rel_day16.setOnClickListener(v -> {
            onDayTextClick8(day16,v);
        });

        layout_rel_day17.setOnClickListener(v -> {
            onDayTextClick9(day17,v);
        });
        layout_rel_day18.setOnClickListener(v -> {
            onDayTextClick10(day18,v);
        });
        layout_rel_day19.setOnClickListener(v -> {
            onDayTextClick11(day19,v);
        });
        layout_rel_day20.setOnClickListener(v -> {
            onDayTextClick12(day20,v);
        });
        layout_rel_day21.setOnClickListener(v -> {
            onDayTextClick14(day21,v);
        });
        layout_rel_day22.setOnClickListener(v -> {
            onDayTextClick15(day22,v);
        });
        layout_rel_day23.setOnClickListener(v -> {
            onDayTextClick16(day23,v);
        });
        layout_rel_day24.setOnClickListener(v -> {
            onDayTextClick17(day24,v);
        });

        // Setting the text after wiring the listeners is fine, because the handlers read the text
        // only when a click happens. If dayNames is null this throws NullPointerException, and if
        // it has fewer than 24 entries it throws ArrayIndexOutOfBoundsException.
        day1.setText(dayNames[0]);
        day2.setText(dayNames[1]);
        day3.setText(dayNames[2]);
        day4.setText(dayNames[3]);
        day5.setText(dayNames[4]);
        day6.setText(dayNames[5]);
        day7.setText(dayNames[6]);
        day8.setText(dayNames[7]);

        day9.setText(dayNames[8]);
        day10.setText(dayNames[9]);
        day11.setText(dayNames[10]);
        day12.setText(dayNames[11]);
        day13.setText(dayNames[12]);
        day14.setText(dayNames[13]);
        day15.setText(dayNames[14]);
        day16.setText(dayNames[15]);

        // The third group of eight fills the last labels, ending at dayNames[23].
        day17.setText(dayNames[16]);
        day18.setText(dayNames[17]);
        day19.setText(dayNames[18]);
        day20.setText(dayNames[19]);
        day21.setText(dayNames[20]);
        day22.setText(dayNames[21]);
        day23.setText(dayNames[22]);
        day24.setText(dayNames[23]);

        // Compute highlight flags for this week (0 or 1):
        List dayFlags = buildHighlightFlags();
        // Apply the text color to each day TextView:
        if ((int)dayFlags.get(0) == 0) {
            // The (int) cast unboxes the Integer from the raw list. Flag 0 selects CrimsonRed and
            // any other value selects CharcoalGray, so every label ends up with one of the two
            // colours.
            day1.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day1.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(1) == 0) {
            day2.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day2.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(2) == 0) {
            day3.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day3.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(3) == 0) {
            day4.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day4.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(4) == 0) {
            day5.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day5.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(5) == 0) {
            day6.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day6.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(6) == 0) {
            day7.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day7.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(7) == 0) {
            day8.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day8.setTextColor(resolveColor(R.color.CharcoalGray));
        }


        // The same rule applies to the second group of eight labels, using flags 8 to 15.
        if ((int)dayFlags.get(8) == 0) {
            day9.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day9.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(9) == 0) {
            day10.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day10.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(10) == 0) {
            day11.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day11.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(11) == 0) {
            day12.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day12.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(12) == 0) {
            day13.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day13.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(13) == 0) {
            day14.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day14.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(14) == 0) {
            day15.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day15.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(15) == 0) {
            day16.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day16.setTextColor(resolveColor(R.color.CharcoalGray));
        }

        // The last eight labels use flags 16 to 23. get(23) needs at least 24 flags, which holds
        // whenever dayNames has at least 24 entries.
        if ((int)dayFlags.get(16) == 0) {
            day17.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day17.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(17) == 0) {
            day18.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day18.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(18) == 0) {
            day19.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day19.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(19) == 0) {
            day20.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day20.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(20) == 0) {
            day21.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day21.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(21) == 0) {
            day22.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day22.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(22) == 0) {
            day23.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day23.setTextColor(resolveColor(R.color.CharcoalGray));
        }
        if ((int)dayFlags.get(23) == 0) {
            day24.setTextColor(resolveColor(R.color.CrimsonRed));
        } else {
            day24.setTextColor(resolveColor(R.color.CharcoalGray));
        }

        // Return the populated view so Android can display it:
        return rootView;
    }


    // 24 day handlers
    private void onDayTextClick1(TextView v, View x) {
        // The text is read from the TextView at click time, so it is whatever onCreateView set.
        // The View argument, the clicked container, is not used.
        String text = v.getText()
                .toString();
       // These are the colours applied in onCreateView, so the listener can tell a highlighted
       // label (CrimsonRed) from a normal one (CharcoalGray) without rebuilding the flags.
       ColorStateList color = v.getTextColors();
        // This depends on onAttach having bound the host. The call runs synchronously inside the
        // click on the UI thread.
        listener.onDayTextSelected(text, color);
    }

    /**
     * Reached from cell 2, whose label shows dayNames[1].
     */
    private void onDayTextClick2(TextView v, View x) {
        String text = v.getText()
                .toString();
        ColorStateList color = v.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    /**
     * Reached from cell 11, whose label shows dayNames[10]; it runs the same steps as the handlers
     * above.
     */
    private void onDayTextClick3(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    /**
     * Reached from cell 12, whose label shows dayNames[11].
     */
    private void onDayTextClick4(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    private void onDayTextClick5(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    private void onDayTextClick6(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    private void onDayTextClick7(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    private void onDayTextClick8(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }
    /**
     * Reached from cell 17, whose label shows dayNames[16].
     */
    private void onDayTextClick9(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }
    private void onDayTextClick10(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }
    private void onDayTextClick11(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }
    private void onDayTextClick12(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }
    /**
     * Reached from cell 3, whose label shows dayNames[2].
     */
    private void onDayTextClick13(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    /**
     * Reached from cell 21, whose label shows dayNames[20].
     */
    private void onDayTextClick14(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    private void onDayTextClick15(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    private void onDayTextClick16(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    private void onDayTextClick17(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    /**
     * Reached from cell 4, whose label shows dayNames[3].
     */
    private void onDayTextClick18(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

    private void onDayTextClick19(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }
    private void onDayTextClick20(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }
    private void onDayTextClick21(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }
    /**
     * Reached from cell 8, whose label shows dayNames[7].
     */
    private void onDayTextClick22(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }
    private void onDayTextClick23(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }
    /**
     * Reached from cell 10, whose label shows dayNames[9]; like every other handler, it sends the
     * label text and its colours to the listener.
     */
    private void onDayTextClick24(TextView tv, View x) {
        String text = tv.getText()
                .toString();
        ColorStateList color = tv.getTextColors();
        listener.onDayTextSelected(text, color);
    }

}
