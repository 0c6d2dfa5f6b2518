/*
 * Shows attendance locations in a RecyclerView from a nullable list of ListAbsentModel. Each bound
 * row is first reset by clear(), then bind() sets texts and shows views according to jenisAbsen
 * and the arrival and departure status strings. Both row buttons call the listener's sendAbsent()
 * without saying which row was tapped. changeList swaps the whole list and redraws every row.
 */
package nzhi.apps.epresensicilacap.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.adapter_list_lokasi.view.*
import nzhi.apps.epresensicilacap.R
import nzhi.apps.epresensicilacap.model.ListAbsentModel

class LocationAdapter(var absents: ArrayList<ListAbsentModel>?, val listener: LocationAdapterListener) :
    RecyclerView.Adapter<LocationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationAdapter.ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_list_lokasi, parent, false)
    )

    /**
     * A null list yields zero rows, so onBindViewHolder is never reached with a null list.
     */
    override fun getItemCount(): Int = absents?.size ?: 0

    override fun onBindViewHolder(holder: LocationAdapter.ViewHolder, position: Int) {
        // Rows are recycled, and bind only sets some views in some branches. Clearing first hides
        // everything and empties the texts that differ per row, so a previous row's state cannot
        // show through.
        holder.clear()
        // The position stays within range because the row count comes from this same list.
        val itemAbsent = absents?.get(position)
        holder.bind(itemAbsent)
    }

    /**
     * Stores the given list reference as is and rebinds all rows; there is no per-item change
     * animation.
     */
    fun changeList(newAbsent: ArrayList<ListAbsentModel>?) {
        absents = newAbsent
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun clear() {
            itemView.tvjenis.visibility = View.GONE
            itemView.tvnama.text = ""
            itemView.tvalamat.text = ""
            itemView.tvnamamasuk.visibility = View.GONE
            itemView.tvjammasuk.visibility = View.GONE
            itemView.tvverifikasi.visibility = View.GONE
            itemView.btnabsenmasuk.visibility = View.GONE
            itemView.tvnamapulang.visibility = View.GONE
            itemView.tvjampulang.visibility = View.GONE
            itemView.btnabsenpulang.visibility = View.GONE
        }

        /**
         * A null item, or a jenisAbsen other than the three handled values, leaves the row as
         * clear() left it: empty name and address with everything else hidden.
         */
        fun bind(itemAbsent: ListAbsentModel?) {
            if (itemAbsent != null) {
                when (itemAbsent.jenisAbsen) {
                    "reguler", "terjadwal" -> {
                        itemView.tvnama.text = itemAbsent.detail
                        itemView.tvalamat.text = itemAbsent.addressOffice

                        itemView.tvjammasuk.text = itemAbsent.jamDatang
                        // Status "1" shows the arrival label and time without the button, "0"
                        // shows the label and button without the time, and any other value keeps
                        // all three hidden from clear(). For example, "0" here with "1" for
                        // departure gives a check-in button plus a departure time.
                        if (itemAbsent.statusAbsenDatang == "1") {
                            itemView.tvnamamasuk.visibility = View.VISIBLE
                            itemView.tvjammasuk.visibility = View.VISIBLE
                            itemView.btnabsenmasuk.visibility = View.GONE
                        } else if (itemAbsent.statusAbsenDatang == "0") {
                            itemView.tvnamamasuk.visibility = View.VISIBLE
                            itemView.tvjammasuk.visibility = View.GONE
                            itemView.btnabsenmasuk.visibility = View.VISIBLE
                        }

                        itemView.tvjampulang.text = itemAbsent.jamPulang
                        if (itemAbsent.statusAbsenPulang == "1") {
                            itemView.tvnamapulang.visibility = View.VISIBLE
                            itemView.tvjampulang.visibility = View.VISIBLE
                            itemView.btnabsenpulang.visibility = View.GONE
                        } else if (itemAbsent.statusAbsenPulang == "0") {
                            itemView.tvnamapulang.visibility = View.VISIBLE
                            itemView.tvjampulang.visibility = View.GONE
                            itemView.btnabsenpulang.visibility = View.VISIBLE
                        }

                        // Scheduled rows differ from regular ones only by this extra tvjenis
                        // label.
                        if (itemAbsent.jenisAbsen == "terjadwal") {
                            itemView.tvjenis.visibility = View.VISIBLE
                        }

                    }
                    "request" -> {
                        // Unlike the regular branch, request rows fall back to fixed texts when
                        // the name or address is null.
                        itemView.tvnama.text = itemAbsent.detail ?: "Lokasi Tidak Ada Nama"
                        itemView.tvalamat.text = itemAbsent.addressOffice ?: "Alamat Tidak Diketahui"

                        itemView.tvnamapulang.visibility = View.GONE
                        itemView.tvjampulang.visibility = View.GONE
                        itemView.btnabsenpulang.visibility = View.GONE
                        // For requests, "0" shows the tvverifikasi label instead of a button, so
                        // no request row ever offers a check-in or check-out button.
                        if (itemAbsent.statusAbsenDatang == "0") {
                            itemView.tvnamamasuk.visibility = View.VISIBLE
                            itemView.tvverifikasi.visibility = View.VISIBLE
                            itemView.tvjammasuk.visibility = View.GONE
                            itemView.btnabsenmasuk.visibility = View.GONE
                        } else if (itemAbsent.statusAbsenDatang == "1") {
                            itemView.tvnamamasuk.visibility = View.VISIBLE
                            itemView.tvverifikasi.visibility = View.GONE
                            itemView.btnabsenmasuk.visibility = View.GONE
                            itemView.tvjammasuk.visibility = View.VISIBLE
                            itemView.tvjammasuk.text = itemAbsent.jamDatang
                        } else {
                            Log.d("Verifikasi", "elsee")
                            itemView.tvnamamasuk.visibility = View.GONE
                            itemView.tvverifikasi.visibility = View.GONE
                            itemView.btnabsenmasuk.visibility = View.GONE
                            itemView.tvjammasuk.visibility = View.GONE
                        }
                    }
                }
            }

            // Listeners are reassigned on every bind, replacing the ones from the row's previous
            // item; they are set even when the item is null.
            itemView.btnabsenmasuk.setOnClickListener {
                listener.sendAbsent()
            }
            itemView.btnabsenpulang.setOnClickListener {
                listener.sendAbsent()
            }
        }
    }

    /**
     * The callback takes no arguments, so the receiver cannot tell which row or which button was
     * tapped.
     */
    interface LocationAdapterListener {
        fun sendAbsent()
    }
}
