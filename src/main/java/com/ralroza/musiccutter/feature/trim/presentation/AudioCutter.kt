/*
 * Loads an audio item into a waveform editor, lets the user trim and play it with undo and redo,
 * and writes the trimmed range out as a new audio file in the shared media store. onCreate reads a
 * SoundDetail from the intent, wires the buttons and calls loadAudio, whose background thread
 * builds a SoundFile and then hands it to WaveformControl on the UI thread. Saving runs
 * onSaveRequested, then showSaveDialog, then saveAudio, whose second thread writes through a file
 * path before Android Q and through a pending MediaStore row from Q on. finishSave then shows a
 * follow-up dialog that ends the activity with a result. isRunning and progressController are
 * shared by the UI thread and both worker threads.
 */
package com.ralroza.musiccutter.feature.trim.presentation

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import audio.SoundFile
import banner.BannerComponent
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.trim.presentation.compose.SetContactRingtoneDialogButton
import com.ralroza.musiccutter.feature.trim.presentation.compose.SetDefaultRingtoneDialogButton
import com.ralroza.musiccutter.feature.trim.presentation.compose.setAudioCutterContent
import com.ralroza.musiccutter.feature.trim.presentation.model.SoundDetail
import com.ralroza.musiccutter.feature.trim.presentation.widget.ScreenOnOffReceiver
import com.ralroza.musiccutter.feature.trim.presentation.widget.WaveformControl
import com.ralroza.musiccutter.shared.presentation.compose.component.PermissionResult
import com.ralroza.musiccutter.shared.presentation.compose.component.contactResultMessageRes
import com.ralroza.musiccutter.shared.presentation.compose.component.defaultResultMessageRes
import com.ralroza.musiccutter.shared.presentation.utils.AudioUtils
import com.ralroza.musiccutter.shared.presentation.utils.InsetsUtils
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import controller.ProgressController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import lib.common.player.audio.AudioFocusHelper
import screen.ScreenWakeLock
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Trimming screen that also handles audio focus changes for its own player and implements
 * BannerComponent.
 */
@AndroidEntryPoint(BaseActivity::class)
class AudioCutter : Hilt_AudioCutter(), AudioManager.OnAudioFocusChangeListener, BannerComponent {
    /**
     * Set only when the intent yields a detail; if it does not, onCreate finishes without setting
     * it, so anything that reads it must not run in that case.
     */
    private lateinit var soundDetail: SoundDetail
    /**
     * Stays null until the load thread succeeds. Play/pause and loadWaveform do nothing while it
     * is null, and saveAudio calls writeTo through a safe call.
     */
    private var soundFile: SoundFile? = null
    /**
     * Shared flag: the UI thread sets it (load, save, cancel listeners, onDestroy), and the worker
     * threads return it from every progress callback they pass to SoundFile.
     */
    private var isRunning = false
    private var loadThread: Thread? = null
    private var saveThread: Thread? = null
    /**
     * Time of the last progress update forwarded to the dialog; the load listener compares against
     * it to throttle updates.
     */
    private var lastProgressTime: Long = 0
    /**
     * Set by the loading dialog's cancel listener so that the load thread finishes the activity
     * instead of showing the waveform.
     */
    private var finishOnLoaded = false
    /**
     * Read from the "get_cut_file_action" extra; when true, finishSave calls onAudioSaved for
     * every audio type.
     */
    private var cutFileAction = false
    /**
     * Mirrors waveformControl.canUndoFlow. While true, leaving the screen asks for confirmation
     * first.
     */
    private var canUndo: Boolean = false
    /**
     * Set by finishSave just before showAfterSaveDialog reads its uri.
     */
    private var lastSavedSound: SoundDetail? = null
    /**
     * The progress dialog currently in use. loadAudio and saveAudio each dismiss the old one and
     * replace it, and worker threads reach it only through this field with ?. calls.
     */
    private var progressController: ProgressController? = null
    /**
     * Holds at most one of the confirmation or after-save dialogs; it is dismissed before a
     * replacement is created and again in onDestroy.
     */
    private var currentDialog: Dialog? = null
    private val screenOnOffReceiver = ScreenOnOffReceiver()

