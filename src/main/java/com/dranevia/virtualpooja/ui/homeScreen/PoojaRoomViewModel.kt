/*
 * Holds the pooja room screen's state as LiveData: the deity and avatar catalogue, the chosen
 * avatar, offering categories with one selected item each, the song list and chosen song, benefit
 * text, the coin balance and the user profile. At creation it parses the deity list off the main
 * thread, restores the saved avatar on the main thread and, once the home guide has been shown,
 * requests the profile. getGodCategoryList turns an avatar's detail rows into categories, benefit
 * text or songs, then resolves the saved selection for each category through SharedPrefHelper.
 * Coin and pooja cost values go through SecureSharedPrefs, and currentCoin mirrors the totals it
 * returns. Event avatars are shown without overwriting the saved avatar id, and a flag makes the
 * next launch reset selections.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.dranevia.utils.NetworkUtils
import com.dranevia.virtualpooja.data.local.preferences.SecureSharedPrefs
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.data.model.AvatarItem
import com.dranevia.virtualpooja.data.model.GodBenefit
import com.dranevia.virtualpooja.data.model.GodList
import com.dranevia.virtualpooja.data.model.PoojaCategory
import com.dranevia.virtualpooja.data.model.PoojaItem
import com.dranevia.virtualpooja.data.model.PoojaSongs
import com.dranevia.virtualpooja.data.model.PoojaSongsJson
import com.dranevia.virtualpooja.data.repository.PoojaRepository
import com.dranevia.virtualpooja.utils.ResultWrapper
import com.dranevia.virtualpooja.utils.UpdateCoinWorker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

@HiltViewModel
class PoojaRoomViewModel @Inject constructor(
    private val repository: PoojaRepository,
    val sharedPrefHelper: SharedPrefHelper,
    private val application: Application
) : AndroidViewModel(application) {
    companion object {
        const val TAG = "PoojaRoomViewModel"
    }

    private val _profileLiveData = MutableLiveData<ResultWrapper>()
    val profileLiveData: LiveData<ResultWrapper> get() = _profileLiveData

    private val _deityInfo = MutableLiveData<List<GodList>>()
    var deityInfo: LiveData<List<GodList>> = _deityInfo

    private val _selectedAvatar = MutableLiveData<AvatarItem>()
    var selectedAvatar: LiveData<AvatarItem> = _selectedAvatar


    private var _poojaCategories = MutableLiveData<List<PoojaCategory>>()
    val poojaCategories: LiveData<List<PoojaCategory>> get() = _poojaCategories

    /**
     * Keyed by category title, with one chosen item for each category that has a resolvable
     * selection.
     */
    private val _selectedItems = MutableLiveData<Map<String, PoojaItem>>()
    val selectedItems: LiveData<Map<String, PoojaItem>> get() = _selectedItems


    private val _godBenefitInfo = MutableLiveData<GodBenefit>()
    val godBenefitInfo: LiveData<GodBenefit> get() = _godBenefitInfo

    private val _currentCoin = MutableLiveData<Int>()
    val currentCoin: LiveData<Int> get() = _currentCoin

    private val _poojaSongsList = MutableLiveData<List<PoojaSongs>>()
    val poojaSongsList: LiveData<List<PoojaSongs>> get() = _poojaSongsList

    private val _dashSelectedSong = MutableLiveData<PoojaSongs?>()
    val dashSelectedSong: LiveData<PoojaSongs?> get() = _dashSelectedSong

    private val _godBenefitsDetails = MutableLiveData<GodBenefit?>()
    val godBenefitsDetails: LiveData<GodBenefit?> get() = _godBenefitsDetails

    /**
     * Stays null until changeEventGodId or setEventAvatar sets an avatar id.
     */
    private val _eventGodAvatar = MutableLiveData<Int?>(null)
    val eventGodAvatar: LiveData<Int?> get() = _eventGodAvatar


    init {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                setDeityInfo()
                // The profile is requested only after the home guide has been shown;
                // profileApiCalled is cleared first and set true again only when a profile body
                // arrives.
                if (sharedPrefHelper.poojaHomeGuideShowed) {
                    sharedPrefHelper.profileApiCalled = false
                    fetchUserProfile(application.applicationContext)
                }
            }
        }
    }


    /**
     * Runs on Dispatchers.IO from init. It parses the JSON held in each god row, then switches to
     * Main because setSelectedAvatar reads _deityInfo.value and writes LiveData with setValue,
     * which must happen on the main thread.
     */
    private suspend fun setDeityInfo() {

        // check is in last app closed or not is eventGod

        if(sharedPrefHelper.lastOpenIsEventGod){
            resetSelectedPoojaItemAndSong()
            sharedPrefHelper.lastOpenIsEventGod = false
        }

        val godJsonList = repository.godList()
        val godDataList = godJsonList.map { godList ->
            val apiStrByItem = godList.avatarList
            // Each row's avatarList string must be an object with godId, godTitle and a list
            // array; a missing key throws JSONException, which is not caught here.
            val godJsonObj = JSONObject(apiStrByItem)
            val godId = godJsonObj.getInt("godId")
            val godTitle = godJsonObj.getString("godTitle")
            val avatarListArray = godJsonObj.getJSONArray("list")

            val avatarList = (0 until avatarListArray.length()).map { i ->
                val item = avatarListArray.getJSONObject(i)
                AvatarItem(
                    id = item.getInt("id"),
                    name = item.getString("name"),
                    img = item.getString("img"),
                    isLocalRes = item.getBoolean("isLocalRes"),
                    requiresCoin = item.getBoolean("requiresCoin")
                )
            }

            GodList(
                godId = godId,
                godTitle = godTitle,
                avatarList = avatarList
            )
        }



        withContext(Dispatchers.Main) {
            _deityInfo.value = godDataList
            setSelectedAvatar(sharedPrefHelper.avatarId)
        }
    }

     /**
      * Uses setValue, so it must be called from a coroutine on the main thread.
      */
     suspend fun getGodBenefit(avatarId: Int) {
        val details = repository.getGodBenefit(avatarId)
        _godBenefitsDetails.value = details
    }

    /**
     * Builds the ritual items shared by every avatar from an asset file; the sound name comes from
     * the "fileName" key, and a missing isLocalRes is read as false.
     */
    private fun commonPoojaItem(context: Context): List<PoojaItem> {
        val ritualItems = mutableListOf<PoojaItem>()

        val commonItemsText = repository.getJsonFromAssets(context, "prCommonPoojaItem.json")
        val commonItemsJson = JSONObject(commonItemsText)
        val ritualItemsArray = commonItemsJson.getJSONArray("ritualItems")

        for (i in 0 until ritualItemsArray.length()) {
            val itemJson = ritualItemsArray.getJSONObject(i)
            val soundFileName = itemJson.optString("fileName", "")


            val item = PoojaItem(
                id = itemJson.getInt("id"),
                name = itemJson.getString("name"),
                img = itemJson.getString("img"),
                isLocalRes = itemJson.optBoolean("isLocalRes"),
                soundFileName = soundFileName,
                ben = itemJson.optString("bene")
            )
            ritualItems.add(item)
        }

        return ritualItems
    }

    /**
     * Each detail row's benefitList is parsed independently: a JSON object yields the benefit
     * text, an array yields either pooja items for a known category or, for category id 5, the
     * song list. A row that fails to parse is logged and skipped, so the other rows still load.
     * Every update uses postValue, so this can run on a background dispatcher, as setEventAvatar
     * does.
     */
    fun getGodCategoryList(avatarId: Int) {
        val apiStrByList = repository.godDetails(avatarId)
        val catList = mutableListOf<PoojaCategory>()

        apiStrByList.forEach { godDetails ->
            val godId = godDetails.godId
            val catId = godDetails.cId
            val benefitListStr = godDetails.benefitList

            try {
                val jsonElement = JSONTokener(benefitListStr).nextValue()
                val itemsList = mutableListOf<PoojaItem>()

                when {
                    jsonElement is JSONObject -> {
                        val benefit = GodBenefit(
                            aID = godId,
                            benefit = jsonElement.getString("bDesc")
                        )
                        _godBenefitInfo.postValue(benefit)
                    }

                    jsonElement is JSONArray -> {
                        val categoryName = PoojaItemCategory.fromId(catId)

                        if (categoryName != "Unknown Category") {
                            for (i in 0 until jsonElement.length()) {
                                val itemJson = jsonElement.getJSONObject(i)
                                val soundFileName = itemJson.optString("soundFileName", "")

                                val item = PoojaItem(
                                    id = itemJson.getInt("id"),
                                    name = itemJson.getString("name"),
                                    img = "/${itemJson.getString("img").substringAfterLast('/')}",
                                    isLocalRes = itemJson.getBoolean("isLocalRes"),
                                    soundFileName = soundFileName,
                                    ben = itemJson.optString("bene")
                                )
                                itemsList.add(item)
                            }
                        } else if (catId == 5) {
                            updatePoojaSongsList(jsonElement)
                        }
                    }
                }

                val categoryDeferred = PoojaItemCategory.fromId(catId)
                // Categories whose array was empty, or that were songs or benefit text, add no
                // PoojaCategory.
                if (categoryDeferred != "Unknown Category" && itemsList.isNotEmpty()) {
                    catList.add(PoojaCategory(title = categoryDeferred, poojaItem = itemsList))
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Add common pooja items
        val commonItems = commonPoojaItem(application)
        // Common items are always appended last, under the ritual item key.
        if (commonItems.isNotEmpty()) {
            val category = PoojaItemCategory.RITUAL_ITEM.key
            catList.add(PoojaCategory(title = category, poojaItem = commonItems))
        }

        // Update LiveData
        _poojaCategories.postValue(catList)

        // Get selected items asynchronously and post them
        viewModelScope.launch{
            val selectedItems = getAllSelectedItems(catList)
            _selectedItems.postValue(selectedItems)
        }
    }

    /**
     * The argument is re-serialised with toString and parsed by Gson into PoojaSongsJson, then
     * each raw song name is resolved to a resource id.
     */
    private fun updatePoojaSongsList(songListJsonArray: Any) {
        // Parse JSON string to list of PoojaSongsJson using Gson
        val gson = Gson()
        val songListType = object : TypeToken<List<PoojaSongsJson>>() {}.type
        val songDataList: List<PoojaSongsJson> =
            gson.fromJson(songListJsonArray.toString(), songListType)

        // Map PoojaSongsJson to PoojaSongs
        val poojaSongsList = songDataList.map { songData ->
            val rawResId = getRawResIdByName(application.applicationContext, songData.rawSongName)
            PoojaSongs(
                songId = songData.songId,
                songName = songData.songName,
                songSubtitle = songData.songSubtitle,
                isPlaying = false,
                isSelected = false,
                rawSongResId = rawResId
            )
        }
        _poojaSongsList.postValue(poojaSongsList)
        // setSelectedSong reads _poojaSongsList.value, which postValue only updates later on the
        // main thread, so the lookup runs after a 500 ms delay.
        viewModelScope.launch(context = Dispatchers.Main) {
            delay(500)
            setSelectedSong(sharedPrefHelper.poojaSongId)
        }
    }

    /**
     * A category whose saved id matches no item gets no entry in the map.
     */
    private fun getAllSelectedItems(categories: List<PoojaCategory>): Map<String, PoojaItem> {
        val selectedItems = mutableMapOf<String, PoojaItem>()

        for (category in categories) {
            val selectedItem = getSelectedItem(category.title, category.poojaItem)
            selectedItem?.let { selectedItems[category.title] = it }
        }

        return selectedItems
    }


    private fun getRawResIdByName(context: Context, rawResName: String): Int {
        // Returns 0 when no raw resource has that name.
        return context.resources.getIdentifier(rawResName, "raw", context.packageName)
    }


    /**
     * Overwrites the stored balance with the given value, unlike updateCoin, which adds to it.
     */
    fun updateCurrentCoinUi(coin: Int) {
        SecureSharedPrefs.setCoins(application.applicationContext, coin)
        _currentCoin.value = coin
    }


    private fun setPoojaCost(poojaCost: Int) {
        SecureSharedPrefs.setPoojaCost(application.applicationContext, poojaCost)
    }


    /**
     * Compares the in-memory balance with the stored pooja cost: with 50 coins and a cost of 40 it
     * returns true, and it returns false while currentCoin has no value yet.
     */
    fun canPurchaseGod(): Boolean {
        val cost = SecureSharedPrefs.getPoojaCost(application.applicationContext);
        val coin = currentCoin.value ?: return false
        return coin >= cost
    }

    fun updateCoin(newCoin: Int) {
        // Uses the total that addCoins returns, so the UI shows the stored balance rather than the
        // amount added.
        val coins = SecureSharedPrefs.addCoins(application.applicationContext, newCoin)
        _currentCoin.value = coins
    }

    fun refreshCoinCount() {
        val coin = SecureSharedPrefs.getCoins(application.applicationContext);
        _currentCoin.value = coin
    }

    fun getLastSelectedAvatarId(): Int {
        return sharedPrefHelper.avatarId
    }

    fun removeCoins(amount: Int) {
        val newCoinTotal = SecureSharedPrefs.removeCoins(application.applicationContext, amount)
        _currentCoin.value = newCoinTotal
    }


    fun changeEventGodId(eventId: Int?) {
        _eventGodAvatar.value = eventId
    }

    fun checkSameAvatarId(avatarId: Int): Boolean {
        return sharedPrefHelper.avatarId == avatarId
    }

    /**
     * Does nothing until the deity catalogue has loaded. Every deity is scanned, so if an id
     * appears under several deities the last match is the one shown; the id is persisted only when
     * a match is found.
     */
    fun setSelectedAvatar(avatarId: Int) {


        val deities = _deityInfo.value ?: return

        for (deity in deities) {
            val index = deity.avatarList.indexOfFirst { it.id == avatarId }
            if (index != -1) {
                val selected = deity.avatarList[index]
                sharedPrefHelper.avatarId = avatarId
                _selectedAvatar.value = selected
            }
        }
    }

    /**
     * Shows an event avatar without saving its id as the user's avatar, so the regular avatar
     * comes back on the next launch.
     */
    fun setEventAvatar(avatarId: Int){
        val deities = _deityInfo.value ?: return

        for (deity in deities) {
            val index = deity.avatarList.indexOfFirst { it.id == avatarId }
            if (index != -1) {
                val selected = deity.avatarList[index]
                _selectedAvatar.value = selected
            }
        }

        _eventGodAvatar.value = avatarId

        viewModelScope.launch(Dispatchers.IO) {
            getGodCategoryList(avatarId)
        }

        // This flag makes the next setDeityInfo clear selections again, so event choices do not
        // carry over.
        sharedPrefHelper.lastOpenIsEventGod = true

        resetSelectedPoojaItemAndSong()

    }

    /**
     * Clears the saved item for four categories and sets the song id back to 1; the next
     * getSelectedItem call for each cleared category then falls back to its first item.
     */
    fun resetSelectedPoojaItemAndSong() {
        sharedPrefHelper.clearSelectedItem(PoojaItemCategory.POOJA_FOODS.key)
        sharedPrefHelper.clearSelectedItem(PoojaItemCategory.RITUAL_ITEM.key)
        sharedPrefHelper.clearSelectedItem(PoojaItemCategory.FLOWERS.key)
        sharedPrefHelper.clearSelectedItem(PoojaItemCategory.INSTRUMENT_SOUNDS.key)
        sharedPrefHelper.poojaSongId = 1
    }

    fun fetchUserProfile(context: Context) {
        // ⛔ Prevent multiple calls — exit if a request is already in progress
        if (_profileLiveData.value is ResultWrapper.EmptyResult) return

        viewModelScope.launch {
            _profileLiveData.value = ResultWrapper.EmptyResult() // show loading only once

            try {
                val response = repository.getUserProfile(context)
                // A successful response with a null body changes nothing, so the loading marker
                // stays and later calls are ignored.
                if (response.isSuccessful) {
                    response.body()?.let { data ->
                        sharedPrefHelper.profileApiCalled = true // ✅ Lock it
                        _profileLiveData.value = ResultWrapper.ValueResult(data)
                        // The pooja cost from the profile is stored for canPurchaseGod.
                        setPoojaCost(data.poojaCost)
                    }
                } else {
                    // Uses postValue here while the other branches use setValue; both run on the
                    // viewModelScope's main dispatcher.
                    _profileLiveData.postValue(ResultWrapper.MessageResult(response.message()))
                }
            } catch (e: Exception) {
                _profileLiveData.value = ResultWrapper.MessageResult(e.message ?: "Something went wrong")
            }
        }
    }

    /**
     * When the id is not in the list, the first song is chosen with its flags as parsed, and
     * isPlaying is ignored. Copies are posted, so changing them does not alter the songs held in
     * the list.
     */
    fun setSelectedSong(songId: Int, isPlaying: Boolean = false) {
        val songList = _poojaSongsList.value

        // Find the first song with the matching songId
        val selectedSong = songList?.firstOrNull { it.songId == songId }

        // Check and act based on the result
        if (selectedSong == null) {
            _dashSelectedSong.postValue(_poojaSongsList.value!![0].copy())
        } else {
            _dashSelectedSong.postValue(selectedSong.copy(isPlaying = isPlaying))
        }
    }

    fun updateSelectedItems(categories: List<PoojaCategory>) {
        // Get all selected items based on the updated list of categories
        val selectedItems = getAllSelectedItems(categories)

        // Update LiveData
        _selectedItems.postValue(selectedItems)
    }

    fun setSelectedItems(map: Map<String, PoojaItem>) {
        _selectedItems.value = map
    }

    /**
     * A stored id of -1 means nothing has been saved yet: the first item becomes the default and
     * is persisted. A stored id that is not in the list returns null.
     */
    fun getSelectedItem(categoryTitle: String, poojaItems: List<PoojaItem>): PoojaItem? {
        val selectedItemId = sharedPrefHelper.getSelectedItemId(categoryTitle)

        return if (selectedItemId != -1) {
            poojaItems.find { it.id == selectedItemId }
        } else {
            // No item selected previously - select first item as default
            poojaItems.firstOrNull()?.also {
                sharedPrefHelper.saveSelectedItem(categoryTitle, it.id)
            }
        }
    }

    // Handle Coin Thing
    fun sendDataToServer() {
        // Scheduling happens only when the device is online; offline calls enqueue nothing and are
        // not retried here.
        if (NetworkUtils.isOnline(application.applicationContext)) {
            // Schedule the WorkManager job
            val workRequest = OneTimeWorkRequest.Builder(UpdateCoinWorker::class.java)
                .build()

            WorkManager.getInstance(application.applicationContext).enqueue(workRequest)
        }
    }

}
