/*
 * Builds Android views for calendar content sections from strings and JSON given by the caller:
 * bullet items, paragraphs with optional notes, titled blocks, colored headers, scrollable text,
 * and boxed lists of two-column rows. Each create method that returns a view returns null when the
 * factory has no Context. Composite builders call the smaller ones: createListBlock calls
 * createHeaderRow and createTwoColumnRow, and createTwoColumnRow may add createSeparator. Colors
 * and topMarginPx are set once by loadResources from the constructor, and every text size adds
 * fontSizeOffset, which only the two-argument constructor reads from the stored FONT_SIZE
 * preference. Linked paragraphs keep their hyperlink JSON array as the view tag, and tapping a
 * marked span passes that tag and the span's index to onPromoAction.
 */
package com.dranevia.tamilcalendar.otc_renderviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each create method builds new views on every call and keeps no reference to them; the fields
 * only hold the Context, colors and sizes that all builders share.
 */
public class ContentViewFactory {
    private Context context;
    /**
     * Starts as 12 in dp. loadResources overwrites it with its pixel value, so it is in px once a
     * constructor with a non-null Context has run. Each further call of loadResources converts the
     * current value again, e.g. 12 becomes 24 and then 48 at density 2.
     */
    private int topMarginPx = 12;
    /**
     * Set by loadResources and read only by the two-argument constructor for FONT_SIZE; stays null
     * when the Context is null.
     */
    private SharedPreferences prefs;
    /**
     * Resolved from color resources in loadResources: textColor for body text, accentColor for
     * titles and Head-level subheaders, backgroundColor for titled blocks. They stay 0 if the
     * Context is null.
     */
    private int textColor, accentColor, backgroundColor;
    /**
     * Passed to setMargins as a raw pixel count in createBulletItem, without dpToPx, and that
     * margin is then replaced by setBulletMargins.
     */
    private int rightMarginDp = 15;
    /**
     * Left padding of table cells and row columns, converted with dpToPx at each use.
     */
    private int paddingDp = 6;
    /**
     * fontSizeIndex is the stored size step used for bullet sizing, and fontSizeOffset is the sp
     * added to each base text size, taken from fontSizeFromIndex. Both stay 0 unless the
     * two-argument constructor reads the preference.
     */
    private int fontSizeIndex = 0, fontSizeOffset = 0;

    /**
     * With a null Context nothing loads and every create method returns null. This constructor
     * leaves the size step and offset at 0, so all text uses its base sizes.
     */
    public ContentViewFactory(Context context) {
        this.context = context;
        if (context != null) {
            loadResources();
        }
    }

