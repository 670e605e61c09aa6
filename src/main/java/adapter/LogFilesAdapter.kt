/*
 * Binds a fixed list of log file models to rows made of a single TextView. Each bind shows the
 * model's file name and points the row's click at the listener with that same model.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telriro.premiumhelper.R
import model.LogFileModel

/**
 * The rows of the SDK's log files, each showing the file's name; a tap hands its model to the
 * listener.
 */
class LogFilesAdapter(
    private val items: List<LogFileModel>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<LogFilesAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(model: LogFileModel)
    }

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    /**
     * The row layout's root must itself be a TextView, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_log_file, parent, false) as TextView
    )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = items[position]
        holder.name.text = model.fileName
        // This is set again on every bind, so a recycled row reports the model it now shows, not
        // the one it first showed.
        holder.name.setOnClickListener { listener.onItemClick(model) }
    }
}
