/*
 * Background WorkManager job that applies a JSON update payload, passed in its input data under
 * "calendarData", to the local AppDataStore database. doWork hands the string to
 * doDatabaseOperation, which walks four optional sections in fixed order: festival, notification,
 * fasting, then calendar. Festival and notification entries pair a delete condition with a record
 * and go through doDeleteOperation and then doUpdateOrInsertOperation; fasting and calendar
 * entries only go to doUpdateOrInsertOperation. Each helper builds its own AppDataStore and opens
 * and closes the database per entry, and catches its own exceptions, so one bad entry does not
 * stop the rest.
 */
package com.dranevia.tamilcalendar.fcm

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dranevia.utils.AppDataStore
import org.json.JSONObject

class CalendarDataUpdate(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Malformed JSON, or a present section of the wrong type (for example "festival" not being an
     * array), throws out of here to doWork, which reports failure; absent sections are skipped.
     */
    private fun doDatabaseOperation(calendarData: String) {
        val root = JSONObject(calendarData)

        if (root.has("festival")) {
            val festivalArr = root.getJSONArray("festival")
            if (festivalArr.length() != 0) {
                // The delete call comes before the insert for the same entry. A missing "cnd" or
                // "data" falls back to an empty object: empty data is skipped by
                // doUpdateOrInsertOperation, and an empty condition makes getString throw inside
                // doDeleteOperation, where it is caught, so no delete happens.
                for (i in 0..festivalArr.length() - 1) {
                    val festivalObj = festivalArr.getJSONObject(i)
                    //Delete Festival based on the data
                    val cnd = if (festivalObj.has("cnd")) festivalObj.getJSONObject("cnd") else JSONObject()
                    //Create Festival based on the data
                    val data = if (festivalObj.has("data")) festivalObj.getJSONObject("data") else JSONObject()
                    doDeleteOperation(cnd, "Festival")
                    doUpdateOrInsertOperation(data, "Festival")
                }
            }
        }

        if (root.has("notification")) {
            val notificationArr = root.getJSONArray("notification")
            if (notificationArr.length() != 0) {
                for (i in 0..notificationArr.length() - 1) {
                    val notificationObj = notificationArr.getJSONObject(i)
                    //Delete Notification based on the data
                    val cnd = if (notificationObj.has("cnd")) notificationObj.getJSONObject("cnd") else JSONObject()
                    //Create Notification based on the data
                    val data = if (notificationObj.has("data")) notificationObj.getJSONObject("data") else JSONObject()
                    doDeleteOperation(cnd, "Notification")
                    doUpdateOrInsertOperation(data, "Notification")
                }
            }
        }

        if (root.has("fasting")) {
            // Fasting and calendar are objects whose "data" array holds the rows. An empty object
            // is skipped, but a non-empty one without "data" throws and fails the job after the
            // earlier sections have already been written.
            val fastingObj = root.getJSONObject("fasting")
            if (fastingObj.length() != 0) {
                val dataArr = fastingObj.getJSONArray("data")
                if (dataArr.length() != 0) {
                    for (i in 0..dataArr.length() - 1) {
                        val data = dataArr.getJSONObject(i)
                        doUpdateOrInsertOperation(data, "Fasting")
                    }
                }
            }
        }

        if (root.has("calendar")) {
            val calendarObj = root.getJSONObject("calendar")
            if (calendarObj.length() != 0) {
                val dataArr = calendarObj.getJSONArray("data")
                if (dataArr.length() != 0) {
                    for (i in 0..dataArr.length() - 1) {
                        val data = dataArr.getJSONObject(i)
                        doUpdateOrInsertOperation(data, "Calendar")
                    }
                }
            }
        }
    }

    /**
     * Runs only when every required condition key is present and non-empty. A missing key makes
     * getString throw and a non-numeric catId makes toInt throw; either is caught and printed, so
     * the caller still goes on to the insert. Types are compared ignoring case.
     */
    private fun doDeleteOperation(cnd: JSONObject, type: String) {
        try {
            val appDataStore = AppDataStore(context)
            appDataStore.openDatabase()
            if (type.equals("Festival", true)) {
                // Example: catId "12" is passed as 12; an empty catId, date or lang skips the
                // delete silently.
                if (cnd.getString("catId").length > 0)
                    if (cnd.getString("date").length > 0)
                        if (cnd.getString("lang").length > 0)
                            appDataStore!!.deleteFestival(
                                cnd.getString("catId").toInt(),
                                cnd.getString("date"),
                                cnd.getString("lang")
                            )
            } else if (type.equals("Notification", true)) {
                if (cnd.getString("type").length > 0)
                    if (cnd.getString("date").length > 0)
                        if (cnd.getString("lang").length > 0)
                            appDataStore.deleteNotification(
                                cnd.getString("date"),
                                cnd.getString("type"),
                                cnd.getString("lang")
                            )
            }
            appDataStore!!.closeDatabase()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty object, the default when an entry has no "data", returns at once without opening
     * the database. Only the guarded fields are checked for emptiness; any other missing key,
     * non-numeric value for a toInt field, or nested value that is not a JSON object throws, is
     * caught, and drops just this record.
     */
    private fun doUpdateOrInsertOperation(jdata: JSONObject, type: String) {
        if (jdata.length() != 0) {
            try {
                val appDataStore = AppDataStore(context)
                appDataStore.openDatabase()
                if (type.equals("Festival", true)) {
                    if (jdata.getString("catid").length > 0)
                        if (jdata.getString("refid").length > 0)
                            // Nested objects such as "festival" are passed as their serialized
                            // JSON text.
                            appDataStore!!.insertFestival(
                                jdata.getString("catid").toInt(),
                                jdata.getString("refid").toInt(),
                                jdata.getString("festivaldate"),
                                jdata.getString("month"),
                                jdata.getString("day"),
                                jdata.getString("year").toInt(),
                                jdata.getJSONObject("festival").toString(),
                                jdata.getString("fdate").toInt(),
                                jdata.getString("lang")
                            )
                } else if (type.equals("Notification", true)) {
                    if (jdata.getString("refid").length > 0)
                        if (jdata.getString("ndate").length > 0)
                            appDataStore!!.insertNotification(
                                jdata.getString("refid").toInt(),
                                jdata.getString("ndate"),
                                jdata.getString("text"),
                                jdata.getString("type"),
                                jdata.getString("lang")
                            )
                } else if (type.equals("Fasting", true)) {
                    if (jdata.getString("month").length > 0)
                        if (jdata.getString("year").length > 0)
                            // Month and year must parse as integers, so "4" becomes 4;
                            // "fastingdates" is passed as a JSON string.
                            appDataStore!!.updateFastingDates(
                                jdata.getString("month").toInt(),
                                jdata.getString("year").toInt(),
                                jdata.getJSONObject("fastingdates").toString(),
                                jdata.getString("lang")
                            )
                } else if (type.equals("Calendar", true)) {
                    if (jdata.getString("cdate").length > 0)
                        if (jdata.getString("lang").length > 0)
                            // The dayfeatival, inauspicioustime, tithiimages, nneram, gneram,
                            // rasipalan and panchagam objects are passed as JSON strings, while
                            // month, year and tdate must parse as integers.
                            appDataStore!!.updateCalendarDay(
                                jdata.getString("cdate"),
                                jdata.getString("activedate"),
                                jdata.getString("month").toInt(),
                                jdata.getString("day"),
                                jdata.getString("year").toInt(),
                                jdata.getString("tmonth"),
                                jdata.getString("tyear"),
                                jdata.getString("tday"),
                                jdata.getString("tdate").toInt(),
                                jdata.getString("engmonthtamil"),
                                jdata.getJSONObject("dayfeatival").toString(),
                                jdata.getString("dayauspicious"),
                                jdata.getJSONObject("inauspicioustime").toString(),
                                jdata.getJSONObject("tithiimages").toString(),
                                jdata.getJSONObject("nneram").toString(),
                                jdata.getJSONObject("gneram").toString(),
                                jdata.getJSONObject("rasipalan").toString(),
                                jdata.getString("muthrtham"),
                                jdata.getString("pirai"),
                                jdata.getJSONObject("panchagam").toString(),
                                jdata.getString("panchagamkatamkey"),
                                jdata.getString("lang")
                            )
                }
                appDataStore!!.closeDatabase()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A missing "calendarData" makes the !! throw, which, like any exception escaping
     * doDatabaseOperation, becomes Result.failure. Exceptions inside the per-entry helpers never
     * reach here, so the job reports success even when records were skipped.
     */
    override fun doWork(): Result {
        return try {
            val calendarData = inputData.getString("calendarData")
            doDatabaseOperation(calendarData!!)
            return Result.success()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Result.failure()
        }
    }
}
