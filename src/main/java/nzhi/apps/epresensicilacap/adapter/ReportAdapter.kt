/*
 * Fills the rows of an attendance report list (a RecyclerView) from a nullable list of ReportModel
 * entries. Each bind first resets the row with clear and then runs bind. bind's checks run in a
 * fixed order: a permission-code pre-fill, the clock-in/clock-out panel, a holiday panel and a
 * permission panel. Later checks overwrite the visibility, text and tint set by earlier ones, so a
 * row with a permission code ends up on the permission panel even when it also has times or a
 * holiday flag. LL2 holds the date and both times, and LL3 holds a date with a single label.
 */
package nzhi.apps.epresensicilacap.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nzhi.apps.epresensicilacap.R
import nzhi.apps.epresensicilacap.helper.formatDateCustomToCustom
import nzhi.apps.epresensicilacap.model.ReportModel

/**
 * The list is a mutable property and may be null; a null list gives an empty report rather than an
 * error.
 */
class ReportAdapter(
    var reports: ArrayList<ReportModel>?
) : RecyclerView.Adapter<ReportAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        return ViewHolder(layoutInflater.inflate(R.layout.adapter_laporan, parent, false))
    }

    override fun getItemCount(): Int {
        return reports?.size ?: 0
    }

    override fun onBindViewHolder(holder: ReportAdapter.ViewHolder, position: Int) {
        // Rows are recycled, so clear must run before bind; bind only sets what its matching
        // branches touch, and values from an earlier row would otherwise stay visible.
        holder.clear()
        holder.bind(reports?.get(position))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Hides both panels, empties their texts and resets the LL3 text colours to white, so each
         * bind starts from a blank row.
         */
        fun clear() {
            itemView.findViewById<LinearLayout>(R.id.LL2).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvtanggal).text = null
            itemView.findViewById<TextView>(R.id.tvjammasuk).text = null
            itemView.findViewById<TextView>(R.id.tvjampulang).text = null

            itemView.findViewById<LinearLayout>(R.id.LL3).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvtanggal2).text = null
            itemView.findViewById<TextView>(R.id.tvtanggal2).setTextColor(
                itemView.context.resources.getColor(
                    R.color.colorWhite
                )
            )
            itemView.findViewById<TextView>(R.id.tvjampulang2).text = null
            itemView.findViewById<TextView>(R.id.tvjampulang2).setTextColor(
                itemView.context.resources.getColor(
                    R.color.colorWhite
                )
            )
        }

        /**
         * A null entry is tolerated: every read goes through ?., null times differ from "00.00" so
         * the times panel is shown with empty texts, and the date falls back to the fixed default
         * string.
         */
        @SuppressLint("SetTextI18n")
        fun bind(absent: ReportModel?) {

            // True only when kodeIjin is non-null and holds a non-whitespace character.
            if (!absent?.kodeIjin.isNullOrBlank() && absent?.kodeIjin?.isNotEmpty() == true) {
                itemView.findViewById<LinearLayout>(R.id.LL3).visibility = View.VISIBLE
                // If the times block below runs, this text is replaced by jamPulang; the
                // permission block further down handles the same condition again.
                itemView.findViewById<TextView>(R.id.tvjampulang).text = absent?.kodeIjin
                itemView.findViewById<TextView>(R.id.tvtanggal2).text =
                    (absent?.tanggal ?: "0001-01-01").formatDateCustomToCustom("yyyy-MM-dd", "dd MMM yyyy")
            }

            // Either time differing from "00.00" is enough: jamDatang "07.30" with jamPulang
            // "00.00" still shows the panel with both values, while both at "00.00" leaves it
            // hidden.
            if (absent?.jamDatang != "00.00" || absent?.jamPulang != "00.00") {
                // The arrival mode picks the icon drawn at the start of the clock-in text; unknown
                // or null modes remove any icon left by a recycled row, since clear does not reset
                // drawables.
                when (absent?.modeDatang) {
                    "Finger" -> itemView.findViewById<TextView>(R.id.tvjammasuk)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_absen_finger, 0, 0, 0
                        )
                    "Android" -> itemView.findViewById<TextView>(R.id.tvjammasuk)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_absen_app, 0, 0, 0
                        )
                    "Face" -> itemView.findViewById<TextView>(R.id.tvjammasuk)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_absen_face, 0, 0, 0
                        )
                    else -> itemView.findViewById<TextView>(R.id.tvjammasuk)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                }

                // Same mapping for the departure mode, applied to the clock-out text.
                when (absent?.modePulang) {
                    "Finger" -> itemView.findViewById<TextView>(R.id.tvjampulang)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_absen_finger, 0, 0, 0
                        )
                    "Android" -> itemView.findViewById<TextView>(R.id.tvjampulang)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_absen_app, 0, 0, 0
                        )
                    "Face" -> itemView.findViewById<TextView>(R.id.tvjampulang)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_absen_face, 0, 0, 0
                        )
                    else -> itemView.findViewById<TextView>(R.id.tvjampulang)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                }

                // Converts the stored year-month-day string to day, short month name and year; a
                // null date uses the fixed fallback string.
                itemView.findViewById<TextView>(R.id.tvtanggal).text =
                    (absent?.tanggal ?: "0001-01-01").formatDateCustomToCustom("yyyy-MM-dd", "dd MMM yyyy")

                itemView.findViewById<TextView>(R.id.tvjammasuk).text =
                    absent?.jamDatang

                itemView.findViewById<TextView>(R.id.tvjampulang).text =
                    absent?.jamPulang

                itemView.findViewById<LinearLayout>(R.id.LL2).visibility = View.VISIBLE
            }

            // Runs after the times block, so a holiday hides LL2 even when times were recorded.
            if (absent?.libur == 1) {
                // Holiday: show the date with a "Hari Libur" label
                itemView.findViewById<LinearLayout>(R.id.LL3).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.LL2).visibility = View.GONE
                // The blue tint goes on LL3's background drawable; the permission block below
                // replaces it with green when both conditions apply.
                itemView.findViewById<LinearLayout>(R.id.LL3).background.setColorFilter(
                    Color.parseColor("#3BB1E4"), PorterDuff.Mode.SRC_ATOP
                )

                itemView.findViewById<TextView>(R.id.tvtanggal2).text =
                    (absent?.tanggal ?: "0001-01-01").formatDateCustomToCustom("yyyy-MM-dd", "dd MMM yyyy")
                // Dark text replaces the white set by clear; the permission block resets it to
                // white.
                itemView.findViewById<TextView>(R.id.tvtanggal2).setTextColor(
                    itemView.context.resources.getColorStateList(
                        R.color.colorBlackLaporan
                    )
                )
                itemView.findViewById<TextView>(R.id.tvjampulang2).text = "Hari Libur"
                itemView.findViewById<TextView>(R.id.tvjampulang2).setTextColor(
                    itemView.context.resources.getColorStateList(
                        R.color.colorBlackLaporan
                    )
                )
                Log.d("L1BUR", "Yes Libur " + absent?.tanggal)
            }

            // A null kodeIjin passes this outer test, so the inner isNullOrBlank check is what
            // limits the block to non-blank codes; as the last block it wins over both the times
            // and holiday panels.
            if (absent?.kodeIjin != "") {
                if (!absent?.kodeIjin.isNullOrBlank()) {
                    itemView.findViewById<LinearLayout>(R.id.LL3).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.LL3).background.setColorFilter(
                        Color.parseColor("#19E2B2"), PorterDuff.Mode.SRC_ATOP
                    )
                    itemView.findViewById<LinearLayout>(R.id.LL2).visibility = View.GONE

                    itemView.findViewById<TextView>(R.id.tvtanggal2).text =
                        (absent?.tanggal ?: "0001-01-01").formatDateCustomToCustom("yyyy-MM-dd", "dd MMM yyyy")
                    // The label shows the ijin text, not the code itself.
                    itemView.findViewById<TextView>(R.id.tvjampulang2).text = absent?.ijin

                    itemView.findViewById<TextView>(R.id.tvtanggal2).setTextColor(
                        itemView.context.resources.getColorStateList(
                            R.color.colorWhite
                        )
                    )
                    itemView.findViewById<TextView>(R.id.tvjampulang2).setTextColor(
                        itemView.context.resources.getColorStateList(
                            R.color.colorWhite
                        )
                    )
                }
            }
        }
    }
}
