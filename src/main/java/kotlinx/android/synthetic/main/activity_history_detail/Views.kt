// Views of layout activity_history_detail read by id (in place of the retired kotlin-android-extensions).
package kotlinx.android.synthetic.main.activity_history_detail

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytebex.fonebackup.R

/**
 * Each getter runs findViewById on every read, so nothing is cached. Read them only after the
 * activity has set a content view that holds these ids.
 */
val Activity.chatContent: RecyclerView get() = findViewById(R.id.chatContent)
val Activity.tv_detail_online: View get() = findViewById(R.id.tv_detail_online)
val Activity.tv_detail_device_name: TextView get() = findViewById(R.id.tv_detail_device_name)
val Activity.progressBars: View get() = findViewById(R.id.progressBars)
val Activity.rl_back: View get() = findViewById(R.id.rl_back)
