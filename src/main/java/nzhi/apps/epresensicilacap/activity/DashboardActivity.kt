/*
 * Hosts the three main screens in one container. Each tab's click builds a new fragment and passes
 * it, with the tab's id, to showTab. showTab swaps the container's content and sets every tab's
 * enabled state from that id. Beranda is the starting tab.
 */
package nzhi.apps.epresensicilacap.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.activity_dashboard.*

import nzhi.apps.epresensicilacap.R
import nzhi.apps.epresensicilacap.fragment.Absen2Fragment
import nzhi.apps.epresensicilacap.fragment.Home2Fragment
import nzhi.apps.epresensicilacap.fragment.Laporan2Fragment

/**
 * The screen after login: each tab button shows its fragment, and the shown tab's button is
 * disabled.
 */
class DashboardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        tab_beranda.setOnClickListener { showTab(R.id.tab_beranda, Home2Fragment()) }
        tab_laporan.setOnClickListener { showTab(R.id.tab_laporan, Laporan2Fragment()) }
        tab_presensi.setOnClickListener { showTab(R.id.tab_presensi, Absen2Fragment()) }

        // Only on a fresh start. After recreation the fragment manager restores the fragment that
        // was showing, and a replace here would throw it away.
        if (savedInstanceState == null) {
            showTab(R.id.tab_beranda, Home2Fragment())
        }
    }

    private fun showTab(tab: Int, fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        // Each button is enabled unless its id equals tab, so only the shown tab is disabled; for
        // example, tab_laporan leaves Beranda and Presensi clickable.
        tab_beranda.isEnabled = tab != R.id.tab_beranda
        tab_laporan.isEnabled = tab != R.id.tab_laporan
        tab_presensi.isEnabled = tab != R.id.tab_presensi
    }
}
