/*
 * Lists log files in a RecyclerView and, when one is picked, shows its contents in a WebView
 * overlay with a share button. Listing and reading files run on the IO dispatcher, and the results
 * are applied to views on Main inside lifecycleScope. The back button first closes an open log and
 * leaves the screen only when no log is shown. Sharing hands the file to other apps through a
 * FileProvider URI.
 */
package com.telriro.premiumhelper.ui.settings.secret.fragments

import adapter.LogFilesAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.settings.secret.PhLogsHelper
import app.ui.binding.LogsFragmentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.LogFileModel
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

internal class LogsFragment: Fragment() {

    /**
     * Set in onCreateView, so it must not be read before the view exists.
     */
    lateinit var binding: LogsFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LogsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        val context = context ?: return
        // The back button listener is attached only after the file list has loaded, so a tap
        // before then does nothing.
        lifecycleScope.launch(Dispatchers.IO) {
            val listLogsModel = PhLogsHelper.getLogFiles(context)
            withContext(Dispatchers.Main){
                val adapter = LogFilesAdapter(listLogsModel, object : LogFilesAdapter.OnItemClickListener {
                    override fun onItemClick(model: LogFileModel) {
                        openLog(model)
                    }
                })
                binding.rvLogs.apply {
                    layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
                    this.adapter = adapter
                }
                binding.ivBack.setOnClickListener {
                    closeLogView()
                }
            }
        }
    }

    private fun openLog(model: LogFileModel) {
        binding.apply {
            // The share listener is replaced on every open so that it points at the file opened
            // last; the overlay shows at once while the content is still loading.
            ivShareLog.visibility = View.VISIBLE
            ivShareLog.setOnClickListener {
                shareLog(model.filePath)
            }
            logsOpenLayout.visibility = View.VISIBLE
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val logContent = readLogFile(model.filePath)
            withContext(Dispatchers.Main){
                // The content is loaded as HTML, so the file's own markup decides its layout. The
                // base-URL form takes it as it is, so "#" and "%" are not read as URL encoding.
                binding.logsWebView.loadDataWithBaseURL(null, logContent, "text/html", "UTF-8", null)
            }
        }
    }

    private suspend fun readLogFile(logPath: String): String {
        // Returns an empty string when the fragment is detached.
        if (context == null) return ""
        val file = File(logPath)
        val stringBuilder = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(file))
            while (true) {
                val line = reader.readLine() ?: break
                // Lines are appended with no separator between them.
                stringBuilder.append(line)
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    private fun closeLogView() {
        // With a log open, the overlay is hidden and the WebView is emptied and its history
        // cleared; otherwise the press goes to the activity's back handling.
        if (binding.logsOpenLayout.visibility == View.VISIBLE) {
            binding.logsOpenLayout.visibility = View.GONE
            binding.ivShareLog.visibility = View.GONE
            binding.logsWebView.clearHistory()
            binding.logsWebView.loadUrl("about:blank")
        } else {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    private fun shareLog(logPath: String) {
        val context = context ?: return
        // The authority is the package name plus a fixed suffix; getUriForFile throws
        // IllegalArgumentException when no declared provider with that authority covers the file.
        val fileLogUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.com.telriro.premiumhelper.share",
            File(logPath)
        )
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_STREAM, fileLogUri)
        val shareIntent = Intent.createChooser(sendIntent, "Share Logs File")

        // The check is made on the plain send intent, so the chooser opens only when at least one
        // app can receive it; otherwise a toast says no app can handle the action.
        if (sendIntent.resolveActivity(context.packageManager) != null) {
            PremiumHelper.getInstance().ignoreNextAppStart()
            startActivity(shareIntent)
        } else {
            Toast.makeText(
                context,
                "No app available to handle this action",
                Toast.LENGTH_SHORT
            ).show()
        }
    }


}
