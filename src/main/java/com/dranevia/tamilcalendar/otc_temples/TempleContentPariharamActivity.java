/*
 * Renders a content page from a JSON string passed as the launching intent's "desc" extra. Each
 * entry in that JSON becomes one view, appended to a vertical content layout. onCreate reads the
 * title and JSON, from the intent on first launch and from saved state after recreation, sets up
 * the toolbar and then calls populateContent. populateContent hides the loading view, creates the
 * shared ContentViewFactory and dispatches each entry by its "type" to an add method. Tappable
 * entries carry an action JSON that is handed to PromoFunction. onSaveInstanceState writes back
 * the title, the JSON and the app-wide ad setting, so a recreated activity rebuilds the same page.
 */
package com.dranevia.tamilcalendar.otc_temples;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_renderviews.ContentViewFactory;
import com.dranevia.tamilcalendar.otc_renderviews.ImageViewFactory;
import com.dranevia.tamilcalendar.otc_renderviews.RowViewFactory;
import com.dranevia.utils.FontScaleHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempleContentPariharamActivity extends AppCompatActivity {

  private String title = "";
  /**
   * Holds the raw page JSON, not display text; it is kept so onSaveInstanceState can hand it back
   * for a rebuild.
   */
  private String description = "";

  private FrameLayout loadingLayout;
  private LinearLayout contentLayout;

  /**
   * Created in populateContent. Every add method except addDivider and addFixedGap uses it, and
   * addImage uses it only for a non-empty caption, so those methods must run after populateContent
   * has set it.
   */
  private ContentViewFactory contentRenderer;

  /**
   * Stores the action JSON as the view's tag because ContentPromoFunction reads its input from the
   * tag; an empty action string does nothing.
   */
  private void handlePromoClick(String action, View view) {
    if (!action.isEmpty()) {
      view.setTag(action);
      ContentPromoFunction(view);
    }
  }

  private void onNavigationClick(View view) {
    onBackPressed();
  }

  /**
   * Parses the view tag as JSON with string fields "actionType" and "data", then passes both to
   * PromoFunction unless actionType equals "N0" ignoring case. A tag that is not such JSON, or
   * lacks either field, raises a JSONException that is only logged, so the tap has no effect.
   */
  public void ContentPromoFunction(View view) {
    try {
      JSONObject action = new JSONObject(view.getTag().toString());
      String actionType = action.getString("actionType");
      String actionData = action.getString("data");
      if (!actionType.equalsIgnoreCase("N0")) {
        PromoFunction promoFun = new PromoFunction();
        promoFun.setPromotion(actionType, actionData, TempleContentPariharamActivity.this);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void addDivider(int color, String vType) {
    // Builds a new RowViewFactory on every call instead of using contentRenderer; populateContent
    // calls this with vType "line" or "Gap" and the entry's parsed height.
    RowViewFactory renderView = new RowViewFactory(TempleContentPariharamActivity.this);
    View view = renderView.createDivider(color, vType);
    contentLayout.addView(view);
  }

  public void addHeader(String title, String subTitle, String titleAlign, String subTitleAlign) {
    View renderedView = contentRenderer.createTitledBlock(title, subTitle, titleAlign, subTitleAlign);
    contentLayout.addView(renderedView);
  }

  public void addHorizontalText(String style, String desc, String cType) {
    View renderedView = contentRenderer.createScrollableText(style, desc, cType);
    contentLayout.addView(renderedView);
  }

  /**
   * Adds the image and, when action parses as JSON whose actionType is not "NO" (ignoring case),
   * makes it tappable through handlePromoClick. If action is not valid JSON or has no actionType,
   * the exception is only logged and the image is still added, just without a click listener. A
   * non-empty caption gets its own centered title view directly below the image.
   */
  public void addImage(String canResize, int imgWidth, int ImgHeight, String imgURL, String imgCaption, String action, String isDrawable) {
    ImageViewFactory renderImg = new ImageViewFactory(TempleContentPariharamActivity.this);
    View view = renderImg.createImageView(canResize, imgWidth, ImgHeight, imgURL, imgCaption, action, isDrawable);

    try {
      JSONObject actionObj = new JSONObject(action);
      String actionType = actionObj.getString("actionType");
      if (!actionType.equalsIgnoreCase("NO")) {
        view.setOnClickListener((v) -> handlePromoClick(action, v));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    contentLayout.addView(view);

    if (!imgCaption.isEmpty()) {
      View renderedCaption = contentRenderer.createCenteredTitle(imgCaption);
      contentLayout.addView(renderedCaption);
    }
  }

  public void addParagraph(String desc, String contentType, String align, String style, String footerEnabled, String footerText) {
    View customView = contentRenderer.createTextBlock(desc, contentType, align, style, footerEnabled, footerText);
    contentLayout.addView(customView);
  }

  public void addFixedGap() {
    RowViewFactory renderCaption = new RowViewFactory(TempleContentPariharamActivity.this);
    View captionView = renderCaption.createSpacerView();
    contentLayout.addView(captionView);
  }

  public void addSubHeader(String subHeadAlign, String subHeadStr) {
    View customView = contentRenderer.createSubHeader(subHeadAlign, "SubHead", subHeadStr);
    contentLayout.addView(customView);
  }

  /**
   * The header and rows values are passed on exactly as the entry's strings.
   */
  public void addTable(String titleStyle, String headerVisible, String listDivider, int valueWeight, String listHeader, String listRows) {
    View renderedGrid = contentRenderer.createListBlock(titleStyle, headerVisible, listDivider, valueWeight, listHeader, listRows);
    contentLayout.addView(renderedGrid);
  }

  /**
   * A null or empty string returns before anything changes, which leaves the loading view visible.
   * Otherwise the loading view is hidden first, and each entry of data.list is dispatched by its
   * "type", compared ignoring case; types matched by neither if chain are skipped. A
   * JSONException, such as a missing field, stops the loop: entries already rendered stay on
   * screen and later ones are not shown.
   */
  public void populateContent(String jsonStr) {
    if (jsonStr == null || jsonStr.isEmpty()) return;

    loadingLayout.setVisibility(View.GONE);

    contentRenderer = new ContentViewFactory(TempleContentPariharamActivity.this);

    try {
      JSONObject entry = new JSONObject(jsonStr);
      JSONArray list = entry.getJSONObject("data").getJSONArray("list");
      // Text fields carry [NL], [TAB], [SQ] and [DQ] markers that are turned back into characters
      for (int i = 0; i < list.length(); i++) {
        JSONObject item = list.getJSONObject(i);
        if (item.getString("type").equalsIgnoreCase("head")) {
          // For example, "Line one[NL]Line two" becomes two lines, and "[SQ]x[SQ]" becomes 'x'.
          String titleStr = item.getString("title").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "\'").replace("[DQ]", "\"");
          String subTitleStr = item.getString("subTitle").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "\'").replace("[DQ]", "\"");
          addHeader(titleStr, subTitleStr, item.getString("titleAlign"), item.getString("subTitleAlign"));
        } else if (item.getString("type").equalsIgnoreCase("subHead")) {
          String subHeadTitleStr = item.getString("title").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "\'").replace("[DQ]", "\"");
          addSubHeader(item.getString("align"), subHeadTitleStr);
        } else if (item.getString("type").equalsIgnoreCase("image")) {
          String imageCaptionStr = item.getString("imgCaption").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "\'").replace("[DQ]", "\"");
          // Width and height arrive as JSON strings and are parsed here, so "300" becomes 300.
          addImage(item.getString("canResize"), Integer.parseInt(item.getString("imgWidth")), Integer.parseInt(item.getString("imgHeight")), item.getString("imgurl"), imageCaptionStr, item.getString("action"), item.getString("isDrawable"));
        } else if (item.getString("type").equalsIgnoreCase("line")) {
          addDivider(Integer.parseInt(item.getString("height")), "line");
        } else if (item.getString("type").equalsIgnoreCase("table")) {
          addTable(item.getString("titleStyle"), item.getString("showHeader"), item.getString("divider"), Integer.parseInt(item.getString("weight")), item.getString("header"), item.getString("rows"));
        } else if (item.getString("type").equalsIgnoreCase("para")) {
          String descStr = item.getString("desc").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "\'").replace("[DQ]", "\"");
          String isFooterAvailable = item.getString("isFooter");
          String footerStr = item.getString("footer").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "\'").replace("[DQ]", "\"");
          addParagraph(descStr, item.getString("cType"), item.getString("align"), item.getString("style"), isFooterAvailable, footerStr);
        }

        // This is a second, separate if chain, but no type appears in both chains, so each entry
        // still produces at most one view.
        if (item.getString("type").equalsIgnoreCase("horizontalSV")) {
          String horizontalSVStr = item.getString("desc").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "\'").replace("[DQ]", "\"");
          addHorizontalText(item.getString("style"),horizontalSVStr, item.getString("cType"));
        } else if (item.getString("type").equalsIgnoreCase("gap")) {
          addDivider(Integer.parseInt(item.getString("height")), "Gap");
        } else if (item.getString("type").equalsIgnoreCase("fixedGap")) {
          addFixedGap();
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
    fontScaleHelper.applyFontScale(getResources().getConfiguration());

    setContentView(R.layout.activity_temple_pariharam_content);

    // On recreation, the saved ad setting is pushed back into CalendarApp before the page is
    // rebuilt from the saved title and JSON.
    if (savedInstanceState == null) {
      title = getIntent().getStringExtra("title");
      description = getIntent().getStringExtra("desc");
    } else {
      CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
      title = savedInstanceState.getString("title");
      description = savedInstanceState.getString("desc");
    }

    Toolbar toolbar = findViewById(R.id.sub_topic_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    getSupportActionBar().setTitle(title);

    toolbar.setNavigationOnClickListener((v) -> onNavigationClick(v));

    loadingLayout = findViewById(R.id.loadingView);
    contentLayout = findViewById(R.id.contentView);

    // populateContent needs loadingLayout and contentLayout, so it runs only after both have been
    // found.
    populateContent(description);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves the same three values that onCreate reads back on recreation.
    super.onSaveInstanceState(outState);
    outState.putString("adStatus", CalendarApp.getModuleAdsDisplaySettings());
    outState.putString("title", title);
    outState.putString("desc", description);
  }
}
