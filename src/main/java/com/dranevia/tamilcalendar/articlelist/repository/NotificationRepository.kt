/*
 * Fetches article and category lists from a remote endpoint through the shared Volley queue, turns
 * the JSON replies into model objects and passes them to listener callbacks. A successful category
 * fetch also stores a token in the default shared preferences, and NotificationListRequest reads
 * that token for its Authorization header, so getCategoryList comes first. While an article page
 * is parsed, each item with a version code refreshes its stored copy in the notificationarchive
 * SQLite table. getNotificationArchiveData reads that table back ten rows at a time and rebuilds
 * the same article model, with the ENGLISH_VIEW preference choosing the language block in both
 * paths.
 */
package com.dranevia.tamilcalendar.articlelist.repository

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase

import androidx.preference.PreferenceManager

import com.android.volley.toolbox.StringRequest
import com.dranevia.utils.CalendarDatabaseHelper
import com.dranevia.utils.UrlProvider
import com.dranevia.utils.VolleyManager

import org.json.JSONObject

import listener.ArchiveListener
import listener.CategoryListListener
import listener.NotificationListListener

import app.model.Article as ArticleModel
import app.model.CvListData
import app.model.NotificationBean
import app.model.NotificationListModel
import app.model.NotifyCategoryModel
import app.model.TagsList

/**
 * Each instance owns its own database helper, URL provider and preference store. The two request
 * classes read context and preference back through the reference they are given.
 */
class NotificationRepository(var context: Context) {

    /**
     * database is set only by openSqliteDB and is closed again by closeSqliteDB. Both
     * isNotificationArchivedNew and getNotificationArchiveData use it through !!, so it must be
     * opened before either runs.
     */
    var dbHelper: CalendarDatabaseHelper? = null
    var database: SQLiteDatabase? = null
    private var appUrlConfig: UrlProvider? = null
    /**
     * Shared with NotificationListRequest, which reads the stored token from it when building
     * headers.
     */
    var preference:SharedPreferences?=null

