/*
 * A Hilt-injected AndroidViewModel that receives a PoojaRepository and the Application but
 * declares no members of its own.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.dranevia.virtualpooja.data.repository.PoojaRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import jakarta.inject.Inject

@HiltViewModel
class VirtualPoojaViewModel @Inject constructor(
    private val repository: PoojaRepository,
    application: Application,
) : AndroidViewModel(application) {
}