    /**
     * Lazy lookup that works only after setContentView in onCreate has inflated the layout.
     */
    private val waveformControl: WaveformControl by lazy {
        findViewById(R.id.waveform_control)
    }
    
    /**
     * The activity is passed both as the context and as the focus listener, so focus changes
     * arrive in onAudioFocusChange.
     */
    private val audioFocusHelper: AudioFocusHelper by lazy {
        AudioFocusHelper(this, this)
    }

    /**
     * Always enabled, so system back goes through closeScreen and its unsaved-changes check.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            closeScreen()
        }
    }

    /**
     * AudioManager reports focus losses as negative values (loss, transient loss, transient loss
     * with ducking) and gains as positive ones, so every kind of loss pauses playback, ducking
     * included.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        if (focusChange <= 0) {
            waveformControl.pausePlayback()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_cutter)
        val rootContent = findViewById<View>(R.id.rootContent)
        // Pads the root view for system bars.
        InsetsUtils.applyInsets(rootContent)

        // A missing detail ends the screen at once; listeners, back handling and loading are set
        // up only in the else branch.
        val soundDetail = getSoundDetailFromIntent(intent)
        if (soundDetail == null) {
            finish()
        } else {
            onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

            observeUndoRedo()
            setupListeners()

            // Defaults to false when the extra is absent, which matches what createIntent puts.
            cutFileAction = intent.getBooleanExtra("get_cut_file_action", false)

            this.soundDetail = soundDetail
            // soundDetail is assigned before loadAudio because the load thread reads it.
            loadAudio()

            findViewById<ComposeView?>(R.id.contentView)?.let {
                it.setAudioCutterContent(waveformControl, soundDetail)
            }
        }

        // Logged only on a fresh start, so an activity recreated from saved state does not count
        // the screen twice.
        if (savedInstanceState == null) {
            PremiumHelperWrapper.logEvent("trimming_screen_opened")
        }
    }

    /**
     * isRunning is cleared first, so any callback still in progress on a worker thread returns
     * false before the threads are interrupted and the player is released.
     */
    override fun onDestroy() {
        isRunning = false
        interruptThread(loadThread)
        interruptThread(saveThread)
        loadThread = null
        saveThread = null
        dismissProgressDialog()
        audioFocusHelper.abandonFocus()
        waveformControl.release()
        currentDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Space toggles playback, matching the play/pause logic used elsewhere.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            onPlayPauseClick()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Playback does not continue while the screen is not visible.
     */
    override fun onStop() {
        waveformControl.pausePlayback()
        super.onStop()
    }

    /**
     * A shared stream URI wins over the "song_detail" parcelable. For example, an ACTION_SEND
     * intent carrying EXTRA_STREAM is resolved through AudioUtils.getSoundDetail even if
     * "song_detail" is also present. Returns null when neither extra gives a detail.
     */
    private fun getSoundDetailFromIntent(intent: Intent): SoundDetail? {
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        return if (uri != null) {
            AudioUtils.getSoundDetail(this, uri)
        } else {
            intent.getParcelableExtra("song_detail")
        }
    }

    /**
     * Does nothing until loading has produced a soundFile.
     */
    private fun onPlayPauseClick() {
        if (soundFile == null) return

        if (waveformControl.player.isPlaying) {
            waveformControl.pausePlayback()
        } else {
            // Audio focus is taken first, which pauses other players, so that only the waveform
            // player plays.
            audioFocusHelper.requestFocus()
            waveformControl.playFromCurrent()
        }
    }

    /**
     * Resets the shared flags, replaces any old progress dialog, then decodes on a new thread.
     * Success leads to loadWaveform on the UI thread, cancellation to finish(), and an exception
     * to an error dialog that ends the screen.
     */
    private fun loadAudio() {
        lastProgressTime = System.currentTimeMillis()
        isRunning = true
        finishOnLoaded = false
        dismissProgressDialog()

        // Cancelling marks the load as stopped and asks the thread to finish the activity once
        // SoundFile.create returns. The show and dismiss listeners pair registering the screen
        // receiver and keeping the screen on with undoing both.
        val progressController = ProgressController(this, true).apply {
            setMessage(R.string.progress_dialog_loading)
            setOnCancelListener {
                isRunning = false
                finishOnLoaded = true
            }
            setOnShowListener {
                screenOnOffReceiver.register(this@AudioCutter)
                ScreenWakeLock.setKeepScreenOn(this@AudioCutter, true)
            }
            setOnDismissListener {
                ScreenWakeLock.setKeepScreenOn(this@AudioCutter, false)
                screenOnOffReceiver.unregister(this@AudioCutter)
            }
        }

        // Runs inside a lifecycleScope coroutine, so showing the dialog does not block onCreate
        // and stops with the activity.
        lifecycleScope.launch {
            progressController.showAfterDelay()
        }
        this.progressController = progressController

        loadThread = Thread {
            try {
                val soundFile = SoundFile.create(this, soundDetail)
                // fractionComplete is scaled to a percentage: 0.375 becomes 37 after toInt
                // truncation.
                soundFile.setProgressListener { fractionComplete ->
                    val now = System.currentTimeMillis()
                    // Throttles progress updates to at most one every 100 ms.
                    if (now - lastProgressTime > 100) {
                        // The listener runs on the load thread; lifecycleScope launches on the
                        // main dispatcher, so the dialog is touched only on the UI thread.
                        lifecycleScope.launch {
                            this@AudioCutter.progressController?.setProgress((100 * fractionComplete).toInt())
                        }
                        lastProgressTime = now
                    }
                    // The lambda's result is isRunning, so the listener reports false to SoundFile
                    // once the dialog is cancelled or the activity is destroyed.
                    isRunning
                }
                this.soundFile = soundFile
            } catch (_: Exception) {
                runOnUiThread {
                    this@AudioCutter.progressController?.dismiss()
                    showErrorDialog(R.string.read_error)
                }
                return@Thread
            }
            // The dialog is completed whether or not the user cancelled; the flags checked next
            // decide what follows.
            runOnUiThread { this@AudioCutter.progressController?.complete() }
            if (isRunning) {
                runOnUiThread { loadWaveform() }
            } else if (finishOnLoaded) {
                finish()
            }
        }.apply { start() }
    }

    /**
     * Hands the decoded file and the source uri to the waveform widget; does nothing if loading
     * did not set soundFile.
     */
    private fun loadWaveform() {
        val soundFile = soundFile ?: return
        waveformControl.setAudio(soundDetail.uri, soundFile)
    }

    /**
     * Exits directly when there is nothing to undo, otherwise asks before discarding edits.
     */
    private fun closeScreen() {
        if (canUndo) {
            showNoSaveConfirmation()
        } else {
            finish()
        }
    }

    /**
     * Called from finishSave only for some saves; it calls showSplashAd with SHOW_AD_DELAY and
     * logs "audio_saved".
     */
    private fun onAudioSaved() {
        PremiumHelperWrapper.showSplashAd(this, SHOW_AD_DELAY)
        PremiumHelperWrapper.logEvent("audio_saved")
    }

    /**
     * The trim length is measured in seconds as a double: trimStartMs 1200 and trimEndMs 2000 give
     * 0.8, which is under 1, so the too_small_error dialog is shown and nothing is saved.
     */
    private fun onSaveRequested() {
        waveformControl.pausePlayback()
        val durationSeconds = (waveformControl.trimEndMs - waveformControl.trimStartMs) / 1000.0
        if (durationSeconds < 1) {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.alert_title_failure)
                .setMessage(R.string.too_small_error)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false)
                .show()
        } else {
            showSaveDialog()
        }
    }

    /**
     * The trim bounds are read on the UI thread before the worker starts, so later edits cannot
     * change the range being written.
     */
    private fun saveAudio(outSound: SoundDetail, audioType: Int) {
        val startMs = waveformControl.trimStartMs.toInt()
        val endMs = waveformControl.trimEndMs.toInt()
        dismissProgressDialog()
        isRunning = true
        // Cancelling this dialog only clears isRunning; the worker sees it through the writeTo
        // callbacks and the checks after writing.
        val progressController = ProgressController(this, false).apply {
            setMessage(R.string.progress_dialog_saving)
            setOnCancelListener { isRunning = false }
            setOnShowListener {
                screenOnOffReceiver.register(this@AudioCutter)
                ScreenWakeLock.setKeepScreenOn(this@AudioCutter, true)
            }
            setOnDismissListener {
                ScreenWakeLock.setKeepScreenOn(this@AudioCutter, false)
                screenOnOffReceiver.unregister(this@AudioCutter)
            }
        }
        lifecycleScope.launch {
            progressController.showAfterDelay()
        }
        this.progressController = progressController

        saveThread = Thread {
            // Before Android Q the output is written to outSound.file directly and then registered
            // in the media store; from Q on it is written into a MediaStore row.
            if (!AudioUtils.isAtLeastAndroidQ()) {
                try {
                    // The progress lambda returns isRunning each time, as in loading, and posts
                    // the percentage to the dialog through lifecycleScope.
                    soundFile?.writeTo(FileOutputStream(outSound.file), startMs, endMs) {
                        lifecycleScope.launch {
                            this@AudioCutter.progressController?.setProgress((100 * it).toInt())
                        }
                        isRunning
                    }
                    runOnUiThread {
                        this@AudioCutter.progressController?.complete()
                    }
                    // When the save was cancelled the written output is removed through
                    // deleteSound instead of being scanned.
                    if (isRunning) {
                        // Register the written file in the media store before offering follow-up actions
                        runOnUiThread {
                            // The scanner callback is not guaranteed to run on the main thread,
                            // which is why finishSave is posted back with runOnUiThread.
                            MediaScannerConnection.scanFile(
                                this@AudioCutter,
                                arrayOf(outSound.path),
                                null
                            ) { path, scannedUri ->
                                var newUri = scannedUri
                                // When scanning yields no uri, a row is inserted by hand with the
                                // file's path, title, size, MIME type, artist and duration.
                                if (newUri == null) {
                                    val values = ContentValues()
                                    values.put(MediaStore.MediaColumns.DATA, path)
                                    // The title is the file name without its last extension:
                                    // "/storage/emulated/0/Music/Song 1.mp3" gives "Song 1".
                                    val nameValue: String =
                                        path.substring(
                                            path.lastIndexOf("/") + 1,
                                            path.lastIndexOf("."),
                                        )
                                    values.put(MediaStore.MediaColumns.TITLE, nameValue)
                                    val file = File(path)
                                    values.put(MediaStore.MediaColumns.SIZE, file.length())
                                    values.put(MediaStore.MediaColumns.MIME_TYPE, outSound.mimeType)
                                    values.put(
                                        MediaStore.MediaColumns.ARTIST,
                                        getString(R.string.artist_name)
                                    )
                                    values.put(
                                        MediaStore.Audio.AudioColumns.DURATION,
                                        AudioUtils.getDurationFromPath(this@AudioCutter, path)
                                    )
                                    newUri = contentResolver.insert(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        values
                                    )
                                }
                                // The media id is the numeric last segment of the row uri:
                                // ".../audio/media/42" gives 42.
                                outSound.mediaId = newUri!!.lastPathSegment!!.toLong()
                                outSound.loadMetadata(this@AudioCutter)
                                runOnUiThread { finishSave(outSound, audioType) }
                            }
                        }
                    } else {
                        outSound.deleteSound(this@AudioCutter)
                    }
                } catch (_: Exception) {
                    outSound.deleteSound(this@AudioCutter)
                    runOnUiThread {
                        this@AudioCutter.progressController?.dismiss()
                        showErrorDialog(R.string.write_error)
                    }
                }
            } else {
                // The row is inserted with IS_PENDING set to 1 and cleared after writing, so the
                // media store does not expose the file while it is incomplete.
                try {
                    val resolver = this@AudioCutter.applicationContext.contentResolver
                    val contentUri = if (AudioUtils.isAtLeastAndroidQ()) {
                        MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    } else {
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    val values = ContentValues()
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, outSound.displayName)
                    values.put(MediaStore.MediaColumns.MIME_TYPE, outSound.mimeType)
                    // RELATIVE_PATH comes from AudioUtils.getSoundDirectory for the chosen audio
                    // type, not from the File returned by this class's getSoundDirectory.
                    values.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        AudioUtils.getSoundDirectory(this@AudioCutter, audioType)
                    )
                    values.put(
                        MediaStore.MediaColumns.ARTIST,
                        getString(R.string.artist_name)
                    )
                    values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 1)

                    // A row that cannot be inserted or has no id fails like any other write.
                    val newUri: Uri = resolver.insert(contentUri, values) ?: throw IOException()
                    val lastPathSegment = newUri.lastPathSegment ?: throw IOException()
                    // mediaId is assigned before outSound.uri is read for the output stream below.
                    outSound.mediaId = lastPathSegment.toLong()
                    soundFile?.writeTo(contentResolver.openOutputStream(outSound.uri), startMs, endMs) {
                        lifecycleScope.launch {
                            this@AudioCutter.progressController?.setProgress((100 * it).toInt())
                        }
                        isRunning
                    }
                    // Only IS_PENDING is sent in this update, so the other columns set at insert
                    // are left as they were.
                    values.clear()
                    values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 0)
                    resolver.update(newUri, values, null, null)
                    outSound.loadMetadata(this@AudioCutter)
                    runOnUiThread {
                        this@AudioCutter.progressController?.complete()
                    }
                    // finishSave runs only for a save that was not cancelled; otherwise
                    // getDeleteIntentSender is called for the new row.
                    if (isRunning) {
                        runOnUiThread { finishSave(outSound, audioType) }
                    } else {
                        outSound.getDeleteIntentSender(this@AudioCutter)
                    }
                } catch (_: Exception) {
                    outSound.getDeleteIntentSender(this@AudioCutter)
                    runOnUiThread {
                        this@AudioCutter.progressController?.dismiss()
                        showErrorDialog(R.string.write_error)
                    }
                }
            }
        }.apply {
            start()
        }
    }

    /**
     * Lets the bottom sheet draw edge to edge and opens it fully expanded with no collapsed state.
     * The scroll view is then padded so its content stays above the keyboard or the navigation
     * bar.
     */
    private fun setupDialogWindow(dialog: BottomSheetDialog) {
        dialog.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        dialog.setOnShowListener { d ->
            val bottomSheetDialog = d as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(
                R.id.design_bottom_sheet
            )
            bottomSheet?.let { sheet ->
                val behavior = BottomSheetBehavior.from(sheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true

                bottomSheetDialog.window?.decorView?.let { decorView ->
                    ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
                        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
                        val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                        val scrollView = bottomSheetDialog.findViewById<NestedScrollView?>(
                            R.id.bottom_sheet_scroll_view
                        )
                        // The bottom padding is the larger of the keyboard and system bar insets:
                        // a keyboard of 800 px over a 48 px navigation bar gives 800, and with the
                        // keyboard closed it falls back to 48.
                        scrollView?.setPadding(
                            0,
                            0,
                            0,
                            maxOf(imeInsets.bottom, systemBarInsets.bottom)
                        )
                        // While the keyboard is open, scrolling to the bottom is posted until
                        // after layout, so the file name field and buttons stay in view.
                        if (imeInsets.bottom > 0 && scrollView != null) {
                            scrollView.post {
                                scrollView.fullScroll(View.FOCUS_DOWN)
                            }
                        }
                        // The insets are returned unchanged so that child views still receive
                        // them.
                        insets
                    }
                }
            }
        }
    }

    /**
     * Toolbar navigation goes through the same closeScreen check as the back button.
     */
    private fun setupListeners() {
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { closeScreen() }
        findViewById<View>(R.id.btn_undo).setOnClickListener { waveformControl.undo() }
        findViewById<View>(R.id.btn_redo).setOnClickListener { waveformControl.redo() }
        findViewById<View>(R.id.btn_save).setOnClickListener { onSaveRequested() }
    }

    /**
     * asLiveData delivers values only while the activity is at least started. A disabled button is
     * dimmed to 0.4 alpha, and the undo state is also copied into canUndo for closeScreen.
     */
    private fun observeUndoRedo() {
        val undoButton = findViewById<View>(R.id.btn_undo)
        waveformControl.canUndoFlow.asLiveData().observe(this) { canUndo ->
            this@AudioCutter.canUndo = canUndo
            undoButton.isEnabled = canUndo
            undoButton.alpha = if (canUndo) 1f else 0.4f
        }

        val redoButton = findViewById<View>(R.id.btn_redo)
        waveformControl.canRedoFlow.asLiveData().observe(this) { canRedo ->
            redoButton.isEnabled = canRedo
            redoButton.alpha = if (canRedo) 1f else 0.4f
        }
    }

    /**
     * Builds the file name sheet with a free default name and checks the typed name again when
     * Save is pressed. saveAudio is called only when validateFileName returns no error.
     */
    private fun showSaveDialog() {
        val dialog = BottomSheetDialog(this, R.style.BottomDialogTheme)
        dialog.setContentView(R.layout.bottom_sheet_file_save)
        setupDialogWindow(dialog)

        val fileNameInput = dialog.findViewById<EditText>(R.id.file_name_input)
        val cancelButton = dialog.findViewById<TextView>(R.id.button_cancel)
        val saveButton = dialog.findViewById<TextView>(R.id.button_save)

        val audioType = this.audioType
        val outFolder = getSoundDirectory(audioType)
        var extension = soundDetail.extension
        // A missing extension falls back to mp3, and a dot is always prefixed: "m4a" becomes
        // ".m4a".
        extension = ".${extension ?: "mp3"}"
        val outName = findAvailableName(outFolder, soundDetail.title, extension)

        fileNameInput?.setText(outName)
        fileNameInput?.setSelection(fileNameInput.length())
        // The watcher is added after setText, so the prefilled name does not trigger it; the
        // button keeps its layout state until the user edits.
        fileNameInput?.addTextChangedListener(SaveButtonWatcher(saveButton))

        cancelButton?.setOnClickListener { dialog.dismiss() }
        saveButton?.setOnClickListener {
            val newName = fileNameInput?.text?.toString() ?: ""
            val errorMessage = validateFileName(outFolder, newName, extension)
            if (errorMessage == null) {
                // The extension is appended only if missing: "Song" becomes "Song.mp3", while
                // "Song.mp3" is kept as is.
                val realName = if (!newName.endsWith(extension)) "$newName$extension" else newName
                // The name without its last extension, the full name and the path under outFolder
                // are derived from realName. The numeric fields start at 0 and mediaId is filled
                // in later by saveAudio.
                val outSound = SoundDetail(
                    0L,
                    0L,
                    getString(R.string.artist_name),
                    realName.substring(0, realName.lastIndexOf(".")),
                    realName,
                    "${outFolder}/$realName",
                    0L,
                    0L,
                    0L
                )
                saveAudio(outSound, audioType)
                // The sheet closes once saving has started; progress is shown by the saving dialog
                // instead.
                dialog.dismiss()
            } else {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()
    }

    /**
     * Returns null when the name is free and an error message otherwise. From Android Q on the
     * media store is queried by display name; before Q the target folder is listed. In both cases
     * the extension is added when the name lacks it.
     */
    private fun validateFileName(outFolder: File, newName: String?, extension: String): String? {
        return if (newName.isNullOrBlank()) {
            getString(R.string.msg_file_name_is_empty)
        } else {
            if (AudioUtils.isAtLeastAndroidQ()) {
                val contentUri = if (AudioUtils.isAtLeastAndroidQ()) {
                    MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                } else {
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                // LIKE ignores case; % and _ in the typed name are escaped, so only a row of
                // that name counts as an existing file.
                val selection = MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ? ESCAPE '\\'"
                val displayName = if (!newName.endsWith(extension)) {
                    newName + extension
                } else {
                    newName
                }
                // Backslash is escaped first so the escapes added for % and _ are not doubled:
                // "my_song%.mp3" becomes "my\_song\%.mp3".
                val args = arrayOf(displayName.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"))
                // A null cursor yields null, which counts as no conflict.
                contentResolver.query(contentUri, null, selection, args, null)
                    ?.use { cursor -> if (cursor.moveToNext()) {
                        getString(R.string.msg_file_already_exists)
                    } else {
                        null
                    } }
            } else {
                // Before Q the check compares file names in the folder, ignoring case; if
                // listFiles returns null the name counts as free.
                outFolder.listFiles()?.firstOrNull { file ->
                    if (newName.endsWith(extension)) {
                        file.name.equals(newName, ignoreCase = true)
                    } else {
                        file.name.equals("$newName$extension", ignoreCase = true)
                    }
                }?.let { getString(R.string.msg_file_already_exists) }
            }
        }
    }

    /**
     * Tries the original title and then numbered variants until validateFileName accepts one. If
     * "Song" and "Song 1" exist, the result is "Song 2". A null title gives null.
     */
    private fun findAvailableName(outputFolder: File, originalName: String?, extension: String): String? {
        if (originalName == null) {
            return null
        }
        var index = 1
        var name: String = originalName
        // Append an increasing number until the name is free
        while (validateFileName(outputFolder, name, extension) != null) {
            name = "$originalName $index"
            index++
        }
        return name
    }

    /**
     * Only ringtone types 1 and 2 are kept; every other value maps to 0, which getSoundDirectory
     * treats as music.
     */
    private val audioType: Int
        get() {
            val type = soundDetail.ringtoneType
            return if (type == 1 || type == 2) {
                type
            } else {
                0
            }
        }

    /**
     * Maps 0, 1 and 2 to the public Music, Ringtones and Alarms folders, with Music for anything
     * else. The folder is created when it does not exist yet.
     */
    private fun getSoundDirectory(audioType: Int): File {
        val file: File = when (audioType) {
            0 -> Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC
            )

            1 -> Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_RINGTONES
            )

            2 -> Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_ALARMS
            )

            else -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
        }
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * Chooses the message: isDefault null (do nothing) gives the plain saved message, a null
     * result gives none, and otherwise the default or contact message of the PermissionResult. The
     * saved uri, audio type and message go back with RESULT_OK.
     */
    private fun finishWithResult(
        outSound: SoundDetail, audioType: Int, res: PermissionResult?, isDefault: Boolean?
    ) {
        val msgId: Int? = when {
            isDefault == null -> R.string.file_saved_success_message
            res == null -> null
            isDefault -> res.defaultResultMessageRes
            else -> res.contactResultMessageRes
        }
        val msg = if (msgId != null) getString(msgId) else null
        val data = Intent().setData(outSound.uri)
            .putExtra("audio_type", audioType)
            .putExtra("message_res", msg)
        setResult(RESULT_OK, data)
        currentDialog?.dismiss()
        finish()
    }

    /**
     * Replaces any open dialog with the discard confirmation; confirming finishes the activity
     * without saving.
     */
    private fun showNoSaveConfirmation() {
        currentDialog?.dismiss()
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_no_save_confirmation)
        currentDialog = dialog

        dialog.findViewById<View>(R.id.button_confirm).setOnClickListener {
            currentDialog?.dismiss()
            finish()
        }
        dialog.findViewById<View>(R.id.button_do_nothing).setOnClickListener { currentDialog?.dismiss() }

        // Dialogs are not shown on a finishing activity; the window is sized after show().
        if (!isFinishing) {
            dialog.show()
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setDimAmount(0.32f)
                // Width is the screen minus 48 dp: 1080 px at density 2.625 gives 1080 - 126 = 954
                // px.
                val screenWidth = resources.displayMetrics.widthPixels
                setLayout(
                    (screenWidth - 48 * resources.displayMetrics.density).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    /**
     * Shows nothing when lastSavedSound has no uri. ComponentDialog supplies the lifecycle owners
     * the ComposeView buttons need. Each button ends the screen through finishWithResult with its
     * own isDefault value.
     */
    private fun showAfterSaveDialog(outSound: SoundDetail, audioType: Int) {
        lastSavedSound?.uri?.let { uri ->
            currentDialog?.dismiss()
            val dialog = ComponentDialog(this)
            dialog.setContentView(R.layout.dialog_after_save_action)
            currentDialog = dialog

            val makeDefaultBtn = dialog.findViewById<ComposeView>(R.id.button_make_default)
            val chooseContactBtn = dialog.findViewById<ComposeView>(R.id.button_choose_contact)
            val doNothingBtn = dialog.findViewById<View>(R.id.button_do_nothing)

            makeDefaultBtn.setContent {
                SetDefaultRingtoneDialogButton(uri) { finishWithResult(outSound, audioType, it, true) }
            }
            chooseContactBtn.setContent {
                SetContactRingtoneDialogButton(uri) { finishWithResult(outSound, audioType, it, false) }
            }
            doNothingBtn.setOnClickListener { finishWithResult(outSound, audioType, null, null) }

            if (!isFinishing) {
                dialog.show()
                dialog.window?.apply {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setDimAmount(0.32f)
                    val screenWidth = resources.displayMetrics.widthPixels
                    setLayout(
                        (screenWidth - 48 * resources.displayMetrics.density).toInt(),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
        }
    }

    /**
     * onAudioSaved runs for music and alarm saves and for any cut-file action; a ringtone save
     * (type 1) runs it only when cutFileAction is set.
     */
    private fun finishSave(outSound: SoundDetail, audioType: Int) {
        if (cutFileAction || audioType == 0
            || audioType == 2
        ) {
            onAudioSaved()
        }
        lastSavedSound = outSound
        showAfterSaveDialog(outSound, audioType)
    }

    /**
     * The field is cleared so later ?. calls from worker threads no longer reach the dismissed
     * dialog.
     */
    private fun dismissProgressDialog() {
        progressController?.apply {
            if (isShowing()) dismiss()
            progressController = null
        }
    }

    private fun showErrorDialog(messageId: Int): AlertDialog {
        return showErrorMessage(getString(messageId))
    }

    /**
     * Not cancelable, and OK finishes the activity, so every read or write error ends the screen.
     */
    private fun showErrorMessage(message: CharSequence): AlertDialog {
        return MaterialAlertDialogBuilder(this)
            .setTitle(R.string.alert_title_failure)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Interrupts only a live thread, and ignores a SecurityException from interrupt().
     */
    private fun interruptThread(thread: Thread?) {
        try {
            if (thread != null && thread.isAlive) {
                thread.interrupt()
            }
        } catch (_: SecurityException) {
            // Ignored
        }
    }

    /**
     * Keeps the Save button's enabled state in step with the name field while the user types.
     */
    private class SaveButtonWatcher(private val saveButton: TextView?) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Saving needs a file name
            saveButton?.isEnabled = !s.isNullOrBlank()
        }
    }

    companion object {
        private const val SHOW_AD_DELAY = 800

        /**
         * Builds the launch intent from a SoundDetail, which getSoundDetailFromIntent reads when
         * the intent has no EXTRA_STREAM. The cut-file flag is always false.
         */
        fun createIntent(context: Context, soundDetail: SoundDetail): Intent {
            return Intent(
                context,
                AudioCutter::class.java
            )
                .putExtra("song_detail", soundDetail)
                .putExtra("get_cut_file_action", false)
        }
    }
}