    init {
        dbHelper = CalendarDatabaseHelper(context)
        appUrlConfig= UrlProvider(context)
        preference=PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Reread from ENGLISH_VIEW for every parsed item, so a setting change made during a parse
     * applies from the next item on.
     */
    private var appView: Boolean = false


    /*Notification List */
    fun getNotificationList(
        catId: Int,
        startIndex : Int,
        notificationListListener: NotificationListListener
    ) {
        // Filled only inside the success callback, and a fresh list is made for each call.
        val notificationModel: ArrayList<ArticleModel> = ArrayList()
        // Both endpoints share the base resolved for the key "NOTIFICATION_LIST" and differ only
        // in the script path appended to it.
        val url =
            appUrlConfig?.resolveUrl("NOTIFICATION_LIST") + "/apps/api_v1/get_notification_list.php"
        // Every call shares one application-wide request queue.
        val requestQueue = VolleyManager.getInstance(context).requestQueue

        // The request object builds its own params and headers from this repository; the two
        // lambdas below are its success and error listeners.
        val stringRequest: StringRequest =
            NotificationListRequest(
                url,
                this,
                catId,
                startIndex,
                { response ->
                    if (response.isNotEmpty()) {
                        // An empty body calls neither listener. Any missing required key
                        // (articleList, loadMore, itemType, or a language block inside
                        // itemDetails) throws, so the page is reported once through onError and no
                        // partial list is delivered. Archive updates for items parsed before the
                        // throw have already run.
                        try {
                            val responseObj = JSONObject(response)
                            val articleListObj = responseObj.getJSONArray("articleList")
                            // Passed through unchanged in the model so the caller can decide
                            // whether to ask for another page.
                            val loadMore = responseObj.getString("loadMore")

                            var category: ArticleModel

                            // Each item gets its own cvList and tagList below, so items never
                            // share these lists.
                            for (i in 0 until articleListObj.length()) {
                                val cvList: ArrayList<CvListData> = ArrayList()
                                val tagList: ArrayList<TagsList> = ArrayList()
                                val objData = articleListObj.getJSONObject(i)
                                var promoAction = ""

                                // Kept as raw JSON text rather than parsed; the model receives an
                                // empty string when the key is absent.
                                if (objData.has("promoAction")) {
                                    val promoActionJsonObj = objData.getJSONObject("promoAction")
                                    promoAction = promoActionJsonObj.toString()
                                }

                                // CV entries are read only when itemType is CV. An empty cvList
                                // object is skipped, but a nonempty one must hold a "list" array,
                                // or the page fails.
                                if (objData.has("cvList")) {
                                    if (objData.getString("itemType")
                                            .equals("CV", ignoreCase = true)
                                    ) {
                                        if (objData.getJSONObject("cvList").length() != 0) {
                                            val artcvList =
                                                objData.getJSONObject("cvList").getJSONArray("list")
                                            cvList.clear()
                                            for (j in 0 until artcvList.length()) {
                                                val id = artcvList.getJSONObject(j).getInt("id")
                                                val img = artcvList.getJSONObject(j).getString("img")
                                                val cvDesc =
                                                    artcvList.getJSONObject(j).getString("cvDesc")
                                                // Optional CV fields fall back to defaults:
                                                // canShowBtn and isAnimate to "N", btnText and
                                                // promoAction to an empty string. id, img and cvDesc
                                                // are required.
                                                val canShowBtn =
                                                    if (artcvList.getJSONObject(j)
                                                            .has("canShowBtn")
                                                    ) artcvList.getJSONObject(j)
                                                        .getString("canShowBtn") else "N"
                                                val btnText =
                                                    if (artcvList.getJSONObject(j)
                                                            .has("btnText")
                                                    ) artcvList.getJSONObject(j)
                                                        .getString("btnText") else ""

                                                var promoActioncv = ""
                                                if (artcvList.getJSONObject(j)
                                                        .has("promoAction")
                                                ) promoActioncv =
                                                    artcvList.getJSONObject(j)
                                                        .getJSONObject("promoAction").toString()

                                                val isAnimate =
                                                    if (artcvList.getJSONObject(j)
                                                            .has("isAnimate")
                                                    ) artcvList.getJSONObject(j)
                                                        .getString("isAnimate") else "N"
                                                cvList.add(
                                                    CvListData(
                                                        id,
                                                        img,
                                                        isAnimate,
                                                        cvDesc,
                                                        canShowBtn,
                                                        btnText,
                                                        promoActioncv
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }

                                if (objData.has("tags")) {
                                    // Tags are parsed only for LA items. A nonempty tags object
                                    // of such an item must contain a "list" array.
                                    if (objData.getString("itemType")
                                            .equals("LA", ignoreCase = true)
                                    ) {
                                        tagList.clear()
                                        val tagJsonObj = objData.getJSONObject("tags")
                                        if (tagJsonObj.length() != 0) {
                                        val tagListObjArray = tagJsonObj.getJSONArray("list")

                                        if (tagListObjArray.length() != 0)
                                            for (t in 0 until tagListObjArray.length()) {
                                                val catId =
                                                    tagListObjArray.getJSONObject(t).getInt("catId")
                                                val name =
                                                    tagListObjArray.getJSONObject(t).getString("name")
                                                tagList.add(
                                                    TagsList(
                                                        catId, name
                                                    )
                                                )
                                            }
                                        }
                                    }

                                }

                                // With the default false, the Tamil block "tm" is read; only a
                                // stored true switches to "en".
                                appView =
                                    preference!!.getBoolean("ENGLISH_VIEW", false)
                                var appLang = "tm"
                                if (appView) {
                                    appLang = "en"
                                } else {
                                    appLang = "tm"
                                }
                                // Missing optional keys become 0 or an empty string, and isAnimate
                                // defaults to "N". itemType is always required. When itemDetails
                                // exists, both the chosen language block and its title and desc
                                // keys must be present.
                                category = ArticleModel(
                                    if (objData.has("id")) objData.getInt(
                                        "id"
                                    ) else 0,
                                    objData.getString("itemType"),
                                    if (objData.has("img")) objData.getString("img")
                                        .ifEmpty { "" } else "",
                                    if (objData.has("isAnimate")) objData.getString("isAnimate")
                                        .ifEmpty { "N" } else "N",
                                    if (objData.has("vCode")) objData.getInt("vCode") else 0,
                                    if (objData.has("itemDetails")) objData.getJSONObject(
                                        "itemDetails"
                                    ).getJSONObject(appLang).getString("title").ifEmpty { "" }
                                    else "",
                                    if (objData.has("itemDetails")) objData.getJSONObject(
                                        "itemDetails"
                                    ).getJSONObject(appLang).getString("desc").ifEmpty { "" }
                                    else "",
                                    if (objData.has("pDate")) objData.getString("pDate")
                                        .ifEmpty { "" } else "",
                                    if (objData.has("canShowShare")) objData.getString("canShowShare")
                                        .ifEmpty { "" } else "",

                                    if (objData.has("shareText")) objData.getString("shareText").ifEmpty { "" }
                                    else "",
                                    if (objData.has("isAd")) objData.getString("isAd").ifEmpty { "" } else "",
                                    if (objData.has("canShowBtn")) objData.getString("canShowBtn")
                                        .ifEmpty { "" } else "",
                                    if (objData.has("btnText")) objData.getString("btnText").ifEmpty { "" }
                                    else "",
                                    cvList,
                                    promoAction,
                                    tagList,
                                    if(objData.has("cNavType")) objData.getString("cNavType") else "",
                                    if(objData.has("isPremiumCon")) objData.getString("isPremiumCon") else ""
                                )
                                notificationModel.add(category)
                                // optInt gives 0 for a missing key, so the archive key falls back
                                // to id. Example: refId 12 gives 12; no refId with id 57 gives 57.
                                val refId = objData.optInt("refId")
                                val archiveId: Int =
                                    if (refId != 0) {
                                        refId
                                    } else {
                                        objData.optInt("id")
                                    }

                                // Only versioned items touch the archive. Each such item opens and
                                // closes the database on its own.
                                if (objData.has("vCode")) {
                                    insertFavData(archiveId, objData.toString())
                                }
                            }

                            // Called even when articleList is empty, with an empty list and the
                            // server's loadMore value.
                            notificationListListener.onSuccess(
                                NotificationListModel(
                                    notificationModel,
                                    loadMore
                                )
                            )
                        } catch (ex: Exception) {
                            notificationListListener.onError(ex.message.toString())
                            ex.printStackTrace()
                        }
                    }
                },
                {
                    // Volley failures such as timeouts or HTTP errors arrive here and are passed
                    // on as the exception's message text.
                    it.printStackTrace()
                    notificationListListener.onError(it.message.toString())

                }

            )
        // The tag lets queued requests of this kind be cancelled together through the queue's
        // cancelAll.
        requestQueue.add(stringRequest)
        stringRequest.tag = "NOTIFICATION_LIST"
    }

    /**
     * Fetches the category list, and on success stores the token that later article requests send.
     */
    fun getCategoryList(remoteCallback: CategoryListListener) {

        val notifyCategoryModel: ArrayList<NotifyCategoryModel> = ArrayList()
        val url =
            appUrlConfig?.resolveUrl("NOTIFICATION_LIST") + "/apps/api_v1/get_categories_list.php"
        val requestQueue = VolleyManager.getInstance(context).requestQueue

        val stringRequest: StringRequest =
            CategoryListRequest(
                url,
                this,
                { response ->
                    if (response.isNotEmpty()) {
                        try {
                        val responseObj = JSONObject(response)
                        // Only status "S", in any case, counts as success; any other value reports
                        // "Network error" through onError.
                        val status = responseObj.getString("status")
                        if (status.equals("S", ignoreCase = true)) {
                            // Stored before the categories are parsed, so the new token stays in
                            // place even if parsing below then fails.
                            preference!!.edit().putString(
                                "articleSecret",
                                responseObj.optString("token")
                            ).apply()
                            val categoriesObj = responseObj.getJSONArray("categories")
                            var category: NotifyCategoryModel
                            for (i in 0 until categoriesObj.length()) {
                                val objData = categoriesObj.getJSONObject(i)
                                // Each category needs catId, name and isSelected, and one missing
                                // key fails the whole list through the catch.
                                category = NotifyCategoryModel(
                                    objData.getInt("catId"),
                                    objData.getString("name"),
                                    objData.getString("isSelected")
                                )
                                notifyCategoryModel.add(category);
                            }
                            // The list keeps server order.
                            remoteCallback.onSuccess(notifyCategoryModel)
                        } else {
                            remoteCallback.onError("Network error")
                        }
                        } catch (ex: Exception) {
                            remoteCallback.onError(ex.message.toString())
                            ex.printStackTrace()
                        }
                    }
                },
                {
                    it.printStackTrace()
                    remoteCallback.onError(it.message.toString())
                }

            )

        requestQueue.add(stringRequest)
        // Tagged separately from article requests so each kind can be cancelled on its own.
        stringRequest.tag = "NOTIFICATION_CATEGORY"
    }

    /**
     * Wraps one item's raw JSON in a bean keyed by refId, then opens the database, compares the
     * stored copy and closes it again. After this call, database refers to a closed handle, so
     * later readers must call openSqliteDB again. Errors are only printed.
     */
    fun insertFavData(refId: Int, favdata: String) {
        try {
            val articleBean = NotificationBean()
            val jArrayRes = JSONObject(favdata)
            articleBean.itemDetails = jArrayRes.toString()
            articleBean.refId = (refId)
            // The item's version comes from the JSON itself; if the key is missing, this throws
            // and nothing is written.
            articleBean.vCode = jArrayRes.getInt("vCode")

            this.openSqliteDB()
            this.isNotificationArchivedNew(articleBean)
            this.closeSqliteDB()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns true only when exactly one row has the given refid. If that row's stored vcode
     * differs from the bean's, the row's itemdetails and vcode are overwritten; because there is
     * only one row, moveToNext fails and the loop runs at most once. Example: stored vcode 3 and
     * new vCode 4 updates the row, while stored 4 writes nothing. With zero or several matching
     * rows, nothing is written and the result is false.
     */
    private fun isNotificationArchivedNew(bean: NotificationBean): Boolean {

        val query = "SELECT * FROM notificationarchive WHERE refid = " + bean.refId
        val dbCount = this.database!!.rawQuery(query, null)

        if (dbCount.count == 1) {
            if (dbCount.moveToFirst()) {
                while (bean.vCode != dbCount.getInt(dbCount.getColumnIndexOrThrow("vcode"))) {
                    val values = ContentValues()
                    values.put("refid", bean.refId)
                    values.put("itemdetails", bean.itemDetails)
                    values.put("vcode", bean.vCode)

                    this.database!!.update(
                        "notificationarchive",
                        values,
                        "refid = " + bean.refId,
                        null
                    )
                    if (!dbCount.moveToNext()) {
                        break
                    }
                }
            }
            // The cursor is closed on both branches before returning.
            dbCount.close()
            return true
        } else {
            dbCount.close()
            return false
        }
    }

    /**
     * Reads one page of archived articles synchronously on the caller's thread, newest id first,
     * and requires openSqliteDB to have been called. Example: offSet 20 returns rows 21 to 30 of
     * that order. Fewer than ten rows, or none, still reach onLoaded. A missing itemDetails or
     * language block throws out of the method, and onLoaded is not called.
     */
    fun getNotificationArchiveData(
        offSet: Int,
        archiveListener: ArchiveListener
    ) {

        val notificationModel: ArrayList<ArticleModel> = ArrayList()
        // Nothing is ever added here, so every archived item gets this same empty list.
        val cvList: ArrayList<CvListData> = ArrayList()
        val archiveQuery = "SELECT * FROM notificationarchive ORDER BY id DESC LIMIT $offSet , 10"
        val cursorArchive = this.database!!.rawQuery(archiveQuery, null)

        if (cursorArchive.moveToFirst()) {

            do {
                var category: ArticleModel
                val tagList: ArrayList<TagsList> = ArrayList()

                val articleData =
                    cursorArchive.getString(cursorArchive.getColumnIndexOrThrow("itemdetails"))
                val articleDataObj = JSONObject(articleData)


                // Tags are stored as nested JSON. getString yields its text, which is parsed back
                // into an object, and an empty string or a missing key gives an empty object.
                val otherTagObj = if( articleDataObj.has("tags") ) {

                    if (articleDataObj.getString("tags").isEmpty()) {
                        JSONObject()
                    } else {
                        JSONObject(articleDataObj.getString("tags"))
                    }
                }else JSONObject()

                // Unlike the live parse, tags are read for any itemType here, but only when a
                // "list" key exists.
                if(otherTagObj.length()!=0 && otherTagObj.has("list")){
                    val tagListObjArray = otherTagObj.getJSONArray("list")
                    if (tagListObjArray.length() != 0)
                        for (t in 0 until tagListObjArray.length()) {
                            val catId =
                                tagListObjArray.getJSONObject(t).getInt("catId")
                            val name =
                                tagListObjArray.getJSONObject(t).getString("name")
                            tagList.add(
                                TagsList(
                                    catId, name
                                )
                            )
                        }
                }

                val articleDetailsObj = articleDataObj.getJSONObject("itemDetails")
                val appView: Boolean =
                    preference!!.getBoolean("ENGLISH_VIEW", false)

                // optString gives an empty string for a missing key, and that empty value triggers
                // the fallbacks below.
                val title = articleDetailsObj.getJSONObject(if(appView) "en" else "tm").optString("title")
                var desc = articleDetailsObj.getJSONObject(if(appView) "en" else "tm").optString("desc")
                /**
                 * Fall back to nTitle / nDesc when title or desc is empty
                 * */

                val newTitle : String = if(title.isEmpty()){
                    articleDetailsObj.getJSONObject(if(appView) "en" else "tm").optString("nTitle")

                }else{
                    title
                }

                // Example: desc "" and nDesc "Festival" gives "Festival"; if both are empty, the
                // description stays empty.
                val newDesc = if(desc.isEmpty()){
                    desc =  articleDetailsObj.getJSONObject(if(appView) "en" else "tm").optString("nDesc")
                    desc
                }else{
                    desc
                }

                // The same refId-then-id rule used for the archive key when the item was parsed
                // online.
                var refId = articleDataObj.optInt("refId")

                // vCode comes from the table column, which isNotificationArchivedNew keeps in step
                // with the stored JSON. promoAction comes back as JSON text through optString,
                // just as the live parse stores it.
                category = ArticleModel(
                    if(refId != 0) refId else articleDataObj.optInt("id"),
                    articleDataObj.getString("itemType"),
                    articleDataObj.optString("img"),
                    articleDataObj.optString("isAnimate", "N"),
                    cursorArchive.getInt(cursorArchive.getColumnIndexOrThrow("vcode")),
                    newTitle,
                    newDesc,
                    articleDataObj.optString("pDate"),
                    articleDataObj.optString("canShowShare"),
                    articleDataObj.optString("shareText"),
                    articleDataObj.optString("isAd"),
                    articleDataObj.optString("canShowBtn"),
                    articleDataObj.optString("btnText"),
                    cvList,
                    articleDataObj.optString("promoAction"),
                    tagList,
                    articleDataObj.optString("cNavType"),
                    articleDataObj.optString("isPremiumCon"),
                )

                notificationModel.add(category)

            }while (cursorArchive.moveToNext())
        }
        cursorArchive.close()
        // loadMore is always "Y" here, whatever the number of rows read.
        val notationList = NotificationListModel(
            notificationModel,"Y"
        )
        archiveListener.onLoaded(notationList)
    }

    /**
     * Replaces any earlier handle. Each insertFavData call runs this together with closeSqliteDB.
     */
    fun openSqliteDB() {
        this.database = this.dbHelper!!.readableDatabase
    }

    fun closeSqliteDB() {
        // Throws if openSqliteDB has never run.
        this.database!!.close()
    }
}
