/*
 * Shows a list of AstroReport records in a RecyclerView, where a null entry stands for a loading
 * row, using three row layouts. getItemViewType picks the layout: null gives the progress row, a
 * report whose getRemedies() equals "PP" in any case gives the detail layout, and any other report
 * gives the default layout. onCreateViewHolder inflates the matching holder and onBindViewHolder
 * fills it, branching on the one-letter code from getAscendant(). A scroll listener set up in the
 * constructor asks the OnLoadMoreListener for more data near the end of the list and raises a
 * loading flag that only setLoaded() clears, so requests go out one at a time.
 */
package com.dranevia.tamilcalendar.omastro;

import app.astro.AstroReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.ImageLoaderUtils;
import java.util.ArrayList;

import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;

public class OrderListAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder; the three
     * values must stay distinct or two layouts would share one holder type.
     */
    private final int VIEW_TYPE_DEFAULT = 0;
    private final int VIEW_TYPE_PP = 1;
    private final int VIEW_TYPE_PROGRESS = 2 ;
    private Context context;
    /**
     * Each entry is either an AstroReport or null; getItemViewType and onBindViewHolder cast
     * non-null entries to AstroReport, so any other element type throws ClassCastException. The
     * adapter keeps the caller's list reference, so changes made by the caller show up on the next
     * bind.
     */
    private ArrayList items;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Set to true when a load request is made; only setLoaded() sets it back, and while it is true
     * scrolling makes no further requests.
     */
    private boolean loading;
    /**
     * Number of rows from the end at which the next load is requested. With 20 items, last visible
     * position 15 gives 20 <= 15 + 5 and triggers a load; position 14 gives 20 <= 19 and does not.
     */
    private int visibleThreshold = 5;
    /**
     * Written only by the scroll listener on each scroll event and read straight back; no other
     * method uses them.
     */
    private int lastVisibleItem, totalItemCount;

    /**
     * Callbacks for taps on row views; each receives the tapped view and the holder's absolute
     * adapter position. Only the detail layout's lucky_color view raises onShareClick.
     */
    public interface OrderClickListener {
        void onDetailClick(View view, int position);

        void onActionClick(View view, int position);

        void onRemindClick(View view, int position);

        void onShareClick(View view, int position);

    }

    /**
     * Read at click time by both holder classes; it may be null, and the ItemViewHolder paths
     * check for that before calling it.
     */
    private OrderClickListener listener;

    /**
     * The RecyclerView must already have a LinearLayoutManager, because it is cast here and
     * captured by the scroll listener. Another manager type throws ClassCastException at this
     * point. The adapter only adds a scroll listener and does not attach itself to the
     * RecyclerView.
     */
    public OrderListAdapter(Context context,RecyclerView recyclerView, ArrayList items, OrderClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        // Captured once. The listener keeps using this manager even if the RecyclerView is later
        // given a different one.
        final LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        // Requests the next page once the last visible item comes within the threshold of the end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // The flag check stops repeated requests while a page is loading, because
                // onScrolled fires many times during one fling.
                if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    // The flag is raised even with no listener registered. A listener set later is
                    // therefore not called until setLoaded() runs.
                    if(onLoadMoreListener!=null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no other method is called for it.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the progress row; this is how a spinner is shown at the end of a
        // page.
        if(items.get(position) == null){
            return VIEW_TYPE_PROGRESS;
        }
        // getRemedies() must not return null for a non-null entry; the comparison ignores case, so
        // "pp" also selects the detail layout.
        if(((AstroReport) items.get(position)).getRemedies().equalsIgnoreCase("PP")){
            return VIEW_TYPE_PP;
        }else return  VIEW_TYPE_DEFAULT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
         // Dispatch uses the holder class instead of the view type, which works because each view
         // type maps to exactly one holder class in onCreateViewHolder.
         if(viewHolder instanceof ItemViewHolder) {
            AstroReport item = ((AstroReport) items.get(i));
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
             itemViewHolder.moonSignText.setText(item.getMoonSign());
             itemViewHolder.panchangamText.setText(item.getPanchangam());
             itemViewHolder.rashiText.setText(item.getRashi());
             itemViewHolder.nakshatraText.setText(item.getNakshatra());
             itemViewHolder.tithiText.setText(item.getTithi());
             itemViewHolder.lagnaText.setText(item.getLagna());
             itemViewHolder.dashaStartText.setText(item.getDashaStart());
             // Pending is the default status; the D, C and fallback branches overwrite it, so only
             // code "P" keeps this text.
             itemViewHolder.statusText.setText(context.getResources().getString(R.string.order_pending));

            // Each branch sets the tag, background, text color and infoText visibility again
            // because holders are recycled; a skipped setter would keep the previous row's value.
            if( item.getAscendant().equalsIgnoreCase("P")) {
                itemViewHolder.tithiText.setTag("");
                itemViewHolder.tithiText.setBackgroundColor(ContextCompat.getColor(context, R.color.red_500));
                itemViewHolder.tithiText.setTextColor(ContextCompat.getColor(context, R.color.white));
                itemViewHolder.infoText.setVisibility(View.GONE);
             } else if ( item.getAscendant().equalsIgnoreCase("D")) {
                itemViewHolder.tithiText.setTag("");
                itemViewHolder.tithiText.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_500));
                itemViewHolder.tithiText.setTextColor(ContextCompat.getColor(context, R.color.white));
                itemViewHolder.infoText.setVisibility(View.VISIBLE);
                itemViewHolder.statusText.setText(context.getResources().getString(R.string.order_draft));
            } else if ( item.getAscendant().equalsIgnoreCase("C")) {
                 itemViewHolder.tithiText.setTag("");
                 itemViewHolder.tithiText.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_500));
                 itemViewHolder.tithiText.setTextColor(ContextCompat.getColor(context, R.color.white));
                 itemViewHolder.infoText.setVisibility(View.VISIBLE);
                 // A getDashaEnd() of "APH" in any case shows order_history; anything else shows
                 // order_completed. getDashaEnd() must not be null here.
                 itemViewHolder.statusText.setText((item.getDashaEnd().equalsIgnoreCase("APH")) ? context.getResources().getString(R.string.order_history) :context.getResources().getString(R.string.order_completed));
             } else {
                 // Any code other than P, D and C, including an empty string, lands here and is
                 // the only case tagged "OTP"; the other branches clear the tag to "".
                 itemViewHolder.tithiText.setTag("OTP");
                 itemViewHolder.tithiText.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_500));
                 itemViewHolder.tithiText.setTextColor(ContextCompat.getColor(context, R.color.highlight_color));
                 itemViewHolder.infoText.setVisibility(View.GONE);
                 itemViewHolder.statusText.setText((item.getDashaEnd().equalsIgnoreCase("APH")) ? context.getResources().getString(R.string.order_history) :context.getResources().getString(R.string.order_ready_to_claim));
             }


             // Image comes from getKarana(), with blank_banner shown until it loads.
             ImageLoaderUtils.loadImageWithPlaceholder(context, item.getKarana(),itemViewHolder.imageView,
                     R.drawable.blank_banner, false);
            // The action view is shown only when getBirthWeekday() equals "Y" in any case; any
            // other value hides it.
            itemViewHolder.actionText.setVisibility((item.getBirthWeekday().equalsIgnoreCase("Y"))? View.VISIBLE : View.GONE);
        } else if(viewHolder instanceof DetailViewHolder) {

                 // The detail layout has five row layouts and three footers. For each of the five
                 // known codes, exactly one row is made visible and the others are set to GONE.
                 AstroReport item = ((AstroReport) items.get(i));
                 DetailViewHolder detailViewHolder = (DetailViewHolder) viewHolder;
                 detailViewHolder.panchangamText.setText(item.getPanchangam());
                 detailViewHolder.moonSignText.setText(item.getMoonSign());
                 detailViewHolder.lagnaText.setText(item.getLagna());
                 detailViewHolder.nakshatraText.setText(item.getNakshatra());
                 detailViewHolder.dashaStartText.setText(item.getDashaStart());
                 ImageLoaderUtils.loadImageWithPlaceholder(context, item.getKarana(),detailViewHolder.imageView,
                         R.drawable.blank_banner, false);
                 detailViewHolder.rashiText.setVisibility(View.VISIBLE);

                 // Codes other than P, D, B, O and C match no branch, so row, footer and status
                 // views keep whatever a recycled holder last showed.
                 if( item.getAscendant().equalsIgnoreCase("P")) {
                     detailViewHolder.rowOne.setVisibility(View.GONE);
                     detailViewHolder.rowTwo.setVisibility(View.GONE);
                     detailViewHolder.rowThree.setVisibility(View.GONE);
                     detailViewHolder.rowFour.setVisibility(View.GONE);
                     // P uses rowFive and footerOne and puts getTithi() into tithiText. D, B, O
                     // and C put the same value into a different view each.
                     detailViewHolder.rowFive.setVisibility(View.VISIBLE);
                     detailViewHolder.luckyNumberLayout.setVisibility(View.GONE);

                     detailViewHolder.footerOne.setVisibility(View.VISIBLE);
                     detailViewHolder.rashiText.setText(item.getRashi());
                     detailViewHolder.tithiText.setText(item.getTithi());
                     detailViewHolder.footerTwo.setVisibility(View.GONE);
                     detailViewHolder.footerThree.setVisibility(View.GONE);
                     detailViewHolder.statusText.setText((item.getDashaEnd().equalsIgnoreCase("APH")) ? context.getResources().getString(R.string.order_history) :context.getResources().getString(R.string.order_ready_to_claim));

                 } else if ( item.getAscendant().equalsIgnoreCase("D")) {
                     detailViewHolder.rowOne.setVisibility(View.GONE);
                     detailViewHolder.rowTwo.setVisibility(View.GONE);
                     detailViewHolder.rowThree.setVisibility(View.GONE);
                     detailViewHolder.rowFour.setVisibility(View.VISIBLE);
                     detailViewHolder.rowFive.setVisibility(View.GONE);
                     detailViewHolder.luckyNumberLayout.setVisibility(View.GONE);
                     detailViewHolder.footerOne.setVisibility(View.VISIBLE);
                     detailViewHolder.rashiText.setText(item.getRashi());
                     // D writes getTithi() into actionTwoText, which the holder routes to
                     // onDetailClick.
                     detailViewHolder.actionTwoText.setText(item.getTithi());
                     detailViewHolder.footerTwo.setVisibility(View.GONE);
                     detailViewHolder.footerThree.setVisibility(View.GONE);
                     detailViewHolder.statusText.setText((item.getDashaEnd().equalsIgnoreCase("APH")) ? context.getResources().getString(R.string.order_history) :context.getResources().getString(R.string.order_ready_to_claim));

                 } else if ( item.getAscendant().equalsIgnoreCase("B")) {
                     detailViewHolder.rowOne.setVisibility(View.GONE);
                     detailViewHolder.rowTwo.setVisibility(View.GONE);
                     detailViewHolder.rowThree.setVisibility(View.VISIBLE);
                     detailViewHolder.rowFour.setVisibility(View.GONE);
                     detailViewHolder.rowFive.setVisibility(View.GONE);
                     // Only B shows the lucky number layout; every other branch hides it.
                     detailViewHolder.luckyNumberText.setText(item.getLuckyNumber());
                     detailViewHolder.luckyNumberLayout.setVisibility(View.VISIBLE);
                     detailViewHolder.footerOne.setVisibility(View.GONE);
                     detailViewHolder.footerTwo.setVisibility(View.VISIBLE);
                     detailViewHolder.footerThree.setVisibility(View.VISIBLE);
                     detailViewHolder.rashiText.setText(item.getRashi());
                     detailViewHolder.actionThreeText.setText(item.getTithi());
                     // Clickable only for "N", and teal only for "Y". For example, "Y" gives teal
                     // and not clickable, "N" gives grey and clickable, and any other value gives
                     // grey and not clickable.
                     detailViewHolder.actionThreeText.setClickable(item.getLuckyColor().equalsIgnoreCase("N"));
                     detailViewHolder.actionThreeText.setBackgroundColor(context.getResources().getColor(item.getLuckyColor().equalsIgnoreCase("Y") ? R.color.teal_500: R.color.grey_500));
                     // Prediction goes into horoscopeText and the horoscope summary into
                     // predictionText; the O branch fills them the same way.
                     detailViewHolder.horoscopeText.setText(item.getPrediction());
                     detailViewHolder.predictionText.setText(item.getHoroscopeSummary());
                     detailViewHolder.statusText.setText((item.getDashaEnd().equalsIgnoreCase("APH")) ? context.getResources().getString(R.string.order_history) :context.getResources().getString(R.string.order_ready_to_claim));

                     // The share view is shown only for archived ("APH") reports.
                     detailViewHolder.actionFourText.setVisibility((item.getDashaEnd().equalsIgnoreCase("APH"))? View.VISIBLE : View.GONE);
                 } else if ( item.getAscendant().equalsIgnoreCase("O")) {
                     detailViewHolder.rowOne.setVisibility(View.GONE);
                     detailViewHolder.rowTwo.setVisibility(View.VISIBLE);
                     detailViewHolder.rowThree.setVisibility(View.GONE);
                     detailViewHolder.rowFour.setVisibility(View.GONE);
                     detailViewHolder.rowFive.setVisibility(View.GONE);
                     detailViewHolder.luckyNumberLayout.setVisibility(View.GONE);
                     detailViewHolder.footerOne.setVisibility(View.GONE);
                     // Hidden only for "O". Every other status code shows it again.
                     detailViewHolder.rashiText.setVisibility(View.GONE);
                     detailViewHolder.footerTwo.setVisibility(View.VISIBLE);
                     detailViewHolder.footerThree.setVisibility(View.VISIBLE);
                     detailViewHolder.horoscopeText.setText(item.getPrediction());
                     detailViewHolder.predictionText.setText(item.getHoroscopeSummary());
                     detailViewHolder.actionSixText.setText(item.getTithi());
                     detailViewHolder.statusText.setText((item.getDashaEnd().equalsIgnoreCase("APH")) ? context.getResources().getString(R.string.order_history) :context.getResources().getString(R.string.order_ready_to_claim));

                     // Same "APH" rule as the share view in branch B, applied to actionFiveText.
                     detailViewHolder.actionFiveText.setVisibility((item.getDashaEnd().equalsIgnoreCase("APH"))? View.VISIBLE : View.GONE);
                 } else if ( item.getAscendant().equalsIgnoreCase("C")) {
                     detailViewHolder.rowOne.setVisibility(View.VISIBLE);
                     detailViewHolder.rowTwo.setVisibility(View.GONE);
                     detailViewHolder.rowThree.setVisibility(View.GONE);
                     detailViewHolder.rowFour.setVisibility(View.GONE);
                     detailViewHolder.rowFive.setVisibility(View.GONE);
                     detailViewHolder.luckyNumberLayout.setVisibility(View.GONE);
                     detailViewHolder.footerOne.setVisibility(View.VISIBLE);
                     detailViewHolder.rashiText.setVisibility(View.VISIBLE);
                     detailViewHolder.rashiText.setText(item.getRashi());
                     detailViewHolder.footerTwo.setVisibility(View.GONE);
                     detailViewHolder.footerThree.setVisibility(View.GONE);
                     detailViewHolder.tithiAltText.setText(item.getTithi());
                     // Like code C in the default layout, non-"APH" reports show order_completed
                     // here instead of order_ready_to_claim.
                     detailViewHolder.statusText.setText((item.getDashaEnd().equalsIgnoreCase("APH")) ? context.getResources().getString(R.string.order_history) :context.getResources().getString(R.string.order_completed));

                 }




            } else if(viewHolder instanceof ProgressViewHolder)  {

         }



    }

    @NonNull
    @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Maps each view type code to its layout and holder; the code comes from
            // getItemViewType for the same position.
            if(i == VIEW_TYPE_DEFAULT) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.order_list_item_pending,
                        viewGroup, false);
                return new ItemViewHolder(itemView);
            } else if(i == VIEW_TYPE_PP) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.order_list_item_premium,
                        viewGroup, false);
                return new DetailViewHolder(itemView);
            } else if(i == VIEW_TYPE_PROGRESS) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.progress_bar_item,
                        viewGroup, false);
                return new ProgressViewHolder(itemView);
            }else return null;

        }

    /**
     * Holds the spinner row; onBindViewHolder sets nothing on it, so what it shows comes from
     * progress_bar_item alone.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_bar_item);
        }
    }

    /**
     * Called by the owner once a requested page has been added to the list, so that the next
     * scroll near the end can request another page.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * May be called after construction, because the scroll listener reads this field on every
     * event.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holder for the default layout. Several fields are bound to ids with other names
     * (moonSignText to amount, tithiText to date), so check the id when changing the layout.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView statusText;
        private final TextView moonSignText;
        private final TextView nakshatraText;
        private final TextView dashaStartText;
        private final TextView panchangamText;
        private final TextView rashiText;
        private final TextView tithiText;
        private final  ImageView imageView;
        private final TextView lagnaText;
        private final TextView infoText;
        private final TextView actionText;

        ItemViewHolder(View view) {
            super(view);
            statusText = view.findViewById(R.id.status);
            moonSignText = view.findViewById(R.id.amount);
            nakshatraText = view.findViewById(R.id.banner1);
            dashaStartText = view.findViewById(R.id.content_status);
            panchangamText = view.findViewById(R.id.banner2);
            rashiText = view.findViewById(R.id.banner3);
            tithiText = view.findViewById(R.id.date);
            imageView = view.findViewById(R.id.image);
            lagnaText = view.findViewById(R.id.content_five);
            infoText = view.findViewById(R.id.premium);
            actionText = view.findViewById(R.id.action_three);
            // Only date, premium and action_three are clickable; the other views are for display
            // only.
            tithiText.setOnClickListener(this);
            infoText.setOnClickListener(this);
            actionText.setOnClickListener(this);

        }


        /**
         * Each id goes to one callback: premium to onRemindClick, action_three to onActionClick
         * and date to onDetailClick. Exceptions thrown by the listener are caught and printed so
         * they do not end the click. getAbsoluteAdapterPosition() can be RecyclerView.NO_POSITION
         * (-1) while the holder is being removed, so the listener should allow for that.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.premium) {
                if (listener != null) {
                    try {
                        listener.onRemindClick(view, getAbsoluteAdapterPosition());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (view.getId() == R.id.action_three) {
                if (listener != null) {
                    try {
                        listener.onActionClick(view, getAbsoluteAdapterPosition());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (view.getId() == R.id.date) {
                if (listener != null) {
                    try {
                        listener.onDetailClick(view, getAbsoluteAdapterPosition());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Holder for the detail layout; onBindViewHolder writes to its fields directly and decides
     * which rows and footers are visible for each status code.
     */
    private class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView luckyNumberText;
        LinearLayout luckyNumberLayout;
        TextView statusText;
        ImageView imageView;
        RelativeLayout rowOne;
        RelativeLayout rowTwo;
        RelativeLayout rowThree;
        RelativeLayout rowFour;
        RelativeLayout rowFive;
        LinearLayout footerOne;
        LinearLayout footerTwo;
        LinearLayout footerThree;
        TextView predictionText;
        TextView horoscopeText;
        TextView rashiText;
        TextView nakshatraText;
        TextView dashaStartText;
        TextView tithiText;
        TextView actionOneText;
        TextView actionTwoText;
        TextView actionThreeText;
        TextView actionFourText;
        TextView actionFiveText;
        TextView actionSixText;
        TextView actionSevenText;
        TextView tithiAltText;
        TextView lagnaText;
        TextView moonSignText;
        TextView panchangamText;


          /**
           * Several fields share ids with ItemViewHolder (status, image, banner1 to banner3,
           * amount, content_five), so both layouts must define those ids. Seven text views get
           * this holder as their click listener.
           */
          DetailViewHolder(View view) {
            super(view);
              luckyNumberText = view.findViewById(R.id.lucky_number);
              luckyNumberLayout = view.findViewById(R.id.lucky_log);
              statusText = view.findViewById(R.id.status);
              imageView = view.findViewById(R.id.image);
              rowOne = view.findViewById(R.id.order_list_row_one_layout);
              rowTwo = view.findViewById(R.id.order_list_row_two_layout);
              rowThree = view.findViewById(R.id.order_list_row_three_layout);
              rowFour = view.findViewById(R.id.order_list_row_four_layout);
              rowFive = view.findViewById(R.id.order_list_row_five_layout);
              footerOne = view.findViewById(R.id.order_list_footer_one_layout);
              footerTwo = view.findViewById(R.id.order_list_footer_two_layout);
              footerThree = view.findViewById(R.id.order_list_footer_three_layout);
              predictionText = view.findViewById(R.id.prediction_text);
              horoscopeText = view.findViewById(R.id.horoscope_text);
              rashiText = view.findViewById(R.id.banner3);
              nakshatraText = view.findViewById(R.id.banner1);
              dashaStartText = view.findViewById(R.id.content_status);
              tithiText = view.findViewById(R.id.content_six);
              actionOneText = view.findViewById(R.id.left_text);
              actionTwoText = view.findViewById(R.id.right_text);
              actionThreeText = view.findViewById(R.id.lucky_color);
              actionFourText = view.findViewById(R.id.lucky_color_share);
              actionFiveText = view.findViewById(R.id.content_seven_four);
              actionSixText = view.findViewById(R.id.content_seven_five);
              actionSevenText = view.findViewById(R.id.content_seven);
              tithiAltText = view.findViewById(R.id.content_seven_six);
              lagnaText = view.findViewById(R.id.content_five);
              moonSignText = view.findViewById(R.id.amount);
              panchangamText = view.findViewById(R.id.banner2);

              actionSixText.setOnClickListener(this);
              actionThreeText.setOnClickListener(this);
              actionOneText.setOnClickListener(this);
              actionSevenText.setOnClickListener(this);
              actionTwoText.setOnClickListener(this);
              actionFourText.setOnClickListener(this);
              actionFiveText.setOnClickListener(this);




        }

        /**
         * lucky_color goes to onShareClick; left_text and content_seven go to onRemindClick;
         * right_text, lucky_color_share, content_seven_four and content_seven_five go to
         * onDetailClick.
         */
        @Override
        public void onClick(View view) {

              if(view.getId() == R.id.lucky_color) {
                      listener.onShareClick(view, getAbsoluteAdapterPosition());
                  }

              else if (view.getId() == R.id.left_text || view.getId() == R.id.content_seven) {
                  // Exceptions from the listener are caught and printed, as in the default holder,
                  // so one failing callback does not end the click.
                  if (listener != null) {
                      try {
                          listener.onRemindClick(view, getAbsoluteAdapterPosition());
                      } catch (Exception ex) {
                          ex.printStackTrace();
                      }
                  }

              } else if (view.getId() == R.id.right_text ||
                        view.getId() == R.id.lucky_color_share ||
                      view.getId() == R.id.content_seven_four ||
                        view.getId() == R.id.content_seven_five) {
                  if (listener != null) {
                      try {
                          listener.onDetailClick(view, getAbsoluteAdapterPosition());
                      } catch (Exception ex) {
                          ex.printStackTrace();
                      }
                  }
              }


          }
      }

}