    /**
     * Uses the system display density, not the Context's, and the cast truncates: at density 2.75,
     * 5 dp gives 13.75 and returns 13.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Builds a horizontal row of a bullet image followed by a text view. type "plainText" (any
     * case) shows the text as is; every other value parses it as HTML through toHtml. Returns null
     * with no Context.
     */
    public LinearLayout createBulletItem(String totalText, String type) {
        if (context != null) {
            LinearLayout bulletLayout = new LinearLayout(context);
            bulletLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bulletLayout.setOrientation(LinearLayout.HORIZONTAL);
            ImageView bullet = new ImageView(context);
            bullet.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ViewGroup.MarginLayoutParams linearLayoutParams = (ViewGroup.MarginLayoutParams) bullet.getLayoutParams();
            // These margins are overwritten by the next call, which sets all four margins from the
            // size step.
            linearLayoutParams.setMargins(0, dpToPx(1), rightMarginDp, 0);
            // The bullet size and top margin follow the stored font size index.
            int imgSize = setBulletMargins(fontSizeIndex, bullet);
            bullet.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.app_bullet6));
            // The minimum size is the pixel value setBulletMargins returned, e.g. 10 dp at step 0
            // gives 20 px at density 2.
            bullet.setMinimumHeight(imgSize);
            bullet.setMinimumWidth(imgSize);
            bullet.setId(R.id.bullet_image);
            TextView subBulletText = new TextView(context);
            LinearLayout.LayoutParams bUserViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subBulletText.setLayoutParams(bUserViewParams);
            subBulletText.setId(R.id.bullet_text);
            // Base 18 sp plus the offset; at size step 2 the offset is 4, giving 22 sp.
            subBulletText.setTextSize(18 + fontSizeOffset);
            subBulletText.setLineSpacing(10f, 1.0f);
            subBulletText.setTextColor(textColor);
            if (type.equalsIgnoreCase("plainText")) {
                subBulletText.setText(totalText);
            } else {
                subBulletText.setText(toHtml(totalText));
            }
            bulletLayout.addView(bullet);
            bulletLayout.addView(subBulletText);
            return bulletLayout;
        }
        return null;
    }

    /**
     * Builds a note text view from a JSON object with "align", "note" and "style". The keys are
     * read in that order and a missing key stops parsing, so fields read before it keep their
     * values: with no "style", the note shows with its alignment but not bold. A null or empty
     * string gives an empty view with default gravity.
     */
    public TextView createNoteView(String jsonData) {
        if (context != null) {
            String noteText = "", align = "", bold = "";
            if (jsonData != null && !jsonData.isEmpty()) {
                //JSON NOTE
                try {
                    JSONObject noteNode = new JSONObject(jsonData);
                    align = noteNode.getString("align");
                    noteText = noteNode.getString("note");
                    bold = noteNode.getString("style");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            TextView noteSectionView = new TextView(context);
            LinearLayout.LayoutParams noteSectionTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            noteSectionView.setLayoutParams(noteSectionTextViewParams);
            noteSectionView.setTextSize(16 + fontSizeOffset);
            noteSectionView.setTextColor(textColor);
            noteSectionView.setLineSpacing(10f, 1.0f);
            noteSectionView.setId(R.id.note_textView);
            // Only "bold" in any case changes the typeface; the field starts empty, so a missing
            // style keeps the default.
            if (bold.equalsIgnoreCase("bold")) {
                noteSectionView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // An alignment other than right, center or left keeps the TextView's default gravity.
            if (align.equalsIgnoreCase("right")) {
                noteSectionView.setGravity(Gravity.RIGHT);
            } else if (align.equalsIgnoreCase("center")) {
                noteSectionView.setGravity(Gravity.CENTER);
            } else if (align.equalsIgnoreCase("left")) {
                noteSectionView.setGravity(Gravity.LEFT);
            }
            noteSectionView.setText(noteText);
            return noteSectionView;
        }
        return null;
    }

    /**
     * Builds a vertical box holding a bold accent-colored title and, when subText is non-empty, a
     * Head-level subheader under it. subText must not be null, since isEmpty is called on it.
     * Returns null with no Context.
     */
    public LinearLayout createTitledBlock(String titleText, String subText, String headerAlign, String subHeaderAlign) {
        if (context != null) {
            LinearLayout headSectionParentView = new LinearLayout(context);
            LinearLayout.LayoutParams headSectionParentViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headSectionParentView.setLayoutParams(headSectionParentViewParams);
            headSectionParentView.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.MarginLayoutParams headerSectionMarginLayout = (ViewGroup.MarginLayoutParams) headSectionParentView.getLayoutParams();
            // topMarginPx is already in pixels here, because loadResources converted it.
            headerSectionMarginLayout.setMargins(0, topMarginPx, 0, 0);
            headSectionParentView.setBackgroundColor(backgroundColor);
            // This padding and the title's padding are raw pixels, not dp, so their size on screen
            // shrinks as density grows.
            headSectionParentView.setPadding(8, 8, 8, 8);
            TextView headSectionTextView = new TextView(context);
            LinearLayout.LayoutParams headSectionTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headSectionTextView.setLayoutParams(headSectionTextViewParams);
            ViewGroup.MarginLayoutParams headSectionLayout = (ViewGroup.MarginLayoutParams) headSectionTextView.getLayoutParams();
            headSectionTextView.setPadding(0, 10, 0, 10);
            headSectionTextView.setLineSpacing(10f, 1.0f);
            headSectionTextView.setId(R.id.header_textView);
            headSectionTextView.setTextColor(accentColor);
            headSectionTextView.setTypeface(Typeface.DEFAULT_BOLD);
            headSectionTextView.setText(titleText);
            headSectionTextView.setTextSize(18 + fontSizeOffset);
            if (headerAlign.equalsIgnoreCase("center")) {
                headSectionTextView.setGravity(Gravity.CENTER);
            } else if (headerAlign.equalsIgnoreCase("left")) {
                headSectionTextView.setGravity(Gravity.LEFT);
            } else if (headerAlign.equalsIgnoreCase("right")) {
                headSectionTextView.setGravity(Gravity.RIGHT);
            }
            // The title's margins change only when a subheader follows, adding 5 dp above and to
            // the right; without one the title keeps zero margins.
            if (!subText.isEmpty()) {
                headSectionLayout.setMargins(0, dpToPx(5), dpToPx(5), 0);
            }
            headSectionParentView.addView(headSectionTextView);
            if (!subText.isEmpty()) {
                //SUB TITLE
                LinearLayout subHeaderParentView = createSubHeader(subHeaderAlign, "Head", subText);
                headSectionParentView.addView(subHeaderParentView);
            }
            return headSectionParentView;
        }
        return null;
    }

    /**
     * Wraps one text view in a HorizontalScrollView on a green box background. parseType "html"
     * parses the text through toHtml; any other value shows it as is. boldStyle "bold" sets a bold
     * typeface. Returns null with no Context.
     */
    public HorizontalScrollView createScrollableText(String boldStyle, String horizontalScrollText, String parseType) {
        if (context != null) {
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
            // Fill viewport stretches the text view to the scroll view's width when its content is
            // narrower, so the background spans the whole row.
            horizontalScrollView.setFillViewport(true);
            horizontalScrollView.setPadding(0, topMarginPx, 0, 0);
            // With fading off, the scrollbar stays drawn instead of fading after scrolling stops.
            horizontalScrollView.setScrollbarFadingEnabled(false);
            TextView horizontalScrollTextView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            horizontalScrollTextView.setLayoutParams(params);
            horizontalScrollTextView.setPadding(dpToPx(5), dpToPx(18), dpToPx(5), dpToPx(18));
            horizontalScrollTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.box_green_color));
            horizontalScrollTextView.setLineSpacing(18f, 1.0f);
            horizontalScrollTextView.setId(R.id.note_htextview);
            horizontalScrollTextView.setTextSize(18 + fontSizeOffset);
            horizontalScrollTextView.setTextColor(textColor);
            if (boldStyle.equalsIgnoreCase("bold")) {
                horizontalScrollTextView.setTypeface(null, Typeface.BOLD);
            }
            if (parseType.equalsIgnoreCase("html")) {
                horizontalScrollTextView.setText(toHtml(horizontalScrollText));
            } else {
                horizontalScrollTextView.setText(horizontalScrollText);
            }
            horizontalScrollView.addView(horizontalScrollTextView);
            return horizontalScrollView;
        }
        return null;
    }

    /**
     * Builds a centered bold title in the book title color at 16 sp plus the offset, with a 5 dp
     * top margin. Returns null with no Context.
     */
    public TextView createCenteredTitle(String titleText) {
        if (context != null) {
            TextView titleView = new TextView(context);
            LinearLayout.LayoutParams titleViewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView.setId(R.id.durgati_title);
            titleView.setLayoutParams(titleViewparams);
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            layout.setMargins(0, dpToPx(5), 0, 0);
            titleView.setGravity(Gravity.CENTER);
            titleView.setLineSpacing(10f, 1.0f);
            titleView.setTextSize(16 + fontSizeOffset);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.book_title_color));
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setText(titleText);
            return titleView;
        }
        return null;
    }

    /**
     * Reads the default shared preferences and resolves the three colors; both constructors call
     * it. It also converts topMarginPx from dp to px in place, so it is meant to run once per
     * instance.
     */
    public void loadResources() {
        if (context != null) {
            topMarginPx = dpToPx(topMarginPx);
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            textColor = ContextCompat.getColor(context, R.color.pure_black);
            accentColor = ContextCompat.getColor(context, R.color.coolGreen);
            backgroundColor = ContextCompat.getColor(context, R.color.boxbg);
        }
    }

    /**
     * Builds a vertical box for one paragraph. "bullet" alignment hands the text to
     * createBulletItem, where only "plainText" stays plain; left, right and center build a
     * paragraph whose text is HTML only when the type is "html". When paragraph_notes_yes_no is
     * "Y" (any case), a note view from notesJSON follows the text. Returns null with no Context.
     */
    public LinearLayout createTextBlock(String section_paragraph, String section_paragraph_type, String section_paragraph_align, String bold_text, String paragraph_notes_yes_no, String notesJSON) {
        if (context != null) {
            //section_paragraph_type -> plainText , html
            //section_paragraph_align -> bullet, right, left, center
            LinearLayout parasectionBox = new LinearLayout(context);
            LinearLayout.LayoutParams parasectionLLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parasectionBox.setLayoutParams(parasectionLLayout);
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) parasectionBox.getLayoutParams();
            parasectionBox.setOrientation(LinearLayout.VERTICAL);
            layout.setMargins(0, topMarginPx, 0, 0);
            if (section_paragraph_align.equalsIgnoreCase("bullet")) {
                LinearLayout bulletLayout = createBulletItem(section_paragraph, section_paragraph_type);
                parasectionBox.addView(bulletLayout);

                if (paragraph_notes_yes_no.equalsIgnoreCase("Y")) {
                    TextView noteTextView = createNoteView(notesJSON);
                    parasectionBox.addView(noteTextView);
                }

            } else {
                TextView paragraph = new TextView(context);
                LinearLayout.LayoutParams paraTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paragraph.setLayoutParams(paraTextViewParams);
                paragraph.setId(R.id.note_paragraph);

                paragraph.setTextSize(18 + fontSizeOffset);
                paragraph.setTextColor(textColor);
                paragraph.setLineSpacing(15f, 1.0f);
                if (bold_text.equalsIgnoreCase("bold")) {
                    paragraph.setTypeface(Typeface.DEFAULT_BOLD);
                }
                // ****************** if text align is left ***************************
                if (section_paragraph_align.equalsIgnoreCase("left")) {
                    paragraph.setGravity(Gravity.LEFT);
                    if (section_paragraph_type.equalsIgnoreCase("html")) {
                        paragraph.setText(toHtml(section_paragraph));
                    } else {
                        paragraph.setText(section_paragraph);
                    }
                    // ****************** if text align is right ***************************
                } else if (section_paragraph_align.equalsIgnoreCase("right")) {
                    paragraph.setGravity(Gravity.RIGHT);
                    if (section_paragraph_type.equalsIgnoreCase("html")) {
                        paragraph.setText(toHtml(section_paragraph));
                    } else {
                        paragraph.setText(section_paragraph);
                    }
                    // ****************** if text is at center ***************************
                } else if (section_paragraph_align.equalsIgnoreCase("center")) {
                    paragraph.setGravity(Gravity.CENTER);
                    if (section_paragraph_type.equalsIgnoreCase("html")) {
                        paragraph.setText(toHtml(section_paragraph));
                    } else {
                        paragraph.setText(section_paragraph);
                    }
                }
                parasectionBox.addView(paragraph);
                // Notes come after the paragraph, and a null or empty notesJSON still adds an
                // empty note view.
                if (paragraph_notes_yes_no.equalsIgnoreCase("Y")) {
                    TextView noteTextView = createNoteView(notesJSON);
                    parasectionBox.addView(noteTextView);
                }

            }
            return parasectionBox;
        }
        return null;
    }

    /**
     * Works like createTextBlock, but in non-HTML left, right and center paragraphs the regions
     * marked SPAN1 to SPAN3 become clickable. hyperlink_json is the promotion array whose elements
     * 0, 1 and 2 belong to SPAN1, SPAN2 and SPAN3. Any exception, such as a null hyperlink_json on
     * such a paragraph, is caught and the method returns null.
     */
    public LinearLayout createLinkedTextBlock(String section_paragraph, String section_paragraph_type, String section_paragraph_align, String bold_text, String paragraph_notes_yes_no, String notesJSON, String hyperlink_fontcolor, JSONArray hyperlink_json) {
        //section_paragraph_type -> plainText , html
        //section_paragraph_align -> bullet, right, left, center
        try {
            if (context != null) {
                LinearLayout parasectionBox = new LinearLayout(context);
                LinearLayout.LayoutParams parasectionLLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                parasectionBox.setLayoutParams(parasectionLLayout);
                ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) parasectionBox.getLayoutParams();
                parasectionBox.setOrientation(LinearLayout.VERTICAL);
                layout.setMargins(0, topMarginPx, 0, 0);
                if (section_paragraph_align.equalsIgnoreCase("bullet")) {
                    LinearLayout bulletLayout = createBulletItem(section_paragraph, section_paragraph_type);
                    parasectionBox.addView(bulletLayout);
                    if (paragraph_notes_yes_no.equalsIgnoreCase("Y")) {
                        TextView noteTextView = createNoteView(notesJSON);
                        parasectionBox.addView(noteTextView);
                    }

                } else {
                    TextView paragraph = new TextView(context);
                    LinearLayout.LayoutParams paraTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paragraph.setLayoutParams(paraTextViewParams);
                    paragraph.setId(R.id.note_paragraph);

                    paragraph.setTextSize(18 + fontSizeOffset);
                    paragraph.setTextColor(textColor);
                    paragraph.setLineSpacing(15f, 1.0f);
                    if (bold_text.equalsIgnoreCase("bold")) {
                        paragraph.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    // ****************** if text align is left ***************************
                    if (section_paragraph_align.equalsIgnoreCase("left")) {
                        paragraph.setGravity(Gravity.LEFT);
                        if (section_paragraph_type.equalsIgnoreCase("html")) {
                            paragraph.setText(toHtml(section_paragraph));
                        } else {
                            // The array's text is stored as the view tag, because each span's
                            // onClick reads the tag of the tapped view and hands it to
                            // onPromoAction.
                            paragraph.setTag(hyperlink_json.toString());
                            Spannable linkedSection = createLinkedText(section_paragraph, hyperlink_fontcolor);
                            paragraph.setText(linkedSection);
                            // A TextView passes taps to its ClickableSpans only when it has a
                            // movement method; without one the spans are drawn but do not respond.
                            paragraph.setMovementMethod(SafeLinkMovement.sharedInstance());
                        }
                        // ****************** if text align is right ***************************
                    } else if (section_paragraph_align.equalsIgnoreCase("right")) {
                        paragraph.setGravity(Gravity.RIGHT);
                        // HTML paragraphs get no tag and no clickable spans, so SPAN markers only
                        // take effect with non-HTML types.
                        if (section_paragraph_type.equalsIgnoreCase("html")) {
                            paragraph.setText(toHtml(section_paragraph));
                        } else {
                            paragraph.setTag(hyperlink_json.toString());
                            Spannable linkedSection = createLinkedText(section_paragraph, hyperlink_fontcolor);
                            paragraph.setText(linkedSection);
                            paragraph.setMovementMethod(SafeLinkMovement.sharedInstance());
                        }

                        // ****************** if text is at center ***************************
                    } else if (section_paragraph_align.equalsIgnoreCase("center")) {
                        paragraph.setGravity(Gravity.CENTER);

                        if (section_paragraph_type.equalsIgnoreCase("html")) {
                            paragraph.setText(toHtml(section_paragraph));
                        } else {
                            paragraph.setTag(hyperlink_json.toString());
                            Spannable linkedSection = createLinkedText(section_paragraph, hyperlink_fontcolor);
                            paragraph.setText(linkedSection);
                            paragraph.setMovementMethod(SafeLinkMovement.sharedInstance());
                        }
                    }
                    parasectionBox.addView(paragraph);
                    if (paragraph_notes_yes_no.equalsIgnoreCase("Y")) {
                        TextView noteTextView = createNoteView(notesJSON);
                        parasectionBox.addView(noteTextView);
                    }

                }
                return parasectionBox;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses promotion_json as an array, takes the element at position and reads its "actionType"
     * and "data". Action types "N0" and "NA-S" (any case) do nothing; every other type goes to
     * PromoFunction.setPromotion with this factory's Context. Malformed JSON, an index past the
     * end or a missing key throws JSONException, which is caught, so the tap then does nothing.
     */
    public void onPromoAction(String promotion_json, int position) {
        JSONArray promotionListArray;
        JSONObject promotionObj;
        String action_type, action_value;
        try {
            promotionListArray = new JSONArray(promotion_json);
            promotionObj = promotionListArray.getJSONObject(position);
            action_type = promotionObj.getString("actionType");
            action_value = promotionObj.getString("data");

            if (!action_type.equalsIgnoreCase("N0") && !action_type.equalsIgnoreCase("NA-S")) {
                new PromoFunction().setPromotion(action_type, action_value, context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses HTML in legacy mode; the bullet, paragraph and scroll builders use it for their HTML
     * text.
     */
    public Spanned toHtml(String source) {
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Removes the tags <SPAN1> to </SPAN3> from section_paragraph and marks each complete pair as
     * an underlined ClickableSpan in hyperlink_fontcolor. The offsets fit the final text as long
     * as the pairs appear in order 1, 2, 3, each after the one before. For "Go <SPAN1>here</SPAN1>
     * now": start is 3, then in "Go here</SPAN1> now" end is 7, and the span covers "here" in "Go
     * here now".
     */
    public Spannable createLinkedText(String section_paragraph, String hyperlink_fontcolor) {
        int span_1_start, span_2_start, span_3_start;
        int span_1_end, span_2_end, span_3_end;
        // Each position is taken before its own tag is removed
        // SPAN1
        span_1_start = section_paragraph.indexOf("<SPAN1>");
        // indexOf finds only the first occurrence of a tag while replace removes every occurrence,
        // so a repeated pair gives one span and the later copies lose their tags.
        String span_1_text_prev = section_paragraph.replace("<SPAN1>", "");

        span_1_end = span_1_text_prev.indexOf("</SPAN1>");
        String span_2_text_prev = span_1_text_prev.replace("</SPAN1>", "");

        // SPAN2
        span_2_start = span_2_text_prev.indexOf("<SPAN2>");
        String span_3_text_prev = span_2_text_prev.replace("<SPAN2>", "");

        span_2_end = span_3_text_prev.indexOf("</SPAN2>");
        String original_span_1 = span_3_text_prev.replace("</SPAN2>", "");

        // SPAN3
        span_3_start = original_span_1.indexOf("<SPAN3>");
        String span_1_3_text_prev = original_span_1.replace("<SPAN3>", "");

        span_3_end = span_1_3_text_prev.indexOf("</SPAN3>");
        String final_span_3 = span_1_3_text_prev.replace("</SPAN3>", "");

        // The color string is parsed by Color.parseColor each time a span is drawn, so a string it
        // cannot parse throws while the text is drawn, not here.
        final String colorCode = hyperlink_fontcolor;

        Spannable work = new SpannableString(final_span_3);
        // A pair is skipped when either of its tags is absent, so that part of the text stays
        // plain.
        if (span_1_start == -1 || span_1_end == -1) {
            // Skip Span
        } else {
            work.setSpan(new ClickableSpan() {
                                  @Override
                                  public void onClick(View view) {
                                      // Index 0 selects the first element of the hyperlink array
                                      // held in the tag; the SPAN2 and SPAN3 spans pass 1 and 2.
                                      onPromoAction(view.getTag().toString(),0);
                                  }

                                  @Override
                                  public void updateDrawState(TextPaint ds) {
                                      super.updateDrawState(ds);
                                      // The caller's color replaces the one set by the default
                                      // drawing, and the underline is kept.
                                      ds.setColor(Color.parseColor(colorCode));
                                      ds.setUnderlineText(true);
                                  }
                              }, span_1_start, span_1_end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (span_2_start == -1 || span_2_end == -1) {
            // Skip Span
        } else {
            work.setSpan(new ClickableSpan() {
                                  @Override
                                  public void onClick(View view) {
                                      onPromoAction(view.getTag().toString(),1);
                                  }

                                  @Override
                                  public void updateDrawState(TextPaint ds) {
                                      super.updateDrawState(ds);
                                      ds.setColor(Color.parseColor(colorCode));
                                      ds.setUnderlineText(true);
                                  }
                              }, span_2_start, span_2_end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (span_3_start == -1 || span_3_end == -1){
            // Skip Span
        }else{
            work.setSpan(new ClickableSpan() {
                                  @Override
                                  public void onClick(View view) {
                                      onPromoAction(view.getTag().toString(),2);
                                  }

                                  @Override
                                  public void updateDrawState(TextPaint ds) {
                                      super.updateDrawState(ds);
                                      ds.setColor(Color.parseColor(colorCode));
                                      ds.setUnderlineText(true);
                                  }
                              }, span_3_start, span_3_end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return work;
    }

    /**
     * Builds a " - " text view that createTwoColumnRow puts between the title and value of S-type
     * data rows. Its width wraps its content and its height matches the row.
     */
    public TextView createSeparator() {
        if (context != null) {
            TextView separator = new TextView(context);
            LinearLayout.LayoutParams rowViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            separator.setLayoutParams(rowViewParams);
            separator.setId(R.id.separator_textView);
            separator.setTextSize(18 + fontSizeOffset);
            separator.setPadding(0, dpToPx(4), 0, 0);
            separator.setTextColor(textColor);
            separator.setText(" -  ");
            return separator;
        }
        return null;
    }

    /**
     * The first parameter is the alignment: center, left or right, with other values keeping the
     * default gravity. level "SubHead" gives a 19 sp subheader in the text color with a top
     * margin; any other level gives 17 sp in the accent color with a 10 dp bottom margin.
     */
    public LinearLayout createSubHeader(String section_paragraph, String level, String value) {
        if (context != null) {
            LinearLayout subHeaderSectionParentView = new LinearLayout(context);
            LinearLayout.LayoutParams subHeaderSectionParentLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subHeaderSectionParentView.setLayoutParams(subHeaderSectionParentLinearLayoutParams);
            subHeaderSectionParentView.setOrientation(LinearLayout.VERTICAL);
            TextView subHeaderSectionTextview = new TextView(context);
            LinearLayout.LayoutParams subHeaderSectionTextviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subHeaderSectionTextview.setLayoutParams(subHeaderSectionTextviewParams);
            subHeaderSectionTextview.setLineSpacing(10f, 1.0f);
            subHeaderSectionTextview.setTextColor(textColor);

            subHeaderSectionTextview.setTypeface(Typeface.DEFAULT_BOLD);
            subHeaderSectionTextview.setId(R.id.subTitle_textView);

            if (level.equalsIgnoreCase("SubHead")) {
                ViewGroup.MarginLayoutParams subHeaderSectionMarginLayout = (ViewGroup.MarginLayoutParams) subHeaderSectionParentView.getLayoutParams();
                subHeaderSectionMarginLayout.setMargins(0, topMarginPx, 0, 0);
                // The top padding adds 3 dp and 3 raw pixels, e.g. 6 + 3 = 9 px at density 2.
                subHeaderSectionParentView.setPadding(0, dpToPx(3) + 3, 0, dpToPx(7));
                subHeaderSectionTextview.setTextSize(19 + fontSizeOffset);
            } else {
                ViewGroup.MarginLayoutParams subHeaderSectionMarginLayout = (ViewGroup.MarginLayoutParams) subHeaderSectionParentView.getLayoutParams();
                subHeaderSectionMarginLayout.setMargins(0, 0, 0, dpToPx(10));
                subHeaderSectionTextview.setTextSize(17 + fontSizeOffset);
                subHeaderSectionParentView.setPadding(0, dpToPx(3) + 3, 0, dpToPx(2));
                subHeaderSectionTextview.setTextColor(accentColor);

            }
            if (section_paragraph.equalsIgnoreCase("center")) {
                subHeaderSectionTextview.setGravity(Gravity.CENTER);
            } else if (section_paragraph.equalsIgnoreCase("left")) {
                subHeaderSectionTextview.setGravity(Gravity.LEFT);
            } else if (section_paragraph.equalsIgnoreCase("right")) {
                subHeaderSectionTextview.setGravity(Gravity.RIGHT);
            }
            subHeaderSectionTextview.setText(value);
            subHeaderSectionParentView.addView(subHeaderSectionTextview);
            return subHeaderSectionParentView;
        }
        return null;
    }

    /**
     * Builds a subheader like createSubHeader, but the background and text colors come from caller
     * strings through Color.parseColor, which throws IllegalArgumentException for a string it
     * cannot parse. The text view has 20 px side margins. Returns null with no Context.
     */
    public LinearLayout createColoredHeader(String align, String level, String title, String fontStyle,String headerBgColor, String headerTextColor) {
        if (context != null) {
            LinearLayout subHeaderSectionParentView = new LinearLayout(context);
            LinearLayout.LayoutParams subHeaderSectionParentLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subHeaderSectionParentView.setLayoutParams(subHeaderSectionParentLinearLayoutParams);
            subHeaderSectionParentView.setOrientation(LinearLayout.VERTICAL);
            subHeaderSectionParentView.setBackgroundColor(Color.parseColor(headerBgColor));
            TextView subHeaderSectionTextview = new TextView(context);
            LinearLayout.LayoutParams subHeaderSectionTextviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subHeaderSectionTextviewParams.setMargins(20, 0, 20, 0);
            subHeaderSectionTextview.setLayoutParams(subHeaderSectionTextviewParams);
            subHeaderSectionTextview.setLineSpacing(10f, 1.0f);
            subHeaderSectionTextview.setTextColor(Color.parseColor(headerTextColor));
            subHeaderSectionTextview.setId(R.id.subTitle_textView);

            if (level.equalsIgnoreCase("SubHead")) {
                ViewGroup.MarginLayoutParams subHeaderSectionMarginLayout = (ViewGroup.MarginLayoutParams) subHeaderSectionParentView.getLayoutParams();
                subHeaderSectionMarginLayout.setMargins(0, topMarginPx, 0, 0);
                subHeaderSectionParentView.setPadding(0, dpToPx(3) + 3, 0, dpToPx(7));
                subHeaderSectionTextview.setTextSize(19 + fontSizeOffset);
                subHeaderSectionTextview.setTextColor(Color.parseColor(headerTextColor));
            } else {
                ViewGroup.MarginLayoutParams subHeaderSectionMarginLayout = (ViewGroup.MarginLayoutParams) subHeaderSectionParentView.getLayoutParams();
                subHeaderSectionMarginLayout.setMargins(0, 0, 0, dpToPx(10));
                subHeaderSectionTextview.setTextSize(17 + fontSizeOffset);
                // Non-SubHead levels replace the caller's text color set above with textColor, so
                // headerTextColor only shows for SubHead.
                subHeaderSectionTextview.setTextColor(textColor);
            }
            if (align.equalsIgnoreCase("center")) {
                subHeaderSectionTextview.setGravity(Gravity.CENTER);
            } else if (align.equalsIgnoreCase("left")) {
                subHeaderSectionTextview.setGravity(Gravity.LEFT);
            } else if (align.equalsIgnoreCase("right")) {
                subHeaderSectionTextview.setGravity(Gravity.RIGHT);
            }
            subHeaderSectionTextview.setText(title);
            subHeaderSectionParentView.addView(subHeaderSectionTextview);
            return subHeaderSectionParentView;
        }
        return null;
    }

    /**
     * headerJson is a JSON object with "hText1", "hText2" and "headerAlign". [NL], [TAB], [SQ] and
     * [DQ] in the texts become a newline, a tab, ' and ". If a key is missing, parsing stops, and
     * fields not yet read stay empty.
     */
    public LinearLayout createHeaderRow(String boxType, int columnWeight, String headerJson, String headerTextStyle) {
        if (context != null) {
            String header_text1 = "", header_text2 = "", hAlign = "";
            //JSON
            try {
                JSONObject headerNode = new JSONObject(headerJson);
                header_text1 = headerNode.getString("hText1").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\"");
                header_text2 = headerNode.getString("hText2").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\"");
                hAlign = headerNode.getString("headerAlign");
            } catch (Exception e) {
                e.printStackTrace();
            }

            LinearLayout headerBox = new LinearLayout(context);
            headerBox.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams headerBoxparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerBox.setLayoutParams(headerBoxparams);
            // Two columns are used only when both texts are non-empty; otherwise one cell shows
            // hText1 alone, centered only when hAlign is "center".
            if (!(header_text1.isEmpty()) && !(header_text2.isEmpty())) {
                // Header rows pass "Head" as the row type, so createTwoColumnRow uses 10 dp
                // vertical padding and adds no separator, and hAlign aligns both columns.
                headerBox.addView(createTwoColumnRow(headerTextStyle, headerTextStyle, "Head", header_text1, header_text2, boxType, hAlign, hAlign, columnWeight));
            } else {
                TextView title = createCell(hAlign, header_text1, boxType, headerTextStyle);
                headerBox.addView(title);
            }
            return headerBox;
        }
        return null;
    }

    /**
     * align: "center" centers the text, and anything else, including "left" and "right", gives
     * left. value is the text that is shown.
     */
    public TextView createCell(String align, String value, String boxType, String fontStyle) {//boxType -> B,NA,S
        if (context != null) {
            TextView titleTextView = new TextView(context);
            LinearLayout.LayoutParams cellViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            titleTextView.setLayoutParams(cellViewParams);
            titleTextView.setId(R.id.top_title_textView);
            titleTextView.setTextColor(textColor);
            titleTextView.setLineSpacing(10f, 1.0f);
            // Only boxType "B" gets the rounded white background; the cell fills its parent in
            // both directions.
            if (boxType.equalsIgnoreCase("B")) {
                titleTextView.setBackgroundResource(R.drawable.round_white);
            }
            if (align.equalsIgnoreCase("center")) {
                titleTextView.setGravity(Gravity.CENTER);
            } else {
                titleTextView.setGravity(Gravity.LEFT);
            }
            // Padding is paddingDp (6 dp) on the left, 10 dp top and bottom, and 1 dp on the
            // right.
            titleTextView.setPadding(dpToPx(paddingDp), dpToPx(10), dpToPx(1), dpToPx(10));

            if (fontStyle.equalsIgnoreCase("bold")) {
                titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            titleTextView.setTextSize(18 + fontSizeOffset);
            titleTextView.setText(value);
            return titleTextView;
        }
        return null;
    }

    /**
     * titleStyle and valueStyle choose bold for the title and value cells. titleAlign and
     * valueAlign choose "center" or left alignment for them. Any value other than "center" means left.
     */
    public LinearLayout createTwoColumnRow(String titleStyle, String valueStyle, String rowType, String titleText, String valueText, String boxType, String titleAlign, String valueAlign, int columnWeight) {
        if (context != null) {
            LinearLayout bLayRow = new LinearLayout(context);
            bLayRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bLayRow.setLayoutParams(mParam);

            int titleColumnWeight, descColumnWeight;

            titleColumnWeight = columnWeight;

            // Weights are shares of 100: columnWeight 35 gives the title 35 and the value 65, and
            // since both widths are 0 the row splits its space 35:65.
            descColumnWeight = 100 - titleColumnWeight;

            TextView titleTextView = new TextView(context);
            LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, titleColumnWeight);
            titleTextView.setLayoutParams(titleTextViewParams);
            titleTextView.setId(R.id.title_textView);
            titleTextView.setLineSpacing(10f, 1.0f);

            if (boxType.equalsIgnoreCase("B")) {
                titleTextView.setBackgroundResource(R.drawable.round_white);
            }
            if (titleAlign.equalsIgnoreCase("center")) {
                titleTextView.setGravity(Gravity.CENTER);
            } else {
                titleTextView.setGravity(Gravity.LEFT);
            }
            // The separator is added only for data rows (rowType other than "head", any case) in
            // an "S" box; header rows never get one.
            boolean headNote = false;
            //If Header Row
            if (rowType.equalsIgnoreCase("head")) {
                headNote = false;//If Header Row no need of separator
                // Header rows get 10 dp vertical padding and data rows 5 dp; the value column
                // below makes the same choice.
                titleTextView.setPadding(dpToPx(paddingDp), dpToPx(10), dpToPx(2), dpToPx(10));
                titleTextView.setTextColor(textColor);
            } else {
                titleTextView.setPadding(dpToPx(paddingDp), dpToPx(5), dpToPx(2), dpToPx(5));
                titleTextView.setTextColor(textColor);
                if (boxType.equalsIgnoreCase("S")) {
                    headNote = true;
                }
            }
            if (titleStyle.equalsIgnoreCase("bold")) {
                titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            titleTextView.setTextSize(18 + fontSizeOffset);
            titleTextView.setText(titleText);
            /////////Title Value End
//////////Description Value Start

            TextView valueTextView = new TextView(context);
            LinearLayout.LayoutParams valueTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, descColumnWeight);
            valueTextView.setLayoutParams(valueTextViewParams);

            valueTextView.setId(R.id.description_textView);
            valueTextView.setTextSize(18 + fontSizeOffset);
            valueTextView.setLineSpacing(10f, 1.0f);
            if (boxType.equalsIgnoreCase("B")) {
                valueTextView.setBackgroundResource(R.drawable.round_white);
            }
            if (valueAlign.equalsIgnoreCase("center")) {
                valueTextView.setGravity(Gravity.CENTER);
            } else {
                valueTextView.setGravity(Gravity.LEFT);
            }
            if (rowType.equalsIgnoreCase("head")) {
                valueTextView.setPadding(dpToPx(paddingDp), dpToPx(10), dpToPx(2), dpToPx(10));
                valueTextView.setTextColor(textColor);
            } else {
                valueTextView.setPadding(dpToPx(paddingDp), dpToPx(5), dpToPx(2), dpToPx(5));
                valueTextView.setTextColor(textColor);
            }
            if (valueStyle.equalsIgnoreCase("bold")) {
                valueTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            valueTextView.setText(valueText);
            /////////Description Value End
            bLayRow.addView(titleTextView);
            if (headNote) {
                TextView seperatorLayout = createSeparator();
                bLayRow.addView(seperatorLayout);
            }
            bLayRow.addView(valueTextView);
            return bLayRow;
        }
        return null;
    }

    /**
     * listJson is a JSON object with "list", "rowTitleStyle", "rowDescStyle", "titleAlign" and
     * "descAlign". Each list item needs "title" and "desc". If parsing fails partway, the rows
     * already added stay, and the box is still returned.
     */
    public LinearLayout createListBlock(String headRowType, String headerFooter, String boxType, int columnWeight, String headerJson, String listJson) {
        if (context != null) {
            LinearLayout boxLayout = new LinearLayout(context);
            LinearLayout.LayoutParams boxLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            boxLayout.setLayoutParams(boxLayoutLayoutParams);

            ViewGroup.MarginLayoutParams mParamMargin = (ViewGroup.MarginLayoutParams) boxLayout.getLayoutParams();
            mParamMargin.setMargins(0, topMarginPx, 0, 0);

            // Only boxType "B" draws the rounded box around the whole list; the same type also
            // gives each cell a rounded white background.
            if (boxType.equalsIgnoreCase("B"))
                boxLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.box_round));

            ///HEADER ROW
            LinearLayout slList = new LinearLayout(context);
            slList.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams slListParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            slList.setLayoutParams(slListParams);
            // A header row is added only when headerFooter is "Y". headRowType is passed as that
            // row's text style.
            if (headerFooter.equalsIgnoreCase("Y")) {
                LinearLayout headerRow = createHeaderRow(boxType, columnWeight, headerJson, headRowType);
                slList.addView(headerRow);
            }


            // Get JSON Data
            JSONObject jsonObject;
            JSONArray list;
            String row_title_style, row_desc_style;

            try {

                // If listJson is malformed or lacks "list", "rowTitleStyle" or "rowDescStyle", the
                // exception is caught and the box holds only the optional header row. An empty
                // list likewise adds no data rows.
                jsonObject = new JSONObject(listJson);
                list = jsonObject.getJSONArray("list");
                //LIST STYLE
                row_title_style = jsonObject.getString("rowTitleStyle");
                row_desc_style = jsonObject.getString("rowDescStyle");
                int itemCount = list.length();
                //LIST ROWS
                for (int i = 0; i < itemCount; i++) {
                    JSONObject mObject = list.getJSONObject(i);
                    String rTitle = mObject.getString("title").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\"");
                    String rDesc = mObject.getString("desc").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\"");
                    //LIST ALIGN
                    String title_align = jsonObject.getString("titleAlign");
                    String description_align = jsonObject.getString("descAlign");
                    // Data rows use type "Row", giving 5 dp vertical padding and, in an "S" box, a
                    // separator between title and description.
                    LinearLayout rowData = createTwoColumnRow(row_title_style, row_desc_style, "Row", rTitle, rDesc, boxType, title_align, description_align, columnWeight);
                    slList.addView(rowData);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            boxLayout.addView(slList);
            return boxLayout;
        }
        return null;
    }


    /**
     * Maps the stored size step to extra sp: 1 gives 2, 2 gives 4, 3 gives 6, and every other
     * value, including 0 or a negative number, gives 0. At step 3 an 18 sp paragraph becomes 24
     * sp.
     */
    public int fontSizeFromIndex(int size) {
        int offset;
        switch (size) {
            case 1:
                offset = 2;
                break;
            case 2:
                offset = 4;
                break;
            case 3:
                offset = 6;
                break;
            default:
                offset = 0;
                break;
        }
        return offset;
    }

    /**
     * Sets the bullet's margins for the size step and returns its size in pixels. Steps 1, 2 and 3
     * give sizes of 11, 12 and 12 dp with top margins of 10, 11 and 13 dp; any other value gives
     * 10 dp with a 9 dp top margin. The right margin is 8 dp for every step. The ImageView must
     * already have MarginLayoutParams, as createBulletItem gives it.
     */
    public int setBulletMargins(int size, ImageView mBullet) {
        int bulletSize;
        ViewGroup.MarginLayoutParams mBulletParam = (ViewGroup.MarginLayoutParams) mBullet.getLayoutParams();
        switch (size) {
            case 1:
                bulletSize = 11;
                mBulletParam.setMargins(0, dpToPx(10), dpToPx(8), 0);
                break;
            case 2:
                bulletSize = 12;
                mBulletParam.setMargins(0, dpToPx(11), dpToPx(8), 0);
                break;
            case 3:
                bulletSize = 12;
                mBulletParam.setMargins(0, dpToPx(13), dpToPx(8), 0);
                break;
            default:
                bulletSize = 10;
                mBulletParam.setMargins(0, dpToPx(9), dpToPx(8), 0);
                break;
        }
        // Example: step 1 at density 2 returns 22 px.
        return dpToPx(bulletSize); // SET BULLET SIZE AND SPACING MARGIN
    }

    /**
     * Does what the one-argument constructor does and also reads FONT_SIZE from the default shared
     * preferences, defaulting to 0. The step is kept in fontSizeIndex for bullet sizing and its
     * offset in fontSizeOffset for text sizes; both are read only here, so a later change to the
     * preference needs a new factory.
     */
    public ContentViewFactory(Context context, String variant) {
        this.context = context;
        if (context != null) {
            loadResources();
            // Text sizes follow the user's stored font size setting
            fontSizeOffset = fontSizeFromIndex(fontSizeIndex = prefs.getInt("FONT_SIZE", 0));
        }
    }

}
