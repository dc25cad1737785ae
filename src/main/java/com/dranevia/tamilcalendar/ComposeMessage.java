/*
 * Activity listing the messages of one category in one language from the local AppDataStore,
 * fifteen rows per page, with a banner ad unless the user is premium. InitialLoadTask fills the
 * list at start, and LoadMoreTask appends a page each time the endless list asks for more. Both
 * call loadMessages on a background thread; it reads pageOffset and sets moreState to N once a
 * page comes back empty. Tapping a row copies its text to the clipboard and opens a share chooser.
 */
package com.dranevia.tamilcalendar;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ComposeMessage extends BaseActivity implements MessageEndlessListView.OnLoadMoreListener {
    View adContainer;
    AdsDisplay adsDisplay;
    /**
     * Null until onCreate splits the MSG page entry; it is only set and used when the user is not
     * premium.
     */
    String[] adPages = null;
    String categoryId;
    String categoryName;
    AppDataStore messageDb;
    MessageEndlessListView messageList;
    MessageTextAdapter messageAdapter;
    /**
     * Rows are HashMaps read by key. The same list object is handed to the adapter, so it is
     * changed in place and each change is followed by notifyDataSetChanged.
     */
    ArrayList messages = new ArrayList();
    ArrayList pendingMessages = new ArrayList();
    String language;
    /**
     * Starts empty. Only loadMessages changes it, and only to N; onLoadMore treats empty or Y as
     * more rows to fetch.
     */
    String moreState;
    /**
     * Row offset for the next query: zero for the first page, then set to messages.size() by
     * LoadMoreTask.
     */
    int pageOffset;
    int pageSize;
    ProgressBar progressBar;
    boolean isPremium;

    public ComposeMessage() {
        this.moreState = "";
        this.pageSize = 15;
        this.pageOffset = 0;
    }

    /**
     * Shows the progress bar, loads the first page off the main thread and replaces messages with
     * it. On an exception the result is dropped: the bar is hidden and the list is left empty with
     * no adapter.
     */
    private class InitialLoadTask extends AsyncTask<Void, Void, ArrayList> {
        private Exception error = null;

        private InitialLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ComposeMessage.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList doInBackground(Void... voidArr) {
            try {
                return ComposeMessage.this.loadMessages();
            } catch (Exception e) {
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ArrayList arrayList) {
            ComposeMessage.this.progressBar.setVisibility(View.GONE);
            if (this.error != null) {
                return;
            }
            try {
                ComposeMessage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ComposeMessage.this.messages.clear();
                        ComposeMessage.this.messages.addAll(arrayList);
                        // The first load creates the adapter over messages and attaches it; a
                        // later run of this task only refreshes it.
                        if (ComposeMessage.this.messageAdapter == null) {
                            ComposeMessage.this.messageAdapter = new MessageTextAdapter(ComposeMessage.this, ComposeMessage.this.messages, ComposeMessage.this.language);
                            ComposeMessage.this.messageList.setAdapter(ComposeMessage.this.messageAdapter);
                        } else {
                            ComposeMessage.this.messageAdapter.notifyDataSetChanged();
                        }
                        ComposeMessage.this.messageList.setLoadingView(R.layout.message_loading_view);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class LoadMoreTask extends AsyncTask<String, Void, ArrayList> {
        private Exception error = null;

        private LoadMoreTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the query, so the page starts after the last shown
            // row. For example, with 30 rows loaded the offset is 30 and the next page covers rows
            // 30 to 44.
            ComposeMessage.this.pageOffset = ComposeMessage.this.messages.size();
        }

        @Override
        protected ArrayList doInBackground(String... strArr) {
            try {
                return ComposeMessage.this.loadMessages();
            } catch (Exception e) {
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ArrayList arrayList) {
            super.onPostExecute(arrayList);
            if (this.error != null) {
                return;
            }
            try {
                ComposeMessage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page is still appended and reported. By then loadMessages has
                        // set moreState to N, so the next onLoadMore removes the footer instead of
                        // querying.
                        if (arrayList != null) {
                            ComposeMessage.this.messages.addAll(arrayList);
                            ComposeMessage.this.messageAdapter.notifyDataSetChanged();
                            ComposeMessage.this.messageList.onLoadFinished(arrayList);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void copyMessage(AdapterView<?> adapterView, View view, int position, long id) {
        Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
        // For Tamil ("tm") the shareText field is copied and shared; for other languages msgText
        // is used. position is the tapped row in messages.
        String messageText = this.language.equalsIgnoreCase("tm") ? (String) ((HashMap) this.messages.get(position)).get("shareText") : (String) ((HashMap) this.messages.get(position)).get("msgText");
        android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", messageText));
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", messageText);
        startActivity(Intent.createChooser(intent, getString(R.string.compose_share_msg)));
    }

    /**
     * Opens a fresh store on each call, queries one page of pageSize rows from pageOffset, and
     * closes the store. categoryId must parse as an integer; a NumberFormatException propagates,
     * and both tasks catch it and drop the result.
     */
    public ArrayList loadMessages() {
        this.messageDb = new AppDataStore(this, this);
        this.messageDb.openDatabase();
        ArrayList messages = this.messageDb.getMessages(Integer.parseInt(this.categoryId), this.language, this.pageSize, this.pageOffset);
        if (messages.size() == 0) {
            this.moreState = "N";
        }
        this.messageDb.closeDatabase();
        return messages;
    }

    /**
     * Same exit path as onBackPressed: for non-premium users the flagged banner is hidden before
     * the activity finishes.
     */
    public void finishMessage(View view) {
        if (!this.isPremium) {
            this.adsDisplay.hideBannerIfFlagged(this.adPages);
        }
        finish();
    }

    @Override
    public void onLoadMore() {
        // Fetches another page while moreState is empty or Y; after an empty page it removes the
        // list's loading footer instead.
        if (this.moreState.equals("Y") || this.moreState.equals("")) {
            new LoadMoreTask().execute(new String[0]);
        } else {
            this.messageList.removeLoadingFooter();
        }
    }

    @Override
    public void onBackPressed() {
        if (!this.isPremium) {
            this.adsDisplay.hideBannerIfFlagged(this.adPages);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_compose_message);
        this.progressBar = findViewById(R.id.messagesloading);
        // A restored instance takes its values from the saved bundle. A fresh start reads the
        // intent, which must carry lang because it is trimmed without a null check.
        if (bundle != null) {
            this.categoryId = bundle.getString("catid");
            this.categoryName = bundle.getString("catname");
            this.language = bundle.getString("lang");
        } else {
            this.categoryId = getIntent().getStringExtra("catid");
            this.categoryName = getIntent().getStringExtra("catname");
            this.language = getIntent().getStringExtra("lang").trim();
        }
        TextView titleView = findViewById(R.id.composeCatTitle);
        SharedPreferences sharedPreferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
        // Premium means a yearly subscription or, failing that, the donation flag; either one
        // hides ads.
        boolean subscribed = sharedPreferences.getBoolean("YEARLY_SUBSCRIPTION", false);
        this.isPremium = subscribed;
        if (!subscribed) {
            this.isPremium = sharedPreferences.getBoolean("IS_DONATED", false);
        }
        ArrayList<HashMap<String, String>> explicitFSAdsPages = CalendarApp.getExplicitFSAdsPages();
        this.adContainer = findViewById(R.id.ads_container);
        this.adsDisplay = new AdsDisplay(this);
        if (this.isPremium || explicitFSAdsPages == null) {
            this.adContainer.setVisibility(View.GONE);
        } else {
            // Takes the MSG value from the first page entry and splits it on hyphens, so "a-b"
            // gives two entries. A missing MSG throws from requireNonNull.
            this.adPages = Objects.requireNonNull(explicitFSAdsPages.get(0).get("MSG")).split("-");
            this.adsDisplay.showBannerIfEnabled(this.adContainer, this.adPages);
        }
        titleView.setText(this.categoryName);
        this.messageList = findViewById(R.id.chatMessages);
        this.messageList.setListener(this);
        new InitialLoadTask().execute(new Void[0]);
        this.messageList.setOnItemClickListener((adapterView, view, position, id) -> copyMessage(adapterView, view, position, id));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("catid", this.categoryId);
        bundle.putString("catname", this.categoryName);
        bundle.putString("lang", this.language);
    }
}
