/*
 * Displays the entries of a HashMap handed over as a serializable intent extra, one "key : value"
 * pair per paragraph, in a single text view.
 */
package com.lm.components.lynx

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class DebugToolActivity : AppCompatActivity() {

    companion object {
        const val DATA = "content"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_tool)
        // Without the extra, the inflated layout is shown unchanged.
        val list = intent.getSerializableExtra(DATA) ?: return
        val data = list as HashMap<*, *>
        val value = StringBuilder()
        data.entries.forEachIndexed { _, item ->
            value.append("${item.key} : ${item.value}\n\n")
        }
        findViewById<TextView>(R.id.tv_content).text = value.toString()
    }

}
