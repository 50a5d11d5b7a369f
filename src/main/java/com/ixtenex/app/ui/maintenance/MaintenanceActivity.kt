package com.ixtenex.app.ui.maintenance

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtenex.app.R

/** Shown on maintenance or the kill switch, with the server's message; nothing leads past it. */
class MaintenanceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance)
        findViewById<TextView>(R.id.tvMessage).text = intent.getStringExtra("message").orEmpty()
    }
}
