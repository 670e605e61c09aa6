/*
 * Extension functions that let a view model which is also an ActionHandler start handling a
 * display or navigation action as a coroutine in viewModelScope. Each returns the launched Job.
 */
package com.elrorel.common.ui.viewmodel.action

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elrorel.common.ui.action.ActionHandler
import com.elrorel.common.ui.action.DisplayAction
import com.elrorel.common.ui.action.NavigateAction
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Dispatches [action] asynchronously in the view-model's scope.
 */
fun <VM> VM.display(action: DisplayAction): Job where VM : ViewModel, VM : ActionHandler =
    viewModelScope.launch { handle(action) }

/**
 * Like display, but for navigation actions. The job is cancelled together with viewModelScope when
 * the view model is cleared.
 */
fun <VM> VM.navigateTo(action: NavigateAction): Job where VM : ViewModel, VM : ActionHandler =
    viewModelScope.launch { handle(action) }
