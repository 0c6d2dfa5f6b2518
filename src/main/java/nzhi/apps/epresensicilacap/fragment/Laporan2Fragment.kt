/*
 * Runs a report screen that loads report data from the API service for a date range, a month or a
 * year, and lists it in a RecyclerView. The type spinner picks the mode, shows that mode's input
 * rows and clears earlier inputs. The date pickers, the month spinner and the year dialog fill the
 * shared selected* fields. The OK button checks those fields for the active mode and calls one of
 * three request methods. Each request runs in GlobalScope and returns to the UI thread; "1" fills
 * the list, "9" logs out, and any other value offers a retry. On opening, runFirst picks per-date
 * mode, presets the last seven days and loads at once.
 */
package nzhi.apps.epresensicilacap.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nzhi.apps.epresensicilacap.R
import nzhi.apps.epresensicilacap.adapter.ReportAdapter
import nzhi.apps.epresensicilacap.adapter.ReportYearAdapter
import nzhi.apps.epresensicilacap.bridge.AppConfig
import nzhi.apps.epresensicilacap.bridge.RetrofitConfig
import nzhi.apps.epresensicilacap.helper.CustomAlertDialog
import nzhi.apps.epresensicilacap.helper.LoadingAlertDialog
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite
import nzhi.apps.epresensicilacap.helper.converterResponse
import nzhi.apps.epresensicilacap.helper.formatDateCustomToCustom
import nzhi.apps.epresensicilacap.helper.logout
import nzhi.apps.epresensicilacap.helper.msgFailureDefault

class Laporan2Fragment : Fragment() {
    /**
     * Inflated once in onCreateView, before runFirst runs. Every view lookup in this class goes
     * through it, apart from the dialog views in showYearDialog.
     */
    lateinit var rootView: View
    /**
     * Shown at the start of each request and dismissed on both the success and the failure path.
     */
    lateinit var loading: LoadingAlertDialog
    /**
     * Supplies the "nip" and "loggedin_token" values that are sent with every report request.
     */
    lateinit var userhelperSqlite: UserHelper_sqlite

    /**
     * Holds the year dialog's picker value as text, or null when unset. It is shared by month mode
     * and year mode and cleared by resetAllSelected.
     */
    var selectedYear: String? = null
    /**
     * Holds the month number as text, from "1" to "12", or null while the month spinner shows its
     * placeholder.
     */
    var selectedMonth: String? = null
    /**
     * Holds the date in yyyy-MM-dd for the API, while edtanggal1 shows the same day as dd MMM
     * yyyy. runFirst and openDatePicker always write both together.
     */
    var selectedStartDate: String? = null
    /**
     * Sent as the second date in reportByDate and kept in the same two formats as the start date.
     */
    var selectedFinalDate: String? = null
    /**
     * Holds the chosen typeArray text, or null for the placeholder. The OK handler and the type
     * listener compare it with the literal strings, so renaming an entry here means changing both
     * of those places too.
     */
    var selectedType: String? = null

    /**
     * Index 0 is the placeholder, and runFirst selects index 1 by position. Reordering the entries
     * changes the mode the screen opens in.
     */
    val typeArray = arrayOf(
        "-Pilih Jenis Laporan-",
        "Pertanggal",
        "Perbulan",
        "Pertahun",
    )

    /**
     * The entries must stay in calendar order after the placeholder, because the month listener
     * sends the spinner position as the month number.
     */
    val monthArray = arrayOf(
        "-Pilih Bulan-",
        "Januari",
        "Februari",
        "Maret",
        "April",
        "Mei",
        "Juni",
        "Juli",
        "Agustus",
        "September",
        "Oktober",
        "November",
        "Desember"
    )

    /**
     * Starts true and is switched off by the first type callback. Every later type change clears
     * the inputs.
     */
    var isFirstTypeSelection = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with attachToRoot false, so the fragment host attaches the returned view.
        rootView = layoutInflater.inflate(R.layout.fragment_laporan, container, false)
        // The helper and the loading dialog are created again on each view creation, using the
        // fragment's current context.
        userhelperSqlite = UserHelper_sqlite(requireContext())
        loading = LoadingAlertDialog(requireContext())

