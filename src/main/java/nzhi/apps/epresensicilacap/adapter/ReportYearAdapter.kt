/*
 * Shows a yearly attendance report as a list with one row per month. The adapter takes an ordered
 * list of month numbers and a map from month-number strings to report models. Each row's position
 * picks a key from the list, and that key, turned into a string, both looks up the row's model and
 * chooses an Indonesian month name. The row then shows the model's tanpaKeterangan and hadir
 * counts.
 */
package nzhi.apps.epresensicilacap.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.adapter_laporan_tahun.view.*

import nzhi.apps.epresensicilacap.R
import nzhi.apps.epresensicilacap.model.ReportYearModel

/**
 * Both fields are mutable and are read only when rows are bound, so after replacing them the
 * caller must notify the adapter before rows refresh.
 */
class ReportYearAdapter(
    var keys: List<Int>?,
    var reports: HashMap<String, ReportYearModel>?
) :
    RecyclerView.Adapter<ReportYearAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_laporan_tahun, parent, false)
        )

    /**
     * A null key list counts as zero rows, so binding never runs against it.
     */
    override fun getItemCount(): Int = keys?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.bind(key = keys?.get(position).toString(), reports = reports)
    }

    class ViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun clear() {}

        fun bind(key: String?, reports: Map<String, ReportYearModel>?) {
            val model = reports?.get(key)
            // Keys outside "1" to "12", such as "13" or "01", give no month name, which leaves the
            // label empty.
            val namaBulan = when(key) {
                "1" -> "Januari"
                "2" -> "Februari"
                "3" -> "Maret"
                "4" -> "April"
                "5" -> "Mei"
                "6" -> "Juni"
                "7" -> "Juli"
                "8" -> "Agustus"
                "9" -> "September"
                "10" -> "Oktober"
                "11" -> "November"
                "12" -> "Desember"
                else -> null
            }

            itemView.tvnamabulan.text = namaBulan
            itemView.tvjmlabsentaun.text = "${model?.tanpaKeterangan}"
            itemView.tvjmlhadirtaun.text = "${model?.hadir}"

        }
    }
}
