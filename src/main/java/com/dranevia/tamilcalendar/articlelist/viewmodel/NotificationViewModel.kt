/*
 * Runs three separate request flows: a category list, a paged notification list from the
 * repository, and a paged archive read from a local SQLite database. Each publishes its progress
 * as a state flow. Every method sets a starting state before launching a coroutine in
 * viewModelScope, and the repository listener writes the final state. The two load-more LiveData
 * fields hold "Y"/"N" strings that observers read alongside the flows to decide whether to ask for
 * another page.
 */
package com.dranevia.tamilcalendar.articlelist.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dranevia.tamilcalendar.articlelist.repository.NotificationRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import listener.ArchiveListener
import listener.CategoryListListener
import listener.NotificationListListener
import app.model.NotificationListModel
import state.NotificationState
import state.NotificationState2
import state.NotificationViewState

class NotificationViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Dereferenced with !! in every request, so it must stay non-null while any request can run.
     */
    var repository: NotificationRepository? = NotificationRepository(app)
    /**
     * Starts at "Y" so a first page can be requested before any response arrives. Each successful
     * list response overwrites it with the model's loadMore value.
     */
    var loadMore:MutableLiveData<String> = MutableLiveData<String>("Y")
    var notifyDataStatus: MutableStateFlow<NotificationState2> = MutableStateFlow<NotificationState2>(NotificationState2.Loaded(0,0))
    var notificationArchiveLoadMore:MutableLiveData<String> = MutableLiveData()
    /**
     * Moves from ResetState to EmptyState on each archive request, then to LoadedState with that
     * page's rows.
     */
    var archiveNotifyState: MutableStateFlow<NotificationState> = MutableStateFlow(NotificationState.ResetState)
    var categoryListState = MutableStateFlow<NotificationViewState>(NotificationViewState.Fetch)
    fun getCategoriesList(){
        viewModelScope.launch{
            // The state moves Fetch → Loading → either Loaded with the list or Failure with the
            // listener's message.
            categoryListState.value = NotificationViewState.Loading
            repository!!.getCategoryList(object: CategoryListListener{
                override fun onSuccess(categoryList:ArrayList<Any>) {
                    categoryListState.value = NotificationViewState.Loaded(categoryList)
                }

                override fun onError(message:String) {
                    categoryListState.value = NotificationViewState.Failure(message)
                }
            })
        }
    }
    fun getNotificationArchiveList(start:Int ) {
        archiveNotifyState.value = NotificationState.EmptyState
        viewModelScope.launch {
            // Only follow-up pages (start not 0) wait one second before reading; the first page is
            // read at once.
            if(start!=0){
                delay(1000)
            }
            // The database is opened just for this read and closed right after
            // getNotificationArchiveData returns.
            repository!!.openSqliteDB()
            repository!!.getNotificationArchiveData(start,object:
                ArchiveListener {
                override fun onLoaded(notificationList:NotificationListModel) {
                    if (notificationList.articleList.isNotEmpty()) {
                        // A page of 10 or more rows means more may follow: 10 rows gives "Y" and 7
                        // rows gives "N".
                        if (notificationList.articleList.size >= 10) {
                            notificationArchiveLoadMore.value = "Y"
                        } else {
                            notificationArchiveLoadMore.value = "N"
                        }
                        archiveNotifyState.value = NotificationState.LoadedState(notificationList.articleList)
                    } else if (notificationList.articleList.isEmpty()){
                        archiveNotifyState.value = NotificationState.LoadedState(notificationList.articleList)
                        notificationArchiveLoadMore.value = "N"
                    }
                }
            })
            repository!!.closeSqliteDB()
        }
    }
    fun getNotificationList(page:Int,pageSize:Int) {
        // Set before the launch, so observers see Loading even before the coroutine starts.
        notifyDataStatus.value = NotificationState2.Loading
        viewModelScope.launch {
            repository!!.getNotificationList(page,pageSize,object: NotificationListListener{
                override fun onSuccess(notificationList:NotificationListModel) {
                    notifyDataStatus.value = NotificationState2.DataLoaded(notificationList.loadMore,notificationList.articleList)
                    loadMore.value = notificationList.loadMore
                }

                override fun onError(message:String) {
                    notifyDataStatus.value = NotificationState2.Failure(message)
                }
            })
        }
    }
}