        // getItem on this adapter returns the same typeArray string, and the type listener stores
        // that string as selectedType.
        val adapterType = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            typeArray
        )
        val spType = rootView.findViewById<Spinner>(R.id.splist)
        spType.adapter = adapterType

        val adapterMonth = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            monthArray
        )
        val spMonth = rootView.findViewById<Spinner>(R.id.spbulan)
        spMonth.adapter = adapterMonth

        // Both date fields open a picker instead of taking typed text. The string argument tells
        // openDatePicker which pair of values to write.
        rootView.findViewById<EditText>(R.id.edtanggal1).setOnClickListener {
            openDatePicker("start_date")
        }

        rootView.findViewById<EditText>(R.id.edtanggal2).setOnClickListener {
            openDatePicker("final_date")
        }

        // Tapping the year row opens the NumberPicker dialog, which is the only place that sets
        // selectedYear.
        rootView.findViewById<LinearLayout>(R.id.LLTahun).setOnClickListener {
            showYearDialog()
        }

        // Checks the inputs for the active mode. When a check fails it shows a toast and makes no
        // network call.
        rootView.findViewById<Button>(R.id.btnok).setOnClickListener {
            when (selectedType) {
                "Pertanggal" -> {
                    // runFirst fills the start date and both text fields, so pressing OK right
                    // after opening sends the preset seven-day range again.
                    if (selectedStartDate == null || rootView.findViewById<EditText>(R.id.edtanggal1).text.toString().isEmpty() ||
                        rootView.findViewById<EditText>(R.id.edtanggal2).text.toString().isEmpty()) {

                        Toast.makeText(requireContext(), "Isi semua tanggal terlebih dahulu", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    requestReportByDate()
                }
                "Perbulan" -> {
                    // The month is checked before the year, so when neither is chosen only the
                    // month toast appears.
                    if (selectedMonth == null) {
                        Toast.makeText(requireContext(), "Pilih bulan terlebih dahulu", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    if (selectedYear == null) {
                        Toast.makeText(requireContext(), "Pilih tahun terlebih dahulu", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    requestReportByMonth()
                }
                "Pertahun" -> {
                    // The year dialog's set button writes selectedYear and the edtahun text
                    // together, and resetAllSelected clears both. This check passes only after a
                    // year has been picked since the last reset.
                    if (selectedYear == null || rootView.findViewById<TextView>(R.id.edtahun).text.isNullOrEmpty() || rootView.findViewById<TextView>(R.id.edtahun).text.isNullOrBlank()) {
                        Toast.makeText(requireContext(), "Pilih tahun terlebih dahulu", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    requestReportByYear()
                }
                else -> {
                    // Reached when selectedType is null, which happens while the type spinner
                    // shows its placeholder.
                    Toast.makeText(requireContext(), "Pilih Jenis Laporan terlebih dahulu", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

        }

        //Spinner Type Laporan
        rootView.findViewById<Spinner>(R.id.splist).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Runs on every type choice, including the callback that follows runFirst's
                // setSelection. Each branch hides the results list until a new request succeeds.
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    l: Long
                ) {
                    // The first selection comes from runFirst() and must keep the preset dates
                    if (isFirstTypeSelection) {
                        isFirstTypeSelection = false
                    }else{
                        resetAllSelected()
                    }

                    // Reads the string at position i. For example, position 2 gives "Perbulan",
                    // which selects the month-and-year branch below.
                    selectedType = adapterType.getItem(i)
                    // Pertanggal shows only the date row, Perbulan shows the month and year rows,
                    // and Pertahun shows only the year row. LLTotal is hidden in every branch.
                    when (selectedType) {
                        "Pertanggal" -> {
                            rootView.findViewById<LinearLayout>(R.id.LLtanggal).visibility = View.VISIBLE
                            rootView.findViewById<LinearLayout>(R.id.LLbulan).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.LLTotal).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.LLTahun).visibility = View.GONE
                            rootView.findViewById<Button>(R.id.btnok).visibility = View.VISIBLE
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).visibility = View.GONE

                        }
                        "Perbulan" -> {
                            rootView.findViewById<LinearLayout>(R.id.LLtanggal).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.LLbulan).visibility = View.VISIBLE
                            rootView.findViewById<LinearLayout>(R.id.LLTotal).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.LLTahun).visibility = View.VISIBLE
                            rootView.findViewById<Button>(R.id.btnok).visibility = View.VISIBLE
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).visibility = View.GONE

                        }
                        "Pertahun" -> {
                            rootView.findViewById<LinearLayout>(R.id.LLtanggal).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.LLbulan).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.LLTotal).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.LLTahun).visibility = View.VISIBLE
                            rootView.findViewById<Button>(R.id.btnok).visibility = View.VISIBLE
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).visibility = View.GONE

                        }
                        else -> {
                            rootView.findViewById<LinearLayout>(R.id.LLtanggal).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.LLbulan).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.LLTotal).visibility = View.GONE
                            rootView.findViewById<LinearLayout>(R.id.LLTahun).visibility = View.GONE
                            rootView.findViewById<Button>(R.id.btnok).visibility = View.GONE
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).visibility = View.GONE

                            // Setting this back to null makes the OK handler fall into its else
                            // branch and show the toast asking for a report type.
                            selectedType = null
                        }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {

                }
            }

        //Spinner Month List
        rootView.findViewById<Spinner>(R.id.spbulan).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    l: Long
                ) {
                    // The spinner position is stored as the month number because the placeholder
                    // sits at index 0. For example, "Maret" at index 3 becomes "3". Choosing the
                    // placeholder stores null, so OK asks for a month.
                    selectedMonth = if (i > 0) i.toString() else null
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {

                }
            }

        // Runs after both spinner listeners are attached, so the type listener receives the
        // selection that runFirst makes.
        runFirst()
        return rootView
    }

    /**
     * Puts the screen into per-date mode with a range from seven days before today to today, eight
     * days counting both ends, and requests that report without waiting for OK.
     */
    private fun runFirst(){
        // Index 1 is "Pertanggal", so the screen opens in per-date mode. The listener callback
        // that follows is the one isFirstTypeSelection lets through without a reset.
        rootView.findViewById<Spinner>(R.id.splist).setSelection(1)

        val finalCalendar = Calendar.getInstance()
        val startCalendar = Calendar.getInstance()
        // Calendar.add carries into the previous month or year when needed. For example, day 3
        // minus 7 lands near the end of the previous month.
        startCalendar.add(Calendar.DAY_OF_MONTH, -7)
        val startDate = startCalendar.time
        // The API value uses yyyy-MM-dd and the text field uses dd MMM yyyy. Both come from the
        // same Date, so they always name the same day.
        selectedStartDate = formatDateCustomToCustom(startDate, "yyyy-MM-dd")
        rootView.findViewById<EditText>(R.id.edtanggal1).setText(
            formatDateCustomToCustom(
                startDate,
                "dd MMM yyyy"
            )
        );
        val finalDate = finalCalendar.time
        selectedFinalDate = formatDateCustomToCustom(finalDate, "yyyy-MM-dd")
        rootView.findViewById<EditText>(R.id.edtanggal2).setText(
            formatDateCustomToCustom(
                finalDate,
                "dd MMM yyyy"
            )
        );
        // Loads the preset range at once, so the list can fill without the user pressing OK.
        requestReportByDate()
    }

    /**
     * Requests the year report for selectedYear and shows one row per month returned. Retry
     * buttons call this same method again.
     */
    private fun requestReportByYear(){

        loading.show()
        // The call runs in a coroutine that is not tied to the fragment, so the UI-thread handler
        // checks isAdded before it touches any views.
        GlobalScope.launch {
            try {
                val response = RetrofitConfig.apiService.reportByYear(
                    AppConfig.api_key,
                    userhelperSqlite.getobject("nip"),
                    userhelperSqlite.getobject("loggedin_token"),
                    selectedYear
                )

                activity?.runOnUiThread {
                    loading.dismiss()
                    // The loading dialog is dismissed before this check, so it closes even when
                    // the fragment is no longer added.
                    if (!isAdded) return@runOnUiThread
                    // "1" means success and "9" logs the user out. Any other value, including a
                    // missing one, opens an error dialog whose message ends with that value.
                    when(response.response){
                        "1" -> {

                            // The keys of data are month numbers. They are parsed to Int and sorted
                            // ascending for display. When data is null, the list is empty.
                            val listMonth: MutableList<Int> = response.data?.keys
                                ?.map { it.toInt() }
                                ?.toMutableList() ?: mutableListOf()
                            // Sorts as numbers, not text. For example, keys "10", "2" and "1"
                            // become [1, 2, 10], whereas text order would give "1", "10", "2".
                            listMonth.sort()

                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).visibility = View.VISIBLE
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).layoutManager = LinearLayoutManager(requireContext())
                            // The adapter receives the sorted months along with the full map, so
                            // rows can look up each month's entry.
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).adapter = ReportYearAdapter(listMonth, response.data)
                        }
                        "9" -> activity?.let { logout(it) }
                        else -> CustomAlertDialog(requireContext())
                            .setMessage(msgFailureDefault + " :" + response.response)
                            .setTextPositiveButton("Coba Lagi")
                            .setTextNegativeButton("Batal")
                            .setListener(object: CustomAlertDialog.CustomAlertDialogListener {
                                override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                    // Calls the request again from the start, which shows the
                                    // loading dialog again and reads selectedYear as it is now.
                                    requestReportByYear()
                                }

                                override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                }

                            })
                            .show()
                    }
                }
            }catch (e: Throwable) {
                loading.dismiss()
                activity?.runOnUiThread {
                    if (!isAdded) return@runOnUiThread
                    // converterResponse turns the exception into an object, and that object's
                    // message becomes the dialog text.
                    val responseError = converterResponse(requireActivity(), e)

                    CustomAlertDialog(requireContext())
                        .setMessage(responseError.message.toString())
                        .setTextPositiveButton("Coba Lagi")
                        .setTextNegativeButton("Batal")
                        .setListener(object: CustomAlertDialog.CustomAlertDialogListener {
                            override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                customAlertDialog.dismiss()
                                requestReportByYear()
                            }

                            override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                customAlertDialog.dismiss()
                            }

                        })
                        .show()
                }
            }
        }

    }

    /**
     * Requests the month report, sending selectedMonth as "1" to "12" and selectedYear. The result
     * list shows the data's absent entries.
     */
    private fun requestReportByMonth(){
        loading.show()

        GlobalScope.launch {
            try {
                // Both values are read when the coroutine runs, so they reflect the selected*
                // fields at that moment.
                val response = RetrofitConfig.apiService.reportByMonth(
                    AppConfig.api_key,
                    userhelperSqlite.getobject("nip"),
                    userhelperSqlite.getobject("loggedin_token"),
                    selectedMonth,
                    selectedYear
                )

                activity?.runOnUiThread {
                    loading.dismiss()
                    if (!isAdded) return@runOnUiThread
                    when(response.response){
                        "1" -> {
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).visibility = View.VISIBLE
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).layoutManager = LinearLayoutManager(requireContext())
                            // Passes data?.absent, so ReportAdapter receives null when the data is
                            // missing.
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).adapter =
                                ReportAdapter(response.data?.absent)
                        }
                        "9" -> activity?.let { logout(it) }
                        else -> CustomAlertDialog(requireContext())
                            .setMessage(msgFailureDefault + " :" + response.response)
                            .setTextPositiveButton("Coba Lagi")
                            .setTextNegativeButton("Batal")
                            .setListener(object: CustomAlertDialog.CustomAlertDialogListener {
                                override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                    requestReportByMonth()
                                }

                                override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                }

                            })
                            .show()
                    }
                }
            }catch (e: Throwable) {
                // Here the loading dialog is dismissed on the UI thread, together with the error
                // dialog.
                activity?.runOnUiThread {
                    loading.dismiss()
                    if (!isAdded) return@runOnUiThread
                    val responseError = converterResponse(requireActivity(), e)

                    CustomAlertDialog(requireContext())
                        .setMessage(responseError.message.toString())
                        .setTextPositiveButton("Coba Lagi")
                        .setTextNegativeButton("Batal")
                        .setListener(object: CustomAlertDialog.CustomAlertDialogListener {
                            override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                customAlertDialog.dismiss()
                                requestReportByMonth()
                            }

                            override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                customAlertDialog.dismiss()
                            }

                        })
                        .show()
                }
            }
        }

    }

    /**
     * Requests the range report from selectedStartDate to selectedFinalDate, both in yyyy-MM-dd.
     * runFirst and the OK button both start it.
     */
    private fun requestReportByDate(){
        loading.show()

        GlobalScope.launch {
            try {
                val response = RetrofitConfig.apiService.reportByDate(
                    AppConfig.api_key,
                    userhelperSqlite.getobject("nip"),
                    userhelperSqlite.getobject("loggedin_token"),
                    selectedStartDate,
                    selectedFinalDate
                )

                activity?.runOnUiThread {
                    loading.dismiss()
                    if (!isAdded) return@runOnUiThread
                    when(response.response){
                        "1" -> {
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).visibility = View.VISIBLE
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).layoutManager = LinearLayoutManager(requireContext())
                            // Uses the same adapter as month mode, so both modes list data?.absent
                            // in the same way.
                            rootView.findViewById<RecyclerView>(R.id.RVlaporan).adapter =
                                ReportAdapter(response.data?.absent)
                        }
                        "9" -> activity?.let { logout(it) }
                        else -> CustomAlertDialog(requireContext())
                            .setMessage(msgFailureDefault + " :" + response.response)
                            .setTextPositiveButton("Coba Lagi")
                            .setTextNegativeButton("Batal")
                            .setListener(object: CustomAlertDialog.CustomAlertDialogListener {
                                override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                    requestReportByDate()
                                }

                                override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                    customAlertDialog.dismiss()
                                }

                            })
                            .show()
                    }

                }
            }catch (e: Throwable) {
                // The failure handling matches the month request, and the retry button calls
                // requestReportByDate again.
                activity?.runOnUiThread {
                    loading.dismiss()
                    if (!isAdded) return@runOnUiThread
                    val responseError = converterResponse(requireActivity(), e)

                    CustomAlertDialog(requireContext())
                        .setMessage(responseError.message.toString())
                        .setTextPositiveButton("Coba Lagi")
                        .setTextNegativeButton("Batal")
                        .setListener(object: CustomAlertDialog.CustomAlertDialogListener {
                            override fun setPositiveButton(customAlertDialog: CustomAlertDialog) {
                                customAlertDialog.dismiss()
                                requestReportByDate()
                            }

                            override fun setNegativeButton(customAlertDialog: CustomAlertDialog) {
                                customAlertDialog.dismiss()
                            }

                        })
                        .show()
                }
            }
        }

    }

    /**
     * Clears each selected value together with its visible text, because the OK checks look at
     * both. After this, every mode needs fresh input.
     */
    private fun resetAllSelected(){
        selectedStartDate = null
        rootView.findViewById<EditText>(R.id.edtanggal1).setText(null)
        selectedFinalDate = null
        rootView.findViewById<EditText>(R.id.edtanggal2).setText(null)
        // Moving the month spinner to index 0 also fires the month listener with position 0, which
        // writes null again.
        rootView.findViewById<Spinner>(R.id.spbulan).setSelection(0)

        selectedMonth = null

        // With the year text and selectedYear cleared, the Pertahun check fails until a year is
        // picked again.
        rootView.findViewById<TextView>(R.id.edtahun).text = null
        selectedYear = null
    }

    /**
     * Opens a DatePickerDialog starting at today, whatever was chosen before. The type argument
     * picks which field pair is written; any other value writes nothing.
     */
    private fun openDatePicker(type: String) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            requireContext(), { _, selectedYear, selectedMonth, selectedDay ->
                val selectedDate = Calendar.getInstance()
                // Inside this lambda, selectedYear and selectedMonth are the picker's parameters
                // and shadow the class fields, so the fields are untouched. The picker's month is
                // zero-based, as Calendar.set expects, so March arrives as 2.
                selectedDate.set(selectedYear, selectedMonth, selectedDay)
                if (type == "start_date") {
                    // The yyyy-MM-dd value goes to the request, and the dd MMM yyyy text goes to
                    // the field. They are written together so the OK check sees both filled.
                    selectedStartDate = formatDateCustomToCustom(selectedDate.time, "yyyy-MM-dd")
                    rootView.findViewById<EditText>(R.id.edtanggal1).setText(
                        formatDateCustomToCustom(
                            selectedDate.time,
                            "dd MMM yyyy"
                        )
                    );
                } else if (type == "final_date") {
                    selectedFinalDate = formatDateCustomToCustom(selectedDate.time, "yyyy-MM-dd")
                    rootView.findViewById<EditText>(R.id.edtanggal2).setText(
                        formatDateCustomToCustom(
                            selectedDate.time,
                            "dd MMM yyyy"
                        )
                    );
                }
            }, year, month, day
        )

        datePickerDialog.show()
    }

    /**
     * Shows a NumberPicker dialog ranging from 50 years before to 50 years after the current year,
     * 101 values in all, starting on the current year.
     */
    fun showYearDialog() {

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)

        val dialog = Dialog(requireContext())
        dialog.setTitle("Pilih Tahun")
        dialog.setContentView(R.layout.yearpicker)

        val picker = dialog.findViewById<NumberPicker>(R.id.numberPicker1)
        picker.maxValue = year + 50
        picker.minValue = year - 50
        // With wrapping off, scrolling stops at the two ends instead of jumping from the highest
        // year to the lowest.
        picker.wrapSelectorWheel = false
        picker.value = year
        // Blocks focus on the picker's inner text field, so no keyboard opens and the value
        // changes only by scrolling.
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        val btnSet = dialog.findViewById<View>(R.id.button1)
        btnSet.setOnClickListener {
            dialog.dismiss()
            // Stores the year as text and shows it in edtahun. requireView returns the rootView
            // that onCreateView returned, so it is the same view tree.
            selectedYear = picker.value.toString()
            requireView().findViewById<TextView>(R.id.edtahun).setText(selectedYear)

        }

        val btnCancel = dialog.findViewById<View>(R.id.button2)
        // Cancelling leaves selectedYear and the shown year as they were.
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

}
